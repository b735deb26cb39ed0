/*
 * Runs the release check against small Xtencils and reports which design rules produce errors.
 * Tests pick rules through choose, which stores them in the preferences the way the rule editor
 * does. They then build an Invoice Xtencil or a source/target map from XML written to temporary
 * files, pass it to XDBuilder.releaseCheck and compare the errors as "RuleClass:javaName" strings
 * built by failures. Other tests save and load criteria through the shared DesignCriteriaStore and
 * list rule classes with DesignRuleFinder. The chosen rules, the criteria id and the store path
 * are process-wide settings, so restoreSettings puts all three back after every test.
 */
package sps.xd.docdesign.criteria;

import static org.junit.Assert.*;
import static sps.xd.TestFiles.write;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.app.App;
import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLReader;
import sps.xd.TestFiles;
import sps.xd.docutils.XtencilMaps;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.build.XDBuilder;
import sps.xd.docdesign.criteria.defaultImpl.DesignCriteriaImpl;
import sps.xd.docdesign.criteria.defaultImpl.DesignCriteriaSpecifiedImpl;
import sps.xd.docdesign.criteria.editor.AlaCarteRuleEditor;
import sps.xd.docdesign.criteria.reflect.DesignRuleFinder;
import sps.xd.docdesign.criteria.rules.configurable.AppKeysMarked;
import sps.xd.docdesign.criteria.rules.configurable.DatesHaveFormat;
import sps.xd.docdesign.criteria.rules.configurable.TargetsCanHoldSources;
import sps.xd.docdesign.criteria.rules.configurable.UnifiedDirection;

/** Release check rules, stored and listed, on an Xtencil and on a map with the source it names. */
public class DesignCriteriaTest {

	/**
	 * Holds the single Xtencil files written by xtencil and the criteria folder of the store test;
	 * it is emptied after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * map writes read.xtl and write.xtl into this folder's root and then loads the map by the name
	 * "write", so both files must sit here.
	 */
	@Rule
	public TestFiles.XtlDir xtlDir = new TestFiles.XtlDir();

	@After
	public void restoreSettings() {
		// Clears the rules stored by choose or by the editor's save, so a later test never sees
		// rules another test picked.
		XDProperties.setProperty("sps.xd.designCriterion", "");
		// Drops the criteria id set by the stored-criteria test; left in place, every later
		// release check would use the stored criteria.
		App.getContext().getProperties().remove("sps.xd.releaseCheck");
		// The store test points the shared store at a temporary folder; this puts it back on its
		// default path.
		DesignCriteriaStoreFactory.getInstance().getStore().setPath("designCriteria");
	}

	/**
	 * rootAttributes are spliced into the DOCUMENTDEF tag and dateAttributes into the JDate
	 * InvoiceDate field, so each test varies only the package, the keys and the date formats.
	 */
	private JDocument xtencil(String rootAttributes, String dateAttributes) throws Exception {
		File f = write(tmp.newFile(), "<DOCUMENTDEF name='Invoice' javaName='Invoice' " + rootAttributes + ">",
				"<GROUPDEF name='Header' javaName='Header'>",
				"<FIELDDEF name='InvoiceNumber' javaName='InvoiceNumber'/>",
				"<FIELDDEF name='InvoiceDate' javaName='InvoiceDate' dataType='JDate' " + dateAttributes + "/>",
				"</GROUPDEF>", "</DOCUMENTDEF>");
		return XTLReader.read(f.getPath(), false);
	}

	/**
	 * Keeps only error results, in the order getAll returns them, each as the rule's simple class
	 * name and the entity's javaName; passing results are skipped, so no errors gives "[]".
	 */
	private static List<String> failures(CriteriaResults results) {
		List<String> names = new ArrayList<String>();
		for (Object o : results.getAll()) {
			RuleResult r = (RuleResult) o;
			if (r.isError())
				names.add(r.getRule().getClass().getSimpleName() + ":" + r.getEntity().getJavaName());
		}
		return names;
	}

	/** Stores the rules chosen in the preferences, as the rule editor stores them. */
	private static void choose(DesignRule... rules) {
		// A fresh instance may start with rules of its own, so the list is cleared and exactly the
		// given rules are stored by toProperties.
		DesignCriteriaSpecifiedImpl chosen = new DesignCriteriaSpecifiedImpl(false);
		chosen.getDesignRules().clear();
		for (DesignRule rule : rules)
			chosen.add(rule);
		chosen.toProperties();
	}

	/** The button under c showing the text, or a rule box whose tool tip (the rule's label) is the text. */
	private static AbstractButton button(Container c, String text) {
		// Depth-first search: a direct child that matches is returned before any deeper one, and
		// null means no match anywhere under c.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && (text.equals(((AbstractButton) child).getText())
					|| text.equals(((AbstractButton) child).getToolTipText())))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void releaseCheckReportsTheRulesThatFire() throws Exception {
		// Only two rules are chosen, yet the expected errors also hold MapNameValid.
		choose(new DatesHaveFormat(), new AppKeysMarked());

		// With package formats.850, no keys attribute and no date formats, MapNameValid and
		// AppKeysMarked fail on the document Invoice and DatesHaveFormat fails on the field
		// InvoiceDate.
		CriteriaResults bad = XDBuilder.releaseCheck(xtencil("javaPackageName='formats.850'", ""));
		assertEquals("[MapNameValid:Invoice, AppKeysMarked:Invoice, DatesHaveFormat:InvoiceDate]", failures(bad).toString());
		assertTrue(bad.arePresent());

		// The same Xtencil passes once the package is formats.v850, keys names
		// Header.InvoiceNumber and the date field carries a pattern in minLength and in maxLength.
		CriteriaResults good = XDBuilder.releaseCheck(xtencil("javaPackageName='formats.v850' keys='Header.InvoiceNumber'",
				"minLength='yyyyMMdd' maxLength='yyyy-MM-dd'"));
		assertEquals("[]", failures(good).toString());
	}

	/** With its controls enabled the rule editor shows save, which stores the ticked rules as the preferences' Save does. */
	@Test
	public void ruleEditorWithControlsSavesTheTickedRules() throws Exception {
		// The stored choice starts with AppKeysMarked only; the editor then ticks DatesHaveFormat,
		// so the expected errors show both rules were saved.
		choose(new AppKeysMarked());
		AlaCarteRuleEditor editor = new AlaCarteRuleEditor(null);
		editor.setControlsEnabled(true);
		// The rule box is found by its tool tip, which holds the rule's label.
		button(editor, new DatesHaveFormat().getLabel()).doClick();
		AbstractButton save = button(editor, "save");
		assertNotNull("the editor shows no save button", save);
		save.doClick();
		// Same Xtencil and same expected errors as the bad case of the first test, showing the
		// editor stored the same rule set as choose does.
		assertEquals("[MapNameValid:Invoice, AppKeysMarked:Invoice, DatesHaveFormat:InvoiceDate]",
				failures(XDBuilder.releaseCheck(xtencil("javaPackageName='formats.850'", ""))).toString());
	}

	/** The map write (target write.xtl, source read.xtl), loaded by name as the designer loads a map. */
	private JDocument map(String readDirection, String readMax) throws Exception {
		File dir = xtlDir.getRoot();
		// The source Read holds orderNumber; readDirection and readMax are its direction and its
		// maximum length.
		write(new File(dir, "read.xtl"), "<DOCUMENTDEF name='Read' javaName='Read' javaPackageName='formats.v850' direction='" + readDirection + "'>",
				"<GROUPDEF name='Header' javaName='Header'><FIELDDEF name='Order Number' javaName='orderNumber' maxLength='" + readMax + "'/></GROUPDEF>",
				"</DOCUMENTDEF>");
		// The target Write is an out map naming Read as its source; its poNumber field, at most 10
		// long, takes Read.Header.orderNumber.
		write(new File(dir, "write.xtl"), "<DOCUMENTDEF name='Write' javaName='Write' javaPackageName='formats.v850' direction='out'"
				+ " source='formats.v850.Read' sourceFiles='read.xtl'>",
				"<GROUPDEF name='Header' javaName='Header'><FIELDDEF name='PO Number' javaName='poNumber' maxLength='10' source='Read.Header.orderNumber'/></GROUPDEF>",
				"</DOCUMENTDEF>");
		return (JDocument) XtencilMaps.loadFromName("write").getTargetDocument();
	}

	@Test
	public void releaseCheckComparesAMapWithTheSourceItNames() throws Exception {
		choose(new TargetsCanHoldSources(), new UnifiedDirection());

		// Source direction in against target out makes UnifiedDirection fail on Write, and a
		// source length of 30 against a target length of 10 makes TargetsCanHoldSources fail on
		// poNumber; with out and 10 nothing fails.
		assertEquals("[UnifiedDirection:Write, TargetsCanHoldSources:poNumber]", failures(XDBuilder.releaseCheck(map("in", "30"))).toString());
		assertEquals("[]", failures(XDBuilder.releaseCheck(map("out", "10"))).toString());
	}

	@Test
	public void storedCriteriaAreSavedLoadedAndUsedByTheReleaseCheck() throws Exception {
		DesignCriteriaStore store = DesignCriteriaStoreFactory.getInstance().getStore();
		String dir = new File(tmp.getRoot(), "designCriteria").getPath();
		// Saving into the temporary folder keeps the default criteria folder untouched;
		// restoreSettings resets the path afterwards.
		store.setPath(dir);
		DesignCriteria dc = new DesignCriteriaImpl();
		dc.add(new AppKeysMarked());
		dc.add(new UnifiedDirection());
		store.save(dc, "test");
		// The id "test" is saved as the file test-a01.xml in the store folder.
		assertTrue(new File(dir, "test-a01.xml").isFile());

		DesignCriteria loaded = store.load("test");
		assertEquals(2, loaded.getDesignRules().size());
		// Loading keeps the order in which the rules were added.
		assertTrue(loaded.getDesignRules().get(0) instanceof AppKeysMarked);
		assertTrue(loaded.getDesignRules().get(1) instanceof UnifiedDirection);

		// a criteria id in the settings makes the release check load the stored criteria
		XDProperties.setProperty("sps.xd.releaseCheck", "test");
		// Only the stored rules' errors appear here: AppKeysMarked fails for the missing keys,
		// UnifiedDirection finds nothing on a lone Xtencil, and the MapNameValid error seen in the
		// first test for this Xtencil is not reported.
		assertEquals("[AppKeysMarked:Invoice]", failures(XDBuilder.releaseCheck(xtencil("javaPackageName='formats.850'", ""))).toString());
	}

	@Test
	public void designRuleFinderListsTheRulesOfAPackage() {
		List<String> names = new ArrayList<String>();
		// construct builds one instance of each rule class found in the named package.
		for (DesignRule rule : DesignRuleFinder.construct("sps.xd.docdesign.criteria.rules.configurable"))
			names.add(rule.getClass().getSimpleName());
		// Sorted because the assertion is on the set of names, not on the order the finder returns
		// them.
		java.util.Collections.sort(names);
		assertEquals("[AppKeysMarked, DatesHaveFormat, LinksValid, SourceConstraintsMatchTarget, TargetsCanHoldSources, UnifiedDirection]", names.toString());
		// the developer run looks in the criteria package itself, which holds no rule classes
		assertTrue(DesignRuleFinder.construct().isEmpty());
	}
}
