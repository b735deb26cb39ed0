/*
 * Renders a node subtree as text for logging, one "-*-" line per node.
 */
package sps.xd.docdesign.entitytree;

import javax.swing.tree.TreeNode;

public final class TreeNodes {

  public static String toString(TreeNode root) {
    StringBuilder sb = new StringBuilder();
    toString(root, sb, "");
    return sb.toString();
  }
  
  private static void toString(TreeNode node, StringBuilder sb, String indent) {
    sb.append(indent).append("-*-").append(node.toString()).append("\n");
    // Each level prepends " |", so deeper rows gain one more bar.
    String newIndent = " |" + indent;
    for (int i = 0; i < node.getChildCount(); ++i) {
      TreeNode child = node.getChildAt(i);
      toString(child, sb, newIndent);
    }
  }
}
