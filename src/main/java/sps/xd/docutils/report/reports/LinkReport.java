/*
 * Writes an HTML table with one row for each link between the source documents and the target
 * document of an XtencilMap. init registers a script and a link image with the runner. run writes
 * a header row from the first source document's title and the target's title. It then walks every
 * source document and the target with a visitor that builds the links for each entity and passes
 * each to visitLink. visitLink writes the source side, the target side and a direction label,
 * linking resolved entities through the shared report state and printing the broken reference text
 * otherwise.
 */
package sps.xd.docutils.report.reports;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.Visitor;
import sps.editdoc.jdoc.JDocument;
import sps.xd.Resources;
import sps.xd.docutils.Documents;
import sps.xd.docutils.Link;
import sps.xd.docutils.Links;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.BaseReport;
import sps.xd.docutils.report.ReportRunner;

/**
 * Displays a list of links.
 *
 */
public class LinkReport extends BaseReport {
	/**
	 * Supplies the source documents and the target document; run reads them from here on each
	 * call.
	 */
	protected XtencilMap map;

	public LinkReport(XtencilMap map) {
		this.map = map;
	}

	@Override
	public String getName() {
		return "Links/Sourcing";
	}

	public String getDescription() {
		return "Reveals link information (as shown in the XD link tab)\n" +
				"Extends BasicElementTreeReport with link information.";
	}

	@Override
	public void init(ReportRunner runner) {
		super.init(runner);
		runner.addJS(this.getClass(), "LinkReport.js");
		try {
			runner.addImage("img-link", Resources.get("images/link.gif"));
		} catch (IOException ex) {
			// A missing link image is only logged, so the report still initializes.
			warn(ex);
		}
	}

	@Override
	public void run() throws XMLStreamException {
		out.writeStartElement("div");
		out.writeAttribute("class", "linkList");

		out.writeStartElement("table");
		out.writeAttribute("class", "alternateRows");

		/*
		 * Try to denote links appropriately in the header.
		 */
		if (map.getSourceDocuments().size() > 1) {
			warn("More than one source xtencil. Link report may label the source sides incorrectly.");
		}
		if (map.getSourceDocuments().isEmpty()) {
			warn("No source documents. Link Report will be significantly less useful.");
		}

		// Only the first source document titles the header, which is why several sources trigger
		// the warning above; with no sources this is null and the first header cell is empty.
		JDocument srcDoc = (JDocument) Iterables.getFirst(map.getSourceDocuments(), null);

		out.writeStartElement("tr");
		out.writeElement("th", srcDoc != null ? Strings
				.nullToEmpty(Documents.getTitle(srcDoc)) : "");
		out.writeElement("th", Strings.nullToEmpty(Documents.getTitle((JDocument) map
				.getTargetDocument())));
		out.writeEndElement();

		Visitor linkVisitor = new Visitor() {
			@Override
			public boolean visit(Entity entity) {
				// The raw cast treats the result of createLinks as a List<Link>; any other element
				// type would fail with ClassCastException during iteration.
				for (Link link : (List<Link>) (List) Links.createLinks(entity, map.getSourceDocuments(),
						map.getTargetDocument())) {
					try {
						visitLink(link);
					} catch (XMLStreamException ex) {
						// visit cannot declare the checked XMLStreamException, so it is wrapped
						// and leaves run unchecked, ending the traversal.
						throw new RuntimeException(ex);
					}
				}
				return true;
			}
		};

		for (Document doc : (Collection<Document>) (Collection) map.getSourceDocuments()) {
			doc.traverse(linkVisitor);
		}
		map.getTargetDocument().traverse(linkVisitor);

		// Closes the table and then the div, the reverse of the order they were opened.
		out.writeEndElement();
		out.writeEndElement();
	}

	public void visitLink(Link lnk) throws XMLStreamException {
		if (lnk == null) {
			return;
		}

		out.writeStartElement("tr");
		{
			out.writeStartElement("td");
			{
				Entity src = lnk.getSourceXtencilEntity();
				if (src != null) {
					state.linkEntity(src);
				} else {
					// An unresolved source shows the link's broken-reference text instead of an
					// entity link; the target cell below does the same.
					out.writeCharacters(lnk.getBrokenReference());
				}
			}
			out.writeEndElement();

			out.writeStartElement("td");
			{
				Entity tgt = lnk.getTargetXtencilEntity();
				if (tgt != null) {
					state.linkEntity(tgt);
				} else {
					out.writeCharacters(lnk.getBrokenReference());
				}
			}
			out.writeEndElement();

			out.writeStartElement("td");
			{
				// Labels the row "source" when the link is sourcing and "target" otherwise.
				out.writeElement("small", lnk.isSourcing() ? "source"
						: "target");
			}
			out.writeEndElement();
		}
		out.writeEndElement();
	}

}
