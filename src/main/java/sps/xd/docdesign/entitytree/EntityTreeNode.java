package sps.xd.docdesign.entitytree;

import javax.swing.tree.MutableTreeNode;

import sps.editdoc.jdoc.JEntity;

/**
 * Ties each Swing tree node back to the entity it displays.
 */
public interface EntityTreeNode extends MutableTreeNode {
	public JEntity getEntity();
	
	/**
	 * True when this node has no parent in its tree.
	 */
	public boolean isRoot();
	
	/**
	 * @param aNode Any tree Node
	 * @return <code>true</code> if given node is immediate child of current node
	 * <code>false</code> otherwise
	 */
	public boolean isNodeChild(EntityTreeNode aNode);
}
