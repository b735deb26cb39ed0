// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import sps.editdoc.factory.ValidationEvent;

/** Receives what a handler throws during a document walk; the walk then continues. */
public interface ValidationProcessExceptionHandler {
    void handle(JEntity entity, ValidationEvent ev, Throwable t);
}
