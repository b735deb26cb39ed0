package sps.editdoc.jdoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Test;

import sps.editdoc.jdoc.jtypes.JString;
import sps.xd.docdesign.CutPasteManager;
import sps.xd.docdesign.XDEntityFinderPath;

/** Rules of the document model the designer rests on, through its path finder and its cut and paste. */
public class JDocModelTest {

    private static <T extends JEntity> T named(T e, String javaName) {
        e.setJavaName(javaName);
        e.setLabel(javaName.toUpperCase());
        return e;
    }

    /** Order { header { po }, line { qty }, line { qty } } */
    private static JDocument order() {
        JDocument d = named(new JDocument(), "Order");
        JGroup h = named(new JGroup(), "header");
        h.add(named(new JString(), "po"));
        d.add(h);
        for (int i = 0; i < 2; i++) {
            JGroup l = named(new JGroup(), "line");
            l.add(named(new JString(), "qty"));
            d.add(l);
        }
        return d;
    }

    @Test
    public void designerFinderMatchesAnEmptyRepeatableGroupAtAnyLevel() {
        JDocument d = order();
        JGroup empty = named(new JGroup(), "empty");
        empty.setProperty("max", "2");
        d.getJChild(0).add(empty);
        JEntity[] found = new XDEntityFinderPath(new JEntityFinderShared(d)).path("header.empty.x").findDescendents();
        assertArrayEquals(new JEntity[] { empty }, found);
    }

    @Test
    public void pasteCopiesDetachedSubtrees() {
        JDocument d = order();
        JEntity line = d.getJChild(1);
        line.setProperty("max", "5");
        CutPasteManager.putCopy(Collections.singletonList(line));
        JEntity copy = CutPasteManager.get().get(0);
        assertNotSame(line, copy);
        assertSame(JGroup.class, copy.getClass());
        assertEquals("5", copy.getProperty("max"));
        assertEquals("LINE", copy.getLabel());
        assertEquals("qty", copy.getJChild(0).getJavaName());
        assertNull(copy.getRoot());
        assertEquals(-1, copy.getIndex());
    }
}
