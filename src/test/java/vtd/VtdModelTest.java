package vtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sps.editdoc.factory.ValidationHelper;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JVisitor;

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
    public void documentRestartJoinsPackageAndNameIntoTheFullJavaName() throws Exception {
        DocumentDef d = new DocumentDef();
        d.init();
        d.data.javaPackageName.setString("p");
        d.data.javaName.setString("N");
        ValidationHelper.documentRestart(d, 0, null);
        assertEquals("p.N", d.data.fullyQualifiedJavaName.getString());
    }
}
