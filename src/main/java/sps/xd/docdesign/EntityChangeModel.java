/*
 * Registry of EntityChangeListeners plus fire methods that broadcast each kind of entity change to
 * them.
 */
package sps.xd.docdesign;

import sps.editdoc.jdoc.JEntity;

public interface EntityChangeModel {

    // Entity change listeners
	public void addEntityChangeListener(EntityChangeListener listener);

	public void removeEntityChangeListener(EntityChangeListener listener);

    public void fireLabelChanged(JEntity entity);

    public void fireJavaNameChanged(JEntity entity);

    public void fireHideChanged(JEntity entity);

    public void fireExcludeChanged(JEntity entity);

    /**
     * Takes no hidden flag; the implementation reports wasHidden as false to listeners.
     */
    public void fireChildDeleted(JEntity parent, JEntity child);

    public void fireLinkChanged(JEntity entity);

    public void fireJavaCodeChanged(JEntity entity);
    
    public void firePropertyChanged(XtencilFrame frame, JEntity entity, String property, String value, Object oldValue, Object newValue);

}
