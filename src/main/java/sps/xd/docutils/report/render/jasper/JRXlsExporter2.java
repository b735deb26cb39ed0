package sps.xd.docutils.report.render.jasper;

import net.sf.jasperreports.engine.export.JRExporterGridCell;
import net.sf.jasperreports.engine.export.JRXlsExporter;

/**
 * XLS exporter that remembers the first auto filter start of a sheet and
 * uses it to build the auto filter range.
 */
public class JRXlsExporter2 extends JRXlsExporter {
	
	/**
	 * Start cell of the first auto filter seen since the last reset, or null.
	 */
	private String autoFilterFirstStart;
	
	@Override
	protected void resetAutoFilters() {
		// Cleared on each reset so the next sheet records its own first start.
		super.resetAutoFilters();
		autoFilterFirstStart = null;
	}
	
	protected void setCell(JRExporterGridCell cell, int colIndex, int rowIndex) {
		if (autoFilterFirstStart == null)
			autoFilterFirstStart = autoFilterStart;
	}
	
	/**
	 * A single-cell range at the current start is widened back to the first start. For example, a
	 * first start of A1 and range "C1:C1" give "A1:C1".
	 */
	@Override
	protected void setAutoFilter(String range) {
		if (autoFilterStart != null
				&&
				range.equals(autoFilterStart + ":" + 
						(autoFilterEnd != null ? autoFilterEnd : autoFilterStart)) 
				&& autoFilterFirstStart != null
				&& !autoFilterFirstStart.equals(autoFilterStart))
			super.setAutoFilter(autoFilterFirstStart + ":" + 
					(autoFilterEnd != null ? autoFilterEnd : autoFilterStart));
		else
			super.setAutoFilter(range);
	}
}
