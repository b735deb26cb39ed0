/*
 * Shows a modal dialog that lets the user pick a file in an embedded file chooser and type a
 * sender and receiver, then holds the result for the caller to read. The caller seeds the file,
 * sender and receiver with the setters and calls showDialog, which blocks until the dialog is
 * disposed. After that the caller reads getCancelled, getFile, getSender and getReceiver. The OK
 * button, the chooser's own approval and Enter in either text field all go through selectFile,
 * which copies the inputs, clears the cancelled flag and closes. Cancel only disposes.
 */
package sps.xd.docdesign.wizard.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.app.App;
import sps.xd.docdesign.XDProperties;

public class TestMapDialog extends JDialog implements ActionListener, KeyListener {
    
    private static final String TITLE = "Test Map";
    
    /**
     * These first instances are replaced in showDialog, and listeners are attached only to the
     * replacements.
     */
    private JTextField senderTextField = new JTextField();
    private JTextField receiverTextField = new JTextField();
    private JFileChooser fchooser;
    private JButton approveButton;
    
    private Frame parent = null;

    /**
     * These seed the text fields when showDialog builds them and are overwritten only when the
     * input is taken, so after a cancel they keep their seeded values.
     */
    private String receiver = null;
    private String sender = null;
    
    private static final String OK_LBL = "OK";
    private static final String CANCEL_LBL = "Cancel";
    /**
     * This holds the initial selection before showing and the chosen file afterwards; OK with
     * nothing selected leaves it null while cancelled is false.
     */
    private File file = null;
    /**
     * Starts true and turns false only when the input is taken: OK, the chooser's own approval, or
     * Enter in the sender or receiver field. Closing the window any other way therefore reads as
     * cancelled.
     */
    private boolean cancelled = true;

    
    
    /**
     * getFiDir reads this property name through the application context and falls back to the
     * relative default when the property is absent.
     */
    public static final String FI_DIR_PROP          = "sps.xd.fi.dir";
    public static final String DEFAULT_FI_DIR       = "../FI4";

    /**
     * Resolved on the first getFiDir call and cached after that.
     */
    private File fiDir;
    /**
     * @wbp.parser.constructor
     */
    public TestMapDialog() {
        this(null);
    }

    public TestMapDialog(Frame owner) {
        // Modal, so the setVisible(true) call in showDialog blocks until close disposes the
        // dialog.
        super(owner, TITLE, true);
        this.parent = owner;
    }
    
    /**
     * Every call adds a full new set of components, so a second call on the same instance lays out
     * a second chooser, pair of fields and button row.
     */
    public void showDialog() {
        
        MigLayout mgL1 = new MigLayout();
        this.setLayout(mgL1);
        
        File dirToBeOpened = getInputDirectory(file);
       
        fchooser = new JFileChooser(dirToBeOpened);
        fchooser.setAlignmentX(0.0f);
        // Only an existing plain file is preselected, so OK returns it without browsing; a
        // directory only becomes the chooser's current directory.
        if ((dirToBeOpened.exists()) && (!dirToBeOpened.isDirectory())) {
            fchooser.setSelectedFile(dirToBeOpened);
        }
        
        // Remove the approve and cancel buttons from the JFileChooser
        fchooser.setControlButtonsAreShown(false);
        
        // With the control buttons hidden, the chooser's approval, such as double-clicking a file,
        // still reaches actionPerformed as APPROVE_SELECTION.
        fchooser.addActionListener(this);
        this.add(fchooser, new CC().pushY().grow().spanX().wrap());
        
        this.senderTextField = new JTextField(sender);
        this.senderTextField.addKeyListener(this);
        addExtraInput(senderTextField, "Sender");
        
        this.receiverTextField = new JTextField(receiver);
        this.receiverTextField.addKeyListener(this);
        addExtraInput(receiverTextField, "Receiver");
        
         
        approveButton = new JButton(OK_LBL);
        approveButton.addActionListener(this);
        // The ok and cancel tags let MigLayout order the two buttons by platform convention.
        add(approveButton, new CC().split().span().gapTop("unrelated").tag("ok"));
        JButton cancelButton = new JButton(CANCEL_LBL);
        cancelButton.addActionListener(this);
        add(cancelButton, new CC().tag("cancel"));
        
        // With nothing preselected the chooser gets focus for browsing; otherwise OK gets it so
        // the user can accept at once.
        if (file == null) {
            fchooser.requestFocusInWindow();
        }
        else {
            approveButton.requestFocusInWindow();
            approveButton.requestFocus();
        }
        
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }
    
    
    private File getInputDirectory(File input) {

        
        /*
         * Without a file, use the configured FI input directory. Otherwise use the file
         * if it exists, else its parent directory if that exists, else the configured
         * FI input directory, and only then keep walking up the parent directories.
         */
        if (input == null){
            // mkdirs creates the configured directory on disk if it is absent, so the chooser
            // opens on a real directory.
            File dirToBeOpened = new File(XDProperties.getProperty("sps.xd.fi.input"));
            dirToBeOpened.mkdirs(); 
            return dirToBeOpened;
        }
        
        if (input.exists()){
            return input;
        }
            
        // Example: for a missing /a/b/c.xml whose parent /a/b is also missing and with an empty
        // property, the method recurses on /a/b, finds /a existing and returns /a.
        if ((input.getParent() != null) && new File(input.getParent()).exists()){
            return new File(input.getParent());
        }
        else{ 
            String fiInput = XDProperties.getProperty("sps.xd.fi.input");
            if ((fiInput != null)&&(!fiInput.isEmpty())){
                File dirToBeOpened = new File(fiInput);
                dirToBeOpened.mkdirs();
                return dirToBeOpened;
            }else if (input.getParent() != null)
                return getInputDirectory(new File (input.getParent()));
            else
                return input;
        }
    }
    
    public Dimension getPreferredSize(){
        Dimension dim = super.getPreferredSize();
        // Example: a packed width of 500 becomes 700; the cast truncates any fraction.
        dim.width = (int)(dim.width * 1.4);
        return dim;
    }
    
    
    /**
     * The label and the component share one row, and wrap ends that row so the next pair starts
     * below.
     */
    private void addExtraInput(Component c, String labelText){

        this.add(new JLabel(labelText));                          
        this.add(c, new CC().growX().pushX().wrap());
    }

   
    public boolean getCancelled() {
        return this.cancelled;
    }

    /**
     * A button's action command defaults to its label, which is why the label constants double as
     * commands; other chooser commands are ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals(OK_LBL) 
                || evt.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            selectFile();
        }
        else if (evt.getActionCommand().equals(CANCEL_LBL)) {
            close();
        }
    }


    private void selectFile() {
        file = fchooser.getSelectedFile();
        // The flag is cleared before close, so when the blocking setVisible in showDialog returns,
        // the caller already sees an accepted result.
        this.cancelled = false;
        
        sender = senderTextField.getText();
        receiver = receiverTextField.getText();

        close();
    }
    
    public File getFile(){
        return file;
    }
    
    /**
     * Null or blank text leaves the current file unchanged; a path that is missing or unreadable
     * clears it to null.
     */
    public void setFile(String file) {
        if ((file != null) && (file.trim().length() > 0)){
            this.file = new File(file);
            if (!this.file.exists() || !this.file.canRead())
                this.file = null;
        }
    }
    /**
     * Stored without any existence check; getInputDirectory falls back to a parent directory when
     * the file is missing.
     */
    public void setFile(File file) {
        this.file = file;
    }
    

    
    public String getReceiver(){
        return receiver;
    }
    
    public void setReceiver(String receiver){
        this.receiver = receiver;
    }

    public String getSender(){
        return sender;
    }
    
    public void setSender(String sender){
        this.sender = sender;
    }
    
    private void close() {
        // Disposing ends the modal wait in showDialog.
        this.dispose();
    }
    
   
    public File getFiDir(){
        if (fiDir == null){
            fiDir = new File(App.getContext().getProperty(FI_DIR_PROP, DEFAULT_FI_DIR));
        }
        return fiDir;
    }


    public void keyTyped(KeyEvent evt) {
    }


    public void keyPressed(KeyEvent e) {
    }


    /**
     * Enter in the sender or receiver field accepts only when the chooser already has a selection;
     * otherwise the key does nothing.
     */
    public void keyReleased(KeyEvent e) {
        if ((e.getKeyChar()=='\n') && (fchooser.getSelectedFile() != null))
            selectFile();
    }
    
}
