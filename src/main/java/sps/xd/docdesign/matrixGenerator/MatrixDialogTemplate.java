/*
 * Shared base for the matrix dialogs: it owns the folder field, browse button, file chooser, Save
 * and Cancel buttons and the thirteen column check boxes. Subclasses set filePath, call
 * getCreateMatrixPanel, which embeds createColumnCheckBoxes, and register a SymAction on the
 * buttons. SymAction then routes browse and cancel to the handlers here and Save to the subclass's
 * save_actionPerformed. At save time getHiddenColumns turns the cleared check boxes into the
 * column numbers passed to the matrix generator.
 */
package sps.xd.docdesign.matrixGenerator;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

abstract class MatrixDialogTemplate extends JDialog {

    /**
     * Starting folder; subclasses must set it before building the panel, which copies it into
     * filePathField.
     */
    protected String                    filePath;
    protected JTextField                filePathField          = new JTextField();

    /**
     * The order of these boxes in getHiddenColumns fixes the column number each one stands for.
     */
    protected JCheckBox                 dataType               = new JCheckBox("DataType");
    protected JCheckBox                 mandatory              = new JCheckBox("Mandatory");
    protected JCheckBox                 segElement             = new JCheckBox("EDI Seg/Element");
    protected JCheckBox                 dict                   = new JCheckBox("Dict");
    protected JCheckBox                 used                   = new JCheckBox("Used");
    protected JCheckBox                 startPos               = new JCheckBox("StartPos");
    protected JCheckBox                 minmax                 = new JCheckBox("Min/Max");
    protected JCheckBox                 specialInfo            = new JCheckBox("Choices");
    protected JCheckBox                 designNotes            = new JCheckBox("Design Notes");
    protected JCheckBox                 rsxFieldDef            = new JCheckBox("HelpText");
    protected JCheckBox                 testAndCert            = new JCheckBox("T&C");
    protected JCheckBox                 sourceTarget           = new JCheckBox("Source/Target");
    protected JCheckBox                 lookups                = new JCheckBox("Lookup");

    protected JButton                   save                   = new JButton("Save");
    protected JButton                   cancel                 = new JButton("Cancel");
    protected JButton                   filePathFieldBrowseButton = new JButton("...");

    /**
     * Shared by every browse; getFolderName switches it to directories only before showing it.
     */
    protected JFileChooser              fileChooser            = new JFileChooser();
    
    protected JPanel                    createFilePanel;
    
    MatrixDialogTemplate( Frame parent ){
        super(parent);
    }

    /**
     * @return the panel with the path fields and the column check boxes
     */
    abstract JPanel getCreateMatrixPanel();

    /**
     * Sets each box's default on every call, so building the panel again resets the user's
     * choices; StartPos, T&C, Source/Target and Lookup start cleared.
     */
    protected JPanel createColumnCheckBoxes() {
        JPanel checkBoxes = new JPanel();
        checkBoxes.setLayout( new MigLayout() );
        checkBoxes.add( dataType, new CC().wrap());
        dataType.setSelected(true);
        checkBoxes.add( mandatory, new CC().wrap());
        mandatory.setSelected(true);
        checkBoxes.add( segElement, new CC().wrap());
        segElement.setSelected(true);
        checkBoxes.add( dict, new CC().wrap());
        dict.setSelected(true);
        checkBoxes.add( used, new CC().wrap());
        used.setSelected(true);
        checkBoxes.add( startPos, new CC().wrap());
        startPos.setSelected(false);
        checkBoxes.add( minmax, new CC().wrap());
        minmax.setSelected(true);
        checkBoxes.add( specialInfo, new CC().wrap());
        specialInfo.setSelected(true);
        checkBoxes.add( designNotes, new CC().wrap());
        designNotes.setSelected(true);
        checkBoxes.add( rsxFieldDef, new CC().wrap());
        rsxFieldDef.setSelected(true);
        checkBoxes.add( testAndCert, new CC().wrap());
        testAndCert.setSelected(false);
        checkBoxes.add( sourceTarget, new CC().wrap());
        sourceTarget.setSelected(false);
        checkBoxes.add( lookups, new CC().wrap());
        lookups.setSelected(false);
        
        TitledBorder title = new TitledBorder("Columns");
        title.setTitleColor(Color.red);
        checkBoxes.setBorder(title);
        return checkBoxes;
    }

    /**
     * A cancelled or non-directory choice comes back as null and leaves the field as it was.
     */
    protected void browse_actionPerformed() {
        String folderName = getFolderName();
        if( folderName != null ){
            filePathField.setText( folderName );
        }
    }

    /**
     * Only hides the dialog; nothing is generated or saved.
     */
    protected void cancel_actionPerformed() {
        setVisible(false);
    }

    // save logic for actual matrix generator and 'create from directory' variants
    abstract void save_actionPerformed();

    /**
     * @return the column indexes whose check boxes are not selected (hidden)
     */
    protected int[] getHiddenColumns(){
        // Each cleared box at array index i yields column i+2, in array order: with the defaults,
        // StartPos (5), T&C (10), Source/Target (11) and Lookup (12) give [7, 12, 13, 14]; with
        // all boxes selected the result is empty.
        ArrayList<Integer> columns = new ArrayList<Integer>();
        JCheckBox[] checkBoxes = new JCheckBox[] { dataType, mandatory, 
                                                   segElement, dict, used, 
                                                   startPos, minmax, specialInfo, 
                                                   designNotes, rsxFieldDef, testAndCert,
                                                   sourceTarget, lookups };
        for( int i = 0; i<checkBoxes.length; i++ ){
            if( !checkBoxes[i].isSelected() )
               columns.add( i+2 ); 
        }
        // Copies to a primitive array, the type the generators take.
        int[] result = new int[columns.size()];
        for( int i = 0; i<result.length; i++ ){
            result[i] = columns.get(i).intValue();
        }
        return result;
    }
    
    
    /**
     * Returns the absolute path of the chosen directory, or null if the user does not approve or
     * the selection is not an existing directory.
     */
    protected String getFolderName() {
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // A null approve text keeps the chooser's current button label.
        int button = fileChooser.showDialog(this, null);
        if( button == JFileChooser.APPROVE_OPTION ) {
            File f = fileChooser.getSelectedFile();
            if( f != null && f.isDirectory() ){
                    return fileChooser.getSelectedFile().getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * One listener for all three buttons, dispatching on the event source by identity; a source it
     * does not recognise is ignored.
     */
    protected class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == filePathFieldBrowseButton) {
                browse_actionPerformed();
            } else if (object == cancel) {
                cancel_actionPerformed();
            } else if (object == save) {
                save_actionPerformed();
            }
        }
    }
}
