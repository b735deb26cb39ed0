// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

/** A repeating group, entered through its sample (one repetition's fields). */
public class JRepeatableGroup extends JGroup {
    /** The group itself, which holds the fields of one repetition. */
    public JEntity getJSample() {
        return this;
    }
}
