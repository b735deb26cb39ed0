// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import java.util.ArrayList;

/** Finds the descendants of a root reached by a dot-separated path of Java names. */
public class JEntityFinderPath extends EntityFinder {
    private final JEntity root;
    private String path = "";

    public JEntityFinderPath(JEntity root) {
        this.root = root;
    }

    public JEntityFinderPath(JEntityFinderShared shared) {
        this(shared.getRoot());
    }

    /** Sets the path relative to the root. */
    public JEntityFinderPath path(String relPath) {
        path = relPath == null ? "" : relPath;
        return this;
    }

    /** All matches, or null when there is none. */
    public JEntity[] findDescendents() {
        if (root == null || path.length() == 0)
            return null;
        JEntity[] found = find(root, path, new ArrayList());
        return found.length == 0 ? null : found;
    }

    /** findWithin with the path's first name and the rest. */
    private JEntity[] find(JEntity start, String path, ArrayList matches) {
        int i = path.indexOf('.');
        return i < 0 ? findWithin(start, path, "", matches) : findWithin(start, path.substring(0, i), path.substring(i + 1), matches);
    }

    /**
     * One step: the children of start named name, or (with a rest path) what the rest finds
     * below them. Found entities are added to matches; the result is never null.
     */
    @SuppressWarnings("unchecked")
    public JEntity[] findWithin(JEntity start, String name, String restPath, ArrayList matches) {
        ArrayList<JEntity> found = new ArrayList<JEntity>();
        for (int c = 0; c < start.getChildrenCount(); c++) {
            JEntity child = start.getJChild(c);
            if (!name.equals(child.getJavaName()))
                continue;
            if (restPath == null || restPath.length() == 0) {
                found.add(child);
                matches.add(child);
            } else {
                for (JEntity e : find(child, restPath, matches))
                    found.add(e);
            }
        }
        return found.toArray(new JEntity[found.size()]);
    }
}
