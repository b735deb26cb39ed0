// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

/** Marker: the root of a tree. */
public interface Document extends Entity {
}
