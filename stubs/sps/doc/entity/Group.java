// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

/** Marker: a group. */
public interface Group extends EntityList {
}
