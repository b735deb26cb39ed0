/*
 * Lists the custom work attached to the entities of a map as a flat table with five columns. run
 * writes the header row, lets super.run produce the rows through handleEntity, and closes the
 * table. Only entities with a CustomWork get a row, and hasRow records whether any row was written
 * so that a placeholder row can stand in for an empty result. The child and end-entity callbacks
 * write nothing, which keeps the table flat rather than nested.
 */
package sps.xd.docutils.report.reports;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.xd.Resources;
import sps.xd.docutils.CustomWork;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.BaseElementTreeReport;
import sps.xd.docutils.report.ReportException;
import sps.xd.docutils.report.ReportRunner;

public class WorkDescriptionReport extends BaseElementTreeReport {
	/**
	 * Set by handleEntity as soon as the first row is written.
	 */
	private boolean hasRow = false;

	public WorkDescriptionReport(XtencilMap map) {
		super(map);
	}

	@Override
	public String getName() {
		return "Work Description";
	}

	@Override
	public void init(ReportRunner report) {
		super.init(report);

		report.addJS(getClass(), "WorkDescriptionReport.js");

		try {
			// A missing image only produces a warning; the script is already registered.
			report.addImage("img-custwork", Resources.get("images/gears.gif"));
		} catch (IOException e) {
			warn(e);
		}
	}

	@Override
	public void run() throws XMLStreamException, ReportException {
		out.writeStartElement("table");
		out.writeAttribute("class", "alternateRows widthFill");
		out.writeStartElement("tr");
		out.writeElement("th", "Entity");
		out.writeElement("th", "Implemented?");
		out.writeElement("th", "Using");
		out.writeElement("th", "Name");
		out.writeElement("th", "Description");
		out.writeEndElement();

		try {
			super.run();
			if (!hasRow) {
				out.writeStartElement("tr");
				// The colspan of 5 matches the five header columns.
				out.writeElement("td", "No custom work", "colspan", "5");
				out.writeEndElement();
			}
		} finally {
			// Closes the table even when super.run throws.
			out.writeEndElement();
		}
	}

	@Override
	protected boolean displaySideBySide() {
		return false;
	}

	@Override
	protected void handleEntity(Entity ent, int endType) throws XMLStreamException {
		CustomWork cw = CustomWork.get(ent);
		if (cw != null) {
			out.writeStartElement("tr");
			{
				out.writeStartElement("td");
				state.linkEntity(ent);
				out.writeEndElement();
				// The implemented flag is rendered through String.valueOf, while the other text
				// cells turn null into an empty string.
				out.writeElement("td", String.valueOf(cw.getWorkImplemented()));
				out.writeElement("td", Strings.nullToEmpty(cw.getWorkImplementationUses()));
				out.writeElement("td", Strings.nullToEmpty(cw.getWorkImplementationName()));
				// The preWrap class is set on the description cell only.
				out.writeElement("td", Strings.nullToEmpty(cw.getWorkDescription()), "class", "preWrap");
			}
			out.writeEndElement();
			hasRow = true;
		}
	}

	@Override
	protected void handleStartChildren(Entity ent) throws XMLStreamException {
		//do nothing
	}

	@Override
	protected void handleEndChildren(Entity arg1) throws XMLStreamException {
		//do nothing
	}

	@Override
	protected void handleEndEntity(Entity arg0, int arg1) throws XMLStreamException {
		// do nothing
	}
}
