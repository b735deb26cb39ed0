package vtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.factory.ValidationHelper;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JVisitor;
import sps.editdoc.jdoc.ValidationListener;

/** The generated property editors (vtd) built on the document model, and their validation dispatch. */
public class VtdModelTest {

    private static int count(JEntity root) {
        final int[] n = { 0 };
        root.traverse(new JVisitor() {
            public boolean visit(JEntity e) {
                n[0]++;
                return true;
            }
        });
        return n[0];
    }

    @Test
    public void initBuildsTheTreeWithLabelsNamesAndProperties() {
        DocumentDef d = new DocumentDef();
        d.init();
        assertEquals("Document", d.getLabel());
        assertEquals("DocumentDef", d.getJavaName());
        assertSame(d, d.getRoot());
        assertSame(d, d.data.revision.getJRoot());
        // id table: 22 direction, 14 displayer, 10 percentWidth; literal properties pass through
        assertEquals("I", d.getProperty("direction"));
        assertEquals("TabPanel", DGEProperties.displayer.get(d));
        assertEquals("100", d.getProperty("percentWidth"));
        assertEquals("2/9/2012", d.getProperty("designDate"));
        String[] groups = { "data", "displayG", "external", "webForms", "custom" };
        assertEquals(groups.length, d.getChildrenCount());
        for (int i = 0; i < groups.length; i++)
            assertEquals(groups[i], d.getJChild(i).getJavaName());
        assertEquals("Version", d.data.revision.getLabel());
        assertEquals("DocumentDef.data.revision", d.data.revision.getFullyQualifiedJavaName());
        assertEquals("JString", DGEProperties.dataType.get(d.data.revision));
        assertEquals("The formal map or form release number.", DGEProperties.helpText.get(d.data.revision));
        assertEquals("UTF-8,ISO-8859-1,GB2312,Big5", d.data.encoding.getProperty("choices"));
        assertTrue(count(d) > 80);

        // false keeps labels and names but skips the id tables
        DocumentDef bare = new DocumentDef();
        bare.init(false);
        assertEquals("Version", bare.data.revision.getLabel());
        assertNull(bare.data.revision.getProperty("dataType"));
        assertEquals(count(d), count(bare));
    }

    @Test
    public void groupAndFieldDefsInitialise() {
        GroupDef g = new GroupDef();
        g.init();
        assertEquals("Group", g.getLabel());
        assertEquals("Casey Linwood", g.getProperty("origin"));
        assertEquals("max", g.data.max.getJavaName());
        FieldDef f = new FieldDef();
        f.init();
        assertEquals("FieldDef", f.getJavaName());
        assertTrue(count(g) > 50 && count(f) > 100);
    }

    @Test
    public void entityEditedRunsTheHandlerThenTheDocumentListeners() {
        final DocumentDef d = new DocumentDef();
        d.init();
        final List<EventObject> events = new ArrayList<EventObject>();
        final List<String> seen = new ArrayList<String>();
        d.addValidationListener(new ValidationListener() {
            public void validationPerformed(EventObject e) {
                events.add(e);
                seen.add(d.data.fullyQualifiedJavaName.getString());
            }
        });
        d.data.javaPackageName.setString("sps.item");
        d.data.javaName.setString("ItemInfo");
        // setString is silent
        assertEquals("", d.data.fullyQualifiedJavaName.getString());
        assertTrue(events.isEmpty());

        ValidationHelper.entityEdited(d.data.javaName);
        assertEquals(1, events.size());
        // the handler ran before the listener heard of the edit
        assertEquals("[sps.item.ItemInfo]", seen.toString());
        assertSame(d.data.javaName, events.get(0).getSource());
        assertEquals(ValidationEvent.ENTITY_EDITED, ((ValidationEvent) events.get(0)).getState());
        assertEquals("", DGEProperties.oldValue.get(d.data.javaName));

        // and the reverse handler splits a full name
        d.data.fullyQualifiedJavaName.setString("a.b.Cee");
        ValidationHelper.entityEdited(d.data.fullyQualifiedJavaName);
        assertEquals("a.b", d.data.javaPackageName.getString());
        assertEquals("Cee", d.data.javaName.getString());
    }

    @Test
    public void documentWalksReachEveryHandler() throws Exception {
        DocumentDef d = new DocumentDef();
        d.init();
        d.data.javaPackageName.setString("p");
        d.data.javaName.setString("N");
        ValidationHelper.documentRestart(d, 0, null);
        assertEquals("p.N", d.data.fullyQualifiedJavaName.getString());

        GroupDef g = new GroupDef();
        g.init();
        g.data.max.setString("0");
        g.displayG.displayer.setString("TablePanel");
        ValidationHelper.walk(g, ValidationEvent.DOCUMENT_FINALIZE, null);
        assertEquals("[TablePanel can only be used for repeatable groups.]",
                g.displayG.displayer.getValidation().getErrors().toString());
    }
}
