// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.factory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the generated handlers: one callback per event, all no-ops. It declares no other
 * method names, since handler bodies call the enclosing entity's methods unqualified.
 */
public class Handler {
    public Handler() {
    }

    public void init() {
    }

    public void documentCreated(ValidationEvent e) {
    }

    public void documentRestart(ValidationEvent e) {
    }

    public void documentFinalize(ValidationEvent e) {
    }

    public void documentCheck(ValidationEvent e) {
    }

    public void entityEdited(ValidationEvent e) {
    }

    public void entityAdded(ValidationEvent e) {
    }

    public void entityBeingDeleted(ValidationEvent e) {
    }

    public void entityDeleted(ValidationEvent e) {
    }

    public void refresh(ValidationEvent e) {
    }

    /** Called after every specific callback. */
    public void every(ValidationEvent e) {
    }

    /** Logs an error of the handler's entity. */
    protected void reportError(String msg) {
        Logger.getLogger(Handler.class.getName()).log(Level.WARNING, msg);
    }
}
