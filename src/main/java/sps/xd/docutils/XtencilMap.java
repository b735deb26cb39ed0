package sps.xd.docutils;

import com.google.common.collect.ImmutableList;

import java.util.List;

import sps.doc.entity.Document;

/**
 * A loaded map: the target (write side) document and its source (read side) documents. Building
 * it parses the links of all documents and attaches them to both ends (see LinkGuests).
 */
public class XtencilMap {
	private final ImmutableList<Document> sourceDocuments;
	private final Document targetDocument;

	protected XtencilMap(Iterable<? extends Document> sourceDocuments, Document targetDocument) {
		this.sourceDocuments = ImmutableList.copyOf(sourceDocuments);
		this.targetDocument = targetDocument;
		if (targetDocument != null)
			LinkGuests.createLinkGuestsRecursive(targetDocument, this.sourceDocuments, targetDocument);
		for (Document source : this.sourceDocuments)
			LinkGuests.createLinkGuestsRecursive(source, this.sourceDocuments, targetDocument);
	}

	/** The read-side documents in sourceFiles order; never null. */
	public List<Document> getSourceDocuments() {
		return sourceDocuments;
	}

	/** The write-side document, may be null. */
	public Document getTargetDocument() {
		return targetDocument;
	}

	public List<Document> getDocuments(MapSide side) {
		if (side == MapSide.SOURCE)
			return sourceDocuments;
		return targetDocument == null ? ImmutableList.<Document>of() : ImmutableList.of(targetDocument);
	}
}
