/*
 * Compares two revisions of an Xtencil XML file and writes the differences as an HTML table, one
 * row per change. run parses both files with one DOM parser, sending any reference to xtencil.dtd
 * to the configured DTD file, then writes the header row. It then has EntityDiff call back into
 * handleChange for each change found between the previous and current document. handleChange
 * writes the change type, entity link, property name and old and new values; code changes get
 * their values wrapped in pre blocks with Java highlighting options. main runs the report on fixed
 * files and prints to standard output.
 */
package sps.xd.docutils.report.reports;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sps.xd.docutils.entitydiff.ChangeType;
import sps.xd.docutils.entitydiff.CodeChange;
import sps.xd.docutils.entitydiff.EntityChange;
import sps.xd.docutils.entitydiff.EntityDiff;
import sps.xd.docutils.entitydiff.EntityDiffListener;
import sps.xd.docutils.entitydiff.PropertyChange;
import sps.xd.docutils.report.BaseReport;
import sps.xd.docutils.report.ReportRunner;

public class DiffReport extends BaseReport {

	private File currentRevision;
	private File previousRevision;
	private File xtencilDTD;

	public DiffReport(File currentRevision, File previousRevision, File xtencilDTD) {
		this.currentRevision = currentRevision;
		this.previousRevision = previousRevision;
		this.xtencilDTD = xtencilDTD;
	}

	@Override
	public String getName() {
		return "Xtencil Diff";
	}

	@Override
	public void run() throws XMLStreamException, IOException, SAXException {
		DOMParser parser = new DOMParser();
		parser.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
					IOException {
				// The match ignores case and checks only the end of the system id, so any path or
				// URL ending in xtencil.dtd is served from the local file; returning null leaves
				// all other entities to the parser's default resolution.
				if (systemId.toLowerCase().endsWith("xtencil.dtd")) {
					return new InputSource(xtencilDTD.toURI().toString());
				}
				return null;
			}
		});
		parser.parse(currentRevision.toURI().toURL());
		// Each document is fetched right after its own parse, before the parser is reused for the
		// other file.
		XMLDocument currentDoc = parser.getDocument();

		parser.parse(previousRevision.toURI().toURL());
		XMLDocument previousDoc = parser.getDocument();

		out.writeStartElement("table");
		out.writeAttribute("class", "diff");
		
		out.writeStartElement("tr");
		out.writeAttribute("class", "diff-header");
		out.writeElement("th", "Change Type", "class", "diff-changeType");
		out.writeElement("th", "Entity", "class", "diff-entity");
		out.writeElement("th", "Property", "class", "diff-property");
		out.writeElement("th", "Old Value", "class", "diff-beforeValue");
		out.writeElement("th", "New Value", "class", "diff-afterValue");
		out.writeEndElement(); // tr

		try {
			EntityDiff diff = new EntityDiff();
			// Write failures inside the listener are reported through error rather than
			// propagated, so the diff goes on to later changes.
			diff.setDiffListener(new EntityDiffListener() {
				
				@Override
				public void entityChange(EntityChange change) {
					try {
						handleChange(change);
					} catch (XMLStreamException e) {
						error(e);
					}
				}
			});
			// Previous is passed first and current second, matching the Old Value and New Value
			// columns.
			diff.diff(previousDoc, currentDoc);
		} finally {
			// Closing the table in finally keeps the markup balanced even when diffing throws.
			out.writeEndElement();
		}
	}
	
	/**
	 * Only an instance of exactly EntityChange can read as Added or Removed; any subtype instance,
	 * or a plain change of another type, reads as Modified, and null gives an empty string.
	 */
	protected String changeTypeToString(EntityChange change) {
		if (change == null) {
			return "";
		}
		
		if (EntityChange.class.equals(change.getClass())) {
			if (change.getChangeType() == ChangeType.ADDED) {
				return "+ Added";
			}
			else if (change.getChangeType() == ChangeType.REMOVED) {
				return "- Removed";
			}
		}

		return "Modified";
	}
	
	/**
	 * Follows the same cases as changeTypeToString, so the label and its CSS class always agree.
	 */
	protected String changeToClass(EntityChange change) {
		if (change == null) {
			return "";
		}
		
		if (EntityChange.class.equals(change.getClass())) {
			if (change.getChangeType() == ChangeType.ADDED) {
				return "diff-changeTypeEntityAdded";
			}
			else if (change.getChangeType() == ChangeType.REMOVED) {
				return "diff-changeTypeEntityRemoved";
			}
		}

		return "diff-changeTypeOther";
	}
	
	protected void handleChange(EntityChange change) throws XMLStreamException {
		out.writeStartElement("tr");
		try {
			if (change instanceof CodeChange) {
				out.writeAttribute("class", "diff-change diff-code");
			} else {
				out.writeAttribute("class", "diff-change");
			}
			// The cell gets two classes, e.g. a plain added entity gives "diff-changeType
			// diff-changeTypeEntityAdded".
			out.writeElement("td", changeTypeToString(change), "class", "diff-changeType " + changeToClass(change));
			
			out.writeStartElement("td");
			out.writeAttribute("class", "diff-entity");
			// A change without an entity leaves this cell empty; closing it in finally keeps the
			// td balanced when linking throws.
			try {
				if (change.getEntity() != null) {
					state.linkEntity(change.getEntity());
				}
			} finally {
				out.writeEndElement();
			}
			
			String propertyName = "";
			if (change instanceof PropertyChange) {
				propertyName = ((PropertyChange) change).getPropertyName();
			}
			out.writeElement("td", propertyName, "class", "diff-property");
			
			String oldValue = "";
			String newValue = "";
			if (change instanceof PropertyChange) {
				oldValue = ((PropertyChange) change).getOldValue();
				newValue = ((PropertyChange) change).getNewValue();
			}
			
			boolean isCode = (change instanceof CodeChange);
			
			// elide if both values are null or empty
			if (! (Strings.nullToEmpty(oldValue).isEmpty() && Strings.nullToEmpty(newValue).isEmpty())) {
				writeChangeValue(oldValue, "diff-beforeValue", isCode);
				writeChangeValue(newValue, "diff-afterValue", isCode);
			}
			
		} finally {
			out.writeEndElement(); // tr
		}
		
		
	}

	/**
	 * For code, the text sits in a pre whose class carries the highlighter options; otherwise it
	 * goes straight into the td.
	 */
	private void writeChangeValue(String value, String cssClass, boolean code) throws XMLStreamException {
		out.writeStartElement("td");
		out.writeAttribute("class", cssClass);
		if (code) {
			out.writeStartElement("pre");
			out.writeAttribute("class", "brush: java; toolbar: false;");
		}
		out.writeCharacters(value);
		if (code) {
			out.writeEndElement();
		}
		out.writeEndElement();
	}
	
	
	
	/**
	 * Builds the report from the three files and drives it through a runner that writes to
	 * standard output, flushing it after run.
	 */
	public static void main(String[] args) throws IOException, SAXException, InterruptedException, ParserConfigurationException, XMLStreamException {
		File current = new File("c:/dev/implementation/maps/f/formats/file/sampleVendor/v700/xml/po/poXmlWrite.xtl");
		File previous = new File("c:/dev/oldSampleVendorPoXmlWrite.xtl");
		File dtd = new File("c:/XtencilDesigner/form/Xtencil.dtd");
		
		DiffReport report = new DiffReport(current, previous, dtd);
		ReportRunner runner = new ReportRunner(System.out);
		report.init(runner);
		report.run();
		runner.flush();
	}
}
