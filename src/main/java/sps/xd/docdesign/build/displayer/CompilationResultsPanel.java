/*
 * Displays build results as a three-column table (status icon, result text, success or failure
 * word) backed by a BuildResults object. setModel takes a snapshot of the results into a new table
 * model and registers the panel as a listener, so notifyResultsChanged redraws the table. A click
 * on a row hands that result to focusOnAssociatedEntity, which selects the entity it refers to in
 * its design frame. Icon files are looked up from a resource path plus an image name, both
 * changeable through setters.
 */
package sps.xd.docdesign.build.displayer;

import com.google.common.base.Objects;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import sps.editdoc.jdoc.EntityFinder;
import sps.editdoc.jdoc.JEntity;
import sps.xd.Resources;
import sps.xd.build.BuildResults;
import sps.xd.build.EventResult;
import sps.xd.build.ResultsChangeListener;
import sps.xd.docdesign.LinkModel;
import sps.xd.docdesign.XDEntityFinderPath;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.displayer.CriteriaResultDisplayer;

public class CompilationResultsPanel extends JPanel implements
		ResultsChangeListener {

	/**
	 * The last BuildResults passed to setModel; null until a real model is set.
	 */
	protected BuildResults br = null;

	protected JTable table = null;

	protected ResultTableModel tableModel = null;

	/**
	 * Icon, label and status widths sum to 600 pixels.
	 */
	public final static int COL_WIDTH_ICONS = 30;

	public final static int COL_WIDTH_LABELS = 520;

	public final static int COL_WIDTH_STATUS = 50;

	/**
	 * These indexes are shared by the table model, the column setup and the mouse handler, so they
	 * must stay in step.
	 */
	public static final int ICON_COLUMN = 0;

	public static final int RESULT_OBJ_COLUMN = 1;

	public static final int RESULT_SUMMARY_COLUMN = 2;

	public static final String ONELINE_DESCRIPTION = "Code Issues";

	protected String rscPath = "toolbarButtonGraphics/general/";

	protected String successImg = "Bookmarks16.gif";

	protected String failImg = "Edit16.gif";

	public CompilationResultsPanel() {
		super(new BorderLayout());
		initComponents();
	}

	/**
	 * JTable.setModel rebuilds the columns from the new model, so widths and headers are set again
	 * on every call; with br null the model has no rows but still reports three columns.
	 */
	public void setModel(BuildResults br) {

		setSize(900, 400);
		this.br = br;
		this.tableModel = new ResultTableModel(br);
		this.table.setModel(tableModel);

		if (br != null) {
			br.addListener(this);
		}

		this.table.getColumnModel().getColumn(ICON_COLUMN).setPreferredWidth(
				COL_WIDTH_ICONS);
		this.table.getColumnModel().getColumn(ICON_COLUMN).setHeaderValue("");
		this.table.getColumnModel().getColumn(RESULT_OBJ_COLUMN)
				.setPreferredWidth(COL_WIDTH_LABELS);
		this.table.getColumnModel().getColumn(RESULT_OBJ_COLUMN)
				.setHeaderValue("Rule");

		this.table.getColumnModel().getColumn(RESULT_SUMMARY_COLUMN)
				.setPreferredWidth(COL_WIDTH_STATUS);
		this.table.getColumnModel().getColumn(RESULT_SUMMARY_COLUMN)
				.setHeaderValue("Result");

	}

	protected void initComponents() {

		add(new JLabel(this.getLabel()), BorderLayout.NORTH);

		this.table = new JTable();
		// Called with null so the table has its three configured columns before any real results
		// arrive.
		setModel(null);

		// getColumnClass reports RuleResult for the result column, so this renderer draws that
		// column's EventResult values as text.
		table.setDefaultRenderer(RuleResult.class, new ResultRenderer());
		/*
		 * turn off normal autosize behaviour so that we get a
		 * horizontal scroll bar
		 */
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Single selection keeps the selected row pointing at one result for the click handler.
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		/*
		 * add a mouse listener to the table so that clicking a result
		 * focuses on its entity
		 */
		this.table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				EventResult r = null;
				if (row != -1) {
					// The result column holds the EventResult object itself, not its text, so the
					// cast gives back the original result.
					r = (EventResult) table.getValueAt(row,
							RESULT_OBJ_COLUMN);
					focusOnAssociatedEntity( r );
				}
			}

		});
		JScrollPane scrollPane = new JScrollPane(this.table);

		add(this.table.getTableHeader(), BorderLayout.PAGE_START);
		add(scrollPane, BorderLayout.CENTER);
	}

	public String getLabel() {
		return ONELINE_DESCRIPTION;
	}
	
	/**
	 * Demo: shows a CriteriaResultDisplayer with no model in a 900 by 400 window.
	 */
	public static void main( String[] args ) {
		JFrame frame = new JFrame( "Results" );
		frame.getContentPane().setLayout(new FlowLayout());
		CriteriaResultDisplayer panel = new CriteriaResultDisplayer( );
		panel.setModel( null );

		frame.getContentPane().add( panel);
		frame.setSize(900, 400);
		frame.setVisible( true );
		
	}

	// //////////////////////////////////////////////////
	// methods to support building/displaying the table
	// //////////////////////////////////////////////////
	/**
	 * table model exposing the build results for display
	 * 
	 * 
	 */
	protected class ResultTableModel extends AbstractTableModel {
		private BuildResults br;

		/**
		 * Taken once from getAll when the model is built; null when built without BuildResults,
		 * giving zero rows.
		 */
		private Collection results;

		public ResultTableModel(BuildResults br) {
			if (br != null) {
				this.results = br.getAll();
			}
		}

		public int getRowCount() {
			int n = 0;
			if (this.results != null) {
				n = this.results.size();
			}
			return n;
		}

		public int getColumnCount() {
			return 3;
		}

		/**
		 * Walks the iterator row plus one steps, so row 2 yields the third element and each cell
		 * costs time in proportion to its row; an empty collection or a column outside 0 to 2
		 * yields the empty string.
		 */
		public Object getValueAt(int row, int column) {
			Object o = "";
			EventResult rr = null;
			ImageIcon ii = null;
			URL url = null;
			if (this.results != null) {
				int rrRow;

				Iterator it = this.results.iterator();
				rrRow = 0;
				while (rrRow <= row && it.hasNext()) {
					rr = (EventResult) it.next();
					rrRow++;
				}

				if (rr != null) {
					switch (column) {
					case ICON_COLUMN:
						// Errors get the fail image, others the success image; with the defaults
						// an error loads "toolbarButtonGraphics/general/Edit16.gif".
						url = Resources.get((rr.isError() ? (getResourcePath() + getFailImage()) : (getResourcePath() + getSuccessImage())));
						o = new ImageIcon(url);
						break;
					case RESULT_OBJ_COLUMN:
						o = rr;
						break;
					case RESULT_SUMMARY_COLUMN:
						o = rr.isError() ? "failure" : "success";
						break;
					}
				}
			}
			return o;
		}

		/**
		 * Unknown columns fall back to RuleResult, the same class as the result column.
		 */
		public Class getColumnClass(int columnIndex) {
			Class c;

			switch (columnIndex) {
			case ICON_COLUMN:
				c = ImageIcon.class;
				break;
			case RESULT_OBJ_COLUMN:
				c = RuleResult.class;
				break;
			case RESULT_SUMMARY_COLUMN:
				c = java.lang.String.class;
				break;
			default:
				c = RuleResult.class;
				break;
			}
			return c;
		}
	}

	/**
	 * renderer for the table cells
	 * 
	 * 
	 */
	final class ResultRenderer extends DefaultTableCellRenderer {

		/**
		 * Builds the cause followed by ": " and the trimmed label when a label exists, so cause
		 * "X" with label " y " shows "X: y", and the remedy becomes the tooltip; other values pass
		 * through unchanged.
		 */
		public void setValue(Object val) {
			Object value = val;

			if (val != null) {
				if (val instanceof EventResult) {
					EventResult r = (EventResult) val;
					String s = r.getCause();
					if (r.getLabel() != null) {
						s += ": " + r.getLabel().trim();
					}
					value = s;
					setToolTipText(r.getRemedy());
				}
			}
			super.setValue(value);
		}
	}

	// /////////////////////////////////////////
	// operational stuff
	// /////////////////////////////////////////
	@Override
	public void notifyResultsChanged(EventResult r) {
		// Every row is redrawn whatever result changed; rows are re-read from the collection the
		// model took in setModel.
		this.tableModel.fireTableDataChanged();
	}

	/**
	 * Only XDEventResult carries a frame, so any other result is ignored. The entity comes from
	 * the result, else from its name: the document itself when the name equals its Java name,
	 * otherwise a descendant found by the path left after stripping the first type. A found entity
	 * is selected, its procedure shown in the code editor when present, and its links selected.
	 */
	protected void focusOnAssociatedEntity(EventResult r) {
		if (r instanceof XDEventResult) {
			XtencilFrame tf = ((XDEventResult) r).getXtencilFrame();
			if (tf == null) {
				return;
			}

			JEntity entity = r.getEntity();
			if( entity == null && r.getEntityName() != null && ! r.getEntityName().isEmpty()) {
				// try to resolve the entity from its name; first check
				//	whether the name is the document itself, otherwise
				//	look it up as a path below the document
				if( Objects.equal(tf.getJDocument( ).getJavaName(), r.getEntityName( ) ) ) {
					entity = tf.getJDocument( );
				} else {
					String path = EntityFinder.stripFirstType(  r.getEntityName() );
					if( ! path.isEmpty() ) {
						XDEntityFinderPath finder = new XDEntityFinderPath( tf.getJDocument( ) );
						finder.path( path );
						JEntity[] children = finder.findDescendents( );
						if( children != null ) {
							// When several descendants match the path, the first one is used.
							entity = children[ 0 ];
						}
					}
				}
			}
			
			if (entity != null) {
				tf.selectEntity(entity);
				if( ((XDEventResult)r).getCodeTypeProcedure() != null ) {
					tf.getNormJDocJavaCodeEditor().setSelectedCodeTypeProcedure( ((XDEventResult)r).getCodeTypeProcedure( ) );
				}

			}
			LinkModel lm = tf.getLinkModelFromMdi();
			if (entity != null && lm != null) {
				lm.selectLinks(entity);
			}
		}
	}

	
	
	/**
	 * The path is joined to the image name with no separator, so it must end with one.
	 */
	public void setResourcePath( String path ) {
		this.rscPath = path;
	}
	
	public String getResourcePath( ) {
		return this.rscPath;
	}
	
	public String getFailImage( ) {
		return this.failImg;
	}
	
	public void setFailImage( String imgBaseName ) {
		this.failImg = imgBaseName;
	}


	public String getSuccessImage( ) {
		return this.successImg;
	}
	
	public void setSuccessImage( String successImg ) {
		this.successImg = successImg;
	}

}
