// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

/** A group that may be absent. Every group of this model is present, so activating it changes nothing. */
public class JOptionalGroup extends JGroup {
    public void setActivated(boolean activated) {
    }
}
