package sps.xd.docutils.entitydiff;

import sps.doc.entity.Entity;

/**
 * A changed property (an XML attribute) of an entity that exists in both versions. A null value
 * means the property is absent on that side.
 */
public class PropertyChange extends EntityChange {
  protected final String propertyName;
  protected final String oldValue;
  protected final String newValue;

  /**
   * @param entity - entity whose property changed.
   * @param propertyName - name of the property (attribute).
   * @param oldValue - value in the previous (control) version.
   * @param newValue - value in the current (test) version.
   */
  public PropertyChange(Entity entity, String propertyName, String oldValue, String newValue) {
    super(entity, ChangeType.MODIFIED);
    this.propertyName = propertyName;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public String getOldValue() {
    return oldValue;
  }

  public String getNewValue() {
    return newValue;
  }
}
