/*
 * Checks that LocalizationWizard.createLocalizationResource fills a locale properties file, named
 * from the document's javaName and the locale, with one key per name and choice label. The check
 * also covers an existing translation in that file being kept.
 */
package sps.xd.docdesign.locale;

import static org.junit.Assert.*;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.jformsgen.XTLReader;

public class LocalizationWizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createLocalizationResourceListsLabelsAndChoicesKeepingTranslations() throws Exception {
		File xtl = write(tmp.newFile("po.xtl"), "<DOCUMENTDEF name='Purchase Order' javaName='PO850'>\n"
				+ "<GROUPDEF name='Header' javaName='Header'>\n"
				+ "<FIELDDEF name='Unit' javaName='Unit' choices='EA:Each,CA:Case,Dozen'/>\n"
				+ "<FIELDDEF name='Buyer' javaName='Buyer'/>\n"
				+ "</GROUPDEF>\n</DOCUMENTDEF>\n");
		File props = new File(tmp.getRoot(), "PO850_lang_fr_CA.properties");
		Files.write(props.toPath(), "Header=En-t\\u00eate\n".getBytes(StandardCharsets.ISO_8859_1));

		// "true" stands for the external editor the file is opened in
		LocalizationWizard.createLocalizationResource(tmp.getRoot().getPath(), "fr_CA", XTLReader.read(xtl.getPath(), false), "true");

		// Comment lines are skipped so that only the entries are compared.
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(props.toPath(), StandardCharsets.ISO_8859_1))
			if (!line.startsWith("#"))
				lines.add(line);
		// Keys come out sorted, with the space in "Purchase Order" escaped. Choices give their
		// labels, Each and Case, and the bare choice Dozen gives itself. New keys are empty, and
		// the kept value has its escape rewritten in upper-case hex.
		String expected = "[Buyer=, Case=, Dozen=, Each=, Header=En-t\\u00EAte, Purchase\\ Order=, Unit=]";
		assertEquals(expected, lines.toString());
	}
}
