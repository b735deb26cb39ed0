/*
 * Builds small invoice definitions of the XML, flat-file and FEDS types and checks the text that
 * TestDataGenerator writes for each. xtencil varies only the type and the format elements placed
 * before the groups. generate writes out.txt under the temporary folder and reads it back as
 * UTF-8. The tests vary the test-property flag, the realistic flag and the repetition count, and
 * set includeInTestFile on a field to show how an excluded field is written.
 */
package sps.xd.docdesign.testDataGenerator;

import static org.junit.Assert.*;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLReader;

public class TestDataGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An Xtencil of the given type and formats: a header group, and a line group repeating up to 9 times. */
	private JDocument xtencil(String type, String formats) throws Exception {
		// INV-1 is used only when test properties are on; maxLength cuts generated values, as the
		// flat-file tests check.
		String xtl = "<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<DOCUMENTDEF name='Invoice' javaName='Invoice' xtencilType='" + type + "' type='810'>\n" + formats
				+ "<GROUPDEF name='Header' javaName='Header' type='HDR' segmentTag='BIG'>\n"
				+ "<FIELDDEF name='InvoiceNumber' javaName='InvoiceNumber' maxLength='8' testValue='INV-1' segmentTag='BIG' position='2'/>\n"
				+ "<FIELDDEF name='InvoiceDate' javaName='InvoiceDate' dataType='JDate' maxLength='8' segmentTag='BIG' position='1'/>\n"
				+ "</GROUPDEF>\n"
				+ "<GROUPDEF name='Lines' javaName='Lines' max='9'>\n"
				+ "<GROUPDEF name='Line' javaName='Line' type='DTL' segmentTag='IT1' min='1' max='1'>\n"
				+ "<FIELDDEF name='LineSequenceNumber' javaName='LineSequenceNumber' maxLength='3' segmentTag='IT1' position='1'/>\n"
				+ "<FIELDDEF name='Unit' javaName='Unit' choices='EA,CA' maxLength='2' segmentTag='IT1' position='3'/>\n"
				+ "</GROUPDEF>\n</GROUPDEF>\n</DOCUMENTDEF>\n";
		return XTLReader.read(write(tmp.newFile(), xtl).getPath(), false);
	}

	private String generate(JDocument doc, boolean testProperties, boolean realistic, int reps) throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		// After the path come three settings: whether test properties such as testValue and
		// includeInTestFile apply, the realistic flag, and the repetition count.
		new TestDataGenerator().createTestFile(doc, out.getPath(), testProperties, realistic, reps);
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void xmlTestFileRepeatsGroupsAndUsesTestValues() throws Exception {
		String text = generate(xtencil("XML", "<FIELDFMT dataType='DATE' writeFormat='yyyyMMdd'/>\n"), true, true, 2);
		// Today's date in the writeFormat of the DATE format, which is what the JDate field is
		// expected to hold.
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(text, text.startsWith("<Invoice>\n<Header>\n<InvoiceNumber>INV-1</InvoiceNumber>\n<InvoiceDate>" + date + "</InvoiceDate>\n</Header>\n"));
		// the repeating group is written once per repetition, the repetition child adds no tag
		assertTrue(text, text.contains("<Lines>\n<LineSequenceNumber>1</LineSequenceNumber>\n<Unit>"));
		assertTrue(text, text.contains("<Lines>\n<LineSequenceNumber>2</LineSequenceNumber>\n<Unit>"));
		// Line, with min and max 1, is the repetition child and is never written as an element of
		// its own.
		assertFalse(text, text.contains("<Line>"));
		assertTrue(text, text.endsWith("</Lines>\n</Invoice>\n"));
	}

	@Test
	public void delimitedTestFileHasOneLinePerRecord() throws Exception {
		String text = generate(xtencil("Flat File", "<DELIMITER type='CSV'/>\n"), false, true, 2);
		String[] lines = text.split("\n");
		// The header record plus one record per repetition: 1 + 2 = 3 lines.
		assertEquals(text, 3, lines.length);
		// testValue ignored without test properties; values cut to maxLength
		assertTrue(text, lines[0].startsWith("InvoiceN,"));
		// Sequence numbers count repetitions from 1; Unit takes either of its choices, hence the
		// alternation.
		assertTrue(text, lines[1].matches("1,(EA|CA)") && lines[2].matches("2,(EA|CA)"));
	}

	@Test
	public void fixedLengthTestFilePadsAndBlanksExcludedFields() throws Exception {
		JDocument doc = xtencil("Flat File", "<FIELDFMT dataType='DATE' writeFormat='yyyyMMdd'/>\n");
		// getJChild(0).getJChild(1) is the header's InvoiceDate; with includeInTestFile N, its
		// 8-character slot is written as blanks.
		doc.getJChild(0).getJChild(1).setProperty("includeInTestFile", "N");
		String[] lines = generate(doc, true, false, 3).split("\n");
		// INV-1 padded to maxLength 8, followed by the excluded date's 8 blanks: 16 characters.
		assertEquals("INV-1           ", lines[0]);
		// The header plus three repetitions.
		assertEquals(4, lines.length);
		// With realistic off, the sequence number is the field name cut to maxLength 3, Lin,
		// followed by a 2-letter unit.
		assertTrue(lines[3], lines[3].matches("Lin(EA|CA)"));
	}

	@Test
	public void fedsTestFileHasHeaderSegmentsAndElements() throws Exception {
		JDocument doc = xtencil("FEDS", "<FIELDFMT dataType='TIME' writeFormat='HHmm'/>\n");
		doc.getJChild(0).getJChild(1).setProperty("includeInTestFile", "N");
		String text = generate(doc, true, false, 2);
		// Expected start: the P record, D with type 810, then an S record per segment and an E
		// record per element, each E record holding a 3-digit position and 000 before the value;
		// the excluded BIG01 date is absent.
		assertTrue(text, text.startsWith("P123ALLTESTING\nD810\nSBIG\nE002000INV-1\nSIT1\nE001000Lin\nE003000"));
		// Splitting yields one more piece than there are matches, so subtracting 1 counts IT1
		// segments: one per repetition.
		assertEquals(text, 2, text.split("SIT1").length - 1);
	}
}
