// Small working replacement of an absent outside library (XTL form generator), written from its callers.
package sps.jformsgen.java;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sps.doc.util.Property;

/** Entity properties holding code, and the XTL child element each one is stored in. */
public class JavaCodeProperties {
    public static final Property prevalidation = new Property("prevalidation");
    public static final Property validation = new Property("validation");
    public static final Property environment = new Property("environment");

    /** Code and help property keys in the order their XTL blocks are written. */
    public static final List<String> CODE_KEYS = Collections.unmodifiableList(Arrays.asList(
        "helpText", "prevalidation", "validation", "environment", "importText"));

    private static final String[][] BLOCKS = {
        {"helpText", "HELP"}, {"prevalidation", "PREVALIDATION"}, {"validation", "VALIDATION"},
        {"environment", "ENVIRONMENT"}, {"importText", "IMPORTS"}};

    /** The XTL element of a code or help property, null for other keys. */
    public static String xmlElementFor(String key) {
        for (String[] b : BLOCKS)
            if (b[0].equals(key))
                return b[1];
        return null;
    }

    /** The property of an XTL code or help element, null for other names. */
    public static String keyFor(String element) {
        for (String[] b : BLOCKS)
            if (b[1].equals(element))
                return b[0];
        return null;
    }
}
