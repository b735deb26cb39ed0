// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

/** Base of the finders; paths are dot-separated Java names. */
public class EntityFinder {
    /** Drops the first segment (the document type): "Order.items.qty" gives "items.qty"; never null. */
    public static String stripFirstType(String path) {
        if (path == null)
            return "";
        int i = path.indexOf('.');
        return i < 0 ? "" : path.substring(i + 1);
    }
}
