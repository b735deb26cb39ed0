/*
 * Shows a lazily loaded repository tree beside a table of log revisions and lets the user pick a
 * path and, optionally, a revision. Each tree selection change calls updateRevisionList. For a
 * loaded leaf that is not a placeholder, it queries the log with the current pegRevision and
 * revisionRanges and refills the table. The getters combine the selected node's path and the
 * selected table row into "path@revision". showDialog wraps this panel in a modal dialog and
 * returns OK only if the Select button closed it.
 */
package sps.svn.swing;

import com.google.common.collect.ImmutableList;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;
import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.LogMessageCallback;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.RevisionRange;
import org.tigris.subversion.javahl.SVNClient;

import sps.svn.SVNLogRevision;

/**
 * Editor for strings referring to SVN repositories, prettying up selection for
 * the end user. Selection of a repository position (tree selection) populates a
 * list of revisions.
 */
public class SVNFileChooser extends JPanel {
	
	public static enum ChooserResult { OK, CANCEL };
	
	protected final SVNClient client;
	protected final URI baseUri;
	protected SVNTreeModel treeModel;
	protected JTree tree;
	protected JScrollPane treeScrollPane;
	
	protected JXTable revisionTable;
	protected SVNRevisionTableModel revisionTableModel;
	protected JScrollPane revisionListScrollPane;
	
	protected boolean showRevisionSelector = true;

	private Revision pegRevision = Revision.HEAD;
	/**
	 * By default the range runs from HEAD down to revision 0, so the whole history of the path is
	 * requested.
	 */
	private RevisionRange[] revisionRanges = new RevisionRange[]{new RevisionRange(Revision.HEAD,Revision.getInstance(0))};
	
	public SVNFileChooser(SVNClient client, URI baseUri) {
		this.client = client;
		this.baseUri = baseUri;
		treeModel = new SVNTreeModel(client, baseUri);
		
		// initComponents must run first because layoutComponents adds the scroll panes it creates.
		initComponents();
		layoutComponents();
	}
	
	protected final void initComponents() {
		tree = new JTree(treeModel);
		treeScrollPane = new JScrollPane(tree);
		
		revisionTableModel = new SVNRevisionTableModel();
		revisionTable = new JXTable(revisionTableModel);
		revisionTable.setAutoResizeMode(JXTable.AUTO_RESIZE_LAST_COLUMN);
		// Must follow the JXTable construction, since it labels the columns the table built from
		// the model.
		revisionTableModel.setupHeader(revisionTable.getColumnModel());
		revisionListScrollPane = new JScrollPane(revisionTable);
		
		// Every selection change, including one to a directory or placeholder node, goes through
		// updateRevisionList, which filters these out.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				updateRevisionList();
			}
		});
	}

	protected void layoutComponents() {
		setLayout(new MigLayout());
		add(treeScrollPane, new CC().growY().pushY().width("pref*1.2"));
		add(revisionListScrollPane, new CC().grow().push().minWidth("500lp").wrap());
	}
	
	protected void updateRevisionList() {
		// When the selector is hidden, no log query runs at all.
		if(!showRevisionSelector) return;
		SVNTreeNode node = (SVNTreeNode)tree.getLastSelectedPathComponent();
		// isLeaf is false for nodes whose children are not loaded yet, and the placeholder nodes
		// are skipped by isInfoNode. In both cases the table keeps whatever rows it showed before.
		if(node != null && node.isLeaf() && !node.isInfoNode()) {
			// The log query runs on the thread that fired the selection event and blocks until the
			// client returns.
			revisionTableModel.setRevisions(getRevisions(client, node));
			revisionTable.packAll();
			if(revisionTable.getRowCount() > 0) {
				// Preselects the first row, so getSelectedRevision has an answer without the user
				// clicking the table.
				revisionTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
	}
	
	/**
	 * Any ClientException is rethrown unchecked, so it propagates out of the selection listener.
	 */
	protected ImmutableList<SVNLogRevision> getRevisions(SVNClient client, SVNTreeNode node) {
		String path = node.getPath();
		// The log stops at the copy the path came from; changed paths are not fetched.
		boolean stopOnCopy = true;
		boolean discoverPath = false;
		boolean includeMergedRevisions = false;
		// Only these three revision properties are requested for each log entry.
		String[] revProps = { "svn:log", "svn:author", "svn:date" };
		int limit = 0; //0 means no limit
		final ImmutableList.Builder<SVNLogRevision> revisions = ImmutableList.builder();
		try {
			client.logMessages(
				path,
				pegRevision,
				revisionRanges,
				stopOnCopy,
				discoverPath,
				includeMergedRevisions,
				revProps,
				limit,
				new LogMessageCallback() {
					@Override
					public void singleMessage(ChangePath[] changedPaths, long revision, Map revisionProperties, boolean hasChildren) {
						// The client calls this once per log entry, and the builder keeps entries
						// in that order.
						SVNLogRevision logRevision = new SVNLogRevision(revision, changedPaths, revisionProperties, hasChildren);
						revisions.add(logRevision);
					}
				});
		} catch(ClientException x) {
			throw new RuntimeException(x);
		}
		return revisions.build();
	}
	
	public boolean isShowRevisionSelector() {
		return showRevisionSelector;
	}
	/**
	 * Hides or shows the table pane and, when turned back on, reloads the log for the current
	 * selection.
	 */
	public void setShowRevisionSelector(boolean showRevisionSelector) {
		this.showRevisionSelector = showRevisionSelector;
		revisionListScrollPane.setVisible(showRevisionSelector);
		updateRevisionList();
	}

	public Revision getPegRevision() {
		return pegRevision;
	}

	/**
	 * Takes effect at the next updateRevisionList; the table is not refreshed here.
	 */
	public void setPegRevision(Revision pegRevision) {
		this.pegRevision = pegRevision;
	}

	public RevisionRange[] getRevisionRanges() {
		return revisionRanges;
	}

	public void setRevisionRanges(RevisionRange[] revisionRanges) {
		// Stores the caller's array itself, so later changes to its elements affect future
		// queries.
		this.revisionRanges = revisionRanges;
	}

	/**
	 * The path comes from SVNTreeNode.getPath, i.e. the root's base URI followed by each node name
	 * joined with "/".
	 */
	public String getSelectedUri() {
		Object node = tree.getLastSelectedPathComponent();
		if(node != null) {
			SVNTreeNode treeNode = (SVNTreeNode)node;
			return treeNode.getPath();
		}
		return null;
	}
	
	public Long getSelectedRevision() {
		// The table may still hold rows from an earlier file if the current selection is not a
		// leaf, so no revision is returned then.
		Object node = tree.getLastSelectedPathComponent();
		if(node == null || !((SVNTreeNode)node).isLeaf() || ((SVNTreeNode)node).isInfoNode()) {
			return null;
		}
		// getSelectedRow is a view index; convertRowIndexToModel maps it back, because JXTable
		// sorting can reorder rows.
		int selectedRow = revisionTable.getSelectedRow();
		if(selectedRow >= 0) {
			Object revision = revisionTableModel.getRevision(revisionTable.convertRowIndexToModel(selectedRow));
			// The instanceof check also rejects a null row value.
			if(revision instanceof SVNLogRevision) {
				return ((SVNLogRevision)revision).getRevision();
			}
		}
		return null;
	}
	
	public String getSelectedUriRevision() {
		String uri = getSelectedUri();
		Long revision = getSelectedRevision();
		if(uri != null) {
			// For example, path "base/trunk/a.txt" with revision 42 gives "base/trunk/a.txt@42";
			// without a selected revision the bare path is returned.
			return uri + (revision != null ? "@" + revision : "");
		} else {
			return null;
		}
	}
	
	public ChooserResult showDialog(final Component parent) {
		// With no parent the dialog has no owner, and setLocationRelativeTo(null) centers it on
		// the screen.
		final Window window = parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		final JDialog dialog = new JDialog(window, "Select a file", JDialog.DEFAULT_MODALITY_TYPE);
		// A holder object is needed because the anonymous listener cannot assign a local variable.
		final ChooserState state = new ChooserState();
		
		dialog.setLayout(new MigLayout());
		// Adding this panel detaches it from any container that held it before.
		dialog.add(this, new CC().grow().push().wrap());
		
		final JButton okButton = new JButton("Select");
		final JButton cancelButton = new JButton("Cancel");
		ActionListener buttonListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getSource() == okButton) {
					// Only Select sets OK; Cancel or closing the window leaves the CANCEL default.
					state.result = ChooserResult.OK;
				}
				dialog.dispose();
			}
		};
		
		okButton.addActionListener(buttonListener);
		cancelButton.addActionListener(buttonListener);
		
		// split().span() puts both buttons in one cell across the row, and the ok/cancel tags let
		// MigLayout order them by the platform's button convention.
		dialog.add(okButton, new CC().split().span().tag("ok"));
		dialog.add(cancelButton, new CC().tag("cancel"));
		
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// Modal, so this call blocks until dispose ends the dialog, and only then is state.result
		// read.
		dialog.setVisible(true);
		
		return state.result;
	}
	
	private static class ChooserState {
		public ChooserResult result = ChooserResult.CANCEL;
	}
}
