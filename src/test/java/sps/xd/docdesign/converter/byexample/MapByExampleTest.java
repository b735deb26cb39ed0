/*
 * Each test writes small sample files into a temporary folder and fills a form map for
 * ImportXnetWizard with the "Map By Example" command, the two formats, the sample paths and a
 * package. It then runs doAction and parses the XTL file that getXTLFile reports. The test checks
 * the generated definitions by reading DOM attributes through the names helper. A sibling source
 * XTL written next to the target is checked too, and a pair of unstructured samples must be
 * refused.
 */
package sps.xd.docdesign.converter.byexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.parse;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sps.xd.TestFiles.XtlDir;
import sps.xd.docdesign.wizard.ImportXnetWizard;

/**
 * File > Import > Map, "Map By Example": an XML sample and a fixed-length sample holding the same
 * values become a source and a target Xtencil.
 */
public class MapByExampleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root directory against which the expected location of the generated target file is resolved.
     */
    @Rule
    public XtlDir xtlDir = new XtlDir();

    @Test
    public void xmlAndFixedLengthSamplesBecomeLinkedXtencils() throws Throwable {
        File xml = sample("order.xml", "<Order id=\"PO-1001\"><Header><Buyer>ACME CORP</Buyer><Date>20240102</Date></Header>"
                + "<Line><Sku>SKU-77</Sku><Qty>12</Qty></Line><Line><Sku>SKU-88</Sku><Qty>3</Qty></Line></Order>");
        // Header offsets: HDR is 0-2, PO-1001 starts at 3, ACME CORP at 12 and 20240102 at 22; in
        // each LIN line the SKU starts at 3 and the quantity 12 or 3 sits at 14 inside the
        // zero-padded 0012 or 0003.
        File flat = sample("order.txt", "HDRPO-1001  ACME CORP 20240102\nLINSKU-77   0012\nLINSKU-88   0003\n");
        File target = runMapByExample("XML", xml, "FIXEDLENGTH_FLATFILE", flat);

        // Canonical files are compared so that a relative or differently spelled path to the same
        // file still matches.
        assertEquals(new File(xtlDir.getRoot(), "formats/sap/file/FlatFileRead.xtl").getCanonicalFile(), target.getCanonicalFile());
        Document tgt = parse(target);
        assertEquals("Order.xtl", ((Element) tgt.getElementsByTagName("DOCUMENTDEF").item(0)).getAttribute("sourceFiles"));
        // the target refers to its source document the way the link model resolves it
        assertEquals("formats.sap.Order", ((Element) tgt.getElementsByTagName("DOCUMENTDEF").item(0)).getAttribute("source"));
        // one record per line type; columns start where a value of the XML sample starts
        assertEquals("[HDR, LIN]", names(tgt.getElementsByTagName("GROUPDEF"), "javaName").toString());
        // Each field is named column plus its start offset, so column14 is where 12 begins inside
        // 0012 rather than where the padded field begins.
        assertEquals("[column0, column3, column12, column22, column0, column3, column14]",
                names(tgt.getElementsByTagName("FIELDDEF"), "javaName").toString());
        // A length is the distance to the next column's start, for example 22 - 12 = 10 for ACME
        // CORP plus its padding, and the last column of each record has no maxLength.
        assertEquals("[3, 9, 10, , 3, 11, ]", names(tgt.getElementsByTagName("FIELDDEF"), "maxLength").toString());

        Document src = parse(new File(target.getParentFile(), "Order.xtl"));
        Element doc = (Element) src.getElementsByTagName("DOCUMENTDEF").item(0);
        assertEquals("XML", doc.getAttribute("xtencilType"));
        // With attributes treated as fields, the id attribute of Order appears as the first
        // FIELDDEF checked below.
        assertEquals("FIELD", doc.getAttribute("xmlAttributeRole"));
        assertEquals("[Header, Line]", names(src.getElementsByTagName("GROUPDEF"), "javaName").toString());
        // Line is the group that repeats in the sample, and the second GROUPDEF must allow up to
        // 200000 occurrences.
        assertEquals("200000", ((Element) src.getElementsByTagName("GROUPDEF").item(1)).getAttribute("max"));
        assertEquals("[id, Buyer, Date, Sku, Qty]", names(src.getElementsByTagName("FIELDDEF"), "javaName").toString());
    }

    @Test
    public void csvAndXmlSamplesAreBothBuiltFromTheirExamples() throws Throwable {
        File csv = sample("order.csv", "id,buyer\nPO-1001,ACME CORP\n");
        File xml = sample("invoice.xml", "<Invoice><No>PO-1001</No><Party>ACME CORP</Party></Invoice>");
        // The CSV source gets the name CSVRead and is referenced by the target, and the target
        // takes its javaName from the root element Invoice.
        File target = runMapByExample("CSV", csv, "XML", xml);

        Element tgt = (Element) parse(target).getElementsByTagName("DOCUMENTDEF").item(0);
        assertEquals("Invoice", tgt.getAttribute("javaName"));
        assertEquals("CSVRead.xtl", tgt.getAttribute("sourceFiles"));
        assertEquals("formats.sap.CSVRead", tgt.getAttribute("source"));
        assertEquals("[No, Party]", names(tgt.getElementsByTagName("FIELDDEF"), "javaName").toString());
        assertTrue(new File(target.getParentFile(), "CSVRead.xtl").isFile());
    }

    @Test
    public void twoFixedLengthSamplesCannotBeMapped() throws Throwable {
        // The same fixed-length file serves as both samples, so neither side is structured.
        File flat = sample("a.txt", "HDR0001\n");
        try {
            runMapByExample("FIXEDLENGTH_FLATFILE", flat, "FIXEDLENGTH_FLATFILE", flat);
            // Reached only if the wizard returns without throwing.
            fail("two fixed-length samples must be refused");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("must be structured"));
        }
    }

    private File runMapByExample(String inFormat, File in, String outFormat, File out) throws Throwable {
        Map<String, String> form = new HashMap<String, String>();
        form.put("command", "Map By Example");
        form.put(XDMapByExampleAdapter.INPUT_FORMAT, inFormat);
        form.put(XDMapByExampleAdapter.SAMPLE_INPUT_FILE, in.getPath());
        form.put(XDMapByExampleAdapter.OUTPUT_FORMAT, outFormat);
        form.put(XDMapByExampleAdapter.SAMPLE_OUTPUT_FILE, out.getPath());
        // The package yields both the dotted source reference formats.sap.X and the formats/sap
        // output directory.
        form.put("Package", "formats.sap");
        ImportXnetWizard wizard = new ImportXnetWizard();
        // The wizard must run before getXTLFile is asked for the target it wrote.
        wizard.doAction(null, null, form);
        return wizard.getXTLFile();
    }

    private File sample(String name, String text) throws IOException {
        return write(new File(tmp.getRoot(), name), text);
    }

    /**
     * DOM getAttribute returns an empty string for an absent attribute, which produces the blank
     * entries in the maxLength list.
     */
    private static List<String> names(NodeList entities, String attribute) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < entities.getLength(); i++) {
            names.add(((Element) entities.item(i)).getAttribute(attribute));
        }
        return names;
    }
}
