/*
 * Exercises two tools without the main window: the check for Java packages that match jform
 * folders only when letter case is ignored, and the SIP wizard's derivation of package, class name
 * and map side from a versioned schema. Frames are made by reading a small XTL file. Each test
 * sets system properties and XDProperties, which reset clears after every test.
 */
package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.write;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JInternalFrame;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.xd.docutils.MapSide;

/** Package clash check, SIP wizard names. */
public class ToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        // Clearing these keeps one test's folders from leaking into the next.
        System.clearProperty(XDProperties.jFormKey);
        System.clearProperty(XDProperties.xtlSrcDirKey);
        XDProperties.resetProps();
    }

    private XtencilFrame frame(String documentAttributes) throws IOException {
        // Each frame gets its own new folder, so the files, all named x.xtl, do not overwrite each
        // other.
        File xtl = write(new File(tmp.newFolder(), "x.xtl"), "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n"
                + "<DOCUMENTDEF name='Order' javaName='Order' " + documentAttributes + ">\n"
                + " <GROUPDEF name='Header' javaName='header' min='0' max='1'>\n"
                + "  <FIELDDEF name='PO' javaName='po' dataType='JString'/>\n"
                + " </GROUPDEF>\n</DOCUMENTDEF>\n");
        XtencilFrame f = new XtencilFrame();
        assertTrue(f.read(xtl));
        return f;
    }

    @Test
    public void packageNamesClashingOnlyInCaseWithJFormFolders() throws Exception {
        File jforms = tmp.newFolder("jform");
        new File(jforms, "com/utils/a").mkdirs();
        System.setProperty(XDProperties.jFormKey, jforms.getPath());
        // com.utils.a matches an existing folder exactly, com.utils.b has no folder, one frame has
        // no package, and one is a plain JInternalFrame rather than an XtencilFrame; none of these
        // clash.
        JInternalFrame[] same = {frame("javaPackageName='com.utils.a'"), frame("javaPackageName='com.utils.b'"),
                frame(""), new JInternalFrame()};
        assertFalse(XtlDuplicateChecker.checkForDuplicateCaseInsensitiveDirectory(same));

        // A clash is reported by an error dialog; on a headless host showing it throws
        // HeadlessException, which the test takes as the report, so this part runs only there.
        Assume.assumeTrue("the clash shows an error dialog", GraphicsEnvironment.isHeadless());
        try {
            // com.Utils.c reaches the existing com/utils folder through a name that differs only
            // in case.
            XtlDuplicateChecker.checkForDuplicateCaseInsensitiveDirectory(new JInternalFrame[] {frame("javaPackageName='com.Utils.c'")});
            fail("no clash reported");
        } catch (HeadlessException dialogShown) {
        }
    }

    @Test
    public void sipWizardNamesPackageAndClassFromTheSchema() throws Exception {
        File xtlSrc = tmp.newFolder("xtl");
        // The schema sits under a folder named after its SIP version; its appinfo version is what
        // the wizard shows as v701.
        write(new File(xtlSrc, "sip/7.0/po.xsd").getAbsoluteFile(), "<?xml version='1.0'?>\n<!-- SIP XML Purchase Order (EDIDOC 850) -->\n"
                + "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n<xs:annotation><xs:appinfo>7.0.1</xs:appinfo></xs:annotation>\n"
                + "</xs:schema>\n");
        System.setProperty(XDProperties.xtlSrcDirKey, xtlSrc.getPath());
        XDProperties.setProperty("sps.sip.versionedSchemasPath", "sip");
        // Maps document abbreviations to document numbers, which the selected document shows in
        // its label.
        XDProperties.setProperty("sps.sip.docAbbreviationToDocNumber", "PO=>850, ASN=>856");

        SIPWizard w = new SIPWizard();
        w.sipVersionToSchemaPathMap = SIPWizard.loadSipVersionToSchemaPathMap();
        // The only versioned folder under the schemas path is 7.0.
        assertEquals(new HashSet<String>(Arrays.asList("7.0")), w.sipVersionToSchemaPathMap.keySet());
        w.setSipVersion("7.0");
        assertEquals("po (850, po, v701)", w.getSelectedSipDoc().toString());
        w.companyNameField.setText("Acme Widgets");
        w.readOrWriteCombo.setSelectedItem("write");
        // For a write side the package starts with formats, then the company name with its words
        // joined in camel case, the version and the document.
        assertEquals("formats.acmeWidgets.v701.po", w.getJavaPackageName());
        // The class name joins the document, Sip and the side.
        assertEquals("poSipWrite", w.getSIPJavaName());
        assertEquals(MapSide.TARGET, w.getSIPMapSide());
        // The TPD app type drops the formats prefix, and the read side maps as the source.
        w.appTypeCombo.setSelectedItem(SIPWizard.AppType.TPD);
        w.readOrWriteCombo.setSelectedItem("read");
        assertEquals("acmeWidgets.v701.po", w.getJavaPackageName());
        assertEquals(MapSide.SOURCE, w.getSIPMapSide());

        // A schemas path that does not exist makes the loader throw FileNotFoundException.
        XDProperties.setProperty("sps.sip.versionedSchemasPath", "none");
        try {
            SIPWizard.loadSipVersionToSchemaPathMap();
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }
    }
}
