/*
 * loadMap writes an order definition and an invoice map that sources from it, then loads the map
 * as acme.write. run hands reports to a ReportRunner that writes into a StringWriter and returns
 * the page, which each test checks with (?s) regular expressions. options and stages build the
 * option objects that InternalExternalReportSet and TwoStageReportSet take their choices from.
 * Report lists are first checked by name through names and then run. Other tests cover a failing
 * report, the work description report, and an XSLT report over .xtl files with a DTD set through a
 * system property.
 */
package sps.xd.docutils.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import sps.xd.TestFiles.XtlDir;
import sps.svn.SVN;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.XtencilMaps;
import sps.xd.docutils.report.reports.BasicElementTreeReport;
import sps.xd.docutils.report.reports.TestXSLTReport;
import sps.xd.docutils.report.reports.WorkDescriptionReport;
import sps.xd.docutils.report.sets.InternalExternalReportOptions;
import sps.xd.docutils.report.sets.InternalExternalReportSet;
import sps.xd.docutils.report.sets.TwoStageReportOptions;
import sps.xd.docutils.report.sets.TwoStageReportSet;

/**
 * HTML reports of maps read from .xtl files: the internal/external set, the two-stage set, custom
 * work, the XSLT report and the runner that writes them as one page.
 */
public class ReportSetTest {
	@Rule
	public XtlDir tmp = new XtlDir();

	private XtencilMap map;

	@Before
	public void loadMap() throws Exception {
		// City's workDescription and workImplemented='Y' are what the Work Description test
		// expects listed.
		write(new File(tmp.getRoot(), "acme/read.xtl"),
				"<DOCUMENTDEF name='Order' javaName='order' owner='Acme'>",
				" <GROUPDEF name='Header' javaName='header' min='1' max='1'>",
				"  <FIELDDEF name='PO Number' javaName='poNumber' dataType='JString'><VALIDATION><?java check();?></VALIDATION></FIELDDEF>",
				" </GROUPDEF>",
				" <GROUPDEF name='Address' javaName='address' max='10'>",
				"  <FIELDDEF name='City' javaName='city' workDescription='Look up the city' workImplemented='Y'/>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
		// Note has no source; the two-stage test uses it as a mandatory receiver field that no
		// sender provides.
		write(new File(tmp.getRoot(), "acme/write.xtl"),
				"<DOCUMENTDEF name='Invoice' javaName='invoice' owner='SPS' sourceFiles='read.xtl'>",
				" <GROUPDEF name='Header' javaName='header'>",
				"  <FIELDDEF name='Invoice Number' javaName='invoiceNumber' dataType='JString' source='order.header.poNumber'/>",
				"  <FIELDDEF name='Note' javaName='note' dataType='JString'/>",
				" </GROUPDEF>",
				"</DOCUMENTDEF>");
		map = XtencilMaps.loadFromName("acme.write");
	}

	/**
	 * Runs the reports as the program does and returns the page. Warnings are expected: no served
	 * package has the multiselect and SyntaxHighlighter scripts the page asks for.
	 */
	static String run(List<Report> reports) {
		StringWriter page = new StringWriter();
		ReportRunner runner = new ReportRunner(new PrintWriter(page));
		// Only ERROR fails; the log messages become the assertion message, so a failure shows its
		// cause.
		assertTrue(runner.getLogMessages().toString(), runner.run(reports) != ReportStatus.ERROR);
		return page.toString();
	}

	static List<String> names(List<Report> reports) {
		List<String> names = new ArrayList<String>();
		for (Report r : reports)
			names.add(r.getName());
		return names;
	}

	/**
	 * Each option is answered from the arguments; the revision report is always requested, and the
	 * external flag is always the opposite of the internal one.
	 */
	static InternalExternalReportOptions options(final XtencilMap map, final boolean internal, final SVN svn,
			final List<URI> uris, final Integer limit) {
		return new InternalExternalReportOptions() {
			public XtencilMap getMap() { return map; }
			public boolean isInternalReport() { return internal; }
			public boolean isExternalReport() { return !internal; }
			public boolean isRevisionReport() { return true; }
			public Integer getRevisionReportLatestRevLimit() { return limit; }
			public List<URI> getMapXtlURIs() { return uris; }
			public SVN getVersionControl() { return svn; }
		};
	}

	@Test
	public void internalAndExternalReportOfAnOpenMap() throws Exception {
		// history asked for but no version control: no revision report
		List<Report> internal = new InternalExternalReportSet(options(map, true, null, null, null)).getReports(null);
		// The internal set has these eight reports, in this order.
		assertEquals(Arrays.asList("Entity Tree", "Links/Sourcing", "Lookup & Turnaround", "Code Report", "Entity Details",
				"Work Description", "Entity Properties", "Alternate Names"), names(internal));
		String page = run(internal);
		// A Links/Sourcing row: the source field, then the target field, then the link kind in
		// small text.
		assertTrue(page, page.matches("(?s).*data-javaname=\"order.header.poNumber\">poNumber</a>\\s*</td>\\s*<td>\\s*"
				+ "<a [^>]*data-javaname=\"invoice.header.invoiceNumber\">invoiceNumber</a>\\s*</td>\\s*<td>\\s*<small>source</small>.*"));
		assertTrue(page, page.contains("<span class=\"repeatable\">Repeatable</span>"));
		// The runner closes the page after its last section.
		assertTrue(page.trim().endsWith("</html>"));

		List<Report> external = new InternalExternalReportSet(options(map, false, null, null, null)).getReports(null);
		// The external set has four reports, in a different order from the internal set.
		assertEquals(Arrays.asList("Entity Details", "Entity Tree", "Lookup & Turnaround", "Links/Sourcing"), names(external));
		// the target is a SIP document: the table rows are the source entities, the target column lists links
		page = run(external);
		assertTrue(page, page.matches("(?s).*<th>Source Entity</th>\\s*<th>dataType</th>.*<th>Target Entity</th>.*"));
		assertTrue(page.matches("(?s).*order.header.poNumber\">poNumber</a>\\s*</td>\\s*<td>String</td>.*"));
	}

	@Test
	public void entityDetailsOfAWorkDescriptionOfOnlyNewlines() throws Exception {
		// A work description made only of two newlines; the Entity Details row for City must still
		// be written.
		write(new File(tmp.getRoot(), "notes/read.xtl"),
				"<DOCUMENTDEF name='Order' javaName='order' owner='Acme'>",
				" <FIELDDEF name='City' javaName='city' workDescription='&#10;&#10;'/>",
				"</DOCUMENTDEF>");
		write(new File(tmp.getRoot(), "notes/write.xtl"),
				"<DOCUMENTDEF name='Invoice' javaName='invoice' owner='SPS' sourceFiles='read.xtl'>",
				" <FIELDDEF name='City' javaName='city' source='order.city'/>",
				"</DOCUMENTDEF>");
		String page = run(Collections.<Report>singletonList(
				InternalExternalReportSet.getTableReport(XtencilMaps.loadFromName("notes.write"))));
		assertTrue(page, page.matches("(?s).*\"order.city\">city</a>\\s*</td>.*"));
	}

	@Test
	public void twoStageConsolidatedReport() throws Exception {
		// The retail map reads the invoice map as its source; both fields are mandatory, with Ref
		// sourced from invoiceNumber and Memo from note.
		write(new File(tmp.getRoot(), "shop/retail.xtl"),
				"<DOCUMENTDEF name='Retail' javaName='retail' owner='Shop' sourceFiles='../acme/write.xtl'>",
				" <FIELDDEF name='Ref' javaName='ref' mandatory='true' source='invoice.header.invoiceNumber'/>",
				" <FIELDDEF name='Memo' javaName='memo' mandatory='true' source='invoice.header.note'/>",
				"</DOCUMENTDEF>");
		final List<String> progress = new ArrayList<String>();
		// The listener records each call as the percent and message joined by a space.
		List<Report> reports = new TwoStageReportSet(stages("acme.write", "shop.retail")).getReports(new ReportProgressListener() {
			public void reportProgress(int percent, String message) { progress.add(percent + " " + message); }
			public void reportDone() {}
		});
		// Locating each of the two maps reports that step's share of the work: 0 of 2 stages gives
		// 0, and 1 of 2 gives 50.
		assertEquals(Arrays.asList("0 Locating acme.write", "50 Locating shop.retail"), progress);
		// One Consolidated report, then one Links/Sourcing report for each map of the pair.
		assertEquals(Arrays.asList("Consolidated", "Links/Sourcing", "Links/Sourcing"), names(reports));
		String page = run(reports);
		// sender field -> consolidated invoice field -> mandatory receiver field of the shop
		assertTrue(page, page.matches("(?s).*<li>\\s*<a [^>]*\"order.header.poNumber\">poNumber</a>\\s*</li>\\s*</ul>\\s*</td>\\s*"
				+ "<td>\\s*<a [^>]*\"invoice.header.invoiceNumber\">invoiceNumber</a>\\s*</td>\\s*<td>JString</td>\\s*<td>\\s*<ul>\\s*"
				+ "<li class=\"mandatory\">\\s*<a [^>]*\"retail.ref\">ref</a> \\(Shop\\)</li>.*"));
		// a mandatory receiver field that no sender field provides
		assertTrue(page.matches("(?s).*<td class=\"mandatory-not-provided\">\\s*<ul></ul>\\s*</td>\\s*<td>\\s*<a [^>]*\"invoice.header.note\">.*"));

		// maps that are not there, or have no read side, stop the set
		for (String[] bad : new String[][] { { "acme.gone", "Unable to find the map acme.gone" },
				{ "acme.read", "Unable to find linked read-side documents in acme.read" } }) {
			// acme.gone has no file; acme.read exists but names no source files, so it has no read
			// side.
			try {
				new TwoStageReportSet(stages(bad[0], "shop.retail")).getReports(new ReportProgressListener() {
					public void reportProgress(int percent, String message) {}
					public void reportDone() {}
				});
				// fail throws AssertionError, which the ReportException catch does not take, so a
				// missing exception fails with the map name.
				fail(bad[0]);
			} catch (ReportException expected) {
				assertEquals(bad[1], expected.getMessage());
			}
		}
	}

	private static TwoStageReportOptions stages(final String sender, final String receiver) {
		return new TwoStageReportOptions() {
			// One sender map and one receiver map; the progress and report lists checked above
			// follow this pair.
			public Iterable<String> getSenderMaps() { return Collections.singletonList(sender); }
			public Iterable<String> getReceiverMaps() { return Collections.singletonList(receiver); }
		};
	}

	@Test
	public void runnerWritesTocSectionsAndKeepsGoingAfterAFailingReport() {
		// A report whose run always throws, showing that the runner keeps going after a failure.
		Report failing = new BaseReport() {
			public String getName() { return "Broken"; }
			public void run() {
				throw new IllegalStateException("broken report");
			}
		};
		final List<String> progress = new ArrayList<String>();
		StringWriter page = new StringWriter();
		ReportRunner runner = new ReportRunner(new PrintWriter(page));
		runner.setProgressListener(new ReportProgressListener() {
			public void reportProgress(int percent, String message) { progress.add(percent + " " + message); }
			public void reportDone() { progress.add("done"); }
		});
		// run returns ERROR because one report failed, yet it still runs the next report.
		assertEquals(ReportStatus.ERROR, runner.run(Arrays.asList(failing, new BasicElementTreeReport(map))));
		// Progress is the share of reports started: 1 of 2 gives 50 and 2 of 2 gives 100, then
		// done is reported once at the end.
		assertEquals(Arrays.asList("50 Broken", "100 Entity Tree", "done"), progress);
		String html = page.toString();
		// The table of contents numbers sections from 1 in list order and links each entry to its
		// report_n anchor.
		assertTrue(html, html.matches("(?s).*<li>\\s*<a href=\"#report_1\">Broken</a>\\s*</li>\\s*<li>\\s*<a href=\"#report_2\">Entity Tree</a>.*"));
		// the failing section is closed and the next one still written
		assertTrue(html, html.matches("(?s).*<a name=\"report_1\">Broken</a>\\s*</h2>\\s*</div><div class=\"reportSection\" "
				+ "id=\"sps.xd.docutils.report.reports.BasicElementTreeReport:0\">.*<h3>Invoice \\(invoice\\)</h3>.*"));
		// The failure is the last log message, with the thrown exception kept as its cause.
		ReportLogMessage last = runner.getLogMessages().get(runner.getLogMessages().size() - 1);
		assertEquals(ReportStatus.ERROR, last.getStatus());
		assertEquals("broken report", last.getCause().getMessage());
	}

	@Test
	public void workDescriptionListsCustomWork() throws Exception {
		// City is the only entity with custom work; the row shows its javaName path link, true for
		// implemented, two empty cells and the description.
		String page = run(Collections.<Report>singletonList(new WorkDescriptionReport(map)));
		assertTrue(page, page.matches("(?s).*<tr>\\s*<td>\\s*<a [^>]*\"order.address.city\">city</a>\\s*</td>\\s*<td>true</td>\\s*"
				+ "<td></td>\\s*<td></td>\\s*<td class=\"preWrap\">Look up the city</td>\\s*</tr>.*"));
		// Splitting on <tr> gives the text before the first row plus one piece per row: 1 + 2 = 3,
		// the header row and City's row.
		assertTrue(page.split("<tr>").length == 3);

		// a map without custom work gets the placeholder row
		XtencilMap none = XtencilMaps.fromDocuments(Collections.singletonList(map.getTargetDocument()), null);
		page = run(Collections.<Report>singletonList(new WorkDescriptionReport(none)));
		assertTrue(page.contains("<td colspan=\"5\">No custom work</td>"));
	}

	@Test
	public void xsltReportOverXtencilFiles() throws Exception {
		// The report's TestXSLTReport.xml resource must be on the classpath beside the class.
		assertTrue(TestXSLTReport.class.getResource("TestXSLTReport.xml") != null);
		// a file as the designer saves it, naming the DTD relative to itself; the DTD is the one of sps.xml.dtd.
		// Its folder, as the report's own main names it, holds "c:"
		File dtd = tmp.newFile("Xtencil.dtd");
		// The DTD only gives FIELDDEF a default dataType of JDate, so Shipped, which has none,
		// showing JDate proves that the DTD was read.
		write(dtd, "<!ATTLIST FIELDDEF dataType CDATA 'JDate'>");
		// setProperty returns the previous value, which is kept so the finally block can restore
		// it or clear the property.
		String oldDtd = System.setProperty("sps.xml.dtd", dtd.getPath());
		write(new File(tmp.getRoot(), "c:/jv/ship.xtl"), "<?xml version='1.0'?>", "<!DOCTYPE DOCUMENTDEF SYSTEM \"form/xtencil.dtd\">",
				"<DOCUMENTDEF name='Ship' javaName='ship'><FIELDDEF name='Shipped' javaName='shipped'/></DOCUMENTDEF>");
		String page;
		try {
			page = run(Collections.<Report>singletonList(new TestXSLTReport(new File(tmp.getRoot(), "acme/write.xtl"),
					new File(tmp.getRoot(), "acme/read.xtl"), new File(tmp.getRoot(), "c:/jv/ship.xtl"))));
		} finally {
			// Restored even when the run fails, so later tests do not see this DTD.
			if (oldDtd == null)
				System.clearProperty("sps.xml.dtd");
			else
				System.setProperty("sps.xml.dtd", oldDtd);
		}
		// Sections follow the constructor's file order: Invoice, Order, then Ship.
		assertTrue(page, page.matches("(?s).*<h3>Invoice \\(invoice\\)</h3>.*<td>Invoice Number</td>\\s*<td>invoiceNumber</td>\\s*"
				+ "<td>JString</td>.*<h3>Order \\(order\\)</h3>.*<td>City</td>.*<h3>Ship \\(ship\\)</h3>.*<td>Shipped</td>\\s*<td>shipped</td>\\s*<td>JDate</td>.*"));
	}
}
