/*
 * Maps each kind of JEntity to one of three JDocDesigner instances, which each helper builds from
 * the names vtd.DocumentDef, vtd.GroupDef and vtd.FieldDef, and returns them one at a time or as
 * an array.
 */
package sps.xd.docdesign.build.dtd;

import java.util.logging.Logger;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.xd.docdesign.JDocDesigner;

/**
 * Helper class to work with DTDs for document processing
 */
public class XtencilDTDHelper {
  public XtencilDTDHelper() {
  }

  /**
   * Get the DocDesigner for a JEntity
   */
  public JDocDesigner getJDocDesigner(JEntity n) {
    // The tests run in the order JDocument, JGroup, JElement, and the first match wins, so
    // reordering them could change the designer chosen for a type that extends another.
    if (n instanceof JDocument)
      return documentDef;
    if (n instanceof JGroup)
      return groupDef;
    if (n instanceof JElement)
      return fieldDef;
    // Any other JEntity subtype ends here, and so does null, since instanceof is false for null.
    throw new IllegalArgumentException(
          "Unknown JEntity Type"
          );
  }

  /**
   * The array is the field itself, holding the same instances the getters return in document,
   * group, field order, so a caller that writes into it changes what later callers see.
   */
  public JDocDesigner[] getJDocDesigners() {
    return jdocDesigners;
  }

  public JDocDesigner getDocumentDef() {
    return documentDef;
  }

  public JDocDesigner getGroupDef() {
    return groupDef;
  }

  public JDocDesigner getFieldDef() {
    return fieldDef;
  }

  private final JDocDesigner documentDef = new JDocDesigner("vtd.DocumentDef");
  private final JDocDesigner groupDef = new JDocDesigner("vtd.GroupDef");
  private final JDocDesigner fieldDef = new JDocDesigner("vtd.FieldDef");
  private final JDocDesigner[] jdocDesigners =
        new JDocDesigner[]{documentDef, groupDef, fieldDef};

  private static Logger logger = Logger.getLogger(XtencilDTDHelper.class.getName());
}
