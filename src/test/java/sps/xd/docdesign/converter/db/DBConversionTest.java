/*
 * Runs "Import DB Table" through the import wizard against a live PostgreSQL server and checks the
 * .xtl it writes. Before each test, createTable connects and makes a uniquely named table with one
 * column per type under test, and dropTable removes it afterwards. When no connection can be
 * opened, the test is skipped: connection stays null and dropTable does nothing. Connection
 * settings are read from a system property, then an environment variable, and otherwise default to
 * "postgres".
 */
package sps.xd.docdesign.converter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.parse;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sps.xd.TestFiles.XtlDir;
import sps.xd.docdesign.wizard.ImportXtencilWizard;

/**
 * File > Import > Xtencil, "Import DB Table": the wizard's form runs XDDBConversionAdapter ->
 * DBToJDocImpl -> JDBCImporter against a local PostgreSQL, with the wizard's first driver and a
 * PostgreSQL URL typed into its URL field (database, user and password below, "postgres" unless
 * set). Skipped when no server answers.
 */
public class DBConversionTest {
    /**
     * The same value serves as the database name in URL and, through the wizard's form, as the
     * import's credentials.
     */
    private static final String DB = setting("xd.test.pg.db", "XD_TEST_PG_DB");
    private static final String USER = setting("xd.test.pg.user", "XD_TEST_PG_USER");
    private static final String PASSWORD = setting("xd.test.pg.password", "XD_TEST_PG_PASSWORD");
    private static final String URL = "jdbc:postgresql://localhost/" + DB;

    @Rule
    public XtlDir xtlDir = new XtlDir();

    private Connection connection;
    private String table;

    private static String setting(String property, String env) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.isEmpty() ? "postgres" : value;
    }

    @Before
    public void createTable() throws Exception {
        try {
            connection = DriverManager.getConnection(URL, USER, PASSWORD);
        } catch (SQLException e) {
            // assumeNoException throws, so the test is skipped before the table code below runs
            // with a null connection.
            Assume.assumeNoException("No PostgreSQL answers at " + URL, e);
        }
        // The nanoTime suffix keeps runs from clashing with tables that are left over or still in
        // use. Long.toHexString yields lower case, which matches how PostgreSQL stores unquoted
        // names, so the name the wizard is given finds the table.
        table = "xd_orders_" + Long.toHexString(System.nanoTime());
        try (Statement st = connection.createStatement()) {
            // Seven columns, one per SQL type mapped below; the bytea column is the one expected
            // to be left out of the fields.
            st.execute("CREATE TABLE public." + table + " (order_id integer, customer varchar(40), price numeric(10,2),"
                    + " shipped boolean, ship_date date, updated timestamp, scan bytea)");
        }
    }

    @After
    public void dropTable() throws SQLException {
        // Null when setUp skipped the test, so nothing is dropped or closed.
        if (connection != null) {
            try (Statement st = connection.createStatement()) {
                // IF EXISTS keeps cleanup from failing when the CREATE itself failed after the
                // connection opened.
                st.execute("DROP TABLE IF EXISTS public." + table);
            }
            connection.close();
        }
    }

    @Test
    public void tableBecomesXtencilThroughTheWizard() throws Throwable {
        File xtl = importTable(form(table, "public", PASSWORD));

        // The expected Java name comes from the importer's own naming, so the random table name
        // need not be converted by hand.
        String javaName = new JDBCImporter().createJavaName(table);
        assertEquals(new File(xtlDir.getRoot(), "acme/db/file/" + javaName + ".xtl").getCanonicalFile(), xtl.getCanonicalFile());
        Document xml = parse(xtl);
        Element doc = (Element) xml.getElementsByTagName("DOCUMENTDEF").item(0);
        assertEquals(javaName, doc.getAttribute("javaName"));
        assertEquals("acme.db", doc.getAttribute("javaPackageName"));
        assertEquals("Database", doc.getAttribute("xtencilType"));
        // dbName is the DB_NAME form field, and resolverInsert="Y" follows from IS_TARGET "true".
        assertEquals("acmeDb", doc.getAttribute("dbName"));
        assertEquals("Y", doc.getAttribute("resolverInsert"));
        // The first GROUPDEF carries the table name unchanged.
        assertEquals(table, ((Element) xml.getElementsByTagName("GROUPDEF").item(0)).getAttribute("name"));

        // columns become typed fields; the binary column is skipped
        NodeList fields = xml.getElementsByTagName("FIELDDEF");
        // Column order matches the CREATE TABLE: integer to JInteger, varchar to JString, numeric
        // to JDouble, boolean to JBoolean, date to JDate, timestamp to JTime.
        String[][] expected = {{"order_id", "JInteger"}, {"customer", "JString"}, {"price", "JDouble"},
                {"shipped", "JBoolean"}, {"ship_date", "JDate"}, {"updated", "JTime"}};
        // Six expected fields for seven columns proves that the bytea column produced no field.
        assertEquals(expected.length, fields.getLength());
        for (int i = 0; i < expected.length; i++) {
            Element field = (Element) fields.item(i);
            assertEquals(expected[i][0], field.getAttribute("name"));
            String dataType = field.getAttribute("dataType");
            // JString is the field default, which need not be written
            assertTrue(field.getAttribute("name") + ": " + dataType,
                    dataType.equals(expected[i][1]) || dataType.isEmpty() && expected[i][1].equals("JString"));
        }
    }

    @Test
    public void unknownTableOrWrongPasswordFailsTheImport() throws Throwable {
        // A missing table still opens a connection and fails at the schema lookup; a wrong
        // password fails when the connection is opened; an empty table name fails before either.
        assertImportFails(form(table + "_none", "public", PASSWORD), "Failed to retrieve group schema");
        assertImportFails(form(table, "public", PASSWORD + "-wrong"), "Failed to open connection");
        assertImportFails(form("", "public", PASSWORD), "No table name");
    }

    /**
     * Each failure reaches the test as an IOException, and only a substring of its message is
     * checked. The AssertionError from fail is not an IOException, so it passes through.
     */
    private void assertImportFails(Map<String, String> form, String message) throws Throwable {
        try {
            importTable(form);
            fail("the import must fail: " + form);
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    private File importTable(Map<String, String> form) throws Throwable {
        ImportXtencilWizard wizard = new ImportXtencilWizard();
        wizard.doAction(null, null, form);
        return wizard.getXTLFile();
    }

    /** The values of the wizard's DB form, with the driver it lists first. */
    private static Map<String, String> form(String table, String schema, String password) {
        // The keys are the adapter's own constants, so the form matches what XDDBConversionAdapter
        // reads.
        Map<String, String> form = new HashMap<String, String>();
        form.put("command", "Import DB Table");
        form.put(XDDBConversionAdapter.DRIVER, XDDBConversionAdapter.DRIVER_ORACLE);
        form.put(XDDBConversionAdapter.URL, URL);
        form.put(XDDBConversionAdapter.TABLE_NAME, table);
        form.put(XDDBConversionAdapter.SCHEMA, schema);
        form.put(XDDBConversionAdapter.USN, USER);
        form.put(XDDBConversionAdapter.PWD, password);
        form.put(XDDBConversionAdapter.DB_NAME, "acmeDb");
        // IS_TARGET is passed as the string "true", as a form field would hold it.
        form.put(XDDBConversionAdapter.IS_TARGET, "true");
        form.put("Package", "acme.db");
        return form;
    }
}
