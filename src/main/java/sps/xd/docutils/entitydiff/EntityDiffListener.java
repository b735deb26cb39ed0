package sps.xd.docutils.entitydiff;

/**
 * Interface to implement in order to be informed when there are changes between two XML representations. 
 * 
 *
 */
public interface EntityDiffListener {
  /**
   * Called once for each mapped difference, in list order. The change's entity may be null.
   */
  void entityChange(EntityChange covChange);
}
