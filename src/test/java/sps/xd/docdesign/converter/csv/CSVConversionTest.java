/*
 * Runs the import wizard's "Import CSV" command on CSV files written to a temporary folder and
 * checks the .xtl it produces. Each test writes orders.csv with csv(), fills a form map with
 * form(), and hands it to importCsv(), which runs doAction and then asks for the written file. The
 * test then parses that file as DOM and checks the DOCUMENTDEF and FIELDDEF attributes. The XtlDir
 * rule supplies the root under which the standard location is expected.
 */
package sps.xd.docdesign.converter.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.parse;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sps.xd.TestFiles.XtlDir;
import sps.xd.docdesign.wizard.ImportXtencilWizard;
import sps.xd.docdesign.wizard.OpenXnetWizard;

/**
 * File > Import > Xtencil, "Import CSV": the wizard runs XDCSVConversionAdapter and writes the
 * Xtencil where the map locator puts it.
 */
public class CSVConversionTest {
    /**
     * Holds orders.csv for every test; none.csv in the failure test is never written here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The expected path is built as this root plus the Package with dots turned into folders, then
     * "file" and the Java name.
     */
    @Rule
    public XtlDir xtlDir = new XtlDir();

    @Test
    public void csvFileBecomesXtencilAtItsStandardLocation() throws Throwable {
        // The quoted "Ship, Date" header must stay one column despite its comma, so three
        // FIELDDEFs are expected and not four.
        File csv = csv("Order Number,\"Ship, Date\",Qty\n1001,\"Jan 2, 2024\",5\n");
        // "Read" is checked below as resolverFetch="Y".
        File xtl = importCsv(form(csv, "orderCsv", "Read"));

        // Canonical files are compared so that relative segments or links in temporary paths do
        // not make the same file look different.
        assertEquals(new File(xtlDir.getRoot(), "acme/orders/file/orderCsv.xtl").getCanonicalFile(), xtl.getCanonicalFile());
        // the map index finds it by its map name
        assertEquals(xtl.getCanonicalFile(), OpenXnetWizard.getMapByName("acme.orders.orderCsv").getCanonicalFile());

        Document xml = parse(xtl);
        Element doc = (Element) xml.getElementsByTagName("DOCUMENTDEF").item(0);
        assertEquals("orderCsv", doc.getAttribute("javaName"));
        assertEquals("acme.orders", doc.getAttribute("javaPackageName"));
        assertEquals("Flat File", doc.getAttribute("xtencilType"));
        assertEquals("Y", doc.getAttribute("resolverFetch"));
        // Java names are camel-cased labels: "Order Number" becomes orderNumber and "Ship, Date"
        // becomes shipDate, with the comma and space dropped.
        NodeList fields = xml.getElementsByTagName("FIELDDEF");
        assertEquals(3, fields.getLength());
        assertField(fields, 0, "Order Number", "orderNumber");
        assertField(fields, 1, "Ship, Date", "shipDate");
        assertField(fields, 2, "Qty", "qty");
    }

    @Test
    public void writeSideRepeatedAndNamelessColumnsGetDistinctNames() throws Throwable {
        // The trailing comma gives a fourth, unnamed column. The expected names are qty, qty2 for
        // the repeated label, column3 for the digits-only "123" (its 1-based position), and
        // column4 for both the label and the name of the blank column.
        File csv = csv("Qty,Qty,123,\n5,6,7,8\n");
        Map<String, String> form = form(csv, "", "Write");
        File xtl = importCsv(form);

        // a blank Java name is taken from the file name
        assertEquals("orders.xtl", xtl.getName());
        Document xml = parse(xtl);
        // "Write" sets resolverInsert instead of resolverFetch.
        assertEquals("Y", ((Element) xml.getElementsByTagName("DOCUMENTDEF").item(0)).getAttribute("resolverInsert"));
        NodeList fields = xml.getElementsByTagName("FIELDDEF");
        assertField(fields, 0, "Qty", "qty");
        assertField(fields, 1, "Qty", "qty2");
        assertField(fields, 2, "123", "column3");
        assertField(fields, 3, "column4", "column4");
    }

    @Test
    public void missingOrEmptyCsvFileFailsTheImport() throws Throwable {
        try {
            // No file exists at this path, so the wizard must throw FileNotFoundException; the
            // AssertionError from fail is not caught by this block.
            importCsv(form(new File(tmp.getRoot(), "none.csv"), "x", "Read"));
            fail("a missing file must fail");
        } catch (FileNotFoundException e) {
            // expected
        }
        try {
            // An empty file fails with an IOException whose message says "no header". The message
            // check is what tells this case apart from a missing file.
            importCsv(form(csv(""), "x", "Read"));
            fail("a file without header must fail");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no header"));
        }
    }

    /**
     * The form alone drives the wizard here; its first two arguments are null. getXTLFile is read
     * only after doAction has run.
     */
    private File importCsv(Map<String, String> form) throws Throwable {
        ImportXtencilWizard wizard = new ImportXtencilWizard();
        wizard.doAction(null, null, form);
        return wizard.getXTLFile();
    }

    /**
     * The keys are the wizard's form labels. The package is always acme.orders, which gives the
     * acme/orders folder and the acme.orders map name prefix.
     */
    private Map<String, String> form(File csv, String javaName, String direction) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("command", "Import CSV");
        form.put("Package", "acme.orders");
        form.put("Java Name", javaName);
        form.put("Map Direction", direction);
        form.put("File", csv.getPath());
        return form;
    }

    /**
     * Each call writes the same file name, which is why a blank Java name yields orders.xtl.
     */
    private File csv(String text) throws IOException {
        return write(new File(tmp.getRoot(), "orders.csv"), text);
    }

    /**
     * i is the FIELDDEF's position in document order. "name" keeps the CSV label as written, while
     * "javaName" holds the derived identifier.
     */
    private static void assertField(NodeList fields, int i, String label, String javaName) {
        Element field = (Element) fields.item(i);
        assertEquals(label, field.getAttribute("name"));
        assertEquals(javaName, field.getAttribute("javaName"));
    }
}
