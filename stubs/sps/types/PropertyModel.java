// Small working replacement of an absent outside library (sps.types), written from its callers.
package sps.types;

/** Description of an entity's properties; its callers only pass it on. */
public interface PropertyModel {
}
