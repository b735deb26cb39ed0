/*
 * Shows a link model's tree in Swing and lets the user select, delete and open a popup menu on
 * link nodes. Selecting a node notifies the link model and enables the delete-link menu item only
 * when the node holds a link. A popup request first moves the selection to the clicked row, unless
 * that row is already selected. Deleting the selected links runs them all under one compound undo
 * edit. Nodes with a broken link are painted red, unless the broken reference starts with
 * "Repeatable Documents".
 */
package sps.xd.docdesign.entitytree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import sps.xd.docdesign.DDMFMenus;
import sps.xd.docdesign.LinkModel;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.undo.XDCompoundEdit;

public class JLinkTree extends JTree {

  /**
   * Set by setLinkModel; the selection listener, the popup handler and deleteSelectedLinks all
   * dereference it, so it must be set before the user interacts with the tree.
   */
  private LinkModel linkModel = null;

  public JLinkTree() {
    super();
    addListener();
    this.setLayout(null);
    Insets insets = this.getInsets();
    // Initial size is 430 by 270 pixels plus the border insets.
    this.setSize(insets.left + insets.right + 430, insets.top + insets.bottom + 270);
    this.setCellRenderer(new LinkTreeCellRender());
  }

  public JLinkTree(LinkModel treeModel) {
    this();
    setLinkModel(treeModel);
    this.setCellRenderer(new LinkTreeCellRender());
  }

  public LinkModel getLinkModel() {
    return linkModel;
  }

  public void setLinkModel(LinkModel linkModel) {
    this.linkModel = linkModel;
    // The tree shows the Swing model held by the link model's tree model, so rebuilds done there
    // appear here.
    this.setModel(linkModel.getLinkTreeModel().getTreeModel());
  }

  public void deleteSelectedLinks() {
    final TreePath[] paths = this.getSelectionPaths();
    if (paths == null) return;
    int selCount = this.getSelectionCount();
    // The title is passed only when several links are selected; a single deletion gets null.
    XDCompoundEdit compoundEdit = new XDCompoundEdit(
        selCount > 1 ? "Delete Links" : null, linkModel.getTargetXtencil());
    // The selection is read into paths before any link is deleted, so deletions cannot change
    // which nodes the loop visits.
    XtencilDesigner.undoManager.addWithCompoundEdit(compoundEdit, new Runnable() {
      public void run() {
        for (TreePath path : paths) {
          LinkTreeNode node = (LinkTreeNode) path.getLastPathComponent();
          if (node != null) {
            linkModel.deleteLink(node);
          }
        }
      }
    });
  }

  protected void addListener() {
    this.addMouseListener(forPopupM);
    this.addTreeSelectionListener(new TreeSelectionListener() {
      @SuppressWarnings("null")
      public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        LinkTreeNode selectedNode = (LinkTreeNode) JLinkTree.this
            .getLastSelectedPathComponent();
        // A null node means the selection was cleared, and then nothing is fired or enabled.
        if (selectedNode != null) {
          JLinkTree.this.linkModel.fireLinkSelected(selectedNode);
          DDMFMenus menu = JLinkTree.this.linkModel
              .getTargetXtencil().getMdiFrame().menu;
          if (menu != null) {
            menu.setEnabledDeleteLink(selectedNode.hasLink());
          }
        }
      }
    });
  }

  protected class LinkTreeCellRender extends DefaultTreeCellRenderer {

    protected final Color clBroken = Color.red;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded,
          leaf, row, hasFocus);
      if (value instanceof EntityTreeNode) {
        LinkTreeNode node = (LinkTreeNode) value;
        if (node.getLink() != null && node.getLink().isBroken() && 
            !node.getLink().getBrokenReference().startsWith("Repeatable Documents")) {
          setForeground(clBroken);
        }
      }
      return (this);
    }
  }

  private MouseAdapter forPopupM = new MouseAdapter() {
    public void mouseReleased(MouseEvent e) {
      // Popup triggers are checked on both press and release because platforms differ on which of
      // the two events is the trigger.
      if (e.isPopupTrigger()) {
        handlePopup(e);
      }
    }

    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
        handlePopup(e);
      }
    }

    private void handlePopup(MouseEvent e) {
      Component source = (Component) e.getSource();
      if (source instanceof JTree) {
        JTree tree = (JTree) source;
        // The closest path is used, so a click below the last row still targets the nearest row.
        TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
        TreePath[] currPaths = tree.getSelectionPaths();
        // Right-clicking inside an existing multi-selection keeps it; otherwise the selection
        // becomes the clicked row alone.
        if (currPaths == null || !Arrays.asList(currPaths).contains(path)) {
          tree.clearSelection();
          tree.addSelectionPath(path);
        }
        Rectangle r = tree.getPathBounds(path);
        if (getLastSelectedPathComponent() != null
            && linkModel.getTargetXtencil().getMdiFrame().menu != null) {
          // The menu is raised by half the row height; for a 16-pixel row clicked at y = 100 it
          // opens at y = 92.
          int y = e.getY() - r.height / 2;
          linkModel.getTargetXtencil().getMdiFrame().menu.getLinkTreePopupMenu().show(source, e.getX(), y);
        }
      }
    }
  };

}
