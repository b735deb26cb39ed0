/*
 * Represents one repository entry whose children are fetched lazily through the loader. A null
 * children list means it has not been requested. The first request swaps in a placeholder list and
 * starts the loader, which later installs the real list through setChildren. File nodes are
 * created with an empty list, so the loader is never asked about them. Paths and TreePaths are
 * built by recursing up the parent chain to the root.
 */
package sps.svn.swing;

import com.google.common.collect.ImmutableList;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SVNTreeNode {

	protected SVNDefaultTreeNodeLoader loader;
	protected SVNTreeNode parent;
	protected String name;
	protected boolean isInfoNode;
	/**
	 * Null means not yet requested; an empty list means a leaf or a node with no entries.
	 */
	protected ImmutableList<SVNTreeNode> children = null;

	public SVNTreeNode(SVNDefaultTreeNodeLoader loader, String name) {
		this.loader = loader;
		this.parent = null;
		this.name = name;
	}
	
	public SVNTreeNode(SVNDefaultTreeNodeLoader loader, SVNTreeNode parent, String name) {
		this(loader, parent, name, false, false);
	}

	public SVNTreeNode(SVNDefaultTreeNodeLoader loader, SVNTreeNode parent, String name, boolean isLeaf) {
		this(loader, parent, name, isLeaf, false);
	}
	public SVNTreeNode(SVNDefaultTreeNodeLoader loader, SVNTreeNode parent, String name, boolean isLeaf, boolean isInfoNode) {
		this(loader, name);
		this.parent = parent;
		// Presetting an empty list makes areChildrenLoaded true and keeps loadChildren from ever
		// contacting the loader.
		if(isLeaf) {
			this.children = ImmutableList.of();
		}
		this.isInfoNode = isInfoNode;
	}
	
	protected void loadChildren() {
		// The placeholder is set before the load starts, so this guard allows only one background
		// load per node.
		if(this.children != null) return;
		this.children = this.loader.getLoadingChildren(this);
		this.loader.loadChildren(this);
	}
	
	/**
	 * Called by the loader when a background load finishes or fails.
	 */
	protected void setChildren(ImmutableList<SVNTreeNode> children) {
		this.children = children;
	}
	
	public boolean areChildrenLoaded() {
		return children != null;
	}
	
	public String getName() {
		return this.name;
	}

	public String getPath() {
		StringBuilder builder = new StringBuilder();
		buildPath(this, builder);
		return builder.toString();
	}
	
	/**
	 * Recurses to the root first and then appends names downward, e.g. root "base", then "trunk",
	 * then "a.txt" gives "base/trunk/a.txt".
	 */
	public static void buildPath(SVNTreeNode node, StringBuilder builder) {
		if(node == null) return;
		
		buildPath(node.getParent(), builder);
		if(builder.length() > 0) {
			builder.append("/");
		}
		builder.append(node.getName());
	}
	
	/**
	 * The array runs from the root to this node, the order a TreePath needs for childrenLoaded
	 * events.
	 */
	public TreePath getTreePath() {
		ImmutableList.Builder<SVNTreeNode> nodes = ImmutableList.builder();
		buildTreePath(this, nodes);
		return new TreePath(nodes.build().toArray());
	}

	public static void buildTreePath(SVNTreeNode node, ImmutableList.Builder<SVNTreeNode> nodes) {
		if(node == null) return;
		
		buildTreePath(node.getParent(), nodes);
		nodes.add(node);
	}
	
	/**
	 * The root has depth 0, and each level down adds 1.
	 */
	public int getDepth() {
		if(getParent() == null) return 0;
		else return getParent().getDepth() + 1;
	}
	
	public SVNTreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		//If children not loaded don't guess whether this is a leaf or not.
		if(this.children == null) {
			return false;
		}
		// children is non-null here, so getChildCount does not start a load.
		return getChildCount() == 0;
	}
	
	public boolean isInfoNode() {
		return isInfoNode;
	}
	
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getChildCount() {
		loadChildren();
		return children.size();
	}

	public int getIndex(TreeNode node) {
		loadChildren();
		return children.indexOf(node);
	}
	
	/**
	 * The first call returns the placeholder list while the real children load in the background.
	 */
	public ImmutableList<SVNTreeNode> getChildren() {
		loadChildren();
		return children;
	}
	
	public String toString() {
		return getName();
	}
}
