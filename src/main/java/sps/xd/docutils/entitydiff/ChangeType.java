package sps.xd.docutils.entitydiff;

/**
 * Represents the possible changes to an entity's existence.
 * 
 * <ul>
 *   <li>{@link #ADDED} - entity did not previously exist in the target document and has now been added.</li>
 *   <li>{@link #REMOVED} - entity previously existed in the target document and has now been removed.</li>
 *   <li>{@link #MODIFIED} - entity exists in both source and target documents, but has at least one property or sub-entity that did not match.</li>
 *   <li>{@link #NONE} - entity exists in both source and target documents and has no differences.</li>
 * </ul>
 *
 */
public enum ChangeType {
  /**
   * Declaration order fixes ordinal(), so reordering the constants changes ordinal values and any
   * ordering that relies on compareTo.
   */
  ADDED,
  REMOVED,
  MODIFIED,
  NONE
}
