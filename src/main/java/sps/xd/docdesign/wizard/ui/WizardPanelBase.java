/*
 * Base for wizard pages; getInput yields null unless a subclass overrides it.
 */
package sps.xd.docdesign.wizard.ui;

import java.io.IOException;

import javax.swing.JPanel;

import sps.xd.docdesign.wizard.WizardInput;

public abstract class WizardPanelBase extends JPanel {


    public WizardInput getInput() throws WizardUserInputValidationException, IOException{
        return null;
    }
}
