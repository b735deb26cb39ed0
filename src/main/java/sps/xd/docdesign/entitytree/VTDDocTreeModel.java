/*
 * Default Swing tree model over the given root node.
 */
package sps.xd.docdesign.entitytree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class VTDDocTreeModel extends DefaultTreeModel {

  public VTDDocTreeModel(EntityTreeModel delegate, TreeNode root) {
    super(root);
  }
  
}
