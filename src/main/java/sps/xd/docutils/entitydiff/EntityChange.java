package sps.xd.docutils.entitydiff;

import sps.doc.entity.Entity;

/**
 * Represents an Entity-wide potential change between an Xtencil, a source document and generated target document.
 * Typically this indicates whether an element is an extra or missing element from the target document
 * or whether it exists in both, but has different child nodes.
 * 
 *
 */
public class EntityChange extends XtencilChange {
  /**
   * The entity may be null when the difference lies outside every white-listed element. Both
   * fields are set only by the constructor.
   */
  protected Entity entity;
  protected ChangeType changeType;
  
  /**
   * Creates a new entity change object with the given entity and the appropriate change type.
   * @param entity - entity to which the change applied.
   * @param changeType - type of change.
   */
  public EntityChange(Entity entity, ChangeType changeType) {
    this.entity = entity;
    this.changeType = changeType;
  }
  
  /**
   * Utility method to return the appropriate change type based on whether the corresponding value is null, defined or both.
   * @param controlValue - value of instance in target document.
   * @param testValue - value of instance in generated document.
   * @return - appropriate change type.
   */
  public static ChangeType changeTypeFromValues(Object controlValue, Object testValue) {
    // Control set and test null gives REMOVED, control null and test set gives ADDED, and both set
    // or both null gives NONE.
    if(controlValue == null) {
      if(testValue == null)
        return ChangeType.NONE;
      return ChangeType.ADDED;
    }
    if(testValue == null)
      return ChangeType.REMOVED;
    return ChangeType.NONE;
  }
  
  /**
   * Gets the entity to which the difference applies.
   * @return the changed entity.
   */
  public Entity getEntity() {
    return entity;
  }
  
  /**
   * Gets the type of change associated with the entity (added, removed, etc)
   * @return the change type.
   */
  public ChangeType getChangeType() {
    return changeType;
  }
}
