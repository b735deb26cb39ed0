/*
 * Keeps a JTable's per-row heights matched to the tallest rendered cell in each row. One shared
 * listener follows model events and later resizes only the reported rows on the event thread. A
 * model property listener moves that listener to any replacement model and resizes every row.
 */
package sps.xd.docdesign.util;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class JTableAutoRowHeight {
	/**Sizes every row of the table to fit its tallest cell and keeps doing so
	 * when the model or its data changes. */
	public static void autoAdjustRowHeight(final JTable table){
		
        final RowChangeListener rowChangeListener = new RowChangeListener(table);
        table.getModel().addTableModelListener(rowChangeListener);
        // When the table gets a new model, the same listener is moved across; otherwise edits to
        // the new model would never resize rows.
        table.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                Object oldModel = event.getOldValue();
                Object newModel = event.getNewValue();
                if (oldModel instanceof TableModel){
                	((TableModel)oldModel).removeTableModelListener(rowChangeListener);
                }
                if (newModel instanceof TableModel){
                	((TableModel)newModel).addTableModelListener(rowChangeListener);
                }
                adjustAllRows(table);
            }
        });
        adjustAllRows(table);
	}
	
	private static void adjustAllRows(JTable table){
        for (int row = 0; row < table.getRowCount(); row++) {
            adjustRowHeight(table, row);
        }
   }
	
	private static void adjustRowHeight(JTable table, int row){
        table.setRowHeight(row, getMinRowHeight(table, row));
    }
	
	private static int getMinRowHeight(JTable table, int row){
        // Starts from the table's default row height, so a row never becomes shorter than that
        // even when all its cells are smaller.
        int minHeight = table.getRowHeight();
        for(int col = 0; col < table.getColumnCount(); col++){
	        TableCellRenderer renderer = table.getCellRenderer(row, col);
	        Component comp = table.prepareRenderer(renderer, row, col);
	        // The component gets the column's width before its preferred size is asked for, so
	        // renderers that wrap text report the height for that width.
	        comp.setSize(table.getTableHeader().getColumnModel().getColumn(col).getWidth(), table.getRowHeight());
	        int cellHeight = comp.getPreferredSize().height;
	        minHeight = Math.max(minHeight, cellHeight);
        }
        return minHeight;
    }

	
	
	private static class RowChangeListener implements TableModelListener
    {
        private JTable table;
        
        private RowChangeListener(JTable table) {
            this.table = table;
        }
        public void tableChanged(final TableModelEvent ave) {
            // This listener is told before the table itself (it was added later), so the rows
            // are sized once the table holds the changed rows.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adjustRows(ave);
                }
            });
        }

        private void adjustRows(TableModelEvent ave) {
        	// A header-row event means the table structure changed, so every row is resized.
        	if(ave.getFirstRow() == TableModelEvent.HEADER_ROW){
        		adjustAllRows(table);
        		return;
        	}
        	if(ave.getType() != TableModelEvent.DELETE){
        		// The upper bound is clamped because an all-rows event reports Integer.MAX_VALUE
        		// as its last row, and rows may be gone by the time this runs.
        		for(int row = ave.getFirstRow(); row <= Math.min(ave.getLastRow(), table.getRowCount() - 1); row++){
    	            table.setRowHeight(row, getMinRowHeight(table, row));
    	        }
        	}
        }
    }
}
