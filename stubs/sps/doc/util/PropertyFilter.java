// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.util;

import java.util.Vector;

import sps.doc.entity.Entity;

/** Chooses the property keys of an entity that are written out. */
public interface PropertyFilter {
    Vector getPropertyKeys(Entity e);
}
