// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import sps.doc.entity.Document;

/** Root of a tree; holds the validation listeners. */
public class JDocument extends JGroup implements Document {
    private final List<ValidationListener> listeners = new ArrayList<ValidationListener>();

    public JDocument() {
    }

    public void addValidationListener(ValidationListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void removeValidationListener(ValidationListener l) {
        listeners.remove(l);
    }

    /** Delivers the event to a copy of the listener list. */
    public void fireValidationPerformed(EventObject e) {
        for (ValidationListener l : new ArrayList<ValidationListener>(listeners))
            l.validationPerformed(e);
    }
}
