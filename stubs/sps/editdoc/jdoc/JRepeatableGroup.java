// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

/** A repeating group, entered through its sample (one repetition's fields). */
public class JRepeatableGroup extends JGroup {
    private JEntity sample;

    /** The sample set, else the group itself, which holds the fields of one repetition. */
    public JEntity getJSample() {
        return sample != null ? sample : this;
    }

    public void setJSample(JEntity sample) {
        sample = sample;
    }
}
