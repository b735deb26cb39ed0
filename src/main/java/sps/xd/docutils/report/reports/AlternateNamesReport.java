/*
 * Renders the entity tree as one flat HTML table with a Label column, each row carrying the value
 * of Entities.getFullyQualifiedExplicitJavaName in a data-javaname attribute. The table and its
 * header row are opened only when handleStartChildren gets a null entity and closed only when
 * handleEndChildren gets null. Each entity row is opened and closed inside handleEntity, so
 * children add rows to the same table instead of nesting markup.
 */
package sps.xd.docutils.report.reports;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.xd.docutils.Entities;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.BaseElementTreeReport;
import sps.xd.docutils.report.ReportRunner;

public class AlternateNamesReport extends BaseElementTreeReport {

	public AlternateNamesReport(XtencilMap map) {
		super(map);
	}

	@Override
	public String getName() {
		return "Alternate Names";
	}

	@Override
	public void init(ReportRunner runner) {
		super.init(runner);
		runner.addJS(getClass(), "AlternateNamesReport.js");
	}

	@Override
	protected boolean displaySideBySide() {
		return false;
	}

	@Override
	protected void handleEntity(Entity entity, int pass) throws XMLStreamException {
		out.writeStartElement("tr");
		out.writeAttribute("data-javaname", Entities.getFullyQualifiedExplicitJavaName(entity));
		out.writeElement("td", entity.getLabel());
		out.writeEndElement();
	}
	
	@Override
	protected void handleStartChildren(Entity entity) throws XMLStreamException {
		if (entity == null) {
			out.writeStartElement("table");
			out.writeStartElement("tr");
			out.writeElement("th", "Label");
			// Closes only the header row; the table element stays open until handleEndChildren is
			// called with null.
			out.writeEndElement();
		}
	}
	
	@Override
	protected void handleEndChildren(Entity entity) throws XMLStreamException {
		if (entity == null) {
			out.writeEndElement();
		}
	}

	@Override
	protected void handleEndEntity(Entity entity, int pass) throws XMLStreamException {
		// nop
	}


}
