/*
 * Renders the entity tree as nested HTML lists: each set of children becomes a ul and each entity
 * an li. The li opened in handleEntity stays open until handleEndEntity, so any child lists
 * written between those two calls land inside their parent's item. A ul opened for a null entity
 * gets the elementTree-root class.
 */
package sps.xd.docutils.report.reports;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.xd.docutils.Entities;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.BaseElementTreeReport;
import sps.xd.docutils.report.ReportRunner;

public class BasicElementTreeReport extends BaseElementTreeReport {
	
	public BasicElementTreeReport(XtencilMap map) {
		super(map);
	}

	@Override
	public String getName() {
		return "Entity Tree";
	}

	public String getDescription() {
		return "Reveals the document tree structure, repeatable groups, and java names.";
	}

	@Override
	public void init(ReportRunner runner) {
		super.init(runner);
		runner.addJS(getClass(), "BasicElementTreeReport.js");
		runner.addCSS(getClass(), "BasicElementTreeReport.css");
	}

	@Override
	protected String getDivClassName() {
		return "dataElementTree";
	}

	@Override
	protected void handleStartChildren(Entity entity) throws XMLStreamException {
		out.writeStartElement("ul");
		if (entity == null) {
			out.writeAttribute("class", "elementTree-root");
		}
	}
	
	@Override
	protected void handleEndChildren(Entity entity) throws XMLStreamException {
		out.writeEndElement();
	}

	@Override
	protected void handleEntity(Entity entity, int pass) throws XMLStreamException {
		out.writeStartElement("li");
		
		// Entities flagged mandatory get a class on their li; entities without the flag get no
		// class attribute.
		if (DGEProperties.mandatory.isTrue(entity, false)) {
			out.writeAttribute("class", "mandatory");
		}
		
		// write entity's link anchor name and data
		state.linkEntity(entity, null, false);
		
		// Repeatable groups get a labelled span after the entity link, padded with a space on each
		// side so it doesn't run into the link text or whatever follows.
		if (Entities.isRepeatableGroup(entity)) {
			out.writeCharacters(" ");
			out.writeStartElement("span");
			out.writeAttribute("class", "repeatable");
			out.writeCharacters("Repeatable");
			out.writeEndElement();
			out.writeCharacters(" ");
		}
	}

	@Override
	protected void handleEndEntity(Entity entity, int pass) throws XMLStreamException {
		// Closes the li from handleEntity, so the two calls must pair one-to-one.
		out.writeEndElement();
	}
	
}
