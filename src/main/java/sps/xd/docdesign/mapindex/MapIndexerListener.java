package sps.xd.docdesign.mapindex;

/**
 * Listener for receiving callbacks from indexer process.
 */
public interface MapIndexerListener {
    /**
     * Called by the indexer for each map it finds, with that map's Java name.
     */
    public void mapFound(String javaName);
}
