package sps.xd.docutils.entitydiff;

import sps.doc.entity.Entity;

/**
 * Represents a potential diff between Xtencil code ("java" child nodes).
 * 
 *
 */
public class CodeChange extends PropertyChange {
  /**
   * Creates a new change object with the given entity, property change and value(s).
   * @param entity - entity to which the change applied.
   * @param propertyName - name of property within XML that changed. Specific type of code. 
   * @param oldValue - previous value (if applicable)
   * @param newValue - new value (if applicable).
   */  
  public CodeChange(final Entity entity, final String propertyName, final String oldValue, final String newValue) {
    // The property name carries the code type, and the old or new value is null when that side has
    // no code.
    super(entity, propertyName, oldValue, newValue);
  }

  /**
   * Convenience method to return the property name, which is expected to be a specific type of code.
   * @return the property name as a string.
   */
  public String getCodeType() {
    // This is the same value as getPropertyName. For a difference found on a "java" node it is the
    // name of the element that holds that node.
    return super.getPropertyName();
  }
}
