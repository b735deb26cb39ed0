// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.factory;

import java.util.ArrayList;
import java.util.List;

/** The handlers and errors of one entity (JEntity.getValidation). */
public class Validation {
    private Handler handler, preHandler;
    private final List<String> errors = new ArrayList<String>();

    /** Replaces the entity's handler. */
    public void setValidationHandler(Handler h) {
        handler = h;
        if (h != null)
            h.sps$validation = this;
    }

    /** The handler run before the validation handler (PREVALIDATION code). */
    public void setPreValidationHandler(Handler h) {
        preHandler = h;
        if (h != null)
            h.sps$validation = this;
    }

    /** The prevalidation handler, then the validation handler (either may be null). */
    Handler[] handlers() {
        return new Handler[] {preHandler, handler};
    }

    public void addError(String msg) {
        errors.add(msg);
    }

    public List<String> getErrors() {
        return new ArrayList<String>(errors);
    }

    public void clearErrors() {
        errors.clear();
    }
}
