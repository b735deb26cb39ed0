// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

/** Marker: a container entity (group or document). */
public interface EntityList extends Entity {
}
