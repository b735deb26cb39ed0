/*
 * Builds a four-column HTML table that lines up each consolidated document entity with the
 * sender-stage entities feeding it, its own link and data type, and the receiver-stage entities
 * linked to it. run takes the first source document of each receiver-stage map and merges them
 * into a ConsolidatedEntity tree using a LabelRelatedEntityResolver. It then writes the header and
 * hands the tree to handleConsolidatedEntity, which writes one row per node and recurses
 * depth-first into its children. Cells are flagged when a mandatory receiver link has no sender,
 * or when sender data reaches no receiver.
 */
package sps.xd.docutils.report.reports;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import sps.busdoc.xtlType.XTLTypeHelper;
import sps.busdoc.xtlType.XTLTypes;
import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.Group;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docutils.Link;
import sps.xd.docutils.Links;
import sps.xd.docutils.MapSide;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.multistage.ConsolidatedEntity;
import sps.xd.docutils.multistage.MapStage;
import sps.xd.docutils.multistage.MultiStage;
import sps.xd.docutils.multistage.TransitionEntityDetails;
import sps.xd.docutils.multistage.related.LabelRelatedEntityResolver;
import sps.xd.docutils.report.BaseReport;
import sps.xd.docutils.report.ReportException;

/**
 * Report the consolidated sender/receiver view of documents as defined by a
 * single or multi-stage map.
 */
public class ConsolidatedReport extends BaseReport {

	protected MultiStage ms;
	
	protected MapStage senderStage;
	protected MapStage receiverStage;
	
	/**
	 * True when the sender stage has more than one map; sender rows then append each entity's
	 * owner so entries from different maps can be told apart.
	 */
	protected boolean multipleSenderStageMaps;
	protected boolean multipleReceiverStageMaps;
	
	public ConsolidatedReport(MultiStage ms, MapStage senderStage, MapStage receiverStage) {
		this.ms = ms;
		this.senderStage = senderStage;
		this.receiverStage = receiverStage;
		// Both stages are dereferenced here, so neither may be null; their map counts are read
		// once, at construction.
		this.multipleSenderStageMaps = (senderStage.getMaps().size() > 1);
		this.multipleReceiverStageMaps = (receiverStage.getMaps().size() > 1);
	}

	@Override
	public String getName() {
		return "Consolidated";
	}

	@Override
	public void run() throws Exception {
		// Lists.transform is a lazy view, so copyOf forces it here and the multi-document warning
		// is issued once per map at this point.
		ImmutableList<Document> receiverDocs = ImmutableList.copyOf(
				Lists.transform(receiverStage.getMaps(), new Function<XtencilMap,Document>() {
					@Override
					public Document apply(XtencilMap map) {
						// go with first one
						// TODO: support multiple receiver-side documents
						if (map.getSourceDocuments().size() > 1) {
							warn("Consolidated report does not support maps with multiple " +
								 "read-side documents. Using the first one found.");
						}
						// Takes whichever document the collection's iterator yields first; a map
						// with no source documents throws NoSuchElementException here.
						return map.getSourceDocuments().iterator().next();
					}
		}));
		
		ConsolidatedEntity consolidated = new ConsolidatedEntity(receiverDocs, new LabelRelatedEntityResolver());

		out.writeStartElement("table");
		out.writeAttribute("border", "1");
		
		out.writeStartElement("tr");
		out.writeElement("th", "Sender Read Entities");
		String typeName;
		try {
			// The type of the first merged entity names the middle column, e.g. a type printing as
			// xml gives "Consolidated XML Entity"; any failure, such as an empty entity list or a
			// cast failure, falls back to UNKNOWN with a warning.
			Entity firstEntity = consolidated.getEntities().iterator().next();
			XTLTypes type = XTLTypeHelper.getInstance().getType((JEntity) firstEntity);
			typeName = type != null ? type.toString().toUpperCase() : "UNKNOWN";
		} catch (Exception e) {
			warn(new ReportException("Unable to determine consolidated document type", e));
			typeName = "UNKNOWN";
		}
		out.writeElement("th", ("Consolidated " + typeName + " Entity"));
		out.writeElement("th", "Type");
		out.writeElement("th", "Receiver Write Entities");
		out.writeEndElement();

		// A stream error while writing rows is reported through error instead of thrown, so the
		// closing table tag below is still written.
		try {
			handleConsolidatedEntity(consolidated);
		} catch (XMLStreamException e) {
			error(e);
		}
		
		out.writeEndElement();
	}
	
	public void handleConsolidatedEntity(ConsolidatedEntity entity) throws XMLStreamException {

		boolean hasMandatoryReceiverLinks = false;
		boolean hasReceiverLinks = false;
		
		// The first merged entity stands in for the whole node when finding sender links, linking
		// the middle cell and reading the data type; the other merged entities only add receiver
		// links.
		Entity firstEntity = entity.getEntities().iterator().next();
		
		// collect all active receiver entities as link pairings; broken links are ignored
		Map<Entity,Collection<Link>> receiverLinks = new HashMap<>();
		// For each merged entity, keeps only non-broken receiver-stage links and records whether
		// any exist and whether any reaches a mandatory entity; keys stay the merged entities so
		// each link's opposite end can be found later.
		for (Entity ee : entity.getEntities()) {
			Collection<Link> actual = Collections2.filter(receiverStage.getLinks(ee),Links.isNotBroken());
			receiverLinks.put(ee, actual);
			for (Link link : actual) {
				Entity actualReceiver = link.getOppositeEntity(ee);
				if (DGEProperties.mandatory.isTrue(actualReceiver, false)) {
					hasMandatoryReceiverLinks = true;
				}
				hasReceiverLinks = true;
			}
		}
		
		// is there a multi-stage link?
		TransitionEntityDetails details = new TransitionEntityDetails();
		
		// TODO: deal with recursion?
		List<Entity> senderLinks = ms.getMultistageRelatedLinkedEntities(firstEntity, senderStage, MapSide.SOURCE, details);
		boolean hasSenderLinks = (! senderLinks.isEmpty());
		
		out.writeStartElement("tr");
		if (firstEntity instanceof Group) {
			out.writeAttribute("class", "consolidated-group");
		}
		
		// sender
		out.writeStartElement("td");
		// Flags the sender cell when a mandatory receiver entity is linked but no sender entity
		// feeds this node.
		if (hasMandatoryReceiverLinks && ! hasSenderLinks) {
			out.writeAttribute("class", "mandatory-not-provided");
		}
		out.writeStartElement("ul");
		for (Entity senderEntity : senderLinks) {
			out.writeStartElement("li");
			state.linkEntity(senderEntity);
			Object linkDetail = details.getDetails(senderEntity);
			if (linkDetail instanceof Link) {
				Link link = (Link) linkDetail;
				// Each qualifier value is appended in brackets, e.g. values A and B give " [A]
				// [B]".
				for (Map.Entry<String,String> qualifier : link.getReferencedEntityQualifiers().entrySet()) {
					out.writeCharacters(" [" + qualifier.getValue() + "]");
				}
			}
			if (multipleSenderStageMaps) {
				// Reads the owner property from each sender entity's root.
				out.writeCharacters(" (" + senderEntity.getRoot().getProperty(DGEProperties.owner.key).toString() + ")");
			}
			out.writeEndElement(); // li
		}
		out.writeEndElement(); // ul
		out.writeEndElement(); // td
		
		// consolidated document entity
		out.writeStartElement("td");
		state.linkEntity(firstEntity);
		out.writeEndElement();
		out.writeStartElement("td");
		out.writeCharacters(DGEProperties.dataType.get(firstEntity, ""));
		out.writeEndElement();
		
		// receiver
		out.writeStartElement("td");
		// Flags the receiver cell when sender data arrives but no receiver link uses it.
		if (hasSenderLinks && ! hasReceiverLinks) {
			out.writeAttribute("class", "provided-not-used");
		}
		out.writeStartElement("ul");
		// HashMap iteration order is unrelated to the order of the merged entities, so receiver
		// items may come out in any order.
		for (Map.Entry<Entity, Collection<Link>> entry : receiverLinks.entrySet()) {
			Collection<Link> linkPairs = entry.getValue();
			if (linkPairs.isEmpty()) {
				continue;
			}
			// Maps each link to its end opposite the merged entity that keys it.
			for (Entity receiverEntity : Collections2.transform(linkPairs, Links.getOppositeEntity(entry.getKey()))) {
				out.writeStartElement("li");
				if (DGEProperties.mandatory.isTrue(receiverEntity, false)) {
					out.writeAttribute("class", "mandatory");
				}
				state.linkEntity(receiverEntity);
				// Unlike the sender column, the owner is appended here whatever the number of
				// receiver maps.
				out.writeCharacters(" (" + receiverEntity.getRoot().getProperty(DGEProperties.owner.key).toString() + ")");
				out.writeEndElement(); // li
			}
		}
		out.writeEndElement(); // ul
		out.writeEndElement(); // td
		
		out.writeEndElement();
		
		// Children are written as following rows after this row is closed, so depth is not shown
		// by nesting.
		for (ConsolidatedEntity childEntity : entity) {
			handleConsolidatedEntity(childEntity);
		}
	}

}
