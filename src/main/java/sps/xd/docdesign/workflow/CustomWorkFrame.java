/*
 * Lists the custom work items found in the open designer documents in a sortable table and lets
 * the user jump to the entity that carries each one. refreshWorkList rebuilds workList and
 * entityAtRow together by a depth-first walk of the entity trees, then tells the table model to
 * redraw. The model reads that same list object. Selecting a row selects its entity in its frame,
 * while OK or a double click does the same and then disposes the window.
 */
package sps.xd.docdesign.workflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;

import sps.doc.entity.Entity;
import sps.editdoc.jdoc.JEntity;
import sps.xd.Resources;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.util.JTableAutoRowHeight;
import sps.xd.docdesign.util.JTextAreaCellRenderer;
import sps.xd.docutils.CustomWork;
import sps.xd.docutils.Entities;

public class CustomWorkFrame extends JFrame implements ActionListener, MouseListener {

    private JTable table;
    private CustomWorkTableModel model;
    private XtencilDesigner xd;
    private XtencilFrame xframe;
    private javax.swing.ImageIcon implementedIcon;
    private javax.swing.ImageIcon unimplementedIcon;
    private JCheckBox displaySelectedEntity = new JCheckBox("Display work items only under selected entity");
    private JButton okayBtn = new JButton("OK");
 	private JButton cancelBtn = new JButton("Cancel");

    /**
     * Maps a model row index, which is the item's position in workList when it was added, to the
     * frame and entity it came from.
     */
    private HashMap<Integer, XtencilEntity> entityAtRow = new HashMap<Integer, XtencilEntity>();

    // the list of Custom work can be shared with any class that knows how to get the list
    public  ArrayList<CustomWork> workList = new ArrayList<CustomWork>();

    /**
     * Pairs an entity with the frame that displays it, since selecting the entity goes through
     * that frame.
     */
    private class XtencilEntity {
      public XtencilFrame frame;
      public JEntity entity;

      private XtencilEntity(XtencilFrame frame, JEntity entity) {
          this.frame = frame;
          this.entity = entity;
      }
    }

    public CustomWorkFrame(XtencilDesigner xd, XtencilFrame xframe)
    {
        super();
        setTitle("Custom Work List");
        setLayout(new MigLayout());
        this.xd = xd;
        this.xframe = xframe;

        // Field initializers have already run, so workList is non-null here. The model keeps this
        // same list, so the clears and adds in refreshWorkList are what the table shows after
        // fireTableDataChanged.
        model = new CustomWorkTableModel(workList);
        table = new JXTable(model);

        refreshWorkList();

        add(displaySelectedEntity, new CC().wrap());
        // Every toggle of the checkbox reruns the full rebuild, switching between the selected
        // entity's subtree and all frames.
        displaySelectedEntity.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {refreshWorkList();}
        });

        // The icons are read from the class path, as the program's other images are.
        implementedIcon = new ImageIcon(Resources.get("images/node.png"));
        unimplementedIcon = new ImageIcon(Resources.get("images/linkednode.png"));

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.addMouseListener(this);
        // A plain selection change only moves the designer's selection, since close is false; OK
        // and double click call the same method with close true.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {showSelectedEntity(false);}
        });

        TableColumnModel cm = table.getColumnModel();

        // Column indexes follow the headers array in CustomWorkTableModel: 0 Done icon, 1
        // Implementation, 2 Name, 3 Element, 4 Work Description, 5 Field Description. The icon
        // column is capped at 18 pixels.
        cm.getColumn(0).setPreferredWidth(18);      // icon
        cm.getColumn(0).setMaxWidth(18);            // icon
        cm.getColumn(1).setPreferredWidth(80);      // implementation
        cm.getColumn(2).setPreferredWidth(80);      // name
        cm.getColumn(3).setPreferredWidth(250);     // entity reference
        cm.getColumn(4).setPreferredWidth(380);     // work description
        cm.getColumn(4).setWidth(380);  
        cm.getColumn(4).setCellRenderer( new JTextAreaCellRenderer () );
        cm.getColumn(5).setPreferredWidth(380);     // field description
        cm.getColumn(5).setWidth(380);  
        cm.getColumn(5).setCellRenderer( new JTextAreaCellRenderer () );


        add(new JScrollPane(table), new CC().push().grow().wrap());
        JTableAutoRowHeight.autoAdjustRowHeight( table );

 		okayBtn.setMnemonic(KeyEvent.VK_O);
		cancelBtn.setMnemonic(KeyEvent.VK_C);

        okayBtn.addActionListener(this);
        cancelBtn.addActionListener(this);

		// Both buttons share one cell that spans the row; the ok and cancel tags let MigLayout
		// order them by the platform's button convention.
		add(okayBtn, new CC().split().span().tag("ok"));
		add(cancelBtn, new CC().split().span().tag("cancel"));

        setSize(820,620);
   }

    /**
     * Both collections are cleared together so the row-to-entity keys stay aligned. When the
     * checkbox is ticked, only the entity selected in the frame passed to the constructor is
     * searched.
     */
    private void refreshWorkList() {
        workList.clear();
        entityAtRow.clear();
        if(displaySelectedEntity.isSelected()) {
            findWork(xframe, xframe.getSelectedJEntity());
        } else {
            // Each designer frame is walked from its document root, so items appear grouped by
            // frame, in the order getXtencilFrames returns them.
            for(XtencilFrame frame: xd.getXtencilFrames()) {
                findWork(frame, frame.getJDocument());
            }
        }
        // Needed because the model reads the list directly and receives no notice of the clear and
        // adds above.
        model.fireTableDataChanged();
    }

    // step through the whole document looking for custom work
    private void findWork(XtencilFrame frame, JEntity entity) {
        if (CustomWork.hasCustomWork(entity)) {
            // The key is taken before the add, so it equals the item's index in workList; with two
            // items already listed, the next entity gets key 2. Because the walk is preorder, a
            // parent's item comes before its descendants' items.
            entityAtRow.put(workList.size(), new XtencilEntity(frame, entity));
            workList.add(CustomWork.get(entity)); 
        }
        for (int i=0; i<entity.getChildrenCount(); i++) findWork(frame, entity.getJChild(i));
    }

    public void actionPerformed(ActionEvent ae)
	{
          if (ae.getActionCommand().equals(okayBtn.getActionCommand())) {
              showSelectedEntity(true);
          } else if (ae.getActionCommand().equals(cancelBtn.getActionCommand())) {
              this.setVisible(false);
              this.dispose();
          }
    }
    public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) showSelectedEntity(true); }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }

    private void showSelectedEntity(boolean close) {
        int viewRow = table.getSelectedRow();
        // The view row is converted to a model row because JXTable can sort the view. A negative
        // row, meaning no selection, is looked up as is; keys start at 0, so nothing is found and
        // no entity is selected.
        XtencilEntity xentity = entityAtRow.get(new Integer(viewRow < 0 ? viewRow : table.convertRowIndexToModel(viewRow)));
        if (xentity != null && xentity.frame != null && xentity.entity != null) {
            xentity.frame.selectEntity(xentity.entity, false);
        }
        if (close) {
            this.setVisible(false);
            this.dispose();
        }
    }
    
    /**
     * Rows map one to one onto list indexes, and each cell is computed on request from the
     * CustomWork at that index.
     */
    class CustomWorkTableModel extends AbstractTableModel {
        private ArrayList<CustomWork> workList = new ArrayList<CustomWork>();
        private String headers[] = {"Done","Implementation","Name","Element","Work Description","Field Description"};

        public CustomWorkTableModel(ArrayList<CustomWork> workList)
        {
            super();
            this.workList = workList;
        }

        public String getColumnName(int col)
        {
            return headers[col];
        }

        public int getRowCount()
        {   
            return workList.size();
        }

        public int getColumnCount()
        {
            return headers.length;
        }

        public Object getValueAt(int row, int col)
        {
            CustomWork work = workList.get(row);
            Object value = null;
            switch (col)
            {
                case 0: value = work.getWorkImplemented() ? implementedIcon : unimplementedIcon; break;
                case 1: value = work.getWorkImplementationUses(); break;
                case 2: value = work.getWorkImplementationName(); break;
                case 3: Entity entity = work.getEntity();
                        String label = entity.getLabel();  
                        // The Element column prefers a non-blank label. A label of only spaces
                        // falls through to the entity's Java name.
                        value = (label != null && ! label.trim().isEmpty()) ? label : Entities.getJavaName(entity); break;
                case 4: value = work.getWorkDescription(); break;
                case 5: value = work.getFieldDescription(); break;
                default:
            }
            return value;
        }

        /**
         * Declaring ImageIcon for column 0 makes the table draw the icon rather than its text.
         */
        public Class getColumnClass(int col) {
            return col == 0 ? ImageIcon.class : String.class;
        }
    }
}
