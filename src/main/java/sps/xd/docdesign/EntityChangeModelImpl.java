/*
 * Broadcasts entity change events to registered listeners in registration order, with each fire
 * method calling the matching callback on every listener. Listeners are kept in a
 * CopyOnWriteArrayList, so one may be added or removed while an event is being delivered.
 */
package sps.xd.docdesign;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sps.editdoc.jdoc.JEntity;

public class EntityChangeModelImpl implements EntityChangeModel {
    
	/**
	 * Copy-on-write: each fire loop iterates a snapshot. A listener removed during delivery still
	 * gets the current event, and one added mid-loop first hears the next event.
	 */
	private List<EntityChangeListener> listeners = null;

	public EntityChangeModelImpl() {
	    super();
	    listeners =  new CopyOnWriteArrayList<EntityChangeListener>();
	}
	
	
	// Entity change listeners
	public void addEntityChangeListener(EntityChangeListener listener) {
		// Duplicates are detected with equals(); registering the same listener twice throws
		// IllegalArgumentException instead of delivering each event twice.
		if ( listeners.indexOf(listener) >= 0 ) {
			throw new IllegalArgumentException("Cannot add the same listener twice");
		}

		listeners.add(listener);
	}

	public void removeEntityChangeListener(EntityChangeListener listener) {
		// Removing a listener that isn't registered does nothing.
		listeners.remove(listener);
	}

    public void fireLabelChanged(JEntity entity) {
        for( EntityChangeListener listener : listeners ) {
            listener.labelChanged(entity);
        }
    }

    public void fireJavaNameChanged(JEntity entity) {
        for( EntityChangeListener listener : listeners ) {
            listener.javaNameChanged(entity);
        }
    }

    public void fireHideChanged(JEntity entity) {
        for( EntityChangeListener listener : listeners ) {
            listener.hideChanged(entity);
        }
    }

    public void fireExcludeChanged(JEntity entity) {
        for( EntityChangeListener listener : listeners ) {
            listener.excludeChanged(entity);
        }
    }

    public void fireChildDeleted(JEntity parent, JEntity child) {
        for( EntityChangeListener listener : listeners ) {
            // Always reports wasHidden as false.
            listener.childDeleted(parent, child, false);
        }
    }

    public void fireLinkChanged(JEntity entity) {
        for( EntityChangeListener listener : listeners ) {
            listener.linkChanged(entity);
        }
    }

    public void fireJavaCodeChanged(JEntity entity) {
        for( EntityChangeListener listener : listeners ) {
            listener.javaCodeChanged(entity);
        }
    }
    
    public void firePropertyChanged(XtencilFrame frame, JEntity entity, String property, String value, Object oldValue, Object newValue) {
        for( EntityChangeListener listener : listeners ) {
            listener.propertyChanged(frame, entity, value, property, oldValue, newValue);
        }
    }
}
