/*
 * Builds a small map tree before each test: a standard invoice definition, a partner's integration
 * map that sources from it, and the partner's web map with EDI fields. It then points the
 * jforms.dir system property at that tree and restores the property after each test. One test
 * renders the HTML report of a single definition through ReportGenerator. The other tests drive
 * JasperRender by calling setTargetMap, setWebMap, setDefaultFile, prepareDocuments and run in
 * that order, then open the written .xls with POI and check cells of its sheets. Those tests are
 * skipped when jasperCanRun finds the runtime unable to host JasperReports.
 */
package sps.xd.docdesign.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.write;

import com.google.inject.Guice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import sps.xd.TestFiles.XtlDir;
import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLReader;
import sps.xd.docutils.report.custom.DataUtillModule;
import sps.xd.docutils.report.render.jasper.JasperRender;

/**
 * The legacy report of one Xtencil, and the Excel analytics of partner maps.
 */
public class ReportGeneratorTest {
	/**
	 * Gives each test its own root folder; maps are named by their path under it, so acme/fi.xtl
	 * is asked for as acme.fi.
	 */
	@Rule
	public XtlDir tmp = new XtlDir();

	/**
	 * Captured when the test instance is built, before writeMaps overwrites the property, so
	 * restoreJformsDir can put back the JVM's value or clear it when there was none.
	 */
	private final String jformsDir = System.getProperty("jforms.dir");

	@Before
	public void writeMaps() throws IOException {
		// a SIP invoice, the partner's integration map reading it, and the partner's web map
		write(new File(tmp.getRoot(), "sip/invoice.xtl"),
				"<DOCUMENTDEF name='Invoice' javaName='invoice' owner='SPS'>",
				" <GROUPDEF name='Header' javaName='header' min='1'>",
				"  <FIELDDEF name='Number' javaName='number' dataType='JString' maxLength='22' mandatory='Y'/>",
				"  <FIELDDEF name='Party Code' javaName='partyCode' dataType='JStringSet' choices='ST,BT' maxLength='2'/>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
		// sourceFiles is resolved against this file's folder, so ../sip/invoice.xtl reaches the
		// invoice above; source names the invoice field by its javaName path.
		write(new File(tmp.getRoot(), "acme/fi.xtl"),
				"<DOCUMENTDEF name='Acme Invoice' javaName='acmeInvoice' owner='Acme' sourceFiles='../sip/invoice.xtl'>",
				" <FIELDDEF name='Inv No' javaName='invNo' source='invoice.header.number'/>",
				"</DOCUMENTDEF>");
		// mandatory='N' and the choices ST,BT of this EDI field come back in the EdiDetails sheet
		// as O followed by BT and ST.
		write(new File(tmp.getRoot(), "acme/web.xtl"),
				"<DOCUMENTDEF name='Acme Web' javaName='acmeWeb' owner='Acme'>",
				" <GROUPDEF name='Name' javaName='n1'>",
				"  <FIELDDEF name='Entity Code' javaName='code' edi='Y' segmentTag='N1' position='01' choices='ST,BT' mandatory='N'/>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
		// restoreJformsDir undoes this after every test, including the HTML test that reads the
		// file by stream.
		System.setProperty("jforms.dir", tmp.getRoot().getPath()); // edi.xml goes there
	}

	@After
	public void restoreJformsDir() {
		// A null saved value means the property was unset, and System.setProperty rejects a null
		// value, so the property is cleared instead.
		if (jformsDir == null)
			System.clearProperty("jforms.dir");
		else
			System.setProperty("jforms.dir", jformsDir);
	}

	@Test
	public void legacyReportOfOneXtencil() throws Exception {
		// The definition is read straight from its stream, not loaded as a map by name.
		JDocument jdoc = XTLReader.read(new FileInputStream(new File(tmp.getRoot(), "sip/invoice.xtl")), true);
		File out = new File(tmp.getRoot(), "xtreport.html");
		// createReport is expected to return true once the HTML is written; the null first
		// argument is accepted here.
		assertTrue(new ReportGenerator().createReport(null, jdoc, out));
		String html = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// (?s) lets .* span lines; the pattern needs the Party Code row as name, javaName, kind
		// and data type cells, and a closing html tag at the very end, so a cut-off write fails.
		assertTrue(html, html.matches("(?s).*<td[^>]*>Party Code</td><td>partyCode</td><td>Field</td><td>JStringSet</td>.*</html>\\s*"));
		// a folder cannot take the report
		assertFalse(new ReportGenerator().createReport(null, jdoc, tmp.newFolder("busy")));
	}

	/**
	 * JasperRender needs a Guice that runs on the Guava of the build, an XPath library for the
	 * JasperReports XML data sources and a DOM factory that JasperReports can configure.
	 */
	private static boolean jasperCanRun() {
		// Each probe throws when its dependency is absent or incompatible: the injector cannot be
		// built, Class.forName throws ClassNotFoundException, or setFeature throws
		// ParserConfigurationException for an unsupported feature.
		try {
			Guice.createInjector(new DataUtillModule());
			Class.forName("org.jaxen.dom.DOMXPath");
			DocumentBuilderFactory.newInstance().setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return true;
		} catch (Throwable t) {
			// Throwable is caught, not just Exception, because a library built against another
			// Guava can fail with a linkage Error rather than an exception.
			return false;
		}
	}

	@Test
	public void excelWorkbookOfPartnerMaps() throws Exception {
		// Skips instead of failing when the runtime cannot host JasperReports, so the build still
		// passes on such machines.
		Assume.assumeTrue("Guice, Jaxen or the DOM factory cannot run JasperReports here", jasperCanRun());
		File xls = new File(tmp.getRoot(), "Analysis.xls");
		JasperRender render = new JasperRender();
		render.setTargetMap("acme.fi");
		render.setWebMap("acme.web");
		// A target that has no .xtl under the root; prepareDocuments has to drop it instead of
		// failing, which leaves one analysis map.
		render.setTargetMap("acme.gone");
		render.setDefaultFile(xls);
		// Loads the maps named above; every test here calls it before run, which writes the
		// workbook to the default file.
		render.prepareDocuments();
		assertEquals(1, render.getAnalysisMaps().size()); // the map that cannot be read is left out
		render.run();
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(Files.readAllBytes(xls.toPath())));
		// Four sheets: Standard, Trading Partners, Qualifiers and EdiDetails, each checked below.
		assertEquals(4, book.getNumberOfSheets());
		HSSFSheet standard = book.getSheet("Standard");
		// Row 0 holds the headers; row 1 is the first standard field, named by its display path
		// rather than its javaName path.
		assertEquals("SIP Entity", standard.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Invoice.Header.Number", standard.getRow(1).getCell(0).getStringCellValue());
		// maxLength 22 is written as text in column 5, and mandatory='Y' is written as M in column
		// 6.
		assertEquals("22", standard.getRow(1).getCell(5).getStringCellValue());
		assertEquals("M", standard.getRow(1).getCell(6).getStringCellValue());
		// Column 9 joins the partner's owner name, a dash and its flags, ending each entry with a
		// newline.
		assertEquals("Acme - M|O\n", standard.getRow(3).getCell(9).getStringCellValue());
		// Trading Partners row 1 pairs the integration map in column 1 with the web map in column
		// 2.
		assertEquals("acme.fi", book.getSheet("Trading Partners").getRow(1).getCell(1).getStringCellValue());
		assertEquals("acme.web", book.getSheet("Trading Partners").getRow(1).getCell(2).getStringCellValue());
		assertEquals("Party Code", book.getSheet("Qualifiers").getRow(2).getCell(1).getStringCellValue());
		// The web field's O comes first, then its choices as BT then ST, not in the order they
		// were written, each ending in a newline.
		assertEquals("O\nBT\nST\n", book.getSheet("EdiDetails").getRow(1).getCell(7).getStringCellValue());
		// run also writes edi.xml into the folder that jforms.dir names.
		assertTrue(new File(tmp.getRoot(), "edi.xml").isFile());
	}

	@Test
	public void excelWorkbookThatCannotBeWrittenFails() throws Exception {
		Assume.assumeTrue("Guice, Jaxen or the DOM factory cannot run JasperReports here", jasperCanRun());
		JasperRender render = new JasperRender();
		render.setTargetMap("acme.fi");
		render.setWebMap("acme.web");
		render.setDefaultFile(tmp.newFolder("Analysis.xls")); // a folder cannot take the workbook
		render.prepareDocuments();
		try {
			// run must raise the write failure as IOException; any other exception fails the test,
			// and returning normally reaches fail.
			render.run();
			fail("the workbook was not written");
		} catch (IOException expected) {
		}
	}

	@Test
	public void excelWorkbookCountsAMandatoryElementOfTwoFieldsWithoutChoices() throws Exception {
		Assume.assumeTrue("Guice, Jaxen or the DOM factory cannot run JasperReports here", jasperCanRun());
		// Replaces the web map from writeMaps for this test only: two mandatory fields without
		// choices share element N1 position 01.
		write(new File(tmp.getRoot(), "acme/web.xtl"),
				"<DOCUMENTDEF name='Acme Web' javaName='acmeWeb' owner='Acme'>",
				" <GROUPDEF name='Name' javaName='n1'>",
				"  <FIELDDEF name='Ship To' javaName='shipTo' edi='Y' segmentTag='N1' position='01' mandatory='Y'/>",
				"  <FIELDDEF name='Bill To' javaName='billTo' edi='Y' segmentTag='N1' position='01' mandatory='Y'/>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
		File xls = new File(tmp.getRoot(), "Analysis.xls");
		JasperRender render = new JasperRender();
		render.setTargetMap("acme.fi");
		render.setWebMap("acme.web");
		render.setDefaultFile(xls);
		render.prepareDocuments();
		render.run();
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(Files.readAllBytes(xls.toPath())));
		// Both fields fall into one EdiDetails row, named by segment tag, a dash, then tag and
		// position: N1-N101.
		assertEquals("N1-N101", book.getSheet("EdiDetails").getRow(1).getCell(0).getStringCellValue());
		// Column 4 counts one mandatory element out of one, not two of two, because both fields
		// fill the same element.
		assertEquals("1 of 1", book.getSheet("EdiDetails").getRow(1).getCell(4).getStringCellValue());
	}
}
