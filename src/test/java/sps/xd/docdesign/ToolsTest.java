package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.write;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JInternalFrame;
import javax.swing.tree.TreeNode;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.xtencilAuditor.JDocumentInspector;
import sps.xd.docutils.MapSide;

/** Package clash check, Xtencil audit, user-library jar tree, SIP wizard names. */
public class ToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        System.clearProperty(XDProperties.jFormKey);
        System.clearProperty(XDProperties.userLibKey);
        System.clearProperty(XDProperties.xtlSrcDirKey);
        XDProperties.resetProps();
    }

    private XtencilFrame frame(String documentAttributes, String fieldAttributes) throws IOException {
        return frame(documentAttributes, fieldAttributes, new XtencilFrame());
    }

    private XtencilFrame frame(String documentAttributes, String fieldAttributes, XtencilFrame f) throws IOException {
        File xtl = write(new File(tmp.newFolder(), "x.xtl"), "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n"
                + "<DOCUMENTDEF name='Order' javaName='Order' " + documentAttributes + ">\n"
                + " <GROUPDEF name='Header' javaName='header' min='0' max='1' target=',h,'>\n"
                + "  <FIELDDEF name='PO' javaName='po' dataType='JString' " + fieldAttributes + "/>\n"
                + " </GROUPDEF>\n</DOCUMENTDEF>\n");
        assertTrue(f.read(xtl));
        return f;
    }

    @Test
    public void packageNamesClashingOnlyInCaseWithJFormFolders() throws Exception {
        File jforms = tmp.newFolder("jform");
        new File(jforms, "com/utils/a").mkdirs();
        System.setProperty(XDProperties.jFormKey, jforms.getPath());
        JInternalFrame[] same = {frame("javaPackageName='com.utils.a'", ""), frame("javaPackageName='com.utils.b'", ""),
                frame("", ""), new JInternalFrame()};
        assertFalse(XtlDuplicateChecker.checkForDuplicateCaseInsensitiveDirectory(same));

        Assume.assumeTrue("the clash shows an error dialog", GraphicsEnvironment.isHeadless());
        try {
            XtlDuplicateChecker.checkForDuplicateCaseInsensitiveDirectory(new JInternalFrame[] {frame("javaPackageName='com.Utils.c'", "")});
            fail("no clash reported");
        } catch (HeadlessException dialogShown) {
        }
    }

    @Test
    public void inspectorStripsOuterCommasFromSourceAndTarget() throws Exception {
        final List<String> refreshed = new ArrayList<String>();
        XtencilFrame f = frame("source=',,a.B,c.D,'", "source='x,y' target=',t'", new XtencilFrame() {
            @Override
            public void refreshEntity(JEntity e) { // the tree window needs a display
                refreshed.add(e.getJavaName());
            }
        });
        new JDocumentInspector(f).inspect();
        assertEquals(Arrays.asList("Order", "header", "po"), refreshed);
        JDocument doc = f.getJDocument();
        assertEquals("a.B,c.D", doc.getPropertyString("source"));
        assertEquals("h", doc.getJChild("header").getPropertyString("target"));
        assertEquals("x,y", doc.getJChild("header").getJChild("po").getPropertyString("source"));
        assertEquals("t", doc.getJChild("header").getJChild("po").getPropertyString("target"));
    }

    @Test
    public void jarTreeListsPublicStaticMembersOfUserLibraryJars() throws Exception {
        File src = tmp.newFolder("src"), classes = tmp.newFolder("classes"), lib = tmp.newFolder("lib");
        write(new File(src, "Codes.java"), "package util; public class Codes { public static final String NAME = \"n\";"
                + " public static int twice(int a) { return 2 * a; } public int one() { return 1; } }");
        write(new File(src, "Plain.java"), "package util; public class Plain { public int x; }");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        assertEquals(err.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, err, err, "-d", classes.getPath(),
                new File(src, "Codes.java").getPath(), new File(src, "Plain.java").getPath()));
        jar(new File(lib, "codes.jar"), classes, "util/Codes.class", "util/Plain.class");
        jar(new File(lib, "plain.jar"), classes, "util/Plain.class");
        write(new File(lib, "notes.txt"), "not a jar");
        System.setProperty(XDProperties.userLibKey, lib.getPath());

        JarTreeModel model = new JarTreeModel();
        model.SetTreeModel();
        TreeNode root = (TreeNode) model.getTreeModel().getRoot();
        assertEquals("Jar List", root.toString());
        assertEquals(1, root.getChildCount());
        TreeNode jar = root.getChildAt(0);
        assertEquals("codes.jar", jar.toString());
        assertEquals(1, jar.getChildCount());
        TreeNode cls = jar.getChildAt(0);
        assertEquals("util.Codes", cls.toString());
        Set<String> members = new HashSet<String>();
        for (int i = 0; i < cls.getChildCount(); i++)
            members.add(cls.getChildAt(i).toString());
        assertEquals(new HashSet<String>(Arrays.asList("java.lang.String NAME;", "int twice(int);")), members);
    }

    @Test
    public void sipWizardNamesPackageAndClassFromTheSchema() throws Exception {
        File xtlSrc = tmp.newFolder("xtl");
        write(new File(xtlSrc, "sip/7.0/po.xsd").getAbsoluteFile(), "<?xml version='1.0'?>\n<!-- SIP XML Purchase Order (EDIDOC 850) -->\n"
                + "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n<xs:annotation><xs:appinfo>7.0.1</xs:appinfo></xs:annotation>\n"
                + "</xs:schema>\n");
        System.setProperty(XDProperties.xtlSrcDirKey, xtlSrc.getPath());
        XDProperties.setProperty("sps.sip.versionedSchemasPath", "sip");
        XDProperties.setProperty("sps.sip.docAbbreviationToDocNumber", "PO=>850, ASN=>856");

        SIPWizard w = new SIPWizard();
        w.sipVersionToSchemaPathMap = SIPWizard.loadSipVersionToSchemaPathMap();
        assertEquals(new HashSet<String>(Arrays.asList("7.0")), w.sipVersionToSchemaPathMap.keySet());
        w.setSipVersion("7.0");
        assertEquals("po (850, po, v701)", w.getSelectedSipDoc().toString());
        w.companyNameField.setText("Acme Widgets");
        w.readOrWriteCombo.setSelectedItem("write");
        assertEquals("formats.acmeWidgets.v701.po", w.getJavaPackageName());
        assertEquals("poSipWrite", w.getSIPJavaName());
        assertEquals(MapSide.TARGET, w.getSIPMapSide());
        w.appTypeCombo.setSelectedItem(SIPWizard.AppType.TPD);
        w.readOrWriteCombo.setSelectedItem("read");
        assertEquals("acmeWidgets.v701.po", w.getJavaPackageName());
        assertEquals(MapSide.SOURCE, w.getSIPMapSide());

        XDProperties.setProperty("sps.sip.versionedSchemasPath", "none");
        try {
            SIPWizard.loadSipVersionToSchemaPathMap();
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    private static void jar(File jar, File classes, String... entries) throws IOException {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String e : entries) {
                out.putNextEntry(new JarEntry(e));
                out.write(Files.readAllBytes(new File(classes, e).toPath()));
            }
        }
    }
}
