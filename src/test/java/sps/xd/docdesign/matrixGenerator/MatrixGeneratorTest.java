/*
 * Tests the Excel matrix tools. MatrixGenerator writes an xlsx matrix from a read XTL document,
 * GroupMatrixGenerator.main writes matrices for a schema folder, and FilteredXMLFilesProvider
 * turns an xls matrix back into Defaults and form XML. Each provider test runs through this
 * class's own main in a child JVM: provide writes the workbook, starts that JVM in a fresh working
 * folder and returns the folder for read to search. text flattens a sheet into pipe-separated rows
 * so that assertions can match plain strings.
 */
package sps.xd.docdesign.matrixGenerator;

import static org.junit.Assert.*;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.awt.HeadlessException;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.jformsgen.XTLReader;
import sps.xd.docdesign.report.matrix.FilteredXMLFilesProvider;

public class MatrixGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each row becomes its cells up to getLastCellNum, each followed by '|', with missing cells
	 * empty, then a newline; a row holding "A" and one missing cell gives "A||".
	 */
	private static String text(Sheet sheet) {
		StringBuilder b = new StringBuilder();
		for (Row row : sheet) {
			for (int c = 0; c < row.getLastCellNum(); c++)
				b.append(row.getCell(c) == null ? "" : row.getCell(c).getStringCellValue()).append('|');
			b.append('\n');
		}
		return b.toString();
	}

	@Test
	public void generateMatrixWritesFormatSheetAndQualifierTab() throws Exception {
		StringBuilder units = new StringBuilder();
		// Builds 16 choices, "U10:Unit 10" through "U25:Unit 25", more than the 15 the later
		// comment names.
		for (int i = 10; i < 26; i++)
			units.append(i == 10 ? "" : ",").append("U").append(i).append(":Unit ").append(i);
		File xtl = write(tmp.newFile("inv.xtl"), "<DOCUMENTDEF name='Invoice' javaName='Invoice' xtencilType='Flat File'>\n"
				+ "<DELIMITER type='CHAR' appliesTo='FIELD'>|</DELIMITER>\n"
				+ "<GROUPDEF name='Header' javaName='Header' min='1' max='1'>\n"
				+ "<FIELDDEF name='InvoiceNumber' javaName='InvoiceNumber' mandatory='Y' minLength='1' maxLength='8'/>\n"
				+ "<FIELDDEF name='Unit' javaName='Unit' minLength='2' maxLength='2' choices='" + units + "'/>\n"
				+ "</GROUPDEF>\n</DOCUMENTDEF>\n");
		File out = new File(tmp.getRoot(), "inv.xlsx");
		// The index array passed is {7}; the assertions below expect column 7 hidden and column 8
		// shown.
		new MatrixGenerator(XTLReader.read(xtl.getPath(), false)).generateMatrix(out.getPath(), new int[] { 7 });

		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out));
		Sheet sheet = wb.getSheet("Format");
		String all = text(sheet);
		// Metadata rows come first: the title, then the xtencil type and a delimiter row.
		assertTrue(all, all.contains("Document Metadata - Invoice|\n|XtencilType|Flat File|\n|Delimiter|||\n"));
		assertTrue(all, all.contains("|*Header|1|1||\n"));
		assertTrue(all, all.contains("Header - Invoice.Header|\nNo.|Field Name|DataType|Mandatory|"));
		assertTrue(all, all.contains("1|InvoiceNumber|JString|Y||||0|1/8|"));
		// more than 15 choices go to a tab of their own
		assertTrue(all, all.contains("2|Unit|JString|N||||9|2/2|See Unit tab for full qualifier listing|"));
		String tab = text(wb.getSheet("Unit"));
		// The Unit tab lists each code beside its label, starting at U10 and including U25.
		assertTrue(tab, tab.startsWith("Qualifier|Definition|\nU10|Unit 10|\n") && tab.contains("U25|Unit 25|"));
		assertTrue(sheet.isColumnHidden(7));
		assertFalse(sheet.isColumnHidden(8));
		wb.close();
	}

	@Test
	public void generateMatrixKeepsChoicesAfterAnInternalQualifier() throws Exception {
		// An internalQualifier entry sits between the two ordinary choices.
		File xtl = write(tmp.newFile("po.xtl"), "<DOCUMENTDEF name='Order' javaName='Order' xtencilType='Flat File'>\n"
				+ "<GROUPDEF name='Header' javaName='Header' min='1' max='1'>\n"
				+ "<FIELDDEF name='Unit' javaName='Unit' minLength='2' maxLength='2' choices='EA:Each,internalQualifier=ZZ,KG:Kilogram'/>\n"
				+ "</GROUPDEF>\n</DOCUMENTDEF>\n");
		File out = new File(tmp.getRoot(), "po.xlsx");
		new MatrixGenerator(XTLReader.read(xtl.getPath(), false)).generateMatrix(out.getPath(), new int[0]);

		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out));
		String all = text(wb.getSheet("Format"));
		// Both ordinary choices still appear, and the internal qualifier's value appears nowhere.
		assertTrue(all, all.contains("EA:Each\n") && all.contains("KG:Kilogram") && !all.contains("ZZ"));
		wb.close();
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 s, trying to open the file as a workbook; it
	 * returns the file once that works and fails the test otherwise.
	 */
	private static File waitFor(File f) throws Exception {
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			try {
				new XSSFWorkbook(new FileInputStream(f)).close();
				return f;
			} catch (Exception notYet) {
				// the matrix thread is still writing
			}
		}
		throw new AssertionError("no matrix " + f);
	}

	@Test
	public void groupMatrixGeneratorWritesAMatrixBesideEachSchema() throws Exception {
		// One schema: an Invoice root holding a Header with a required string and an optional
		// date.
		String xsd = "<?xml version='1.0' encoding='UTF-8'?>\n<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n"
				+ "<xs:element name='Invoice'><xs:complexType><xs:sequence>\n"
				+ "<xs:element name='Header'><xs:complexType><xs:sequence>\n"
				+ "<xs:element name='InvoiceNumber' type='xs:string'/>\n"
				+ "<xs:element name='InvoiceDate' type='xs:date' minOccurs='0'/>\n"
				+ "</xs:sequence></xs:complexType></xs:element>\n"
				+ "</xs:sequence></xs:complexType></xs:element>\n</xs:schema>\n";
		File dir = tmp.newFolder("schemas");
		// The same schema under three names, plus a Defaults.xml; only Invoice is expected to get
		// a matrix.
		for (String name : new String[] { "Invoice.xsd", "Dictionary.xsd", "RSXbase.xsd" })
			write(new File(dir, name), xsd);
		write(new File(dir, "Defaults.xml"), "<Documentation/>");

		// main is expected to return before the workbook exists, so the result is awaited with
		// waitFor.
		GroupMatrixGenerator.main(new String[] { dir.getPath() });

		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(waitFor(new File(dir, "Invoice.xlsx"))));
		String all = text(wb.getSheet("Format"));
		assertTrue(all, all.contains("Document Metadata - Invoice|"));
		wb.close();
		assertFalse(new File(dir, "Dictionary.xlsx").exists() || new File(dir, "RSXbase.xlsx").exists());
	}

	/**
	 * Returns, as UTF-8 text, the first listed file whose name ends with the suffix; listFiles
	 * gives no fixed order, so each suffix should match one file.
	 */
	private static String read(File dir, String suffix) throws Exception {
		for (File f : dir.listFiles())
			if (f.getName().endsWith(suffix))
				return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		throw new AssertionError("no " + suffix + " in " + Arrays.toString(dir.list()));
	}

	/** The matrix files provider in a child JVM whose working folder takes the output: the folder chooser answers args[0]. */
	public static void main(final String[] args) {
		// Every file in the args[0] folder is handed over, which here is the single Invoice.xls
		// written by provide.
		try {
			new FilteredXMLFilesProvider() {
				public List<File> openXlsMatrix() {
					return Arrays.asList(new File(args[0]).listFiles());
				}
			}.provideDescriptions();
		} catch (HeadlessException closingMessage) {
			// the "Excel was imported" message box
		}
	}

	@Test
	public void filteredXmlFilesProviderTurnsMatrixSheetsIntoDefaultsAndFormXml() throws Exception {
		// Rows: a title, a blank row, the header, then two fields; the Special Information cell of
		// Purpose holds a code list as "- code - label" lines.
		String[][] rows = { { "Invoice RSX 7.4" }, {},
				{ "No.", "Field Name", "RSX Field Definition", "Special Information", "Type", "Req", "Seg/Element", "Dict" },
				{ "1", "InvoiceNumber", "Number of the invoice (Buyer assigned)", "", "AN", "M", "BIG02", "76" },
				{ "2", "Purpose", "Purpose of the invoice", "- 00 - Original\n- 05 - Replace", "ID", "O", "BIG09", "353" } };
		File work = provide(matrix(rows));
		// the output folder is a fixed Windows path: here it ends up in the file names
		String defaults = read(work, "Defaults.xml"), form = read(work, "Invoice.xml");
		// The parenthesised part of the definition becomes longDescription, and the rest becomes
		// the text.
		assertTrue(defaults, defaults.contains("<documentation longDescription=\"Buyer assigned\">Number of the invoice</documentation>"));
		// The enumeration value may carry a space on either side of 00.
		assertTrue(defaults, defaults.matches("(?s).*<Purpose>.*<enumeration value=\" ?00 ?\">.*<documentation>Original</documentation>.*"));
		// Type, Req, Seg/Element and Dict reach the form XML as attributes.
		assertTrue(form, form.contains("<InvoiceNumber dataType=\"AN\" mandatory=\"M\">"));
		assertTrue(form, form.contains("segmentTag=\"BIG09\"") && form.contains("referenceNum=\"353\""));
	}

	/** Code lists kept on a sheet of their own with numeric codes, and inline ones with words like "table", reach the defaults. */
	@Test
	public void filteredXmlFilesProviderReadsNumericCodeSheetsAndInlineCodeListsWithTabLetters() throws Exception {
		// Unit points to a tab by name, and the first label of the inline list contains the word
		// "table".
		String[][] rows = { { "Invoice RSX 7.4" }, {},
				{ "No.", "Field Name", "RSX Field Definition", "Special Information", "Type", "Req", "Seg/Element", "Dict" },
				{ "1", "Unit", "Unit of measure", "see Units tab", "ID", "O", "IT103", "355" },
				{ "2", "Purpose", "Purpose of the invoice", "- 00 - Original table\n- 05 - Replace", "ID", "O", "BIG09", "353" } };
		HSSFWorkbook wb = matrix(rows);
		Sheet units = wb.createSheet("Units");
		units.createRow(0).createCell(0).setCellValue("Code List");
		units.getRow(0).createCell(1).setCellValue("Definitions");
		// The code is a numeric cell, 83, and it is expected in the defaults as the string "83".
		units.createRow(1).createCell(0).setCellValue(83);
		units.getRow(1).createCell(1).setCellValue("Kilogram");
		File work = provide(wb);
		String defaults = read(work, "Defaults.xml");
		assertTrue(defaults, defaults.matches("(?s).*<Unit sheet=\"Units\">.*<enumeration value=\"83\">.*<documentation>Kilogram</documentation>.*"));
		// The list whose first entry contains "table" still yields its 05 Replace entry.
		assertTrue(defaults, defaults.matches("(?s).*<Purpose>.*<enumeration value=\" ?05 ?\">.*<documentation>Replace</documentation>.*"));
	}

	/** A workbook whose first sheet holds the rows. */
	private static HSSFWorkbook matrix(String[][] rows) {
		// One sheet, with each string rows[r][c] at row r and column c; an empty row array gives
		// an empty row.
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
				row.createCell(c).setCellValue(rows[r][c]);
		}
		return wb;
	}

	/** Writes the workbook as Invoice.xls and runs main on its folder in a JVM of its own; returns the working folder. */
	private File provide(HSSFWorkbook wb) throws Exception {
		// TemporaryFolder refuses a folder name that already exists, so provide can run only once
		// per test.
		File in = tmp.newFolder("matrices");
		FileOutputStream fo = new FileOutputStream(new File(in, "Invoice.xls"));
		wb.write(fo);
		fo.close();
		File work = tmp.newFolder("work");
		// The child uses the same Java home and class path, runs headless, starts this class's
		// main and writes its merged output to run.log.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), getClass().getName(), in.getPath()).directory(work)
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "run.log")).start();
		// A nonzero exit fails the test, and the log text becomes the failure message.
		assertEquals(new String(Files.readAllBytes(new File(tmp.getRoot(), "run.log").toPath())), 0, p.waitFor());
		return work;
	}
}
