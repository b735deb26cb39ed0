package sps.svn.swing;

import com.google.common.collect.ImmutableList;

import javax.swing.SwingWorker;

import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.Depth;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.ListCallback;
import org.tigris.subversion.javahl.Lock;
import org.tigris.subversion.javahl.NodeKind;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClient;

/**
 * Gets SVN-repository-specific information.
 */
public class SVNDefaultTreeNodeLoader {

	/**
	 * Background loads synchronize on this client, so only one listing runs at a time.
	 */
	protected final SVNClient client;
	protected SVNTreeModel model = null;
	protected String baseUrl;

	public SVNDefaultTreeNodeLoader(SVNClient client, String baseUrl) {
		this.client = client;
		this.baseUrl = baseUrl;
	}

	public void setModel(SVNTreeModel model) {
		this.model = model;
	}

	public void loadChildren(final SVNTreeNode node) {
		// Each call starts a new worker. The node must already hold its placeholder children,
		// because done() replaces them.
		new AsyncLoader(node).execute();
	}

	//This is what the user gets the first time we load a tree node, while
	//svn access is operating in the background.
	public ImmutableList<SVNTreeNode> getLoadingChildren(final SVNTreeNode parent) {
		return ImmutableList.of(new SVNTreeNode(this, parent, "Loading...", true, true));
	}
	
	//This is what the user gets, in lieu of working children, when the node
	//fails to load.
	public ImmutableList<SVNTreeNode> getLoadFailedChildren(final SVNTreeNode parent) {
		return ImmutableList.of(new SVNTreeNode(this, parent, "Failed to load", true, true));
	}
	
	protected class AsyncLoader extends SwingWorker<ImmutableList<SVNTreeNode>, Void> {
		final SVNTreeNode node;

		public AsyncLoader(SVNTreeNode node) {
			this.node = node;
		}

		@Override
		protected ImmutableList<SVNTreeNode> doInBackground() throws Exception {
			// Pre-caching inside getChildren starts further workers from this thread; they wait
			// here for the lock until this listing ends.
			synchronized (client) {
				return getChildren(node);
			}
		}

		@Override
		protected void done() {
			// Runs on the event thread. get() rethrows a failed load, and any failure shows the
			// "Failed to load" placeholder instead. setModel must have been called, or the notify
			// below throws.
			ImmutableList<SVNTreeNode> newChildren = null;
			try {
				newChildren = get();
			} catch (Exception x) {
				x.printStackTrace();
				newChildren = getLoadFailedChildren(node);
			}
			node.setChildren(newChildren);
			model.childrenLoaded(node.getTreePath());
		}
	}
	
	public ImmutableList<SVNTreeNode> getChildren(final SVNTreeNode parent) throws ClientException {
		final ImmutableList.Builder<SVNTreeNode> treeNodes = ImmutableList.builder();
		final ListState listState = new ListState();
		client.list(parent.getPath(), Revision.HEAD, Revision.HEAD, Depth.immediates, 0, false, new ListCallback() {
			@Override
			public void doEntry(DirEntry dirEntry, Lock lock) {
				// The entry with an empty path is the listed directory itself; skipping it keeps a
				// node from listing itself as its own child.
				if(dirEntry.getPath().isEmpty()) {
					return;
				}
				
				// Anything that is not a file, such as a directory, gets a lazily loaded,
				// expandable node.
				boolean isLeaf = (dirEntry.getNodeKind() == NodeKind.file);
				SVNTreeNode child = new SVNTreeNode(SVNDefaultTreeNodeLoader.this, parent, dirEntry.getPath(), isLeaf);
				treeNodes.add(child);
				if(!isLeaf) {
					listState.nonLeafCount++;
				}
			}
		});
		ImmutableList<SVNTreeNode> result = treeNodes.build();

		//If there aren't too many non-leaf nodes, pre-cache the children of
		//each non-leaf node so that we have our answer ready when the expand
		//arrow is clicked.
		if(listState.nonLeafCount < 4) {
			// Leaves already hold an empty list, so for them this loads nothing.
			for(SVNTreeNode child : result) {
				child.getChildren();
			}
		}

		return result;
	}
	
	/**
	 * Mutable holder, because the anonymous callback cannot assign a captured local.
	 */
	public static class ListState {
		public int nonLeafCount = 0;
	}
}
