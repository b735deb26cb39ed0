/*
 * Backs the revision table with an immutable list of log revisions whose columns follow the Column
 * enum's order. setRevisions replaces the list and notifies listeners. getValueAt and setupHeader
 * both map a column index to the enum value at that position.
 */
package sps.svn.swing;

import com.google.common.collect.ImmutableList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sps.svn.SVNLogRevision;

public class SVNRevisionTableModel extends AbstractTableModel {

	enum Column {
		REVISION("Revision #"), AUTHOR("Author"), DATE("Date"), LOG_MESSAGE("Message");
		private String displayName;
		Column(String name) { displayName = name; }
		public String getDisplayName() { return displayName; }
	};
	
	/**
	 * Starts empty, so the table shows no rows until setRevisions is called.
	 */
	protected ImmutableList<SVNLogRevision> revisions = ImmutableList.of();
	
	public void setRevisions(Iterable<SVNLogRevision> revisions) {
		// copyOf takes a snapshot, so later changes to the caller's iterable are not seen.
		this.revisions = ImmutableList.copyOf(revisions);
		fireTableDataChanged();
	}
	
	public SVNLogRevision getRevision(int modelIndex) {
		return revisions.get(modelIndex);
	}

	@Override
	public int getRowCount() {
		return this.revisions.size();
	}

	@Override
	public int getColumnCount() {
		return Column.values().length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		SVNLogRevision revision = this.revisions.get(rowIndex);
		// Indexes the enum by ordinal, so reordering the constants reorders the columns.
		Column column = Column.values()[columnIndex];
		switch(column) {
		case AUTHOR: return revision.getAuthor();
		case DATE: return revision.getDateString();
		case LOG_MESSAGE: return revision.getLog();
		case REVISION: return revision.getRevision();
		default: return null;
		}
	}
	
	/**
	 * Assumes the column model still holds one column per enum value in model order, as it does
	 * right after the table is built. Every column except the log message gets preferred width 50.
	 */
	public void setupHeader(TableColumnModel cm) {
		int viewIndex = 0;
		for(Column column : Column.values()) {
			TableColumn tc = cm.getColumn(viewIndex++);
			tc.setHeaderValue(column.getDisplayName());
			if(column != Column.LOG_MESSAGE) {
				tc.setPreferredWidth(50);
			}
		}
	}
}
