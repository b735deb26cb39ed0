package sps.xd.docdesign.mapindex;

/**
 * Called when the map cache has been updated.
 */
public interface MapCacheListener {
  /**
   * Called from updateSync after the new map set is in place, while the listener list is locked.
   */
  void mapCacheUpdated();
}
