/*
 * An XSLT report that transforms an index built from the given input files with the stylesheet
 * resource TestXSLTReport.xml. main runs it on one local file and writes the result to standard
 * output.
 */
package sps.xd.docutils.report.reports;

import java.io.File;
import java.util.Arrays;

import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import sps.xd.docdesign.XDApp;
import sps.xd.docutils.report.BaseXSLTReport;
import sps.xd.docutils.report.ReportRunner;

public class TestXSLTReport extends BaseXSLTReport {
	public File[] inputFiles = null;

	public TestXSLTReport(File... inputFiles) {
		this.inputFiles = inputFiles;
	}

	@Override
	public String getName() {
		return "Test XSLT Report";
	}


	@Override
	public Source getStylesheetSource() {
		// The stylesheet is loaded from the classpath, next to this class.
		return new StreamSource(getClass().getResourceAsStream("TestXSLTReport.xml"));
	}

	@Override
	public Source getInputSource() throws Exception {
		return getIndexSource(Arrays.asList(inputFiles));
	}

	public static void main(String[] args) throws XMLStreamException {
		// XDApp is initialised before the report is created and run.
		XDApp.init();
		File index = new File("c:/jv/implementation/maps/f/formats/file/exampleClient/v700/xml/po/poXmlWrite.xtl");
		TestXSLTReport report = new TestXSLTReport(index);
		report.init(new ReportRunner(System.out));
		report.run();
	}
}
