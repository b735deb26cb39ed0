// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.factory;

/** The handlers of one entity (JEntity.getValidation). */
public class Validation {
    private Handler handler, preHandler;

    /** Replaces the entity's handler. */
    public void setValidationHandler(Handler h) {
        handler = h;
    }

    /** The handler run before the validation handler (PREVALIDATION code). */
    public void setPreValidationHandler(Handler h) {
        preHandler = h;
    }

    /** The prevalidation handler, then the validation handler (either may be null). */
    Handler[] handlers() {
        return new Handler[] {preHandler, handler};
    }
}
