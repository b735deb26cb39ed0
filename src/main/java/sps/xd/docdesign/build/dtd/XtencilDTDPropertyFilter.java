/*
 * Picks the property keys to write for an entity: it finds the entity's designer through
 * XtencilDTDHelper, then returns either that designer's names for this entity or, with
 * writeAllProperties on, every name the designer has.
 */
package sps.xd.docdesign.build.dtd;

import java.util.Vector;

import sps.app.App;
import sps.doc.entity.Entity;
import sps.doc.util.PropertyFilter;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.JDocDesigner;

public class XtencilDTDPropertyFilter implements PropertyFilter {
  public XtencilDTDPropertyFilter() {
    // If the context property is missing, the default "false" is used, and any value other than
    // "true" (in any case) gives false.
    this(
        Boolean.parseBoolean(
            App.getContext().getProperty("sps.xd.editor.writeAllProperties" , "false")
            )
        );
  }

  public XtencilDTDPropertyFilter(Boolean writeAllProperties) {
    this.writeAllProperties = writeAllProperties;
  }

  /**
   * Get the list of property keys to write for the entity.
   */
  public Vector getPropertyKeys(Entity entity) {
    JEntity jEntity = (JEntity)entity;
    JDocDesigner designer = dtdHelper.getJDocDesigner(jEntity);
    if(!writeAllProperties) {
      return new Vector<String>(designer.getElementJavaNames(jEntity));
    }
    // all props
    return new Vector<String>(designer.getElementJavaNames());
  }

  private XtencilDTDHelper dtdHelper = new XtencilDTDHelper();
  private boolean writeAllProperties = false;
}
