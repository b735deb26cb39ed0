// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

/** Marker: a field. */
public interface Element extends Entity {
}
