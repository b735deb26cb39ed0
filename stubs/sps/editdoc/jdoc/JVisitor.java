// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import sps.doc.entity.Entity;
import sps.doc.entity.Visitor;

/** Visitor with overloads per entity kind; the element and group ones default to visit(JEntity). */
public class JVisitor extends Visitor {
    public boolean visit(Entity e) {
        if (e instanceof JElement)
            return visit((JElement) e);
        if (e instanceof JGroup)
            return visit((JGroup) e);
        if (e instanceof JEntity)
            return visit((JEntity) e);
        return true;
    }

    public boolean visit(JEntity e) {
        return true;
    }

    public boolean visit(JElement e) {
        return visit((JEntity) e);
    }

    public boolean visit(JGroup e) {
        return visit((JEntity) e);
    }
}
