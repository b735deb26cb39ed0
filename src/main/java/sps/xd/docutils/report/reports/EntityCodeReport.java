/*
 * For each entity with non-empty prevalidation, validation or environment Java code, writes an h3
 * link to the entity, then an h5 with each property key and that code in a pre block with Java
 * highlighting options. Entities with none of these produce nothing, and the children and end
 * hooks write nothing, so the sections come out flat in tree-walk order.
 */
package sps.xd.docutils.report.reports;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.doc.util.Property;
import sps.jformsgen.java.JavaCodeProperties;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.BaseElementTreeReport;

public class EntityCodeReport extends BaseElementTreeReport {

	public EntityCodeReport(XtencilMap map) {
		super(map);
	}

	@Override
	public String getName() {
		return "Code Report";
	}

	@Override
	protected boolean displaySideBySide() {
		return false;
	}

	@Override
	protected void handleStartChildren(Entity parent) {
		// nop
	}

	@Override
	protected void handleEntity(Entity entity, int passNum) throws XMLStreamException {
		// The heading is written only once, before the first property that has code, and not at
		// all if none has.
		boolean writeHead = true;
		for (Property prop : JAVA_CODE_PROPERTIES) {
			String value = prop.get(entity,null);
			if (value != null && value.length() > 0) {
				if (writeHead) {
					out.writeStartElement("h3");
					state.linkEntity(entity);
					out.writeEndElement();
					writeHead = false;
				}
				out.writeElement("h5", prop.key);
				out.writeStartElement("pre");
				out.writeAttribute("class", "brush: java; toolbar: false;");
				out.writeCharacters(value);
				out.writeEndElement();
			}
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
	
	/**
	 * The array order is the order in which the code blocks appear under each entity.
	 */
	public static final Property[] JAVA_CODE_PROPERTIES = new Property[] {
		JavaCodeProperties.prevalidation,
		JavaCodeProperties.validation,
		JavaCodeProperties.environment 
	};

}
