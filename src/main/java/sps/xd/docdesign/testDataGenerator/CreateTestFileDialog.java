package sps.xd.docdesign.testDataGenerator;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.XDProperties;

/**  
 * User interacts with this dialog to specify parameters for creating a test file.
 */
public class CreateTestFileDialog extends JDialog {

    private JDocument document;
    private String fileName;
    private String filePath;

    private JTextField fileNameField= new JTextField();
    private JTextField filePathField = new JTextField();
    private JFileChooser fileChooser = null;
    private JCheckBox realisticData = new JCheckBox("Use Realistic Data");
    private JCheckBox useTestMetaData = new JCheckBox("Use Custom Test Data Flags");
    /**
     * Repetition counts offered for repeatable groups. The selected Integer is passed to
     * createTestFile.
     */
    private Integer[] repOptions = {1,2,3};
    private JComboBox numberOfReps = new JComboBox(repOptions);
    
    private JPanel createFilePanel;
    private JButton save = new JButton("Save");
    private JButton cancel = new JButton("Cancel");
    private JButton filePathFieldBrowseButton = new JButton("...");

    
    /** 
    * Construct an instance prepopulating some fields using previously set values or 
    * default values.
    *
    * @param frame        the owner Frame of the dialog.
    * @param doc          the document the test file is created from.
    * 
    */
    public CreateTestFileDialog(Frame frame, JDocument doc) {
            super(frame);
            document = doc;
            // The last-used file name and folder are read back from XDProperties, defaulting to
            // "test_file" and the user's home directory.
            fileName = XDProperties.getProperty("sps.xd.testData.testDataFileName") != null ? XDProperties.getProperty("sps.xd.testData.testDataFileName") : "test_file";
            filePath = XDProperties.getProperty("sps.xd.testData.testDataDir") != null ? XDProperties.getProperty("sps.xd.testData.testDataDir") : System.getProperty("user.home");
            setTitle("Create Test File From - "+doc.getJavaName());
            // Because the dialog is modal, a caller's setVisible(true) blocks until Save or Cancel
            // hides it.
            setModal(true);
            setLayout(new MigLayout());
            setVisible(false);
            SymAction action = new SymAction();
            
            createFilePanel = getCreateTestFilePanel();
            add(createFilePanel,new CC().push().grow().wrap());
            
            save.setActionCommand("Save");
            save.setMnemonic('S');
            // split() keeps Save and Cancel in one cell. The "ok" and "cancel" tags let MigLayout
            // order the buttons by platform convention.
            add(save,new CC().split().tag("ok"));
        
            cancel.setActionCommand("Cancel");
            cancel.setMnemonic('C');
            add(cancel,new CC().tag("cancel"));
            
            filePathFieldBrowseButton.addActionListener(action);
            
            // The chooser opens in the remembered deployment folder.
            if( fileChooser == null )
            {
                    fileChooser = new JFileChooser();
                    String fDir = filePath;
                    fileChooser.setCurrentDirectory(new File( fDir ));
            }
            
            //add actionListeners
            save.addActionListener(action);
            cancel.addActionListener(action);
            
            createFilePanel.requestFocusInWindow(); // to ensure default button will be set.
            createFilePanel.requestFocus();
            this.save.requestFocus();
            pack();
    }
    
    /** 
    * Creates the JPanel which is embedded in the top section of the dialog.  User specifies the file name and deployment directory in this panel.
    *
    * @return JPanel
    * 
    */
    private JPanel getCreateTestFilePanel() {
        JPanel createFilePanel = new JPanel();
        createFilePanel.setLayout(new MigLayout());
        
        createFilePanel.add(new JLabel("File Name"));
        createFilePanel.add(this.fileNameField,new CC().pushX().growX().wrap());
        fileNameField.setText(fileName);
        createFilePanel.add(new JLabel("Deployment Folder"));createFilePanel.add(this.filePathField,new CC().pushX().growX()); 
        filePathField.setText(filePath);
        createFilePanel.add(this.filePathFieldBrowseButton,new CC().wrap());
        createFilePanel.add(new JLabel("Reps of RepeatableGroups"));createFilePanel.add(this.numberOfReps,new CC().wrap());
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new MigLayout());
        
        optionsPanel.add(this.realisticData,new CC().wrap());
        // Both options start selected every time the dialog is built.
        realisticData.setSelected(true);
        optionsPanel.add(this.useTestMetaData,new CC().wrap());
        useTestMetaData.setSelected(true);
        TitledBorder border = new TitledBorder("Options");
        border.setTitleColor(Color.red);
        optionsPanel.setBorder(border);
        
        // skip() leaves the label column empty so the options box lines up under the input fields.
        createFilePanel.add(optionsPanel,new CC().skip().split().span().growY());
        return createFilePanel;
    }
    
    /** 
    * This method is called when the user clicks the "..." button to specify a deployment path. A JFileChooser is launched (see getFolderName() method), and the user selected directory is then shown in the deployment folder field.
    * 
    */
    void browse_actionPerformed() {
        String folderName = null;
        if( (folderName = getFolderName()) != null )
        {
            this.filePathField.setText(folderName );
        }
    }
    
    /** 
    * This method is invoked when the user clicks the cancel button.  It hides the dialog box.
    * 
    */
    void cancel_actionPerformed() {
        setVisible(false);
    }
    
    /** 
    * This method is invoked when the user clicks the save button.  The test file is generated and then the dialog box is hidden.
    * 
    */
    void save_actionPerformed() {
        File newFile = null;
        String testDataFile = null;        
        // Avoids a doubled separator, e.g. "/tmp/" and "out" give "/tmp/out", and "/tmp" and "out"
        // give the same path.
        if(filePathField.getText().endsWith(File.separator)) {
            testDataFile= filePathField.getText()+fileNameField.getText();
        } else{
            testDataFile= filePathField.getText()+File.separator+fileNameField.getText();
        }
        // If generation throws, nothing below runs: the values are not remembered and the dialog
        // stays open.
        new TestDataGenerator().createTestFile(document, testDataFile,useTestMetaData.isSelected(),realisticData.isSelected(),(Integer)numberOfReps.getSelectedItem());
        XDProperties.setProperty("sps.xd.testData.testDataFileName", fileNameField.getText());
        XDProperties.setProperty("sps.xd.testData.testDataDir", filePathField.getText());
        // A failed save is only printed. The dialog still closes.
        try {
			XDProperties.saveProperties();
		} catch (IOException ioe) {
			System.out.println("unable to save new XD properties.");
		}
		XDProperties.setSystemProperties(); 
        System.gc();
        setVisible(false);
    }
    
    /** 
    * A DirectoryChooser is presented to the user who can then browse the hard drive and select the 
    * target deployment path that will be saved in the dialog prompt.
    *
    * @return String
    * 
    */
    private String getFolderName() {            
        // Returns the absolute path of the chosen directory, or null on cancel or when the
        // selection is not an existing directory.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if( fileChooser.showDialog( this, null ) == JFileChooser.APPROVE_OPTION )
        {
            File file = fileChooser.getSelectedFile();
            
            if( file != null && file.isDirectory() )
                return fileChooser.getSelectedFile().getAbsolutePath();
            
        }
        return null;
    }
    
    /**
     * Routes button clicks by event source.
     */
    class SymAction implements ActionListener
    {
      public void actionPerformed(ActionEvent event)
      {
        Object object = event.getSource();
        if (object == filePathFieldBrowseButton) 
            browse_actionPerformed();
        else if (object == cancel) 
            cancel_actionPerformed();
        else if (object == save) 
            save_actionPerformed();
      }
    }
}
