/*
 * Callbacks for changes to JEntity objects: label, Java name, hide and exclude flags, child
 * insertion and deletion, links, Java code and named properties.
 */
package sps.xd.docdesign;

import sps.editdoc.jdoc.JEntity;

public interface EntityChangeListener {
    
    void labelChanged(JEntity entity);

    void javaNameChanged(JEntity entity);
    
    void hideChanged(JEntity entity);
    
    void excludeChanged(JEntity entity);

    void childInserted(JEntity parent, JEntity newChild, int index, boolean isHidden);
    
    void childDeleted(JEntity parent, JEntity oldChild, boolean wasHidden);
    
    void linkChanged(JEntity entity);

    void javaCodeChanged(JEntity entity);
    
    /**
     * Reports a named property edit made in a frame, carrying the old and new values.
     */
    void propertyChanged(XtencilFrame frame, JEntity entity, String property, String value, Object oldValue, Object newValue);
}
