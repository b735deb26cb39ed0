// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

/** A group that may be absent; setActivated marks it present. */
public class JOptionalGroup extends JGroup {
    private boolean activated;

    public void setActivated(boolean activated) {
        activated = activated;
    }

    public boolean isActivated() {
        return activated;
    }
}
