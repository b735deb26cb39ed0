// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import java.util.EventObject;
import java.util.EventListener;

/** Told about every validation event of a document (ValidationEvent, source = the entity). */
public interface ValidationListener extends EventListener {
    void validationPerformed(EventObject e);
}
