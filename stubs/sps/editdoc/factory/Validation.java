// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.factory;

import java.util.ArrayList;
import java.util.List;

import sps.editdoc.jdoc.JEntity;

/** The handlers and errors of one entity (JEntity.getValidation). */
public class Validation {
    private final JEntity entity;
    private Handler handler, preHandler;
    private final List<String> errors = new ArrayList<String>();

    public Validation(JEntity entity) {
        this.entity = entity;
    }

    public JEntity getEntity() {
        return entity;
    }

    /** Replaces the entity's handler. */
    public void setValidationHandler(Handler h) {
        handler = h;
        if (h != null)
            h.sps$validation = this;
    }

    public Handler getValidationHandler() {
        return handler;
    }

    /** The handler run before the validation handler (PREVALIDATION code). */
    public void setPreValidationHandler(Handler h) {
        preHandler = h;
        if (h != null)
            h.sps$validation = this;
    }

    public Handler getPreValidationHandler() {
        return preHandler;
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

    public boolean hasErrors() {
        return !errors.isEmpty();
    }
}
