package sps.xd.docutils.report;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Enumeration;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.xd.docutils.Documents;
import sps.xd.docutils.XtencilMap;

/**
 * Superclass used to easily implement the majority of what is needed for
 * Documents' ElementTreeReports. It's not strictly necessary to use this base
 * class to implement an ElementTreeReport. However, it should greatly simplify
 * things for you.
 * 
 *
 */
public abstract class BaseElementTreeReport extends BaseReport {
	
	/**
	 * Supplies the source and target documents that run() reports on.
	 */
	protected XtencilMap map;
	
	/**
	 * Constructor, stores the specified XtencilMap.
	 * 
	 * @param map the XtencilMap used by this report.
	 */
	public BaseElementTreeReport(final XtencilMap map) {
		this.map = map;
	}
	
	/**
	 * Write metadata about the children of the specified entity. Called for an entity that has at least one child,
	 * and with null before and after each document.
	 * 
	 * @param entity the entity whose children follow, or null around a whole document
	 * 
	 * @throws XMLStreamException if writing the output fails.
	 * @throws ReportException if you want to cause the report to halt without outputting the rest of an Xtencil map.
	 */
    protected abstract void handleStartChildren(Entity entity) throws XMLStreamException, ReportException;
	
	/**
	 * Write the report's view of a the document entity.
	 * 
	 * @param entity the document entity being handled by this method
	 * 
	 * @throws XMLStreamException if writing the output fails.
	 * @throws ReportException if you want to cause the report to halt without outputting the rest of an Xtencil map.
	 */
    protected abstract void handleEntity(Entity entity, int index) throws XMLStreamException, ReportException;

    /**
	 * Write footer for an list of children of an entity. Called for an entity that has at least one child,
	 * and with null before and after each document.
	 * 
	 * @param entity the entity whose children preceded, or null around a whole document
	 * 
	 * @throws XMLStreamException if writing the output fails.
	 * @throws ReportException if you want to cause the report to halt without outputting the rest of an Xtencil map.
	 */
    protected abstract void handleEndChildren(Entity entity) throws XMLStreamException, ReportException;

    /**
	 * Write end of this entity.
	 * 
	 * @param entity the document entity being handled by this method
	 * 
	 * @throws XMLStreamException if writing the output fails.
	 * @throws ReportException if you want to cause the report to halt without outputting the rest of an Xtencil map.
	 */
    protected abstract void handleEndEntity(Entity entity, int index) throws XMLStreamException, ReportException;
	
	/**
	 * If the report wants to render the source and target Document entities
	 * within a &lt;div&gt; side by side, then ElementTreeReport can do it for
	 * you. This method specifies whether or not you'd like your report to do
	 * that for itself. If true, it will wrap the report's call to handle the
	 * source and target in a two column table. If false, it won't do anything
	 * other than allow your subclass to handle the source and target and then
	 * close the &lt;/div&gt;.
	 * 
	 * @return true to render source and target entities side-by-side, false to
	 *         do nothing and let the child do it itself.
	 */
	protected boolean displaySideBySide() {
		return true;
	}
	
	/**
	 * Gets the class name associated with the div that encompasses the display
	 * of this report.
	 * 
	 * @return your preferred class name of the div. Will get wrapped around
	 *         your output in the <code>@class</code> attribute. If this
	 *         returns null, no class is assigned to your output.
	 */
	protected String getDivClassName() {
		return null;
	}
	
	/**
	 * Runs the report. Opens a div with an optional class
	 * attribute. Then handles the first source document and the target document,
	 * running {@link #handleEntity(Entity, int)} on each entity.
	 */
	public void run() throws XMLStreamException, ReportException {
		// Write div and table open tags.
		out.writeStartElement("div");
		// getDivClassName is called twice here, so it should return the same value both times.
		if (getDivClassName() != null) {
			out.writeAttribute("class", getDivClassName());
		}
		// displaySideBySide is consulted when opening, once per document and when closing. It must
		// give the same answer every time, or the table, row and cell tags will not balance.
		if (this.displaySideBySide()) {
			out.writeStartElement("table");
			out.writeStartElement("tr");
		}
		// Do each doc.
		final Collection sourceDocs = this.map.getSourceDocuments();
		if (!sourceDocs.isEmpty()) {
			// Only the first source document in the collection's iteration order is reported. The
			// rest are only mentioned in a warning.
			if (sourceDocs.size() > 1) {
				this.warn("More than one source document found. Only reporting on the first.");
			}
			final Document sourceDoc = (Document) sourceDocs.iterator().next();
			// A document without a title gets an empty heading instead of null.
			this.handleDocument(sourceDoc, Strings.nullToEmpty(Documents.getTitle(sourceDoc)));
		}
		final Document targetDoc = this.map.getTargetDocument();
		// A missing target document is skipped. With neither document present, only the empty
		// wrapper elements are written.
		if (targetDoc != null) this.handleDocument(targetDoc, Strings.nullToEmpty(Documents.getTitle(targetDoc)));
		
		// Write table and div close tags.
		if (this.displaySideBySide()) {
			// Closes tr and then table, in reverse of the order they were opened.
			out.writeEndElement();
			out.writeEndElement();
		}
		out.writeEndElement();
	}
	
	/**
	 * Handles a single document of the two (optionally put into its own table
	 * cell).
	 * 
	 * @param doc the DOCUMENT Document instance of an XTENCIL document.
	 * @param title the name to display as the title for the report of this document.
	 */
	private void handleDocument(final Document doc, final String title) throws XMLStreamException, ReportException {		
		if (this.displaySideBySide()) {
			// Write each document in its own table cell.
			out.writeStartElement("td");
			out.writeAttribute("valign", "top");
			out.writeElement("h3", title);
		}
		// Write doc element tree.
		this.handleDocument(doc);
		
		if (this.displaySideBySide()) {
			// Close td tag.
			out.writeEndElement();
		}
	}
	
	/**
	 * The document has been opened. This method will by default start with
	 * this.handleEntity(Entity, int). However, if you would like the report to treat
	 * the Document differently than all the other Entities, you may override
	 * this method.
	 * 
	 * @param doc a document Entity.
	 */
	protected void handleDocument(final Document doc) throws XMLStreamException, ReportException {
        // The null calls bracket the whole document tree, so subclasses get a start and end pair
        // even around the root.
        handleStartChildren(null);
        handleEntityAndChildren(doc, 0);
        handleEndChildren(null);
	}
	
	/**
	 * Handles an entity and all of its children using recursion based on
	 * instructions specified in the sub-class.
	 * 
	 * @param entity the current entity
	 */
    private void handleEntityAndChildren(final Entity entity, int index) throws XMLStreamException, ReportException {
        // Per entity the order is handleEntity, then, only if it has children,
        // handleStartChildren, each child recursively and handleEndChildren, and finally
        // handleEndEntity.
        handleEntity(entity, index);
		
		// getChildren must not return null here.
		final Enumeration children = entity.getChildren();
		if (children.hasMoreElements()) {
            handleStartChildren(entity);
            do {
                // Children are numbered from the parent's own index by post-increment. A parent at
                // index 2 with three children passes 2, 3 and 4 to them.
                handleEntityAndChildren((Entity)children.nextElement(), index++);
            }
			while (children.hasMoreElements());
            handleEndChildren(entity);
        }
        // This receives the index advanced by the number of children, for example 5 in the case
        // above.
        handleEndEntity(entity, index);
    }
}
