package sps.xd.docdesign;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.util.FileUtil;
import sps.util.PathNotFoundException;
import sps.xd.docdesign.entitytree.LinkTreeModel;
import sps.xd.docdesign.entitytree.LinkTreeNode;
import sps.xd.docdesign.link.EntityLinker;
import sps.xd.docdesign.undo.XDUndoableEditImpl;
import sps.xd.docutils.Documents;
import sps.xd.docutils.Entities;
import sps.xd.docutils.FlatteningEntityIterable;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;
import sps.xd.docutils.LinkType;

/**
 * Keeps one target Xtencil and a list of source Xtencils for jDoc. As an entity listener it
 * rebuilds link guests and refreshes the link tree and Xtencil trees whenever links or children
 * change.
 */
public class LinkModel 
	extends EntityChangeAdapter
	implements EntityChangeListener {
	
	/** the Document for this model */
	protected JDocument jDoc = null;
	
	/* the target Xtencil */
	protected XtencilFrame targetXtencilFrame = null;
	
	/* the source Xtencils */
	protected Vector<XtencilFrame> sourceXtencilFrames = null;
	
	/* the Tree Model of the subscribed target Xtencil */
	protected LinkTreeModel linkTreeModel = null;
	
	
	public LinkModel(JDocument jDoc) {
		this.jDoc = jDoc;
		this.sourceXtencilFrames = new Vector<XtencilFrame>();
	}
	
	
	public static boolean isMap(XtencilFrame xtencil) {
		return Documents.isMap(xtencil.jdoc);
	}
	
	
	
	// Source Xtencil Management //////////////////////////////////////////////
	
	/** 
	 * Adds a sourceXtencilFrame to the linkModel.
	 * This does not do linking.
	 */
	public void addXtencil(XtencilFrame frame) {
		this.sourceXtencilFrames.add(frame);
	}
	
	
	public void deleteXtencil(XtencilFrame xtencilFrame) {
		// The target frame is never removed here. Only a source frame is dropped, and then every
		// link coming into its document is deleted, each with its own undo edit.
		if (xtencilFrame == this.targetXtencilFrame)
			return;  //ignore
		sourceXtencilFrames.remove(xtencilFrame);
		deleteAllLinksTo(xtencilFrame.getJDocument());
	}
	
	
	public XtencilFrame getSourceXtencil() {
		if (sourceXtencilFrames == null || sourceXtencilFrames.size() <= 0)
			return null;
		
		// Only the first source added counts as "the" source. linkSelectedEntities links from it,
		// and linkChanged(JEntity) refreshes only its tree.
		return sourceXtencilFrames.iterator().next();
	}
	
	
	public Vector<XtencilFrame> getSourceXtencils () {
		// Returns the live vector, so callers that add or remove frames change this model.
		return this.sourceXtencilFrames;
	}
	
	
	
	// Target Xtencil Management //////////////////////////////////////////////////////////
	
	public void setTargetXtencil(XtencilFrame xtencilFrame) {
		this.targetXtencilFrame = xtencilFrame;
	}
	
	
	public XtencilFrame getTargetXtencil() {
		return this.targetXtencilFrame;
	}
	
	
	protected List<JDocument> getSourceXtencilDocuments() {
		// Lists.transform gives a live view, so frames added later appear in it and getJDocument
		// is called on each access.
		return Lists.transform(this.sourceXtencilFrames, new Function<XtencilFrame,JDocument>() {
			public JDocument apply(XtencilFrame frame) { return frame.getJDocument(); }
		});
	}
	
	
	protected void createLinkGuests(Entity entity) {
		LinkGuests.createLinkGuests(entity, getSourceXtencilDocuments(), 
				this.targetXtencilFrame.getJDocument());
	}
	
	
	protected void createLinkGuestsRecursive(JEntity entity) {
		LinkGuests.createLinkGuestsRecursive(entity, getSourceXtencilDocuments(), 
				this.targetXtencilFrame.getJDocument());
	}
	
	
	/**
	 * The target must be set; a null target throws NullPointerException before any source is
	 * visited.
	 */
	public void createLinkGuests() {
		createLinkGuestsRecursive(getTargetXtencil().getJDocument());
		for (XtencilFrame xf : getSourceXtencils())
			createLinkGuestsRecursive(xf.getJDocument());
	}
	
	
	/**
	 * When a Link is selected in the TreeTable, then we need to
	 * select the entities on each end.
	 */
	public void fireLinkSelected(LinkTreeNode treeNode) {
		// select the treeNode selected entity first (link holder)
		this.targetXtencilFrame.selectEntity(treeNode.getEntity());
			
		Link link = treeNode.getLink();
		if (link != null) {
			if (link.isSourcing())
				selectEntity((JEntity) link.getReferencedEntity());
			if (link.isTargeting())
				selectEntity((JEntity) link.getHolderEntity());
		}
	}

	
	/** 
	 * Selects the entity in the target Xtencil if it belongs to this
	 * model's Document, otherwise in every source Xtencil whose
	 * java name prefixes the entity's fully qualified java name.
	 */
	protected void selectEntity(JEntity entity) {
		if (entity != null) {
			// Compares by identity with this model's document, not by name.
			if (entity.getRoot() == this.jDoc)  //entity belongs to the targetDocument!
				this.targetXtencilFrame.selectEntity(entity);
			else {
				for (XtencilFrame frame: sourceXtencilFrames) {
					String rootJavaName = frame.jdoc.getJavaName();
					// Prefix match: with source roots "Ord" and "Order", an entity named
					// "Order.line" is selected in both frames.
					if (entity.getFullyQualifiedJavaName().startsWith(rootJavaName))
						frame.selectEntity(entity);
				}
			}
		}
	}
	
	
	public void linkSelectedEntities() 
	throws IOException {
		if (getSourceXtencil() == null || this.targetXtencilFrame == null)
			throw new IOException("An active source and target Xtencil must be selected\n" +
					"before link selected entities.");
		
		JEntity sourceEntity = getSourceXtencil().getSelectedJEntity();
		JEntity targetEntity = this.targetXtencilFrame.getSelectedJEntity();
		
		if (sourceEntity == null || targetEntity == null)
			throw new IOException("An active source and target entity must be selected\n" +
					"before linking.");
		
		//add the link immediately as a link guest before the link is actually created
		Link pseudoLink = Link.create(targetEntity, sourceEntity, LinkType.SOURCE);
		// The guest is registered before createLink, so the source frame's linkChanged below sees
		// the link even when createLink returns an error. This method never removes it.
		LinkGuests.addLinkGuest(pseudoLink);
		String errMessage = createLink(sourceEntity, targetEntity, 
				this.targetXtencilFrame, LinkType.SOURCE);
		// Runs whether or not linking failed, before the error is thrown.
		getSourceXtencil().linkChanged(pseudoLink);
				
		// translate the error message into IOException
		if (errMessage != null)
			throw new IOException(errMessage);
	}
	
	
	public void deleteLink(LinkTreeNode treeNode) {
		deleteLink(treeNode, true); //add an undoEdit
	}

	
	protected void deleteLink(LinkTreeNode treeNode, boolean addUndoEdit) {
		if (!treeNode.hasLink())  //illegal call to this method without a link
			return;  //drop through gracefully
			
		Link link = treeNode.getLink();
		deleteLink(link, addUndoEdit);
	}
	
	
	private void deleteLink(Link link, boolean addUndoEdit) {
		// The link is removed first, so the frames notified below already see it gone.
		link.remove();
		
		//set the conditionExp to blank, then linkChanged will update appropriately
		link.getHolderEntity().setProperty("conditionExp", "");
		this.linkChanged(link);
		
		if (addUndoEdit) {
			DeleteLinkEdit edit =
				new DeleteLinkEdit(link, this.targetXtencilFrame);
			
			this.targetXtencilFrame.getMdiFrame();
			// The edit is recorded after the removal; undo re-creates the link through reAddLink.
			XtencilDesigner.undoManager.addEdit(edit);
		}
	}
	
	
	/**
	 * Set the sourceFiles properties for the target Xtencil
	 * and the target Document to a comma seperated list of
	 * the sourceXtencil files, relative to the target file where possible.
	 */
	public void setDocumentSource() {
		// The result is written to both documents, even when it is empty. The target frame must be
		// set even when there are no sources.
		String sources = "";
		
		if (sourceXtencilFrames.isEmpty())
			sources = "";
		else {
			File thisFile;
			// A pending save name takes precedence over the current file. If neither can be read,
			// nothing is written.
			if (this.targetXtencilFrame.getFutureFileName() != null)
				thisFile = this.targetXtencilFrame.getFutureFileName();
			else {
				try { thisFile = this.targetXtencilFrame.getFile(); }
				catch (IOException e) { return; }
			}
			
			for (XtencilFrame frame: this.sourceXtencilFrames) {
				String sourceFileName;
				try { sourceFileName = frame.getFilePath(); }
				catch (IOException e) { continue; }  //ignore unreadable sources
				
				if (sourceFileName != null) {
					File sourceDocFileName = new File(sourceFileName);
					
					//use the relative path to refer to the sourceDocument
					String relativeFileName;
					// Falls back to the absolute path with forward slashes, e.g. C:\x\a.xt becomes
					// C:/x/a.xt. The result joins as "a.xt,../lib/b.xt".
					try { relativeFileName = FileUtil.getRelativePath(thisFile, sourceDocFileName); }
					catch (PathNotFoundException e) 
					{ relativeFileName = sourceDocFileName.getAbsolutePath().replace('\\', '/'); }
						
					if (sources.length() > 0)
						sources += ",";
					sources += relativeFileName;
				}
			}
		}
		
		this.jDoc.setProperty("sourceFiles", sources);
		// set the Source Files property in the targetXtencilFrame as well.
		this.targetXtencilFrame.jdoc.setProperty("sourceFiles", sources);
	}
	

	/**
	 * Select the first source entity linked to the given entity. 
	 * This makes it so that the user can select the source entity right from the target entity, 
	 * without having to select it on the source entity's Xtencil.
	 */
	public void selectLinks(JEntity entity) {
		JEntity sourceEntity = (JEntity) LinkGuests.getFirstSource(entity);
		if (sourceEntity != null)
			selectEntity(sourceEntity);
	}
	
	
	public void deleteAllLinks(JEntity entity) {
		// Deletes held and incoming links of every entity yielded for this subtree. Each deletion
		// gets its own undo edit.
		Iterator<Entity> iterator = new FlatteningEntityIterable(entity).iterator();
		
		//iterate through every entity, deleting each of its links one at a time
		Entity einEntity;
		while (iterator.hasNext()) {
			einEntity = iterator.next();  
			Collection<Link> links = LinkGuests.getLinks(einEntity);
			for (Iterator<Link> linksIter = links.iterator(); linksIter.hasNext();) {
				Link link = linksIter.next();
				deleteLink(link, true);
			}
		}		
	}
	
	
	/** Delete all of the Links of this entity that it does not hold.
	 * Aka, delete all links coming into this node.
	 **/
	public void deleteAllLinksTo(Entity entity) {
		Collection<Link> links = LinkGuests.getLinks(entity);
		for (Iterator<Link> linksIter = links.iterator(); linksIter.hasNext(); ) {
			Link link = linksIter.next();
			// Links held by this entity itself are kept.
			if (!link.isHolder(entity))
				deleteLink(link, true);
		}		
	}

	
	public void setLinkTreeModel(LinkTreeModel model) {
		this.linkTreeModel = model;
	}
	
	
	public LinkTreeModel getLinkTreeModel() {
		return this.linkTreeModel;
	}

	
	/**
	 * Rebuilds the link guests of the entity and refreshes the link tree
	 * and the Xtencil trees.
	 */
	@Override public void linkChanged(JEntity entity) {
		createLinkGuests(entity);
		// The link tree may not be set yet; only the first source frame is refreshed.
		if (this.linkTreeModel != null)
			this.linkTreeModel.updateTree(entity);
		if (this.targetXtencilFrame != null)
			this.targetXtencilFrame.refreshTree();
		if (getSourceXtencil() != null)
			getSourceXtencil().refreshTree();
	}
	
	
	@Override public void childInserted(JEntity parent, JEntity child, int index,
			boolean fromLoad) {
		// The full rebuild is skipped while loading. The child's own guests are still rebuilt by
		// linkChanged.
		if (!fromLoad)
			createLinkGuests();   // can be an intensive operation!
		linkChanged(child);
	}
	
	
	/**
	 * This is to be invoked when a child is deleted.  Upstream linked
	 * nodes also need to be informed of their link change.
	 */
	@Override public void childDeleted(JEntity parent, JEntity child, boolean fromLoad) {
		//inform any node entities linked to this child that their
		//links have changed
		if (!fromLoad) {
			// Entities linked to the deleted child are refreshed before the child itself. This is
			// skipped while loading.
			Collection<Entity> linkedTo = LinkGuests.getLinkedTo(child);
			for (Entity entity: linkedTo) {
				linkChanged((JEntity) entity);
			}
		}
		
		linkChanged(child);
	}
	
	
	@Override public void javaCodeChanged(JEntity entity) {
		//nothing to do here
	}

	
	
	private void reAddLink(Link link) {
		// Undo path: it re-creates the link without recording a new edit.
		link.create();
		this.linkChanged(link);
	}
	

	
	// LINK ///////////////////////////////////////////////////////
	
	protected void linkChanged(Link link) {
		for (XtencilFrame sourceFrame: this.sourceXtencilFrames)
			sourceFrame.linkChanged(link);
		
		// Requires a target frame; sources are notified first.
		this.targetXtencilFrame.linkChanged(link);
	}
	
	
	/**
	 * Attempts to create a link between the sourceEntity and targetEntity.
	 * Returns an error message if unsuccesful.
	 * @param targetXtencil could be null!
	 * @return a description of the link error problem if unsuccessful
	 */
	public static String createLink(JEntity sourceEntity, JEntity targetEntity, 
			XtencilFrame targetXtencil, LinkType linkType) {
		// Null entities throw instead of returning a message. Null is returned both on success and
		// when EntityLinker makes no link.
		if (sourceEntity == null)
			throw new NullPointerException("sourceXtencilEntity cannot be null");
		if (targetEntity == null)
			throw new NullPointerException("targetXtencilEntity cannot be null");
		
		// a document cannot have a targeting link
		if (linkType == LinkType.TARGET &&
				(targetEntity instanceof JDocument || sourceEntity instanceof JDocument))
			return "A Document cannot have a targeting link";
		
		// documents can only link with a group with Max Repetitions set
		if (targetEntity instanceof JDocument) {
			if (!(sourceEntity instanceof JDocument))  // only Document->Document allowed
				return "A Target Xtencil Document can only link with another Document";
		} else if (sourceEntity instanceof JDocument) {
			boolean valid = false;
			if (targetEntity instanceof JGroup) {
				// grab the Max Repetitions for this group. 
				String maxRep = (String) targetEntity.getProperty(
						DGEProperties.maxRepetitions.key);
				
				// Only a non-blank value is required; the number is not parsed.
				if (maxRep != null && maxRep.trim().length() > 0)
					valid = true;
			}
			
			if (!valid)
				return "Only a Group with max repetitions > 0 can link with a Document";
		} else if (sourceEntity instanceof JGroup) { 
			// A group and an element may not link with each other in either direction.
			if (targetEntity instanceof JElement)
				return "A Field cannot link with a Group";
		} else if (sourceEntity instanceof JElement) {
			if (targetEntity instanceof JGroup)
				return "A Group cannot link with a Field";
		}
		
		//get the link
		Link link = EntityLinker.getLink(sourceEntity, targetEntity, linkType, targetXtencil);
		if (link == null)  //no link was made
			return null;
		
		link.updateProperties();
		
		//update dependencies	
		if (targetXtencil != null) {
			// Everything from here runs only when a frame was given, since static callers may pass
			// null.
			targetXtencil.linkChanged(link);
			
			//set the flag for all of the open Documents that have this link
			for (XtencilFrame frame: targetXtencil.getLinkedXtencilFrames()) {
				frame.linkChanged(link);
				// Every open frame sharing the link is marked as needing a save.
				frame.setSaveFlag(true);  //back to saveMe
			}
			
			targetXtencil.setSaveFlag(true); 
		}
		
		return null;
	}
		

	
	
	// Undo/Redo Events ////////////////////////////////////////////////////////////////////
	
	public class DeleteLinkEdit
	extends XDUndoableEditImpl {

		/**
		 * An inner class, so undo and redo act through the enclosing LinkModel.
		 */
		private final Link link;
		
		
		public DeleteLinkEdit(Link link, XtencilFrame frame) {
			super(frame);
			this.link = link;
		}
		
		
		// was a delete link, now just add the link back
		public void undo() throws CannotUndoException {
			reAddLink(link);
		}
		
		
		// delete the link again
		public void redo() throws CannotRedoException {
			// Passing false keeps redo from pushing another edit onto the undo manager.
			deleteLink(link, false);  //no additional undoEdit
		}

		
		public boolean canUndo() {
			return true;
		}
		
		
		public boolean canRedo() {
			return true;
		}
		
		
		@Override
		public String getPresentationName() {
			String holderEntityName = 
				Entities.getFullyQualifiedJavaName(link.getHolderEntity());
			return "Delete Link: " + holderEntityName + "-->" + 
				link.getReferencedEntity();
		}
	}
}
