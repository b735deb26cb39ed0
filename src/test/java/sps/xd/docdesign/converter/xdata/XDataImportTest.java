/*
 * Checks the import of an XData spec, an XSD that describes a transaction through Transaction,
 * Segment, Loop and Element complex types. XDataToJDocImpl and XDataConverter turn the spec into a
 * JDocument whose Java names and properties are checked. XDXDataConversionAdapter converts the
 * spec side of an "Import From Specs" form, and its connect step sets "source" properties on a
 * template from a MapBuilder pairs file. Because MapBuilderConverter's style file is static, it is
 * captured on construction and restored after each test.
 */
package sps.xd.docdesign.converter.xdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.javaNames;
import static sps.xd.TestFiles.listener;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.jformsgen.XTLReader;
import sps.jformsgen.XTLWriter;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.mapbuilder.MapBuilderConverter;

/**
 * XData spec import: the XDataToJDocImpl main, the map import from specs with a
 * MapBuilder file (up to the write step, which builds frames and needs a screen) and the
 * XDataConverter main.
 */
public class XDataImportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The transaction holds ST, BEG and the N1 loop (maxOccurs 200). The Name attributes supply
     * labels, and each Element type comes from element().
     */
    private static final String XDATA = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
            + "<xsd:element name='Transaction-850'/>"
            + "<xsd:complexType name='Transaction-850'><xsd:sequence>"
            + "<xsd:element name='Segment-ST'/><xsd:element name='Segment-BEG' minOccurs='1' maxOccurs='1'/>"
            + "<xsd:element name='Loop-N1' minOccurs='0' maxOccurs='200'/></xsd:sequence>"
            + "<xsd:attribute name='Name' default='PurchaseOrder'/><xsd:attribute name='Version' default='V4010'/></xsd:complexType>"
            + "<xsd:complexType name='Segment-ST'><xsd:sequence><xsd:element name='Element-143'/></xsd:sequence></xsd:complexType>"
            + "<xsd:complexType name='Segment-BEG'><xsd:sequence><xsd:element name='Element-353'/><xsd:element name='Element-324'/>"
            + "</xsd:sequence><xsd:attribute name='Name' default='Beginning Segment for Purchase Order'/></xsd:complexType>"
            + "<xsd:complexType name='Loop-N1'><xsd:sequence><xsd:element name='Segment-N1' minOccurs='0'/></xsd:sequence>"
            + "<xsd:attribute name='Name' default='Party'/></xsd:complexType>"
            + "<xsd:complexType name='Segment-N1'><xsd:sequence><xsd:element name='Element-93'/></xsd:sequence>"
            + "<xsd:attribute name='Name' default='Name'/></xsd:complexType>"
            + element("353", "Transaction Set Purpose Code", "ID", "2", "2")
            + element("324", "Purchase Order Number", "AN", "1", "22")
            + element("93", "Name", "AN", "1", "60")
            + "</xsd:schema>";

    /**
     * The target template is a Header group with two fields, Purpose and Buyer, which the
     * MapBuilder pairs below name.
     */
    private static final String TEMPLATE = "<DOCUMENTDEF name='Order' javaName='order' javaPackageName='formats.sip' xtencilType='XML'>"
            + "<GROUPDEF name='Header' javaName='header'><FIELDDEF name='Purpose' javaName='purpose' dataType='JString'/>"
            + "<FIELDDEF name='Buyer' javaName='buyer' dataType='JString'/>"
            + "</GROUPDEF></DOCUMENTDEF>";

    /**
     * Builds one Element type with its length range from the restriction and its Name, EDIDataType
     * and ID as fixed attributes. For example, element("353", ..., "2", "2") yields the maxLength
     * "2" checked on the BEG code.
     */
    private static String element(String id, String name, String type, String min, String max) {
        return "<xsd:complexType name='Element-" + id + "'><xsd:simpleContent><xsd:restriction base='xsd:string'>"
                + "<xsd:minLength value='" + min + "'/><xsd:maxLength value='" + max + "'/>"
                + "<xsd:attribute name='Name' fixed='" + name + "'/><xsd:attribute name='EDIDataType' fixed='" + type + "'/>"
                + "<xsd:attribute name='ID' fixed='" + id + "'/></xsd:restriction></xsd:simpleContent></xsd:complexType>";
    }

    /**
     * Tests change this static setting, so it is saved per instance and put back in restoreStyle.
     */
    private final String oldStyle = MapBuilderConverter.getStyleFile();

    @After
    public void restoreStyle() {
        MapBuilderConverter.setStyleFile(oldStyle);
    }

    @Test
    public void xdataMainWritesTheSpecAsAnXtencil() throws Exception {
        File xdata = file("po850.xsd", XDATA);
        File output = new File(tmp.getRoot(), "out.xtl");
        // main's steps but initTree, which lays out the template's frame
        XtencilFrame frame = new XtencilFrame();
        // read returns true on success; the frame is needed only for the properties editor that
        // XTLWriter takes.
        assertTrue(frame.read(file("tmpl.xtl", TEMPLATE)));
        JDocument doc = new XDataToJDocImpl().parse(new FileInputStream(xdata), "javaPackage");
        // The writer must be closed before the file is read back, or the XTL may be incomplete.
        Writer out = new OutputStreamWriter(new java.io.FileOutputStream(output), StandardCharsets.UTF_8);
        XTLWriter.write(out, doc, frame.getJdocPropertiesEditor());
        out.close();

        JDocument read = XTLReader.read(output.getPath(), true);
        // The Java name comes from the transaction's Name default PurchaseOrder, type "850" from
        // Transaction-850, and revision "4010" from Version V4010 without its V.
        assertEquals("purchaseOrder", read.getJavaName());
        assertEquals("javaPackage", read.getProperty("javaPackageName"));
        assertEquals("FEDS", read.getProperty("xtencilType"));
        assertEquals("850", read.getProperty("type"));
        assertEquals("4010", read.getProperty("revision"));
        // the ST envelope segment is dropped; the Beginning Segment label becomes "Begin"
        assertEquals("begin,party", javaNames(read));
        JEntity begin = read.getJChild(0);
        // "Purchase Order Number" is shortened to purchaseOrderNum.
        assertEquals("transactionSetPurposeCode,purchaseOrderNum", javaNames(begin));
        JEntity code = begin.getJChild(0);
        assertEquals("BEG", code.getProperty("segmentTag"));
        // The position is the element's place in its segment, written with two digits: 353 is
        // first in BEG, giving "01".
        assertEquals("01", code.getProperty("position"));
        assertEquals("353", code.getProperty("referenceNum"));
        assertEquals("2", code.getProperty("maxLength"));
        // a repeating loop holds one repetition group; a child named like its parent gets a 1
        JEntity party = read.getJChild(1);
        assertEquals("200", party.getProperty("max"));
        assertEquals("partyRep", party.getJChild(0).getJavaName());
        // The path is party, then its repetition group partyRep, then the N1 segment labelled
        // "Name", then element 93, also labelled "Name", which becomes name1.
        assertEquals("name1", party.getJChild(0).getJChild(0).getJChild(0).getJavaName());
    }

    @Test
    public void anElementOfATypeWithoutKnownPrefixIsLeftOut() throws Exception {
        // An added element whose type is Comment must leave the names unchanged.
        String xdata = XDATA.replace("<xsd:element name='Element-324'/>",
                "<xsd:element name='Element-324'/><xsd:element name='Element-352' type='Comment'/>");
        JDocument doc = new XDataToJDocImpl().parse(new FileInputStream(file("po850.xsd", xdata)), "javaPackage");
        assertEquals("begin,party", javaNames(doc));
        assertEquals("transactionSetPurposeCode,purchaseOrderNum", javaNames(doc.getJChild(0)));
    }

    @Test
    public void quantityIsAbbreviatedInJavaNames() throws Exception {
        // Element 330 is added to BEG with the label "Quantity Ordered", which is expected to
        // become qtyOrdered.
        String xdata = XDATA.replace("<xsd:element name='Element-324'/>",
                "<xsd:element name='Element-324'/><xsd:element name='Element-330'/>")
                .replace("</xsd:schema>", element("330", "Quantity Ordered", "R", "1", "15") + "</xsd:schema>");
        JDocument doc = new XDataToJDocImpl().parse(new FileInputStream(file("po850.xsd", xdata)), "javaPackage");
        assertEquals("transactionSetPurposeCode,purchaseOrderNum,qtyOrdered", javaNames(doc.getJChild(0)));
    }

    @Test
    public void specImportConvertsTheXsdSideAndAppliesTheMapBuilderFile() throws Exception {
        // The spec sits under edi/specs, and the package expected below is edi.specs.po850.
        File xdata = file("edi/specs/po850.xsd", XDATA);
        File template = file("t/order.xtl", TEMPLATE);
        Map<String, String> form = new HashMap<String, String>();
        form.put("command", "Import From Specs");
        form.put("Source", xdata.getPath());
        form.put("Target", template.getPath());
        // Three pairs: BEG element 353 to Purpose, element 93 inside the N1 loop to Buyer, and a
        // ZZ segment, which the spec lacks, to the Header group.
        form.put("MapBuilder", file("map.xml", "<map><pair><source>Transaction-850/Segment[ID = 'BEG']/Element[ID = '353']</source>"
                + "<target>Order/Header/Purpose</target></pair><pair><source>Transaction-850/Loop-N1/Segment[ID = 'N1']/Element[ID = '93']</source>"
                + "<target>Order/Header/Buyer</target></pair><pair><source>Transaction-850/Segment[ID = 'ZZ']/Element[ID = '1']</source>"
                + "<target>Order/Header</target></pair></map>").getPath());

        ConversionResult result = new XDXDataConversionAdapter().doConversion(form, listener());
        JDocument xdataDoc = (JDocument) result.getResult().getTargetDocument();
        assertEquals("edi.specs.po850", xdataDoc.getProperty("javaPackageName"));
        // The adapter records the source file name in the result's config.
        assertEquals(xdata.getPath(), result.getConfig().get(XDXDataConversionAdapter.SRC_FILENAME));

        // the source statements step of writeConversionResultToStandardLocation; the MapBuilder
        // file passes through the stylesheet first
        MapBuilderConverter.setStyleFile(file("copy.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><xsl:copy-of select='*'/></xsl:template></xsl:stylesheet>").toURI().toString());
        new MapBuilderConverter().setTempDir(tmp.newFolder("temp").getPath());
        JDocument templateDoc = XTLReader.read(template.getPath(), true);
        // The MapBuilder path is taken back from the conversion's config, as the standard-location
        // write step does.
        XDXDataConversionAdapter.connect(xdataDoc, templateDoc, (String) result.getConfig().get(XDXDataConversionAdapter.MAPBUILDER_FILENAME));
        // The root's source joins the spec's package and Java name; field sources are paths below
        // the spec root.
        assertEquals("edi.specs.po850.purchaseOrder", templateDoc.getProperty("source"));
        assertEquals("purchaseOrder.begin.transactionSetPurposeCode", templateDoc.getJChild(0).getJChild(0).getProperty("source"));
        // an element of a segment inside a loop
        assertEquals("purchaseOrder.party.partyRep.name.name1", templateDoc.getJChild(0).getJChild(1).getProperty("source"));
        // the segment the second pair names is not in the spec
        assertNull(templateDoc.getJChild(0).getProperty("source"));

        // Neither side is an .xsd now, so the adapter must refuse the form.
        form.put("Source", template.getPath());
        form.put("Target", template.getPath());
        try {
            new XDXDataConversionAdapter().doConversion(form, listener());
            fail("one side must be an XData .xsd");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("XData .xsd"));
        }
        // isXdata ignores case and trailing spaces in the extension, as with "A.XSD ".
        assertTrue(XDXDataConversionAdapter.isXdata(new File("A.XSD ")));
    }

    @Test
    public void anEmptyMapBuilderFieldStillLinksTheDocuments() throws Exception {
        JDocument templateDoc = XTLReader.read(file("order.xtl", TEMPLATE).getPath(), true);
        // With an empty MapBuilder path, connect only links the roots: the template root gets a
        // source and its fields stay unset.
        XDXDataConversionAdapter.connect(new XDataConverter().convert(new FileInputStream(file("po850.xsd", XDATA))), templateDoc, "");
        assertEquals("Standard.purchaseOrder", templateDoc.getProperty("source"));
        assertNull(templateDoc.getJChild(0).getJChild(0).getProperty("source"));
    }

    @Test
    public void xdataConverterMainBuildsTheTree() throws IOException {
        XDataConverter converter = new XDataConverter();
        JDocument doc = converter.convert(new FileInputStream(file("po850.xsd", XDATA)));
        // XDataConverter always uses the package "Standard", while the adapter derives one from
        // the path.
        assertEquals("Standard", doc.getProperty("javaPackageName"));
        assertEquals("begin,party", javaNames(doc));
        // Xtencil to XData is not written
        assertNull(converter.convert(doc));
    }

    /**
     * Names are relative to the temporary folder and may include folders, as in
     * edi/specs/po850.xsd.
     */
    private File file(String name, String text) throws IOException {
        return write(new File(tmp.getRoot(), name), text);
    }
}
