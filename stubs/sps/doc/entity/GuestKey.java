// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

/** Identity key for an object a client keeps on an entity. */
public final class GuestKey<K> {
    private final String description;

    public GuestKey(String description) {
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
