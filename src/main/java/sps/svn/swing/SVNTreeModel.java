/*
 * Adapts SVNTreeNode to JTree's TreeModel, and each child query goes through
 * SVNTreeNode.getChildren. The first query on a node starts a background load and returns a
 * placeholder list. When the loader finishes, it calls childrenLoaded, which fires
 * treeStructureChanged for that node's path so the tree queries it again.
 */
package sps.svn.swing;

import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.tigris.subversion.javahl.SVNClient;

/**
 * Simple tree model for a Subversion repository, fetching new items only when
 * expanded.
 */
public class SVNTreeModel implements TreeModel {

	protected SVNTreeNode root;
	protected List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
	
	public SVNTreeModel(SVNTreeNode root) {
		this.root = root;
	}
	
	public SVNTreeModel(SVNClient client, URI baseUri) {
		SVNDefaultTreeNodeLoader loader = new SVNDefaultTreeNodeLoader(client, baseUri.toString());
		this.root = new SVNTreeNode(loader, baseUri.toString());
		// The loader needs the model before any load completes, because it reports finished loads
		// through childrenLoaded.
		loader.setModel(this);
	}

	@Override
	public Object getRoot() {
		return this.root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		SVNTreeNode svnNode = (SVNTreeNode) parent;
		return svnNode.getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		SVNTreeNode svnNode = (SVNTreeNode) parent;
		// Counting children can start a background load; until it completes, the count is that of
		// the placeholder list.
		return svnNode.getChildren().size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((SVNTreeNode) node).isLeaf();
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if(child instanceof SVNTreeNode) {
			return ((SVNTreeNode)parent).getChildren().indexOf(child);
		}
		// Non-SVNTreeNode children get index 0.
		return 0;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Each listener receives its own event for the reloaded node's path.
	 */
	public void childrenLoaded(TreePath treePath) {
		for(TreeModelListener l : listeners) {
			l.treeStructureChanged(new TreeModelEvent(this, treePath));
		}
	}
}
