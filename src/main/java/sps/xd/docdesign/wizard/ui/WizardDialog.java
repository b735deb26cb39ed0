/*
 * Wraps a wizard panel in a modal dialog, with the wizard's intro text above it and OK and Cancel
 * buttons below, and reports whether the user accepted. show blocks until the dialog closes and
 * returns true only after OK. The cancelled flag starts true, so closing the window by any other
 * means counts as cancelled. OK is the root pane's default button, so Enter accepts.
 */
package sps.xd.docdesign.wizard.ui;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.xd.swing.XDDialog;

public class WizardDialog implements ActionListener {

    protected XDDialog dialog;
    protected WizardUIBase wizard;
    private boolean cancelled = true;
    
    protected static final String OK_LBL     = "OK";
    protected static final String CANCEL_LBL = "Cancel";

    
    
    public WizardDialog(WizardUIBase wizard, Window owner){
        this.dialog = new XDDialog(owner, wizard.getTitle(), true);
        this.wizard = wizard;

        this.dialog.setLayout(new MigLayout());
        
        JLabel introLabel = new JLabel(wizard.getIntroText());
        dialog.add(introLabel, new CC().split().span().wrap());
        // push and grow let the wizard panel take all the space left over by the label and the
        // button row.
        dialog.add(wizard, new CC().push().grow().wrap());
        createCommandPanel(dialog);
        

        this.dialog.pack();
    }
    
    private void createCommandPanel(Container container){
        
        JButton okButton  = new JButton(OK_LBL);
        okButton.setMnemonic('o');
        okButton.addActionListener(this);
        container.add(okButton, new CC().split().span().tag("ok"));
        dialog.getRootPane().setDefaultButton(okButton);
        
        JButton cancelButton = new JButton(CANCEL_LBL);
        cancelButton.addActionListener(this);
        cancelButton.setMnemonic('c');
        container.add(cancelButton, new CC().tag("cancel"));
    }
    
    /**
     * pack already ran in the constructor, so this only positions the dialog and blocks in the
     * modal setVisible.
     */
    public boolean show(){
        dialog.setLocationRelativeTo(this.dialog.getOwner());
        dialog.setVisible(true);
        return !isCancelled();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    
    
    protected void cancel(){
        dialog.cancel();
    }

    protected void accept(){
        dialog.dispose();
    }
    
    public void actionPerformed(ActionEvent evt) {
        // Any command other than the OK label counts as a cancel; each button's command defaults
        // to its text.
        this.cancelled = !evt.getActionCommand().equals(OK_LBL);
        if (cancelled)
            cancel();
        else
            accept();
    }

    public Window getWindow() {
        return dialog;
    }
        
}
