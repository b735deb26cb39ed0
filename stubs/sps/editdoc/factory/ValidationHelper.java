// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.factory;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JVisitor;
import sps.editdoc.jdoc.ValidationProcessExceptionHandler;

/**
 * Dispatches validation events to the handlers of entities (prevalidation handler first, then
 * the validation handler; the specific callback, then every) and, for edits and additions, to
 * the ValidationListeners of the entity's document.
 */
public class ValidationHelper {
    /** Entities whose edit is being dispatched, so a listener's own edit of one is not re-sent. */
    private static final Set<JEntity> dispatching = Collections.newSetFromMap(new IdentityHashMap<JEntity, Boolean>());

    public static void documentCreated(JDocument doc, int flags, ValidationProcessExceptionHandler vx) throws Exception {
        walk(doc, ValidationEvent.DOCUMENT_CREATED, vx);
    }

    public static void documentRestart(JDocument doc, int flags, ValidationProcessExceptionHandler vx) throws Exception {
        walk(doc, ValidationEvent.DOCUMENT_RESTART, vx);
    }

    public static void refresh(JEntity from) {
        walk(from, ValidationEvent.REFRESH, null);
    }

    /** The entity's handlers get entityEdited (state 4), then the listeners of its document. */
    public static void entityEdited(JEntity e) {
        fire(e, ValidationEvent.ENTITY_EDITED);
    }

    /** The entity's handlers get entityAdded (state 5), then the listeners of its document. */
    public static void entityAdded(JEntity e) {
        fire(e, ValidationEvent.ENTITY_ADDED);
    }

    private static void fire(JEntity e, int state) {
        if (!dispatching.add(e))
            return;
        try {
            ValidationEvent ev = new ValidationEvent(e, state);
            call(e, ev);
            JDocument doc = e.getJRoot();
            if (doc != null)
                doc.fireValidationPerformed(ev);
        } finally {
            dispatching.remove(e);
        }
    }

    /**
     * Pre-order walk from the entity, calling the state's callback on every entity's handlers
     * with one event whose source is the start entity. A handler's exception goes to vx (logged
     * when vx is null) and the walk goes on.
     */
    public static void walk(final JEntity from, int state, final ValidationProcessExceptionHandler vx) {
        final ValidationEvent ev = new ValidationEvent(from, state);
        from.traverse(new JVisitor() {
            public boolean visit(JEntity e) {
                try {
                    call(e, ev);
                } catch (RuntimeException ex) {
                    if (vx != null)
                        vx.handle(e, ev, ex);
                    else
                        Logger.getLogger(ValidationHelper.class.getName()).log(Level.WARNING, "Handler of " + e + " failed", ex);
                }
                return true;
            }
        });
    }

    /** Runs the callback of ev's state on the prevalidation and validation handlers of e. */
    public static void call(JEntity e, ValidationEvent ev) {
        for (Handler h : e.getValidation().handlers()) {
            if (h == null)
                continue;
            switch (ev.getState()) {
            case ValidationEvent.DOCUMENT_CREATED: h.documentCreated(ev); break;
            case ValidationEvent.DOCUMENT_FINALIZE: h.documentFinalize(ev); break;
            case ValidationEvent.DOCUMENT_RESTART: h.documentRestart(ev); break;
            case ValidationEvent.DOCUMENT_CHECK: h.documentCheck(ev); break;
            case ValidationEvent.ENTITY_EDITED: h.entityEdited(ev); break;
            case ValidationEvent.ENTITY_ADDED: h.entityAdded(ev); break;
            case ValidationEvent.ENTITY_BEING_DELETED: h.entityBeingDeleted(ev); break;
            case ValidationEvent.ENTITY_DELETED: h.entityDeleted(ev); break;
            case ValidationEvent.REFRESH: h.refresh(ev); break;
            default: break;
            }
            h.every(ev);
        }
    }
}
