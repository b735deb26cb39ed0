/*
 * Builds a small Order document and checks that the designer's path finder returns an empty group
 * with max 2 when a path runs through it to a child the group lacks.
 */
package sps.editdoc.jdoc;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import sps.editdoc.jdoc.jtypes.JString;
import sps.xd.docdesign.XDEntityFinderPath;

/** Rules of the document model the designer rests on, through its path finder. */
public class JDocModelTest {

    private static <T extends JEntity> T named(T e, String javaName) {
        e.setJavaName(javaName);
        // Labels are the upper-cased Java name, e.g. "po" gets the label "PO".
        e.setLabel(javaName.toUpperCase());
        return e;
    }

    /** Order { header { po } } */
    private static JDocument order() {
        JDocument d = named(new JDocument(), "Order");
        JGroup h = named(new JGroup(), "header");
        h.add(named(new JString(), "po"));
        d.add(h);
        return d;
    }

    @Test
    public void designerFinderMatchesAnEmptyRepeatableGroupAtAnyLevel() {
        JDocument d = order();
        JGroup empty = named(new JGroup(), "empty");
        empty.setProperty("max", "2");
        d.getJChild(0).add(empty);
        // The group has no child named x, yet the group itself is expected as the only match.
        JEntity[] found = new XDEntityFinderPath(new JEntityFinderShared(d)).path("header.empty.x").findDescendents();
        assertArrayEquals(new JEntity[] { empty }, found);
    }
}
