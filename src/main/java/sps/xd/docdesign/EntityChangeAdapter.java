/*
 * No-op implementation of every EntityChangeListener method, so a listener can extend it and
 * override only the events it needs.
 */
package sps.xd.docdesign;

import sps.editdoc.jdoc.JEntity;

public class EntityChangeAdapter implements EntityChangeListener {
    public void labelChanged(JEntity entity) {
    }

    public void javaNameChanged(JEntity entity) {
    }
    
    public void hideChanged(JEntity entity) {
    }

    public void excludeChanged(JEntity entity) {
    }

    /**
     * The hidden flags reach subclasses only if they override these child callbacks.
     */
    public void childDeleted(JEntity parent, JEntity oldChild, boolean wasHidden) {
    }

    public void childInserted(JEntity parent, JEntity newChild, int index, boolean isHidden) {
    }

    public void linkChanged(JEntity entity) {
    }
    
    public void javaCodeChanged(JEntity entity) {
    }
    
    public void propertyChanged(XtencilFrame frame, JEntity entity, String property, String value, Object oldValue, Object newValue) {
    }
}
