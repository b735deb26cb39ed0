/*
 * Shows a modal dialog where the user types or browses for an input file and then starts a map
 * test. Run takes the document of the first source frame and the target frame's document. It
 * starts a TestMapRunnable for them on a new thread and hides the dialog without waiting. Browse,
 * run and cancel all go through the single Listener, which tells the buttons apart by comparing
 * the event source with each button.
 */
package sps.xd.docdesign.xtencilLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.XtencilDesigner;

/**
 *  Dialog to get an input file from the user to begin a test
 */
public class XtencilLauncher extends JDialog {
    private final JPanel mainPanel = new javax.swing.JPanel();
    private final JTextField inputFile = new JTextField();
    private final JButton getInputFile = new JButton("...");
    private final JButton run = new JButton("Run");
    private final JButton cancel = new JButton("Cancel");
    private final Listener listener = new Listener();
    private JFileChooser fileChooser = new JFileChooser();
    private final XtencilDesigner xd;

    public XtencilLauncher(sps.xd.docdesign.XtencilDesigner xd) {
        // The designer is the owner, so while the modal dialog is visible it blocks input to the
        // designer window.
        super(xd);
        this.xd = xd;
        setTitle("Test Current Map");
        setModal(true);
        setLayout( new MigLayout() );
        setVisible(false);
        add( createMainPanel(), new CC().push().grow().wrap() );
        java.awt.Dimension dim = new java.awt.Dimension();
        dim.setSize(320,100);
        setMinimumSize( dim );
        pack();
    }

    private JPanel createMainPanel() {
        mainPanel.setLayout( new MigLayout() );

        getInputFile.setMnemonic( KeyEvent.VK_I );

        run.setMnemonic( KeyEvent.VK_R );
        cancel.setMnemonic( KeyEvent.VK_C );

        getInputFile.addActionListener( listener );
        run.addActionListener( listener );
        cancel.addActionListener( listener );

        // The chooser is a field, so after the first browse it reopens in the last folder visited
        // rather than the home directory.
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));

        mainPanel.add( new javax.swing.JLabel("Input File: ") );
        mainPanel.add( inputFile, new CC().growX().pushX() );
        java.awt.Dimension dim = new java.awt.Dimension();
        dim.setSize(190,10);
        inputFile.setMinimumSize( dim );
        mainPanel.add( getInputFile, new CC().wrap() );
        JPanel btnPnl = new JPanel();
        btnPnl.add(run, 1f);
        btnPnl.add(cancel, 1f);
        mainPanel.add( btnPnl, new CC().span().pushX().growX() );

        return mainPanel;
    }

    /**
     * Returns the absolute path of the chosen file, with selection limited to files, or null when
     * the dialog is not approved or no file is selected.
     */
    protected String getFolderName() {
        String folderName = null;
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = fileChooser.showDialog(this, null);
        if(returnVal == JFileChooser.APPROVE_OPTION){
            if ( fileChooser.getSelectedFile() != null )
                folderName = fileChooser.getSelectedFile().getAbsolutePath();
        }
        return folderName;
    }


    private void browse_actionPerformed(JTextField textField) {
        // A cancelled browse passes null, which clears the text field.
        textField.setText(getFolderName());
    }

    private void run_actionPerformed() {
        // next() needs at least one source frame to be open. When several are open, only the first
        // one the iterator returns is used.
        JDocument srcDoc = xd.getSourceFrames().iterator().next().getJDocument();
        JDocument tarDoc = xd.getTargetFrame().getJDocument();
        (new Thread(new TestMapRunnable(inputFile.getText(), srcDoc, tarDoc))).start();
        // The test runs on its own thread, so the dialog closes at once. It is only hidden, not
        // disposed, so the typed path is still there the next time it is shown.
        this.setVisible(false);
    }

    private void cancel_actionPerformed() {
        this.setVisible(false);
    }
	
    private class Listener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if ( source == getInputFile )
            { browse_actionPerformed( inputFile ); }
            else if ( source == run )
            { run_actionPerformed(); } 
            else if ( source == cancel )
            { cancel_actionPerformed(); }
        }
    }
}
