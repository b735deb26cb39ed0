// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.factory;

import java.util.EventObject;

import sps.editdoc.jdoc.JEntity;

/** A validation event about an entity (the source). States 4 to 7 modify the document. */
public class ValidationEvent extends EventObject {
    public static final int DOCUMENT_CREATED = 0, DOCUMENT_FINALIZE = 1, DOCUMENT_RESTART = 2, DOCUMENT_CHECK = 3,
            ENTITY_EDITED = 4, ENTITY_ADDED = 5, ENTITY_BEING_DELETED = 6, ENTITY_DELETED = 7, REFRESH = 8;

    private final int state;

    public ValidationEvent(Object source, int state) {
        super(source);
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public JEntity getEntity() {
        return (JEntity) getSource();
    }
}
