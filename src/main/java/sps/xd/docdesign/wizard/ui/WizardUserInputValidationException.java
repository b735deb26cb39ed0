/*
 * Thrown when a wizard page's input fails validation; carries a message.
 */
package sps.xd.docdesign.wizard.ui;

import java.io.IOException;

public class WizardUserInputValidationException extends IOException{

    public WizardUserInputValidationException(String message){
        super(message);
    }
}
