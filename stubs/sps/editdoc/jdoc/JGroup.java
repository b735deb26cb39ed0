// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import java.util.List;

import sps.doc.entity.Group;

/** A group of entities. */
public class JGroup extends JEntity implements Group {
    public JGroup() {
    }

    /** Read-only view of the children (callers copy it before changing the group). */
    public List<JEntity> getChildList() {
        return children();
    }
}
