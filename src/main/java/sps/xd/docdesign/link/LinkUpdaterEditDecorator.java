package sps.xd.docdesign.link;

import com.google.common.base.Preconditions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.undo.AddWithCompoundEditOption;
import sps.xd.docdesign.undo.XDUndoableEdit;
import sps.xd.docdesign.undo.XDUndoableEditDelegate;

/**
 * Undoable edit that runs the {@link LinkUpdater} after each undo and redo.
 */
class LinkUpdaterEditDecorator extends XDUndoableEditDelegate {
  private static final Logger logger = LoggerFactory.getLogger(LinkUpdaterEditDecorator.class);
  
  private final LinkUpdater linkUpdater;
  private final XtencilDesigner xtencilDesigner;
  
  /**
   * Private, so instances come only from LinkUpdaterCompoundEditOption.transform, where the
   * updater is already null-checked; only the designer is checked here.
   */
  private LinkUpdaterEditDecorator(XDUndoableEdit delegate, LinkUpdater linkUpdater, XtencilDesigner xtencilDesigner) {
    super(delegate);
    Preconditions.checkNotNull(xtencilDesigner, "xtencilDesigner must not be null");
    this.linkUpdater = linkUpdater;
    this.xtencilDesigner = xtencilDesigner;
  }

  public void redo() {
    delegate.redo();
    // The delegate's change is applied first so the updater works on the document as it stands
    // after the undo or redo.
    updateLinks();
  }

  public void undo() {
    delegate.undo();
    updateLinks();
  }
  
  /**
   * The refresh covers every frame of the designer, not only the frame the edit came from.
   */
  public void updateLinks() {
    linkUpdater.updateLinks();
    
    // refresh every open frame so it shows the updated links
    for(XtencilFrame xtencilFrame : xtencilDesigner.getXtencilFrames()) {
      xtencilFrame.refreshEntity();
    }
  }
  
  /**
   * Compound edit wrapper for documents that contain links.
   */
  public static class LinkUpdaterCompoundEditOption implements AddWithCompoundEditOption {
    private LinkUpdater linkUpdater;
    
    public LinkUpdaterCompoundEditOption(LinkUpdater linkUpdater) {
      Preconditions.checkNotNull(linkUpdater, "linkUpdater must not be null");
      this.linkUpdater = linkUpdater;
    } 
    
    /**
     * Always activates the link updater for the edit, even if no linked frames are currently open.
     */
    public XDUndoableEdit transform(XDUndoableEdit toAdd,
        List<XDUndoableEdit> previousEdits) {
      XtencilFrame frame = toAdd.getFrame();

      // With no frame there is no designer to refresh, so the edit is added unwrapped and its undo
      // and redo will not update links.
      if(frame == null) {
        logger.warn("Unable to maintain sourcing as compound edit has a null frame: {}", toAdd);
        return toAdd;
      }
      linkUpdater.showLinkChangeDialog(frame.getMdiFrame());
      LinkUpdaterEditDecorator compoundEdit = new LinkUpdaterEditDecorator(toAdd, linkUpdater, frame.getMdiFrame());
      // Links are updated as soon as the edit is added, not only on later undo or redo.
      compoundEdit.updateLinks();
      return compoundEdit;
    }
  }
}
