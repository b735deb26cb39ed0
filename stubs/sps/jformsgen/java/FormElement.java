// Small working replacement of an absent outside library (XTL form generator), written from its callers.
package sps.jformsgen.java;

import java.util.List;

/** One DEF element of an XTL file, as the Java generator reads it. */
public interface FormElement {
    /** DOCUMENTDEF, GROUPDEF, GROUPREPDEF or FIELDDEF (CHARDEF, DELIMITER, FIELDFMT for format items). */
    String getTagName();

    /** The attribute value, null if absent. */
    String getAttribute(String name);

    /** Attribute names in document order. */
    List<String> getAttributeNames();

    /** Child DEF elements in order. */
    List<FormElement> getChildren();

    /** Code of the VALIDATION, PREVALIDATION, ENVIRONMENT or IMPORTS child, or null. */
    String getCode(String blockName);

    /** HELP text or null. */
    String getHelp();

    /** CHARDEF, DELIMITER and FIELDFMT children in order. */
    List<FormElement> getFormatItems();

    /** Text content (the data of a format item). */
    String getText();
}
