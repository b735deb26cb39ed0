package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.jdoc.JDocument;

/**
 * Xtencils made from an open one: Edit > Duplicate Selected Xtl and Tools > Create
 * Forward. The forward reopens frames in the designer window, so only its build list
 * step runs here.
 */
public class ForwardsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void duplicateMakesTheWriteSideOfAReadXtencil() throws IOException {
        File read = file("orderRead.xtl", "<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n<DOCUMENTDEF name='Order' javaName='orderRead' javaPackageName='formats.sip'"
                + " resolverFetch='Y'><FIELDDEF name='PO' javaName='po' dataType='JString'/></DOCUMENTDEF>");
        XtencilFrame frame = new XtencilFrame();
        frame.read(read);

        XtencilFrame copy = frame.duplicate();
        JDocument doc = copy.getJDocument();
        assertEquals("orderWrite", doc.getJavaName());
        assertEquals("Y", doc.getProperty("resolverInsert"));
        assertEquals("N", doc.getProperty("resolverFetch"));
        assertEquals("formats.sip.orderRead", doc.getProperty("source"));
        assertEquals("orderRead.xtl", doc.getProperty("sourceFiles"));
        assertNull(copy.getFileNull());
        // the copy has a document of its own: renaming in it leaves the original alone
        doc.getJChild(0).setLabel("Number");
        assertEquals("PO", frame.getJDocument().getJChild(0).getLabel());
        assertNull(frame.getJDocument().getProperty("source"));
    }

    @Test
    public void forwardIsAddedToTheBuildListAfterTheLargestNumber() throws IOException {
        File build = file("build.properties", "file1=PO850IB.xml\nfile7=IN810IB.xml\nfile3=Other.xml");
        Forwards.addToBuildDotProperties(new File(tmp.getRoot(), "PO850ID.xml"));
        assertEquals("file1=PO850IB.xml\nfile7=IN810IB.xml\nfile3=Other.xml\nfile8=PO850ID.xml", text(build));

        // listed already: unchanged
        Forwards.addToBuildDotProperties(new File(tmp.getRoot(), "PO850ID.xml"));
        assertEquals("file1=PO850IB.xml\nfile7=IN810IB.xml\nfile3=Other.xml\nfile8=PO850ID.xml", text(build));

        // no build list in the folder: none is made
        File other = tmp.newFolder("other");
        Forwards.addToBuildDotProperties(new File(other, "PO850ID.xml"));
        assertFalse(new File(other, "build.properties").exists());
    }

    private File file(String name, String text) throws IOException {
        return write(new File(tmp.getRoot(), name), text);
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).replace(System.lineSeparator(), "\n");
    }
}
