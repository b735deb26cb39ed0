/*
 * Builds a small Subversion repository before each test: read.xtl and write.xtl are imported as
 * revision 1 ("first maps"), then two commits to write.xtl from a working copy make revisions 2
 * ("source the number") and 3 ("new check"). The tests run the report set on the map in the
 * working copy and on the map read from the repository URL, diff pairs of .xtl files with
 * DiffReport and count the change rows, and load the log of write.xtl into the revision table
 * model. Each report page comes from ReportSetTest.run and is checked with regular expressions
 * over its HTML. The tests share only what makeRepository sets: the dtd, the SVN wrapper, the
 * repository URL and the working copy.
 */
package sps.xd.docutils.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.LogMessageCallback;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.RevisionRange;
import org.tigris.subversion.javahl.SVNClient;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import sps.svn.SVN;
import sps.svn.SVNConfig;
import sps.svn.SVNLogRevision;
import sps.svn.SVNUtilities;
import sps.jformsgen.XTLReader;
import sps.svn.swing.SVNRevisionTableModel;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.util.XTLFileUtils;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.XtencilMaps;
import sps.xd.docutils.report.reports.DiffReport;
import sps.xd.docutils.report.sets.InternalExternalReportSet;
import sps.xd.docutils.svn.XtencilMapSVN;

/**
 * Revision history of a map from a local Subversion repository (made here with SVNKit, reached by
 * a file:// URL), and the diff of two revisions of an .xtl.
 */
public class RevisionReportTest {
	/**
	 * Each test gets a fresh folder, so the repository, the import, the working copy, the svn
	 * config and the diff files never carry over, and tests can reuse names such as prev.xtl.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Written after the XML declaration of write.xtl and of the diff files; read.xtl in the import
	 * has neither.
	 */
	private static final String DOCTYPE = "<!DOCTYPE DOCUMENTDEF SYSTEM \"Xtencil.dtd\">";

	private File dtd;
	private SVN svn;
	private String mapsUrl;
	private File workingCopy;

	/**
	 * Builds the variants of write.xtl; numberAttrs is pasted in as it is, so it must start with a
	 * space (" maxLength='10'"), and code goes into a java processing instruction inside
	 * VALIDATION.
	 */
	private static String target(String numberAttrs, String code) {
		return String.join("\n", "<?xml version='1.0'?>", DOCTYPE,
				"<DOCUMENTDEF name='Invoice' javaName='invoice' sourceFiles='read.xtl'>",
				" <GROUPDEF name='Header' javaName='header'>",
				"  <FIELDDEF name='Number' javaName='number'" + numberAttrs + "><VALIDATION><?java " + code + "?></VALIDATION></FIELDDEF>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
	}

	/**
	 * Properties come first because the dtd path is read from the sps.xml.dtd system property that
	 * setSystemProperties sets.
	 */
	@Before
	public void makeRepository() throws Exception {
		// as a start of the designer from the project folder leaves it: the default, a path in the working folder
		XDProperties.resetProps();
		XDProperties.setSystemProperties();
		dtd = new File(System.getProperty("sps.xml.dtd"));
		SVNFileUtil.setSleepForTimestamp(false); // no pause after each checkout and commit
		mapsUrl = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false) + "/maps";
		// The config folder under tmp and this ssh command are what revisionHistoryOfAnXtl later
		// finds in svnconfig/config.
		svn = new SVN(new File(tmp.getRoot(), "svnconfig"), new SVNConfig() {
			@Override
			public List<String> getSSHCommand() {
				return Arrays.asList("ssh", "-l", "tester");
			}
		});
		SVNClient client = svn.getClient();
		File maps = tmp.newFolder("import");
		write(new File(maps, "read.xtl"), "<DOCUMENTDEF name='Order' javaName='order'>",
				" <FIELDDEF name='PO' javaName='po'/>", "</DOCUMENTDEF>");
		write(new File(maps, "write.xtl"), target(" maxLength='10'", "a();"));
		client.doImport(maps.getPath(), mapsUrl, "first maps", true);
		workingCopy = tmp.newFolder("wc");
		client.checkout(mapsUrl, workingCopy.getPath(), Revision.HEAD, true);
		// Revision 2 changes maxLength from 10 to 22 and adds source='order.po'; the code stays
		// a().
		write(new File(workingCopy, "write.xtl"), target(" maxLength='22' source='order.po'", "a();"));
		client.commit(new String[] { workingCopy.getPath() }, "source the number", true);
		// Revision 3 changes only the validation code, a() to b().
		write(new File(workingCopy, "write.xtl"), target(" maxLength='22' source='order.po'", "b();"));
		client.commit(new String[] { workingCopy.getPath() }, "new check", true);
		client.dispose();
	}

	@Test
	public void internalReportWithHistoryOfTheWorkingCopy() throws Exception {
		// the open map: its files are in a working copy
		System.setProperty("sps.xd.xtl.dir", workingCopy.getPath());
		XDProperties.setProperty("sps.xd.xtl.dir", workingCopy.getPath());
		XtencilMap map = XtencilMaps.loadFromName("write");
		List<URI> uris = Arrays.asList(new File(workingCopy, "write.xtl").toURI(), new File(workingCopy, "read.xtl").toURI());
		// The last option is null here, against 1 in reportOfAMapInTheRepository, where it limits
		// the history to the newest revision.
		List<Report> reports = new InternalExternalReportSet(ReportSetTest.options(map, true, svn, uris, null)).getReports(null);
		assertEquals("Revisions", reports.get(1).getName());
		String page = ReportSetTest.run(reports);
		// newest first; each commit with the diff of the files it changed
		assertTrue(page, page.matches("(?s).*<td class=\"revisionMessage\">new check</td>.*<td class=\"diff-property\">VALIDATION</td>.*"
				+ "<td class=\"revisionMessage\">source the number</td>.*"
				+ "<td class=\"diff-property\">source</td>\\s*<td class=\"diff-beforeValue\"></td>\\s*<td class=\"diff-afterValue\">order.po</td>"
				+ ".*<td class=\"revisionMessage\">first maps</td>.*"));
	}

	@Test
	public void reportOfAMapInTheRepository() throws Exception {
		// Xtencil Reporting: the map read straight from the repository, history limited to the last revision
		XtencilMapSVN map = XtencilMapSVN.fromSVN(svn, new URI(mapsUrl + "/write.xtl"), Revision.HEAD);
		List<Report> reports = new InternalExternalReportSet(ReportSetTest.options(map, true, svn,
				map.getMapVersionControlURIs(), 1)).getReports(null);
		assertEquals(Arrays.asList("Entity Tree", "Revisions", "Links/Sourcing"), ReportSetTest.names(reports).subList(0, 3));
		String page = ReportSetTest.run(reports);
		assertTrue(page, page.contains("<td class=\"revisionMessage\">new check</td>"));
		// With the history limited to 1, revision 2 and its message drop out.
		assertTrue(!page.contains("source the number"));
		// The old and new code of the revision 3 change, a() before b().
		assertTrue(page.matches("(?s).*<pre class=\"brush: java; toolbar: false;\">a\\(\\);</pre>.*b\\(\\);</pre>.*"));
	}

	@Test
	public void diffOfTwoRevisions() throws Exception {
		File previous = tmp.newFile("prev.xtl"), current = tmp.newFile("cur.xtl");
		write(previous, "<?xml version='1.0'?>", DOCTYPE, "<DOCUMENTDEF name='Order' javaName='order'>",
				" <FIELDDEF name='PO' javaName='po' maxLength='10' mandatory='true'/>",
				" <FIELDDEF name='Gone' javaName='gone'/>", "</DOCUMENTDEF>");
		write(current, "<?xml version='1.0'?>", DOCTYPE, "<DOCUMENTDEF name='Order' javaName='order'>",
				" <FIELDDEF name='PO' javaName='po' maxLength='12' dataType='JString'/>",
				" <FIELDDEF name='Date' javaName='date'/>", "</DOCUMENTDEF>");
		// The newer file comes first and the older second, which is why mandatory shows "true"
		// before and nothing after.
		String page = ReportSetTest.run(Collections.<Report>singletonList(new DiffReport(current, previous, dtd)));
		// The format arguments are the class suffix of the change type, its label, the javaName
		// after "order.", the property and the value cells; removed and added entities take an
		// empty property and no value cells.
		String row = "<tr class=\"diff-change\">\\s*<td class=\"diff-changeType diff-changeType%s\">%s</td>\\s*<td class=\"diff-entity\">\\s*"
				+ "<a [^>]*data-javaname=\"order.%s\">[a-z]+</a>\\s*</td>\\s*<td class=\"diff-property\">%s</td>\\s*%s</tr>";
		String values = "<td class=\"diff-beforeValue\">%s</td>\\s*<td class=\"diff-afterValue\">%s</td>\\s*";
		// The plus of "+ Added" is escaped because each expected row is used as a regular
		// expression.
		for (String expected : new String[] {
				String.format(row, "Other", "Modified", "po", "dataType", String.format(values, "", "JString")),
				String.format(row, "Other", "Modified", "po", "mandatory", String.format(values, "true", "")),
				String.format(row, "EntityRemoved", "- Removed", "gone", "", ""),
				String.format(row, "EntityAdded", "\\+ Added", "date", "", "") })
			assertTrue(expected + "\n" + page, page.matches("(?s).*" + expected + ".*"));
	}

	/** Change rows of a diff report page. */
	private static int rows(String page) {
		// Splitting with limit -1 keeps the empty trailing piece, so the count is pieces minus
		// one: a page with two change rows splits into three pieces and gives 2.
		return page.split("<tr class=\"diff-change", -1).length - 1;
	}

	/** Identical or re-saved files give no row, a length change one, a changed code block one with old and new code. */
	@Test
	public void diffOfCodeBlocks() throws Exception {
		// previous is the baseline; length differs from it only in maxLength, code only in the
		// validation code.
		File previous = tmp.newFile("prev.xtl"), length = tmp.newFile("length.xtl"), code = tmp.newFile("code.xtl");
		write(previous, target(" maxLength='10'", "a();"));
		write(length, target(" maxLength='22'", "a();"));
		write(code, target(" maxLength='10'", "b();"));
		// The same file on both sides must give no rows at all.
		String page = ReportSetTest.run(Collections.<Report>singletonList(new DiffReport(previous, previous, dtd)));
		assertEquals(page, 0, rows(page));
		page = ReportSetTest.run(Collections.<Report>singletonList(new DiffReport(length, previous, dtd)));
		assertEquals(page, 1, rows(page));
		assertTrue(page, page.contains("<td class=\"diff-property\">maxLength</td>"));
		page = ReportSetTest.run(Collections.<Report>singletonList(new DiffReport(code, previous, dtd)));
		assertEquals(page, 1, rows(page));
		// The same pattern is checked again later against the CDATA form, so both forms must
		// render the code alike.
		String change = "(?s).*<td class=\"diff-property\">VALIDATION</td>\\s*<td class=\"diff-beforeValue\">\\s*<pre[^>]*>a\\(\\);</pre>"
				+ "\\s*</td>\\s*<td class=\"diff-afterValue\">\\s*<pre[^>]*>b\\(\\);</pre>.*";
		assertTrue(page, page.matches(change));
		// the designer re-saves the file, its code unchanged
		XTLFileUtils.write(XTLReader.read(previous.getPath(), true), code, DocumentDefaults.getEncoding());
		page = ReportSetTest.run(Collections.<Report>singletonList(new DiffReport(code, previous, dtd)));
		assertEquals(page, 0, rows(page));
		// the designer writes code in CDATA
		write(previous, target(" maxLength='10'", "a();").replace("<?java a();?>", "<![CDATA[\na();\n]]>"));
		write(code, target(" maxLength='10'", "b();").replace("<?java b();?>", "<![CDATA[\nb();\n]]>"));
		page = ReportSetTest.run(Collections.<Report>singletonList(new DiffReport(code, previous, dtd)));
		assertEquals(page, 1, rows(page));
		assertTrue(page, page.matches(change));
	}

	/** The revision table of the repository file chooser; the ssh tunnel is written into the config folder. */
	@Test
	public void revisionHistoryOfAnXtl() throws Exception {
		// Final so that the anonymous callback can add to it.
		final List<SVNLogRevision> revisions = new ArrayList<SVNLogRevision>();
		// Asks for the log of write.xtl from HEAD down to revision 0 with author, message and
		// date; the callback turns each entry into an SVNLogRevision.
		SVNUtilities.getCommits(svn.getClient(), mapsUrl + "/write.xtl", Revision.HEAD,
				new RevisionRange[] { new RevisionRange(Revision.HEAD, Revision.getInstance(0L)) }, false, true, false,
				new String[] { "svn:author", "svn:log", "svn:date" }, 0L, new LogMessageCallback() {
					@Override
					public void singleMessage(ChangePath[] changedPaths, long revision, Map revprops, boolean hasChildren) {
						revisions.add(new SVNLogRevision(revision, changedPaths, revprops, hasChildren));
					}
				});
		SVNRevisionTableModel table = new SVNRevisionTableModel();
		table.setRevisions(revisions);
		// Three revisions, newest first: column 0 is the revision number, column 2 the date as
		// yyyy-MM-dd HH:mm:ss, column 3 the message.
		assertEquals(3, table.getRowCount());
		assertEquals(3L, table.getValueAt(0, 0));
		assertEquals("new check", table.getValueAt(0, 3));
		assertEquals("first maps", table.getValueAt(2, 3));
		assertTrue(String.valueOf(table.getValueAt(0, 2)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The config file is what SVN wrote into the folder given in makeRepository.
		String config = new String(Files.readAllBytes(new File(tmp.getRoot(), "svnconfig/config").toPath()), StandardCharsets.UTF_8);
		assertTrue(config, config.contains("[tunnels]\nssh = ssh -l tester"));
	}
}
