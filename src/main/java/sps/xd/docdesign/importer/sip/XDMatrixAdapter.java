/*
 * Dispatches a matrix import to PreMap and returns the file produced. It either builds the output
 * for a template together with its report, or produces and shows only the report.
 */
package sps.xd.docdesign.importer.sip;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import sps.xd.docdesign.report.ReportGenerator;

/**
 * A front end that imports a matrix into an Xd Document, or generates only the report.
 */
public class XDMatrixAdapter {
	
	/**
	 * Constructs an Xd Document, or only the report, from the given settings
	 * 
	 */
	public static File importFromMatrix(Map mapping) throws IOException {						
		// Settings are read as strings under fixed keys. A flag is true only for the text true in
		// any case, so a missing flag counts as false. Template: is unused in report-only mode.
		return importFromMatrix((String) mapping.get("Template:"), (String) mapping.get("Matrix Name:"), new File((String) mapping.get("Output Directory:")), (String) mapping.get("Vendor:"), Boolean.valueOf((String) mapping.get("Delete Unused Nodes")).booleanValue(), Boolean.valueOf((String) mapping.get("Report Only")).booleanValue());
	}	
	public static File importFromMatrix(String template, String matrixName, File outputDirectory, String vendor,boolean deleteUnused, boolean generateReport) throws IOException {				
		
		File xNet;
		if (!generateReport) {
			xNet = helpGenerateXnet(template, matrixName,outputDirectory, vendor,deleteUnused);
		}
		else {
			xNet = helpGenerateReport(matrixName, outputDirectory, vendor, deleteUnused);
		}	
		return xNet;
	}	
	
	private static File helpGenerateReport(String matrixName, File outputDirectory,String vendor, boolean deleteUnused) throws IOException{		
		PreMap pm = new PreMap();
		File xTencilreport = pm.generateReportOnly(matrixName, outputDirectory, vendor, deleteUnused);
		// The report is shown only when the file exists; otherwise the call fails with a
		// RuntimeException.
		if (xTencilreport.exists()) {
			ReportGenerator.showReport(xTencilreport);
			return xTencilreport;
		}
		throw new RuntimeException("Unable to generate report at path " + xTencilreport + " for unknown reason");		
	}	
	
	private static File helpGenerateXnet(String template, String matrixName, File outputDirectory,String vendor, boolean deleteUnused) throws IOException {
		PreMap pm = new PreMap();
		pm.generateXtencilsAndReport(matrixName, (new String[] {template}), outputDirectory, vendor,deleteUnused);
				
		// Returns the output directory joined with the template's file name, the part after the
		// last separator; for example, a path ending in /t.xml gives outputDirectory/t.xml. A
		// template with no separator is used whole.
		String pathCopy = template.substring(template.lastIndexOf(File.separator) +1);
		
		return new File(outputDirectory, pathCopy);															
	}
}
