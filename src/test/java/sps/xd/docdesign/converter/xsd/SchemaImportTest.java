/*
 * Checks XSD import through the wizard and XDSchemaConversionAdapter, SchemaConverter, package
 * naming in SchemaToJDocImpl, the RSX flattening done by SchemaInlineTransformation and
 * SchemaComparator, and CategorySchemaImpl's spreadsheet step. Each test writes schemas to a
 * temporary folder with file(), runs the step its main or menu would, and inspects the JDocument
 * or the written DOM. Private members are reached by reflection, through call() or getDeclared*
 * lookups. elements() walks the DOM by hand so that prefixed tags such as xs:element can be
 * matched by name.
 */
package sps.xd.docdesign.converter.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.javaNames;
import static sps.xd.TestFiles.listener;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.jformsgen.XTLReader;
import sps.xd.docdesign.converter.ConversionException;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.wizard.ImportXtencilWizard;

/**
 * XSD import (File > Import > Xtencil, "Import XSD"), the converter mains, and the RSX schema
 * flattening and merging tools, each at the method its main or menu command reaches.
 */
public class SchemaImportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Declares both the xs prefix and the spsxs prefix, which the category step uses for the
     * chains it adds.
     */
    private static final String XS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:spsxs='urn:sps'>";

    /**
     * PONumber is required (minOccurs 1), Qty is optional, and Line repeats without bound with
     * type LineType. Sku in LineType is an enumeration of A and B.
     */
    private static final String ORDER_XSD = XS
            + "<xs:element name='Order'><xs:complexType><xs:sequence>"
            + "<xs:element name='PONumber' type='xs:string' minOccurs='1'/>"
            + "<xs:element name='Qty' type='xs:int' minOccurs='0'/>"
            + "<xs:element name='Line' maxOccurs='unbounded' type='LineType'/>"
            + "</xs:sequence></xs:complexType></xs:element>"
            + "<xs:complexType name='LineType'><xs:sequence>"
            + "<xs:element name='Sku'><xs:simpleType><xs:restriction base='xs:string'>"
            + "<xs:enumeration value='A'/><xs:enumeration value='B'/></xs:restriction></xs:simpleType></xs:element>"
            + "<xs:element name='Price' type='xs:decimal'/>"
            + "</xs:sequence></xs:complexType></xs:schema>";

    @Test
    public void importXsdWizardWritesTheXtencilAtSaveAs() throws Throwable {
        File xsd = file("specs/order.xsd", ORDER_XSD);
        File saveAs = new File(tmp.getRoot(), "order.xtl");
        Map<String, String> form = form(xsd, "Read");
        // A non-empty "Save as" makes the wizard write to that path, which getXTLFile then
        // returns.
        form.put("Save as", saveAs.getPath());

        ImportXtencilWizard wizard = new ImportXtencilWizard();
        wizard.doAction(null, null, form);

        assertEquals(saveAs, wizard.getXTLFile());
        JDocument doc = XTLReader.read(saveAs.getPath(), true);
        assertEquals("order", doc.getJavaName());
        assertEquals("XML", doc.getProperty("xtencilType"));
        assertEquals("Y", doc.getProperty("resolverFetch"));
        assertEquals("pONumber,qty,line", javaNames(doc));
        // minOccurs='1' on PONumber is what sets mandatory="Y".
        assertEquals("Y", doc.getJChild(0).getProperty("mandatory"));
        // an unbounded group holds one repetition group around its children
        JEntity line = doc.getJChild(2);
        // maxOccurs='unbounded' is written as max 200000.
        assertEquals("200000", line.getProperty("max"));
        assertEquals("lineRep", line.getJChild(0).getJavaName());
        assertEquals("sku,price", javaNames(line.getJChild(0)));
        // Enumeration values become a comma-joined choices property.
        assertEquals("A,B", line.getJChild(0).getJChild(0).getProperty("choices"));
    }

    @Test
    public void importStartsAtTheRootNodeAndSetsTheDirection() throws IOException {
        File xsd = file("order.xsd", ORDER_XSD);
        Map<String, String> form = form(xsd, "Write");
        // Root names the complex type LineType, so the document is named lineType and holds only
        // Sku and Price.
        form.put("Root", "LineType");
        form.put("Package", "acme.orders");

        ConversionResult result = new XDSchemaConversionAdapter().doConversion(form, listener());
        JDocument doc = (JDocument) result.getResult().getTargetDocument();
        assertEquals("lineType", doc.getJavaName());
        assertEquals("acme.orders", doc.getProperty("javaPackageName"));
        assertEquals("Y", doc.getProperty("resolverInsert"));
        assertEquals("sku,price", javaNames(doc));

        // Root is read as an XPath; this unclosed predicate cannot compile, and the adapter
        // reports it as an IOException starting "Invalid root node".
        form.put("Root", "//*[");
        try {
            new XDSchemaConversionAdapter().doConversion(form, listener());
            fail("a bad root XPath is an IOException");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Invalid root node"));
        }
        // a root that matches nothing falls back to the first element
        form.put("Root", "NoSuchType");
        result = new XDSchemaConversionAdapter().doConversion(form, listener());
        assertEquals("order", ((JDocument) result.getResult().getTargetDocument()).getJavaName());
    }

    @Test
    public void importRenamesRepeatedNamesAndKeepsTheAttributeOrder() throws IOException {
        // Both elements are named Line2. The second gets the trailing number raised by one, which
        // gives line3 rather than line22.
        File xsd = file("order.xsd", XS
                + "<xs:element name='Order'><xs:complexType><xs:sequence>"
                + "<xs:element name='Line2' type='LineType'/><xs:element name='Line2' type='LineType'/>"
                + "</xs:sequence></xs:complexType></xs:element>"
                + "<xs:complexType name='LineType'><xs:attribute name='sku' type='xs:string'/>"
                + "<xs:attribute name='qty' type='xs:int'/><xs:attribute name='price' type='xs:decimal'/>"
                + "</xs:complexType></xs:schema>");

        ConversionResult result = new XDSchemaConversionAdapter().doConversion(form(xsd, "Read"), listener());
        JDocument doc = (JDocument) result.getResult().getTargetDocument();
        // The three attributes are expected in declared order: sku, qty, price.
        assertEquals("line2,line3", javaNames(doc));
        assertEquals("sku,qty,price", javaNames(doc.getJChild(0)));
    }

    @Test
    public void importResolvesAPrefixedTypeInTheSchemaOfItsNamespace() throws IOException {
        // b.xsd defines Party with Id, and order.xsd defines its own Party with Name; b:Party must
        // resolve in urn:b, so the expected child is id.
        file("b.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:b'>"
                + "<xs:complexType name='Party'><xs:sequence><xs:element name='Id' type='xs:string'/></xs:sequence>"
                + "</xs:complexType></xs:schema>");
        // common.xsd has no targetNamespace, so once included its Address must resolve as
        // a:Address.
        file("common.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:complexType name='Address'><xs:sequence><xs:element name='Street' type='xs:string'/></xs:sequence>"
                + "</xs:complexType></xs:schema>");
        File xsd = file("order.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:a='urn:a'"
                + " xmlns:b='urn:b' targetNamespace='urn:a'>"
                + "<xs:import namespace='urn:b' schemaLocation='b.xsd'/><xs:include schemaLocation='common.xsd'/>"
                + "<xs:element name='Order'><xs:complexType><xs:sequence>"
                + "<xs:element name='Buyer' type='b:Party'/><xs:element name='ShipTo' type='a:Address'/>"
                + "</xs:sequence></xs:complexType></xs:element>"
                + "<xs:complexType name='Party'><xs:sequence><xs:element name='Name' type='xs:string'/></xs:sequence>"
                + "</xs:complexType></xs:schema>");

        ConversionResult result = new XDSchemaConversionAdapter().doConversion(form(xsd, "Read"), listener());
        JDocument doc = (JDocument) result.getResult().getTargetDocument();
        assertEquals("buyer,shipTo", javaNames(doc));
        assertEquals("id", javaNames(doc.getJChild(0)));
        // an included schema without a namespace of its own belongs to the including one
        assertEquals("street", javaNames(doc.getJChild(1)));
    }

    @Test
    public void packageNameComesFromThePathBelowImplementationMaps() {
        SchemaToJDocImpl impl = new SchemaToJDocImpl();
        // Below implementation/maps the folders give the package, with "-" becoming "_" as in
        // spec-v1 to spec_v1; a Windows path such as C:\acme\orders\order.xsd gives acme.orders.
        assertEquals("acme.spec_v1", impl.getJavaPackageName(new File("/w/implementation/maps/acme/spec-v1/order.xsd")));
        assertEquals("acme.orders", impl.getJavaPackageName(new File("C:\\acme\\orders\\order.xsd")));
    }

    @Test
    public void schemaConverterMainBuildsTheTreeFromItsRootNode() throws IOException {
        File xsd = file("order.xsd", ORDER_XSD);
        // Given the folder and the root LineType, the converter builds only Sku and Price, under
        // the fixed package "Standard".
        JDocument doc = new SchemaConverter(xsd.getParent(), "LineType").convert(new FileInputStream(xsd));
        assertEquals("Standard", doc.getProperty("javaPackageName"));
        assertEquals("sku,price", javaNames(doc));

        try {
            // Any input other than a stream fails with "Unsupported conversion type", and a
            // JDocument input fails with ConversionException.
            new SchemaConverter().convert("not a stream");
            fail("only streams convert");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Unsupported conversion type"));
        }
        try {
            new SchemaConverter().convert(doc);
            fail("Xtencil to schema is not supported");
        } catch (ConversionException e) {
            // expected
        }
    }

    @Test
    public void inlineTransformationFlattensRefsAndAddsDefaults() throws Exception {
        // Orders refers to the global Header with ref and minOccurs 1, and Header carries
        // documentation; both should move into the flattened element.
        File xsd = file("rsx/Orders.xsd", XS
                + "<xs:element name='Orders'><xs:complexType><xs:sequence>"
                + "<xs:element ref='Header' minOccurs='1'/><xs:element name='Note' type='xs:string'/>"
                + "</xs:sequence></xs:complexType></xs:element>"
                + "<xs:element name='Header'><xs:annotation><xs:documentation>The header</xs:documentation></xs:annotation>"
                + "<xs:complexType><xs:sequence><xs:element name='PONumber' type='xs:string'/></xs:sequence></xs:complexType>"
                + "</xs:element></xs:schema>");
        // Existing defaults with a Note entry, which the comparator is expected to keep first.
        file("rsx/Defaults.xml", "<Defaults><Note/></Defaults>");
        File dir = xsd.getParentFile();
        // The output folder is made before generateOutput writes into it.
        new File(dir, "newSchemas").mkdir();

        // the loop body of parse() for one chosen file, without its file chooser
        SchemaInlineTransformation si = new SchemaInlineTransformation();
        si.setXsdBaseDir(dir);
        // init gets the value of lazyInit, and createNewDocument starts from the root node "/".
        si.init(xsd, si.lazyInit());
        si.createNewDocument(null, si.getNodeUsingXPath(si.getDoc(), "/"), true);
        SchemaInlineTransformation.generateOutput(si.getXsdDoc(), dir.getPath(), "newSchemas", si.getRootNodeName(), "xsd");
        // The comparator is a private field, read by reflection so the test can run its parse on
        // the same base folder.
        Field f = SchemaInlineTransformation.class.getDeclaredField("schemaComparator");
        f.setAccessible(true);
        SchemaComparator comparator = (SchemaComparator) f.get(si);
        comparator.setBaseDir(dir);
        comparator.parse();
        SchemaInlineTransformation.generateOutput(comparator.getXmlDoc(), dir.getPath(), "newSchemas", "Defaults", "xml");

        Document flat = xml(new File(dir, "newSchemas/Orders.xsd"));
        assertEquals("only the root stays global", "xs:element", childNames(flat.getDocumentElement()));
        // elements() returns ancestors before descendants, so index 0 is Orders and index 1 is the
        // inlined Header.
        Element header = elements(flat, "xs:element").get(1);
        assertEquals("Header", header.getAttribute("name"));
        // The ref's minOccurs is carried onto the inlined element.
        assertEquals("1", header.getAttribute("minOccurs"));
        assertEquals("The header", elements(header, "xs:documentation").get(0).getTextContent());

        Document defaults = xml(new File(dir, "newSchemas/Defaults.xml"));
        // The comparator keeps Note and then appends Header, Orders and PONumber; Header's text is
        // its documentation.
        assertEquals("Note,Header,Orders,PONumber", childNames(defaults.getDocumentElement()));
        assertEquals("The header", elements(defaults, "Header").get(0).getTextContent().trim());
    }

    @Test
    public void comparatorListsRepeatedEnumerationValues() throws Exception {
        // Replacing xs:schema turns the XS header into a <Defaults> root that keeps the namespace
        // declarations. ' EA' must count as a repeat of 'EA', while Size has a single value and is
        // not listed.
        file("Defaults.xml", XS.replace("xs:schema", "Defaults")
                + "<Unit><xs:restriction><xs:enumeration value='EA'/><xs:enumeration value='CS'/>"
                + "<xs:enumeration value=' EA'/></xs:restriction></Unit>"
                + "<Size><xs:restriction><xs:enumeration value='S'/></xs:restriction></Size></Defaults>");
        SchemaComparator comparator = new SchemaComparator();
        comparator.setBaseDir(tmp.getRoot());
        // The private checkForDuplicates is invoked reflectively; the Defaults.xml written just
        // above, in the base folder, is the only input present.
        Method check = SchemaComparator.class.getDeclaredMethod("checkForDuplicates");
        check.setAccessible(true);
        check.invoke(comparator);
        // Expected map: Unit to EA, with the leading space dropped.
        assertEquals("{Unit=EA}", comparator.duplicateMap.toString());
    }

    @Test
    public void categorySheetAddsRetailerFiltersToTheSchema() throws Exception {
        // An in-memory sheet laid out as a title row, a "<Header - orders.header>" group row, a
        // header row of categories and a field row with X marks.
        Sheet sheet = new HSSFWorkbook().createSheet();
        row(sheet, 0, "Orders RSX 7.4");
        row(sheet, 1, "<Header - orders.header>");
        row(sheet, 2, "", "Field Name", "Automotive", "Lighting", "Grocery");
        row(sheet, 3, "", "PONumber", "X", "X", "");
        List<Element> chains = categoryChains(sheet);
        // the field from the sheet, then Header and Orders, which take the union of their children
        assertEquals(3, chains.size());
        for (Element chain : chains) {
            assertEquals("Retailer", chain.getAttribute("name"));
            Element industry = elements(chain, "spsxs:industryCategory").get(0);
            assertEquals("Automotive,Lighting", industry.getAttribute("name"));
            // The fulfillment models listed are the same for every chain and do not come from the
            // sheet.
            assertEquals("Bulk-Import,DropShip,MultiStore", elements(industry, "spsxs:fulfillmentModel").get(0).getAttribute("name"));
        }
        // The first chain's fourth ancestor is the PONumber element the sheet row named.
        assertEquals("PONumber", ((Element) chains.get(0).getParentNode().getParentNode().getParentNode().getParentNode()).getAttribute("name"));
    }

    @Test
    public void categorySheetRowWithoutACellForACategoryIsRead() throws Exception {
        Sheet sheet = new HSSFWorkbook().createSheet();
        row(sheet, 0, "Orders RSX 7.4");
        row(sheet, 1, "<Header - orders.header>");
        row(sheet, 2, "", "Field Name", "Automotive", "Lighting");
        // the Lighting cell was never filled in
        row(sheet, 3, "", "PONumber", "X");
        List<Element> chains = categoryChains(sheet);
        assertEquals(3, chains.size());
        assertEquals("Automotive", elements(chains.get(0), "spsxs:industryCategory").get(0).getAttribute("name"));
    }

    /** Runs provideDescriptions' steps for one sheet, after its file choosers, on an Orders schema; returns its production chains. */
    private List<Element> categoryChains(Sheet sheet) throws Exception {
        // The private steps must run in this order: init, setIndices from the header row (index
        // 2), getInformation from row 1 for Orders, then traverseTree from the xs:schema node.
        CategorySchemaImpl category = new CategorySchemaImpl();
        category.sm.setRootNodePath("Orders");
        category.sm.initDoc(new FileInputStream(file("Orders.xsd", XS
                + "<xs:element name='Orders'><xs:complexType><xs:sequence><xs:element name='Header'><xs:complexType>"
                + "<xs:sequence><xs:element name='PONumber' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema>")));
        call(category, "init");
        call(category, "setIndices", sheet.getRow(2));
        call(category, "getInformation", sheet, 1, "Orders");
        call(category, "traverseTree", call(category, "getNode", "xs:schema", category.sm.getDoc()));
        return elements(category.sm.getDoc(), "spsxs:productionChain");
    }

    private static void row(Sheet sheet, int index, String... cells) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < cells.length; i++) {
            row.createCell(i).setCellValue(cells[i]);
        }
    }

    /** Calls a private method by name. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // The first declared method matching the name and argument count is taken; parameter types
        // are not compared, and invoke unboxes values such as the Integer 1.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Package, Root and Save as are blank so that the adapter's own fallbacks apply, such as the
     * first element as root.
     */
    private static Map<String, String> form(File xsd, String direction) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("command", "Import XSD");
        form.put("Source", xsd.getPath());
        form.put("Package", "");
        form.put("Root", "");
        form.put("Save as", "");
        form.put("Map Direction", direction);
        return form;
    }

    private File file(String name, String text) throws IOException {
        return write(new File(tmp.getRoot(), name), text);
    }

    private static Document xml(File f) throws Exception {
        // The schema importer's own parser is used to read output files.
        return SchemaToJDocImpl.parseDoc(new FileInputStream(f));
    }

    /** Elements by tag name, walked by hand (the parser's own lookup misses prefixed names). */
    private static List<Element> elements(org.w3c.dom.Node parent, String tag) {
        // Depth-first over every node, text included, adding each match before searching inside
        // it.
        List<Element> found = new ArrayList<Element>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                found.add((Element) n);
            }
            found.addAll(elements(n, tag));
        }
        return found;
    }

    /**
     * Only direct element children are named, joined with commas in document order.
     */
    private static String childNames(Element e) {
        StringBuilder names = new StringBuilder();
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                names.append(names.length() > 0 ? "," : "").append(n.getNodeName());
            }
        }
        return names.toString();
    }
}
