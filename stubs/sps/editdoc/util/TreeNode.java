// Small working replacement of an absent outside library (tree utilities), written from its callers.
package sps.editdoc.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Plain named node of an n-ary tree. */
public class TreeNode {
    private final String name;
    private final List<TreeNode> children = new ArrayList<TreeNode>();

    public TreeNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    /** The children in order (items are TreeNode). */
    public Iterator childIterator() {
        return new ArrayList<TreeNode>(children).iterator();
    }

    public String toString() {
        return name;
    }
}
