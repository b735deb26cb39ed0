/*
 * Checks the import of a SIP matrix spreadsheet into Xtencil templates, and the tools built around
 * it. writeMatrix uses Apache POI to write an .xls whose first rows form a hierarchical diagram of
 * the records, followed by an HDR record section with one row per field. writeTemplates writes a
 * template, inv.xtl, that names src.xtl as its source. The import, run through the wizard form or
 * XDMatrixAdapter.importFromMatrix, rewrites group bounds and field lengths from the matrix and
 * writes the output folder's files. PreMap must find exactly one .xls in a folder.
 * GenerateTestFiles is run as main in a child JVM, in a working folder, to write data files.
 */
package sps.xd.docdesign.importer.sip;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.xd.TestFiles;
import sps.xd.docdesign.wizard.ImportXnetWizard;

public class SipImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A small SIP matrix: a diagram naming one mandatory and one unused group, then the HDR record. */
	private File writeMatrix(File dir) throws Exception {
		// The default EDI Information text of the Currency row lists two codes, each followed by
		// its description.
		return writeMatrix(dir, "Codes-USD-US Dollar-CAD-Canadian Dollar");
	}

	private File writeMatrix(File dir, String currencyCodes) throws Exception {
		// Rows 0 to 3 are the diagram: HDR with 1 and 1 and (M), NTE with no bounds, then its end
		// marker. Row 4 opens the HDR record section, row 5 names the columns, and rows 6 and 7
		// are the fields, Invoice Number with type AN, size 22 and required M.
		String[][] rows = {
				{ "", "Hierarchical Diagram - Invoice" },
				{ "", "HDR Record", "1", "1", "(M)" },
				{ "", "NTE Record" },
				{ "", "End HL Structure" },
				{ "--HDR--Header Record", "", "", "", "", "", "", "", "", "", "" },
				{ "No", "Field Name", "Type", "Size", "Required", "Segment/Element", "Dict Ref", "Used", "Code", "EDI Information" },
				{ "1", "Invoice Number", "AN", "22", "M", "BIG02", "BIG02", "Y", "", "" },
				{ "2", "Currency", "ID", "3", "O", "CUR02", "CUR02", "Y", "", currencyCodes } };
		// Every cell is written as a string, including the numbers.
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Matrix");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
				row.createCell(c).setCellValue(rows[r][c]);
		}
		// The csv the import writes goes beside the matrix and takes its base name, as the first
		// test checks.
		File xls = new File(dir, "Acme 810.xls");
		save(wb, xls);
		return xls;
	}

	private static void save(HSSFWorkbook wb, File xls) throws Exception {
		FileOutputStream out = new FileOutputStream(xls);
		wb.write(out);
		out.close();
	}

	/**
	 * Writes the lines into a file of the given name in dir and returns that file.
	 */
	private File write(File dir, String name, String... lines) throws Exception {
		return TestFiles.write(new File(dir, name), lines);
	}

	/** The template names src.xtl as its source; HDR is in the matrix, NTE only in the diagram. */
	private File writeTemplates(File dir) throws Exception {
		// src.xtl is the source the template names; its BIG group also has type HDR.
		write(dir, "src.xtl", "<?xml version='1.0' encoding='UTF-8'?>",
				"<DOCUMENTDEF name='Invoice810' javaName='Invoice810' xtencilType='FEDS' revision='1.0'>",
				"  <GROUPDEF name='BIG' javaName='BIG' type='HDR' min='0' max='1'>",
				"    <FIELDDEF name='BIG02' javaName='BIG02' mandatory='N'>", "    </FIELDDEF>",
				"  </GROUPDEF>",
				"</DOCUMENTDEF>");
		// The template's fields start optional with lengths 0 to 99, so every changed attribute in
		// the result comes from the matrix; the Note group of type NTE is listed only in the
		// diagram, never as a record section.
		return write(dir, "inv.xtl", "<?xml version='1.0' encoding='UTF-8'?>",
				"<DOCUMENTDEF name='Invoice' javaName='Invoice' xtencilType='Multiple' revision='1.0' sourceFiles='src.xtl'>",
				"  <GROUPDEF name='Header' javaName='Header' type='HDR' min='0' max='9'>",
				"    <FIELDDEF name='InvoiceNumber' javaName='InvoiceNumber' mandatory='N' minLength='0' maxLength='99'>", "    </FIELDDEF>",
				"    <FIELDDEF name='Currency' javaName='Currency' mandatory='N' minLength='0' maxLength='99'>", "    </FIELDDEF>",
				"  </GROUPDEF>",
				"  <GROUPDEF name='Note' javaName='Note' type='NTE' min='0' max='9'>",
				"    <FIELDDEF name='Text' javaName='Text' mandatory='N'>", "    </FIELDDEF>",
				"  </GROUPDEF>",
				"</DOCUMENTDEF>");
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void importSpsMatrixRewritesTemplateAndSource() throws Throwable {
		File dir = tmp.newFolder("in");
		File matrix = writeMatrix(dir);
		File template = writeTemplates(dir);
		File out = new File(tmp.getRoot(), "out");

		// the form of File > Import > Map..., "Import SPS Matrix", as the wizard collects it
		Map<String, String> form = new HashMap<String, String>();
		// The wizard chooses the import by this command text, and each other field is keyed by the
		// prompt text of the matrix panel.
		form.put("command", "Import SPS Matrix");
		form.put(XDMatrixAdapterPanel.MATRIX_NAME_PROMPT, matrix.getPath());
		form.put(XDMatrixAdapterPanel.TEMPLATE_PROMPT, template.getPath());
		form.put(XDMatrixAdapterPanel.OUTPUT_DIR_PROMPT, out.getPath());
		form.put(XDMatrixAdapterPanel.VENDOR_NAME_PROMPT, "acme");
		form.put(XDMatrixAdapterPanel.DELETE_UNUSED_PROMPT, "false");
		form.put(XDMatrixAdapterPanel.REPORT_ONLY_PROMPT, "false");
		ImportXnetWizard wizard = new ImportXnetWizard();
		wizard.doAction(null, null, form);
		File result = wizard.getXTLFile();

		// The rewritten template keeps its file name but is written to the output folder.
		assertEquals(new File(out, "inv.xtl"), result);
		String xtl = read(result);
		// the matrix's mandatory HDR group, its field sizes and requirements (the last sheet row too)
		assertTrue(xtl, xtl.contains("type='HDR' min='1'"));
		// Size 22 becomes maxLength, and a field the import treats as required gets mandatory Y
		// and minLength 1.
		assertTrue(xtl, xtl.contains("name='InvoiceNumber' javaName='InvoiceNumber' mandatory='Y' minLength='1' maxLength='22'"));
		// Currency is in the sheet's last row, so this shows the last row is read.
		assertTrue(xtl, xtl.contains("name='Currency' javaName='Currency' mandatory='Y' minLength='1' maxLength='3'"));
		assertTrue(xtl, xtl.contains("type='NTE'"));
		// The source named in sourceFiles is copied to the output folder next to the template.
		assertTrue(new File(out, "src.xtl").isFile());
		assertTrue(new File(dir, "Acme 810.csv").isFile());
		// The report's file name starts with the vendor name in upper case and holds the codes and
		// descriptions from the EDI Information column.
		String report = read(new File(out, "ACMEQualifiersAndValues.txt"));
		assertTrue(report, report.contains("USD") && report.contains("Canadian Dollar"));
		// Only the existence of ERROR.txt is checked, not its content.
		assertTrue(new File(out, "ERROR.txt").isFile());
	}

	@Test
	public void importReadsARowWhoseElementIsItsLastFilledCell() throws Exception {
		File dir = tmp.newFolder("in");
		File matrix = writeMatrix(dir);
		File template = writeTemplates(dir);
		// the Invoice Number row keeps its empty cells after BIG02 (Dict Ref, Used, Code, EDI Information);
		// a last Terms row has no cells at all after ITD01
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(matrix));
		// Row 6 is Invoice Number; blanking Dict Ref and Used leaves BIG02 as its last non-empty
		// cell, since the cells after Used are already empty.
		Row row = wb.getSheetAt(0).getRow(6);
		row.getCell(6).setCellValue("");
		row.getCell(7).setCellValue("");
		String[] terms = { "3", "Terms", "AN", "10", "M", "ITD01" };
		// Row 8 has exactly six cells, so ITD01 is its last cell of all.
		row = wb.getSheetAt(0).createRow(8);
		for (int c = 0; c < terms.length; c++)
			row.createCell(c).setCellValue(terms[c]);
		save(wb, matrix);
		// The fifth argument is the delete-unused switch, as
		// deleteUnusedDropsGroupsTheMatrixDoesNotUse shows; both switches are off here.
		String xtl = read(XDMatrixAdapter.importFromMatrix(template.getPath(), matrix.getPath(), new File(tmp.getRoot(), "out"), "acme", false, false));
		assertTrue(xtl, xtl.contains("name='InvoiceNumber' javaName='InvoiceNumber' mandatory='Y' minLength='1' maxLength='22'"));
		assertTrue(xtl, xtl.contains("name='Currency' javaName='Currency' mandatory='Y' minLength='1' maxLength='3'"));
	}

	@Test
	public void importFindsTheDiagramSheetAfterASheetHoldingANumber() throws Exception {
		File dir = tmp.newFolder("in");
		File matrix = writeMatrix(dir);
		File template = writeTemplates(dir);
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(matrix));
		// The cover sheet holds a numeric cell and is moved to first place, so the import must go
		// past it to reach the diagram.
		wb.createSheet("Cover").createRow(0).createCell(0).setCellValue(810);
		wb.setSheetOrder("Cover", 0);
		save(wb, matrix);
		String xtl = read(XDMatrixAdapter.importFromMatrix(template.getPath(), matrix.getPath(), new File(tmp.getRoot(), "out"), "acme", false, false));
		assertTrue(xtl, xtl.contains("type='HDR' min='1'"));
		assertTrue(xtl, xtl.contains("name='InvoiceNumber' javaName='InvoiceNumber' mandatory='Y' minLength='1' maxLength='22'"));
	}

	@Test
	public void deleteUnusedDropsGroupsTheMatrixDoesNotUse() throws Exception {
		File dir = tmp.newFolder("in");
		File matrix = writeMatrix(dir);
		File template = writeTemplates(dir);
		File out = new File(tmp.getRoot(), "out");
		// With delete-unused on, the NTE group, named in the diagram but without a record section,
		// is removed with its Text field.
		String xtl = read(XDMatrixAdapter.importFromMatrix(template.getPath(), matrix.getPath(), out, "acme", true, false));
		assertTrue(xtl, xtl.contains("type='HDR'"));
		assertFalse(xtl, xtl.contains("NTE") || xtl.contains("name='Text'"));
	}

	@Test
	public void importReadsBoundsOfAGroupWhoseNameHoldsMin() throws Exception {
		File dir = tmp.newFolder("in");
		File matrix = writeMatrix(dir);
		writeTemplates(dir);
		// The group name AdminHeader contains the letters min; its bounds must still come out as
		// min 1.
		File template = write(dir, "adm.xtl", "<?xml version='1.0' encoding='UTF-8'?>",
				"<DOCUMENTDEF name='Invoice' javaName='Invoice' xtencilType='Multiple' revision='1.0' sourceFiles='src.xtl'>",
				"  <GROUPDEF name='AdminHeader' javaName='AdminHeader' type='HDR' min='0' max='9'>",
				"    <FIELDDEF name='InvoiceNumber' javaName='InvoiceNumber' mandatory='N' minLength='0' maxLength='99'>", "    </FIELDDEF>",
				"  </GROUPDEF>",
				"</DOCUMENTDEF>");
		File out = new File(tmp.getRoot(), "out");
		String xtl = read(XDMatrixAdapter.importFromMatrix(template.getPath(), matrix.getPath(), out, "acme", false, false));
		assertTrue(xtl, xtl.contains("name='AdminHeader' javaName='AdminHeader' type='HDR' min='1'"));
	}

	@Test
	public void importKeepsTheLinesAfterAHelpBlock() throws Exception {
		File dir = tmp.newFolder("in");
		File matrix = writeMatrix(dir);
		writeTemplates(dir);
		// The HELP block sits before the fields; the result must drop it yet still rewrite both
		// fields and keep the closing tags.
		File template = write(dir, "inv.xtl", "<?xml version='1.0' encoding='UTF-8'?>",
				"<DOCUMENTDEF name='Invoice' javaName='Invoice' xtencilType='Multiple' revision='1.0' sourceFiles='src.xtl'>",
				"  <GROUPDEF name='Header' javaName='Header' type='HDR' min='0' max='9'>",
				"    <HELP>", "    The invoice header", "    </HELP>",
				"    <FIELDDEF name='InvoiceNumber' javaName='InvoiceNumber' mandatory='N' minLength='0' maxLength='99'>", "    </FIELDDEF>",
				"    <FIELDDEF name='Currency' javaName='Currency' mandatory='N' minLength='0' maxLength='99'>", "    </FIELDDEF>",
				"  </GROUPDEF>",
				"</DOCUMENTDEF>");
		String xtl = read(XDMatrixAdapter.importFromMatrix(template.getPath(), matrix.getPath(), new File(tmp.getRoot(), "out"), "acme", false, false));
		assertFalse(xtl, xtl.contains("HELP"));
		assertTrue(xtl, xtl.contains("name='InvoiceNumber' javaName='InvoiceNumber' mandatory='Y' minLength='1' maxLength='22'"));
		assertTrue(xtl, xtl.contains("name='Currency' javaName='Currency' mandatory='Y' minLength='1' maxLength='3'"));
		assertTrue(xtl, xtl.contains("</GROUPDEF>") && xtl.contains("</DOCUMENTDEF>"));
	}

	@Test
	public void reimportKeepsTheQualifiersReportOfAPartnerWithADash() throws Exception {
		File dir = tmp.newFolder("in");
		File template = writeTemplates(dir);
		File out = new File(tmp.getRoot(), "out");
		// The matrix is renamed to a partner name holding a dash, so the base name read back from
		// the report has a dash in it.
		File matrix = new File(dir, "Wal-Mart 810.xls");
		assertTrue(writeMatrix(dir).renameTo(matrix));
		XDMatrixAdapter.importFromMatrix(template.getPath(), matrix.getPath(), out, "acme", false, false);
		// the matrix gains a code; the report of the first run is read back and merged
		assertTrue(writeMatrix(dir, "Codes-USD-US Dollar-CAD-Canadian Dollar-EUR-Euro").renameTo(matrix));
		XDMatrixAdapter.importFromMatrix(template.getPath(), matrix.getPath(), out, "acme", false, false);
		String report = read(new File(out, "ACMEQualifiersAndValues.txt"));
		// The partner appears in the report as a line starting with an asterisk.
		assertTrue(report, report.contains("EUR-Euro") && report.contains("USD-US Dollar") && report.contains("*Wal-Mart"));
		// the partner's user lines are not read back as qualifiers
		assertFalse(report, report.contains("\n        *"));
	}

	@Test
	public void creatingAMapNeedsExactlyOneMatrixInAFolder() throws Exception {
		File dir = tmp.newFolder("in");
		writeMatrix(dir);
		File second = new File(dir, "Other 810.xls");
		// A copy under another name leaves two .xls files in the folder.
		Files.copy(new File(dir, "Acme 810.xls").toPath(), second.toPath());
		File out = new File(tmp.getRoot(), "out");
		try {
			// The folder is passed with a trailing separator; two matrices must be refused with an
			// IOException naming the one-file rule.
			new PreMap().generateXtencilsAndReport(dir.getPath() + File.separator, new String[] { writeTemplates(dir).getPath() }, out, "acme", false);
			fail("two matrices accepted");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Only one .xls"));
		}
		try {
			// An empty folder has no matrix, which ends in FileNotFoundException.
			new PreMap().generateReportOnly(tmp.newFolder("empty").getPath(), out, "acme", false);
			fail("no matrix accepted");
		} catch (FileNotFoundException e) {
			// expected
		}
	}

	@Test
	public void generateTestFilesWritesDataForEachSourcedXtencilInTheWorkingFolder() throws Exception {
		File dir = tmp.newFolder("work");
		writeTemplates(dir);
		// po.xtl takes inv.xtl as its source, which in turn takes src.xtl, so two Xtencils in the
		// folder name a source.
		write(dir, "po.xtl", "<DOCUMENTDEF name='Order850' javaName='Order850' xtencilType='FEDS' sourceFiles='inv.xtl'>",
				"  <GROUPDEF name='BEG' javaName='BEG' type='BEG' min='1' max='1'>",
				"    <FIELDDEF name='BEG03' javaName='BEG03' mandatory='Y' minLength='1' maxLength='6'>", "    </FIELDDEF>",
				"  </GROUPDEF>", "</DOCUMENTDEF>");
		// old2.xtl names a source but has no groups; after the run it must be gone.
		File old = write(dir, "old2.xtl", "<DOCUMENTDEF name='Old' sourceFiles='src.xtl'>", "</DOCUMENTDEF>");
		// the job's start: main with no arguments in the working folder
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), GenerateTestFiles.class.getName()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "run.log")).start();
		// On a nonzero exit the log's text becomes the failure message.
		assertEquals(read(new File(tmp.getRoot(), "run.log")), 0, p.waitFor());
		String xml = read(new File(dir, "Invoice_100.xml"));
		assertTrue(xml, xml.contains("<Invoice>") && xml.contains("<InvoiceNumber>") && xml.contains("</Header>"));
		// Invoice_101.xml wraps the data in an Invoices element, unlike Invoice_100.xml.
		assertTrue(read(new File(dir, "Invoice_101.xml")).contains("<Invoices>"));
		// The FEDS Xtencil gets a .txt file rather than XML.
		assertTrue(read(new File(dir, "Order850_101.txt")).startsWith("P123TEST"));
		assertFalse(old.exists());
	}

	@Test
	public void generateTestFilesKeepsTheNameAndPrecisionOfAnXtencil() throws Exception {
		File dir = tmp.newFolder("work");
		// The source file's name, codenames.xtl, contains the word name; the data file must still
		// be named after Rate.
		write(dir, "codenames.xtl", "<DOCUMENTDEF name='Codes' javaName='Codes' xtencilType='FEDS'>", "</DOCUMENTDEF>");
		write(dir, "rate.xtl", "<DOCUMENTDEF name='Rate' javaName='Rate' xtencilType='Multiple' revision='1.0' sourceFiles='codenames.xtl'>",
				"  <GROUPDEF name='Line' javaName='Line' type='LIN' min='0' max='9'>",
				"    <FIELDDEF name='Price' javaName='Price' minLength='1' maxLength='12' precision='N2' dataType='JDouble'>", "    </FIELDDEF>",
				"  </GROUPDEF>", "</DOCUMENTDEF>");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), GenerateTestFiles.class.getName()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "run.log")).start();
		assertEquals(read(new File(tmp.getRoot(), "run.log")), 0, p.waitFor());
		// the name attribute, not the source file name holding "name", names the output; N2 gives two decimals
		String xml = read(new File(dir, "Rate_100.xml"));
		// Precision N2 on a JDouble field must give two digits after the point.
		assertTrue(xml, xml.matches("(?s).*<Price>\\d+\\.\\d\\d</Price>.*"));
	}
}
