/*
 * Modal dialog that writes a traceability matrix for one already-open JDocument to an .xlsx file.
 * The constructor takes the file name from the document and the folder from the saved test-data
 * property, or the user's home if that is unset. It then builds the panel from those values and
 * wires Save, Cancel and browse to the shared SymAction. Save joins folder and name, runs
 * MatrixGenerator on the calling thread with the cleared columns hidden, stores the folder for the
 * next session and hides the dialog.
 */
package sps.xd.docdesign.matrixGenerator;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.testDataGenerator.TestDataGenerator;

/**
 * Dialog for generating a traceability matrix
 * for a particular document. 
 */
public class CreateMatrixDialog extends MatrixDialogTemplate {
    /**
     * Default name offered in fileNameField; the user may edit that field, and save reads the
     * field rather than this value.
     */
    private String              fileName;
    private JTextField          fileNameField           = new JTextField();
    private JDocument           document;

    
    /**
     * constructs dialog.
     * @param parent    parent window
     * @param document  currently focused document (for which matrix will be generated)
     */
    public CreateMatrixDialog( Frame parent, JDocument document ) {
        super(parent);
        this.document = document;
        fileName = TestDataGenerator.getName(document) + ".xlsx";
        //set initial filepath/name properties
        filePath =  XDProperties.getProperty("sps.xd.testData.testDataDir") != null ? 
                    XDProperties.getProperty("sps.xd.testData.testDataDir") : 
                    System.getProperty("user.home");

        setTitle("Create Matrix From - " + this.document.getJavaName());
        setModal(true);
        setLayout(new MigLayout());
        setVisible(false);
        SymAction lSymAction = new SymAction();
        // Needs fileName and filePath already set, because the panel copies them into its text
        // fields when it is built.
        createFilePanel = getCreateMatrixPanel();
        add(createFilePanel, new CC().push().grow().wrap());

        save.setActionCommand("Save");
        save.setMnemonic(KeyEvent.VK_S);
        add(save, new CC().split().tag("ok"));
        cancel.setActionCommand("Cancel");
        cancel.setMnemonic(KeyEvent.VK_C);
        add(cancel, new CC().tag("cancel"));
        
        filePathFieldBrowseButton.addActionListener(lSymAction);
        // Browsing starts in the same folder the path field shows.
        fileChooser.setCurrentDirectory(new File(filePath));
        save.addActionListener(lSymAction);
        cancel.addActionListener(lSymAction);
        
        createFilePanel.requestFocusInWindow();
        createFilePanel.requestFocus();
        save.requestFocus();
        pack();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JPanel getCreateMatrixPanel() {
        JPanel filePanel = new JPanel();
        filePanel.setLayout( new MigLayout() );

        filePanel.add(new JLabel("File Name"));
        filePanel.add(fileNameField, new CC().pushX().growX().wrap());
        fileNameField.setText(fileName);
        
        filePanel.add(new JLabel("Deployment Folder"));
        filePanel.add(filePathField, new CC().pushX().growX());
        filePathField.setText(filePath);
        filePanel.add(filePathFieldBrowseButton, new CC().wrap());
        filePanel.add( createColumnCheckBoxes(), new CC().skip().split().span().growY());
        return filePanel;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    void save_actionPerformed() {
        // Adds a separator only when the folder text lacks one, so folder /home/u/out or
        // /home/u/out/ with name Doc.xlsx both give /home/u/out/Doc.xlsx.
        String fullPath;
        if (filePathField.getText().endsWith(File.separator)) {
           fullPath = filePathField.getText() + fileNameField.getText();
        } else {
           fullPath = filePathField.getText() + File.separator + fileNameField.getText();
        }
        new MatrixGenerator(document).generateMatrix(fullPath, getHiddenColumns());
        // Stores the folder, not the full path, so the next dialog proposes it; if saving the
        // properties fails, only a message is printed.
        XDProperties.setProperty("sps.xd.testData.testDataDir", filePathField.getText());
        try {
            XDProperties.saveProperties();
        }
        catch (IOException e) {
            System.out.println("unable to save new XD properties.");
        }
        XDProperties.setSystemProperties();
        System.gc();
        // Hiding a modal dialog lets the caller's setVisible(true) return.
        setVisible(false);
    }
}
