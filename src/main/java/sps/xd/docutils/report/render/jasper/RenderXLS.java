/*
 * Turns the prepared XML documents into one XLS workbook. Each document is filled into a
 * JasperReports template compiled from a class-path jrxml resource, with an XPath choosing the
 * nodes that become report rows. The resulting prints are exported together, in order, by
 * JRXlsExporter2. A missing document only drops its part of the output, while template loading
 * problems are printed and give a null report.
 */
package sps.xd.docutils.report.render.jasper;

import com.google.common.base.Throwables;
import com.google.common.io.Closeables;
import com.google.common.io.Resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.w3c.dom.Document;

public class RenderXLS {
	
	protected static Logger logger = Logger.getLogger(RenderXLS.class.getName());

	/**
	 * Appends one filled print to jp, or nothing when report is null; the template is loaded and
	 * compiled anew on each call and filled with no parameters.
	 */
	private static void prepareRender(String resourceName,
			Document report,
			String xPathString,  List<JasperPrint> jp) throws IOException, JRException {
		if (report == null) {
			logger.info("XML file for report is missing "
					+ "that should be using style file "
					+ resourceName);
			return;
		}

		JasperReport jasperReport = loadReportFromResourceXml(resourceName);

		JRXmlDataSource jdom = new JRXmlDataSource(report, xPathString);

		jp.add(JasperFillManager.fillReport(jasperReport, new HashMap(), jdom));
	}
	
	
	/**
	 * Sheets follow a fixed order, and xmlMap keys must match the names used below. Failures are
	 * printed and then thrown to the caller, since the output may be absent or partial.
	 */
	public static void renderXls(String fileNameWithPath, Map<String,Document> xmlMap) throws JRException, IOException {
		
		List<JasperPrint> jasperPrintList = new ArrayList<JasperPrint>();

		FileOutputStream fileOutput = null;
		try {

			// Each XPath selects the repeated element whose nodes are the rows; here that is each
			// company under trading_partners.
			prepareRender("jrxml/SpsStandardReport.jrxml",
					xmlMap.get("Standard"), 
					"/sps/sip_entity/trading_partners/company",
					jasperPrintList);

			prepareRender("jrxml/QualifiersReport.jrxml",
					xmlMap.get("Qualifiers"),
					"/qualifiers/sip_entity/qualifier/company",
					jasperPrintList);

			prepareRender("jrxml/QualifierDetail.jrxml",
					xmlMap.get("EdiDetails"), 
					"/qualifiers/xtlielement/rsx/company",
					jasperPrintList);

			prepareRender("jrxml/TradingPartners.jrxml",
					xmlMap.get("TradingPartner"), 
					"/sps/trading_partner",
					jasperPrintList);

			fileOutput = new FileOutputStream(fileNameWithPath);

			/* xls */
			JRXlsExporter spsXlsExporter = new JRXlsExporter2();

			// All prints go to one output file in list order, and empty space between rows is
			// removed.
			spsXlsExporter.setParameter(
					JRXlsExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
			spsXlsExporter.setParameter(
					JRExporterParameter.OUTPUT_STREAM,
					fileOutput);
			spsXlsExporter.setParameter(
					JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS,
					true);
			
			spsXlsExporter.exportReport();
			
		} catch (Throwable e) {
			e.printStackTrace();
			// JRException, IOException and unchecked throwables are rethrown unchanged; anything
			// else is wrapped in a JRException.
			Throwables.propagateIfPossible(e, JRException.class, IOException.class);
			throw new JRException(e);
		} finally {
			// The stream is closed even when rendering fails, and a failure while closing is
			// swallowed.
			if (fileOutput != null) {
				Closeables.closeQuietly(fileOutput);
			}
		}
	}
	
	/**
	 * The path has no leading slash, so it resolves against this class's package on the class
	 * path. Returns null, after printing a message, when the resource is missing or when loading
	 * or compiling fails, and closes the stream in finally.
	 */
	private static JasperReport loadReportFromResourceXml(String resourcePath)
			throws JRException, IOException {
		InputStream reportXml = null;
		try {
			URL reportXmlURL = RenderXLS.class
					.getResource(resourcePath);
			if (reportXmlURL != null) {
				reportXml = Resources.newInputStreamSupplier(
						reportXmlURL).getInput();
			} else {
				System.out.println("Unable to find 'jrxml' file "
						+ resourcePath + " in RenderXLS.class . Aborting report.");
				return null;
			}
			JasperDesign design = JRXmlLoader.load(reportXml);
			return JasperCompileManager.compileReport(design);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			Closeables.closeQuietly(reportXml);
		}
		return null;
	}
}
