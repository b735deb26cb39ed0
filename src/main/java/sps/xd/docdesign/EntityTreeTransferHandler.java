package sps.xd.docdesign;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.doc.entity.Element;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.link.LinkUpdater;
import sps.xd.docdesign.undo.XDCompoundEdit;
import sps.xd.docutils.Entities;
import sps.xd.docutils.LinkType;

/**
 * Drag and drop of entity lists on the document tree. Drops from the same document reorder
 * entities, and drops from another document create links.
 */
public class EntityTreeTransferHandler extends TransferHandler
{

  private final Logger logger = LoggerFactory.getLogger(EntityTreeTransferHandler.class);

  private XtencilFrame xtencilFrame;

  public EntityTreeTransferHandler(XtencilFrame xtencilFrame)
  {
    this.xtencilFrame = xtencilFrame;
  }

  public int getSourceActions(JComponent c)
  {
    return COPY_OR_MOVE;
  }

  /**
   * Checks (when <code>canImport</code> is true) or performs a drop of entities onto the tree.
   * Entities of the same document are reordered, entities of another document are linked.
   */
  protected boolean importData(final TransferSupport support, boolean canImport)
  {
    if (!support.isDataFlavorSupported(EntityListTransferable.entityListFlavor))
      return false;

    // Only drag and drop is accepted. Clipboard paste is rejected.
    if (!support.isDrop()) // Do not allow paste
      return false;

    Transferable t = support.getTransferable();
    JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
    TreePath destPath = dropLocation.getPath();

    if (destPath == null)
    {
      // No entity to drop on so not acceptable
      return false;
    }

    final JEntity[] droppedEntities;
    try
    {
      // Work out what is being dropped
      droppedEntities = (JEntity[]) t.getTransferData(EntityListTransferable.entityListFlavor);
    }
    catch(UnsupportedFlavorException ufe)
    {
      return false;
    }
    catch(IOException ieo)
    {
      return false;
    }

    if (droppedEntities.length == 0)
    {
      return false; // Empty
    }

    final JTree tree = (JTree) support.getComponent();
    // A value of -1 means the drop is on a node rather than between its children.
    int targetIndex = dropLocation.getChildIndex();

    // This is true as soon as any dropped entity belongs to this document, so a mixed selection is
    // handled as a reorder.
    if (sameJRoot(xtencilFrame.getJDocument(), droppedEntities))
    {
      // Assume a simple reorder so accomplish by removing from previous position and adding in new position
      final JEntity targetParent = xtencilFrame.getJEntityFromTreePath(destPath);
      final int index;
      if (targetIndex == -1)
      {
        index = targetParent.getChildrenCount();  // Add to end/bottom
        // Every dropped entity is checked against dropping on itself and against making a
        // loop.
        for (JEntity droppedEntity : droppedEntities)
        {
          if (droppedEntity == targetParent)     // Don't drop on itself
            return false;
        }

        if (targetParent instanceof Element)    // Don't drop on Field/Element
          return false;
      }
      else
        index = targetIndex;

      // Don't make a loop either
      for (JEntity droppedEntity : droppedEntities)
      {
        if (Entities.isAncestorOrSelf(droppedEntity, targetParent))
        {
          return false;
        }
      }

      if (canImport)
      {
        // ON_OR_INSERT allows dropping between children for a reorder. The link branch below uses
        // ON, so only whole nodes are drop targets.
        tree.setDropMode(DropMode.ON_OR_INSERT);
        return true;
      }
      else
      {
        // The same LinkUpdater is used by the first run and by undo and redo, so the recorded
        // pre-change state is reapplied each time.
        final LinkUpdater lrs = new LinkUpdater();
        XDCompoundEdit undoEntityReorder = new XDCompoundEdit("Entity Reorder", xtencilFrame)
        {
          public void undo()
              throws CannotUndoException
          {
            super.undo();
            updateLinks();
          }

          public void redo()
              throws CannotRedoException
          {
            super.redo();
            updateLinks();
          }

          private void updateLinks()
          {
            lrs.updateLinks();
            for (XtencilFrame xf : EntityTreeTransferHandler.this.xtencilFrame.getMdiFrame().getXtencilFrames())
            {
              xf.refreshEntity();
            }
          }
        };
        XtencilDesigner.undoManager.addWithCompoundEdit(undoEntityReorder, new Runnable()
        {
          public void run()
          {
            int correctedIndex = index;
            // Changing the order of JEntity follows
            for (JEntity jEntity : droppedEntities)
            {
              // Correct for any parent collapse/remove when move higher in same parent's children
              if (jEntity.getParent() == targetParent)
              {
                // Moving a child from index 1 to drop index 4 in the same parent: removing it
                // shifts the later children up, so it is inserted at 3. The post-increment keeps
                // several dropped entities in selection order.
                if (jEntity.getIndex() < correctedIndex)
                  --correctedIndex;
              }
              // Adjust link changes here to preserve orginal content/order/mapping
              lrs.recordPreChangeState(jEntity);

              // Do change
              xtencilFrame.insertJEntity(targetParent, jEntity, correctedIndex++);
            }

            // Adjust link changes here to preserve orginal content/order/mapping
            lrs.showLinkChangeDialog(xtencilFrame.getMdiFrame());
            lrs.updateLinks();
            for (XtencilFrame xf : xtencilFrame.getMdiFrame().getXtencilFrames())
            {
              xf.refreshEntity();
            }
          }
        });
      }
    }
    else if (xtencilFrame.isTarget() ||
        "true".equals(XDProperties.getProperty("sps.xd.docdesign_enable_targeted_sourcing")))
    {
      if (canImport)
      {
        tree.setDropMode(DropMode.ON);
        return true;
      }
      else if(targetIndex == -1) // only working for drop on
      {
        final JEntity targetJEntity = xtencilFrame.getJEntityFromTreePath(destPath);

        // Link entity from another xtencil to the target
        JEntity sourceJEntity = droppedEntities[0];

        if (!sourceJEntity.getJRoot().equals(targetJEntity.getJRoot()))
        {
          // A MOVE drop creates a SOURCE link. Any other drop action creates a TARGET link.
          LinkModel.createLink(sourceJEntity, targetJEntity, xtencilFrame, support.getDropAction() !=
                MOVE ? LinkType.TARGET : LinkType.SOURCE);
        }
        else
        {
          // Invalid self-link
          return false;
        }
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }

    return true;

  }

  /**
   * With no selection this returns null, and then no transfer starts.
   */
  protected Transferable createTransferable(JComponent c)
  {
    JTree tree = (JTree) c;

    TreePath[] nodes = tree.getSelectionPaths();
    if (nodes != null)
    {
      JEntity[] myEntities = new JEntity[nodes.length];
      int i = 0;
      for (TreePath path : nodes)
      {
        JEntity o = xtencilFrame.getJEntityFromTreePath(path);
        myEntities[i++] = o;
      }
      return new EntityListTransferable(myEntities);
    }
    return null;
  }

  /**
   * Any error is logged and shown, then reported as not importable, so no exception reaches
   * Swing's drag handling.
   */
  public boolean canImport(TransferSupport support)
  {
    try
    {
      return importData(support, true);
    }
    catch(Throwable t)
    {
      logger.warn("DnD Error", t);
      XDApp.showUnexpectedErrorDialog(t);
      return false;
    }
  }

  public boolean importData(TransferSupport support)
  {
    try
    {
      return importData(support, false);
    }
    catch(Throwable t)
    {
      logger.warn("DnD Error", t);
      XDApp.showUnexpectedErrorDialog(t);
      return false;
    }
  }

  /**
   * Returns true if any one of the entities has jRoot as its root, not only when all of them do.
   */
  protected boolean sameJRoot(JDocument jRoot, JEntity... selectedJEntities)
  {
    for (JEntity sourceJEntity : selectedJEntities)
    {
      if (jRoot.equals(sourceJEntity.getJRoot()))
        return true;
    }
    return false;
  }

}
