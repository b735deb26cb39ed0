// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

/** Visitor that continues everywhere; subclasses override visit. */
public class Visitor implements IVisitor {
    public boolean visit(Entity e) {
        return true;
    }
}
