/*
 * Adds keyboard shortcuts to any JTree that expand or collapse the whole subtree under the
 * selected node. addExpandCollapseAllKeys registers two named actions in the tree's action map and
 * binds keys to them in its input map. Each action takes the selection path from the tree that
 * raised the event and passes it to expandAll, which walks the tree model depth first.
 */
package sps.xd.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/** JTree with helpers to expand or collapse whole subtrees. */
public class XDJTree extends JTree
{
  public XDJTree()
    {
    }
  
  /**
   * Walks the model, not the visible rows, so hidden descendants are reached too. Children are
   * handled before their parent: for root > A > B with B a leaf, B is skipped, then A is changed,
   * then root. closeCollapse true expands and false collapses; leaf nodes are never passed to
   * expandPath or collapsePath.
   */
  static public void expandAll (final JTree tree, final TreePath path, final boolean closeCollapse)
    {
    // Traverse children
    Object node = path.getLastPathComponent();
    if (! tree.getModel().isLeaf(node)) {
      final int childCount = tree.getModel().getChildCount(node);
      for (int i=0; i<childCount; i++) {
        Object child = tree.getModel().getChild(node, i);
        TreePath newPath = path.pathByAddingChild(child);
        expandAll(tree,newPath,closeCollapse);    
        }
      if (closeCollapse)
        tree.expandPath(path);
      else  
        tree.collapsePath(path);
      }
    }
  
  //to add expand-ancestors and collapse-ancestors special tree keys  
  static public void addExpandCollapseAllKeys(final JTree tree)
    {
    tree.getActionMap().put("expand-ancestors", new AbstractAction("expand-ancestors"){
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JTree) {
          JTree tree = (JTree)e.getSource();
          // With nothing selected there is no subtree to act on, so the key press does nothing.
          if (tree.getSelectionPath() != null)
            expandAll(tree, tree.getSelectionPath(), true);
          }
       }
    });
    tree.getActionMap().put("collapse-ancestors", new AbstractAction("collapse-ancestors"){
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JTree) {
          JTree tree = (JTree)e.getSource();
          if (tree.getSelectionPath() != null)
            expandAll(tree, tree.getSelectionPath(), false);
          }
      }
    });
  
    // getInputMap() with no argument is the map used while the tree has focus, so these keys act
    // only on the focused tree. Several keys share each action so both keypad and main-keyboard
    // keys work.
    tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY,0), "expand-ancestors");
    tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD,KeyEvent.SHIFT_DOWN_MASK), "expand-ancestors");
    tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS,KeyEvent.SHIFT_DOWN_MASK), "expand-ancestors");
    tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,KeyEvent.SHIFT_DOWN_MASK), "expand-ancestors");
    tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,KeyEvent.SHIFT_DOWN_MASK), "collapse-ancestors");
    tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,KeyEvent.SHIFT_DOWN_MASK), "collapse-ancestors");
    tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE,0), "collapse-ancestors");
    }
  }
