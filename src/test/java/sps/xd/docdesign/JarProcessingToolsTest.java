package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.xd.docdesign.signjar.SignJarKeyStore;

/** The Create Jar dialog's signing settings, read from their XML file. */
public class JarProcessingToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsStoreNameDirAndAliases() throws IOException {
        JarProcessingTools tools = new JarProcessingTools();
        assertTrue(tools.setToolsFromFile(file("<?xml version=\"1.0\"?>\n<!-- signing -->\n<FORM>\n"
                + " <FIELD name=\"Store Name\">  my store </FIELD>\n"
                + " <GROUP name='Keys'>\n  <FIELD name=\"Store Dir\">/keys/a&amp;b</FIELD>\n"
                + "  <FIELD name=\"Key Alias\">alias1</FIELD>\n  <FIELD name=\"Key Alias\"></FIELD>\n"
                + "  <FIELD name=\"Key Alias\">alias2</FIELD>\n </GROUP>\n"
                + " <GROUP name=\"Ignored\"><FIELD name=\"Key Alias\">late</FIELD></GROUP>\n</FORM>\n")));
        SignJarKeyStore ks = tools.getSignKeyStore();
        assertEquals("my store", ks.getStoreName());
        assertEquals("/keys/a&b", ks.getStorePath());
        assertEquals(2, ks.size());
        assertEquals("alias1", ks.keyAliasAt(0));
        assertEquals("alias2", ks.keyAliasAt(1));
    }

    @Test
    public void rejectsAMisplacedGroupAndAMissingFile() throws IOException {
        assertFalse(new JarProcessingTools().setToolsFromFile(file(
                "<FORM><FIELD name=\"Store Name\">s</FIELD><GROUP name=\"Other\"></GROUP></FORM>")));
        assertFalse(new JarProcessingTools().setToolsFromFile(new File(tmp.getRoot(), "none.xml").getPath()));
    }

    private String file(String xml) throws IOException {
        return write(tmp.newFile(), xml).getPath();
    }
}
