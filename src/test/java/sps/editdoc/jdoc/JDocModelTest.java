package sps.editdoc.jdoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.jtypes.JBoolean;
import sps.editdoc.jdoc.jtypes.JString;
import sps.xd.docdesign.CutPasteManager;
import sps.xd.docdesign.XDEntityFinderPath;

/** Rules of the document model the designer rests on: paths, tree edits, property ids. */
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
    public void pathsFindDescendantsByJavaName() {
        JDocument d = order();
        JEntity po = d.getJChild("header").getJChild("po");
        assertEquals("Order.header.po", po.getFullyQualifiedJavaName());
        assertEquals("header.po", EntityFinder.stripFirstType(po.getFullyQualifiedJavaName()));
        assertEquals("", EntityFinder.stripFirstType("Order"));
        assertArrayEquals(new JEntity[] { po }, new JEntityFinderPath(d).path("header.po").findDescendents());
        JEntity[] qty = new JEntityFinderPath(d).path("line.qty").findDescendents();
        assertEquals(2, qty.length);
        assertSame(d.getJChild(2).getJChild(0), qty[1]);
        assertNull(new JEntityFinderPath(d).path("header.nope").findDescendents());

        // the designer's finder: an empty group that may repeat matches itself, at any level
        JGroup empty = named(new JGroup(), "empty");
        empty.setProperty("max", "2");
        d.getJChild(0).add(empty);
        JEntity[] found = new XDEntityFinderPath(new JEntityFinderShared(d)).path("header.empty.x").findDescendents();
        assertArrayEquals(new JEntity[] { empty }, found);
    }

    @Test
    public void treeEditsKeepParentsAndIndexes() {
        JDocument d = order();
        JEntity header = d.getJChild(0), line2 = d.getJChild(2);
        // move: delete, then insert at the front
        line2.delete();
        assertEquals(-1, line2.getIndex());
        assertNull(line2.getRoot());
        d.add(0, line2);
        assertEquals(0, line2.getIndex());
        assertEquals(1, header.getIndex());
        assertSame(d, line2.getJChild(0).getRoot());

        // add does not detach; deleting from the old parent keeps the new parent
        JGroup other = new JGroup();
        JEntity po = header.getJChild(0);
        other.add(po);
        header.delete(po);
        assertSame(other, po.getParent());
        assertEquals(0, header.getChildrenCount());

        // a restructuring visitor works on snapshots (as the schema converter does)
        final List<String> seen = new ArrayList<String>();
        d.traverse(new JVisitor() {
            public boolean visit(JGroup g) {
                seen.add(g.getJavaName());
                if ("line".equals(g.getJavaName()) && g.getChildrenCount() > 0) {
                    JGroup wrap = named(new JGroup(), "wrap");
                    for (JEntity e : new ArrayList<JEntity>(g.getChildList())) {
                        wrap.add(e);
                        g.delete(e);
                    }
                    g.add(wrap);
                }
                return true;
            }
        });
        assertEquals("[Order, line, wrap, header, line, wrap]", seen.toString());
        assertEquals("Order.line.wrap.qty", d.getJChild(0).getJChild(0).getJChild(0).getFullyQualifiedJavaName());

        // visiting stops at the first false
        final int[] n = { 0 };
        assertFalse(d.traverse(new JVisitor() {
            public boolean visit(JElement e) {
                n[0]++;
                return false;
            }
        }));
        assertEquals(1, n[0]);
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

    @Test
    public void propertiesByIdAndByName() {
        JString e = new JString();
        e.setProperties(new int[] { 36, 37, 41, 1, 2 }, new String[] { "JString", "x", "Y", "Label", "lab" });
        assertEquals("Label", e.getLabel());
        assertEquals("lab", e.getJavaName());
        assertEquals("x", DGEProperties.defaultValue.get(e));
        assertTrue(DGEProperties.mandatory.isTrue(e));
        assertEquals(36, DGEProperties.propertyId("dataType"));
        try {
            e.setProperties(new int[] { 1, 2 }, new String[] { "a" });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            e.setProperties(new int[] { 4 }, new String[] { "a" });
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // absent: "" (never null), false, the given default; values are stored as given
        assertEquals("", DGEProperties.direction.get(e));
        assertNull(DGEProperties.direction.get(e, null));
        assertFalse(DGEProperties.exclude.isTrue(e));
        assertTrue(DGEProperties.edi.isTrue(e, true));
        assertEquals(7, DGEProperties.maxLength.getInt(e, 7));
        e.setProperty("selected", Boolean.TRUE);
        assertSame(Boolean.TRUE, e.getProperty("selected"));
        assertEquals("true", e.getPropertyString("selected"));
        e.setProperty("maxLength", 12);
        assertEquals(12, DGEProperties.maxLength.getInt(e, 0));

        JBoolean b = new JBoolean();
        b.setState(true);
        b.setString("false");
        assertEquals("N", b.getString());
        assertEquals("Y", DGEProperties.oldValue.get(b));
    }
}
