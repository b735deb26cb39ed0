/*
 * Lists, for each entity in the tree walk, the non-empty values of a fixed set of property names
 * as an HTML definition list under an h3 link to the entity. Properties are read by name and shown
 * through toString, in the order of props; entities with no matching values produce no output. The
 * children and end hooks write nothing, so the sections come out flat in walk order.
 */
package sps.xd.docutils.report.reports;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.BaseElementTreeReport;
import sps.xd.docutils.report.ReportRunner;

public class EntityPropertyReport extends BaseElementTreeReport {

	public EntityPropertyReport(XtencilMap map) {
		super(map);
	}

	@Override
	public String getName() {
		return "Entity Properties";
	}

	public String getDescription() {
		return "Reveals all entity properties. This includes java name, repeatability, and formatting.\n" +
				"This information is available via the entity click tooltip.";
	}

	@Override
	public void init(ReportRunner runner) {
		super.init(runner);
		runner.addJS(getClass(), "EntityPropertyReport.js");
	}

	@Override
	protected boolean displaySideBySide() {
		return false;
	}

	/**
	 * The order here is the display order of the dt and dd pairs; a name the entity lacks, or
	 * whose value prints as empty, is skipped.
	 */
	String[] props = {
			"javaName",
			"javaPackageName",
			"owner",
			"type",
			"revision",
			"barcode",
			"origin",
			"xtencilType",
			
			"percentWidth",
			"adjustWidth",
			"percentHeight",
			"adjustHeight",
			"displayer",
			"justification",
			"display",
			"enable",
			"print",
			
			"desc",
			"source",
			"keys",
			"direction",
			"maxSource",
			"dependentForm",
			"resend",
			"contentType",
			
			"min",
			"max",
			"exclude",
			"nextRow",
			"sourceFilter",
			"criterion",
			"isRecord",
			
			"minLength",
			"maxLength",
			"dataType",
			"defaultValue",
			
			"rounding",
			"precision",
			"choices",
			"mandatory",
			"editable",
			"keyType",
			"sourceTable",
			"edi",
			
			"segmentTag",
			"position",
			"referenceNum",
			"subPos",
			"helpText"
	};
	
	@Override
	protected void handleStartChildren(Entity parent) {
		// nop
	}

	@Override
	protected void handleEntity(Entity entity, int passNum) throws XMLStreamException {
		// Set at the first non-empty value, when the heading and dl are opened; checked after the
		// loop so the dl is closed only if it was opened.
		boolean dlDedidicated = false;
		for (String prop : props) {
			Object value = entity.getProperty(prop);
			String valueStr = (value != null ? value.toString() : null);
			if (valueStr != null && valueStr.length() > 0) {
				if (! dlDedidicated) {
					out.writeStartElement("h3");
					state.linkEntity(entity);
					out.writeEndElement();
					out.writeStartElement("dl");
					dlDedidicated = true;
				}
				out.writeStartElement("dt");
				out.writeCharacters(prop);
				out.writeEndElement(); // dt
				out.writeStartElement("dd");
				out.writeCharacters(valueStr);
				out.writeEndElement(); // dd
			}
		}
		if (dlDedidicated) {
			out.writeEndElement();
		}
		
	}

	@Override
	protected void handleEndChildren(Entity entity) {
		// nop
	}

	@Override
	protected void handleEndEntity(Entity entity, int passNum) throws XMLStreamException {
		// nop
	}


}
