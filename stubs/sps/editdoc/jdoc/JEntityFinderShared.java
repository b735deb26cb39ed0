// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

/** What several finders share: the root they search from. */
public class JEntityFinderShared {
    private final JEntity root;

    public JEntityFinderShared(JEntity root) {
        this.root = root;
    }

    public JEntity getRoot() {
        return root;
    }
}
