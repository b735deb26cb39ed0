/*
 * Lets a tree start copy-only drags of the selected node as text. With a JarTreeModel, a leaf
 * below level 1 becomes "Type.member", built from its parent's text and its own text, and a
 * non-leaf becomes an import statement. For other models, the node's String user object is sent as
 * is.
 */
package sps.xd.docdesign;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeTextTransferHandler extends TransferHandler {
  
  public int getSourceActions(JComponent c) {
    return COPY;
  }
  
  protected Transferable createTransferable(JComponent c) {
    String userObject;
    JTree tree = (JTree)c;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    String el;
    
    if (node == null) {
      return null;
    }
    
    if (tree.getModel() instanceof JarTreeModel) {
      // The root and its direct children (levels 0 and 1) produce nothing to drag.
      if(node.getLevel() > 1) {
        if(node.isLeaf()) {
          String type = node.getParent().toString();
          int lastPeriod = type.lastIndexOf('.');
          userObject = node.getUserObject().toString();
          int firstSpace = userObject.indexOf(" ");
          // For example, parent "java.util.List" and leaf "int size()" give "List.size()"; a leaf
          // without a space keeps its whole text.
          el = (type.substring(lastPeriod + 1) + "." + userObject.substring(firstSpace + 1));
        } else {
          el = "import " + node.getUserObject() + ";";
        }
        return new TextTransfer(el);
      } else {
        return null;
      }
    } else {
      // Other tree models must hold String user objects here, or the cast throws
      // ClassCastException.
      userObject = (String)node.getUserObject();
      return new TextTransfer(userObject);
    }
    
  }
  
}
