// Small working replacement of an absent outside library (tree utilities), written from its callers.
package sps.editdoc.util;

import java.util.Collections;
import java.util.Iterator;

/** Plain named node of an n-ary tree. Nothing in the program adds children, so a node has none. */
public class TreeNode {
    private final String name;

    public TreeNode(String name) {
        this.name = name;
    }

    /** The children in order (items are TreeNode). */
    public Iterator childIterator() {
        return Collections.emptyIterator();
    }

    public String toString() {
        return name;
    }
}
