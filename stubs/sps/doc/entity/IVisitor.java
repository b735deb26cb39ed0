// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

/** Visits entities; returning false stops the walk. */
public interface IVisitor {
    boolean visit(Entity e);
}
