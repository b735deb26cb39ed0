package sps.xd.docdesign.java;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.AutoCompletion;

/**
 * AutoCompletion whose popup refreshes when background results arrive, and whose UIManager
 * listeners are held only weakly.
 */
public class ThreadedAutoCompletion<K> extends AutoCompletion implements
		CodeCompletionListener<K>
{

	/**
	 * Delegates to a weakly referenced listener, removing itself from the UIManager once the delegate is gone
	 */
	private static class WeakPropertyChangeListenerDelegate implements PropertyChangeListener
	{
		/**
		 * The PropertyChangeDelegate reference
		 * @uml.property  name="propertyChangeListenerDelegateRef"
		 * @uml.associationEnd  
		 */
		private WeakReference<PropertyChangeListener> propertyChangeListenerDelegateRef;

		/**
		 * Weakly reference the PropertyChangeListener 
		 */
		public WeakPropertyChangeListenerDelegate(PropertyChangeListener propertyChangeListenerDelegate)
		{
			this.propertyChangeListenerDelegateRef = new WeakReference<PropertyChangeListener>(propertyChangeListenerDelegate);
		}

		/**
		 * Defer to the contained PropertyChangeListenerDelegate, or if it has been destroyed, then remove this Listener from the UIManager
		 * @see {@link PropertyChangeListener#propertyChange(PropertyChangeEvent)}
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			PropertyChangeListener propertyChangeListenerDelegate = this.propertyChangeListenerDelegateRef.get();
			if (propertyChangeListenerDelegate != null)
			{
				propertyChangeListenerDelegate.propertyChange(evt);
			}
			else
			{
				// Removal happens only on the next UIManager property change after the delegate
				// has been collected.
				UIManager.removePropertyChangeListener(this);
			}
		}
		
	}
	
	public  ThreadedAutoCompletion(XTLJavaCompletion<K> c)
	{
		super(c);
		// replace the UIManager listeners registered by AutoCompletion with weak delegates
		PropertyChangeListener[] listeners = UIManager.getPropertyChangeListeners();
		for (PropertyChangeListener listener : listeners)
		{
			// Anonymous classes have a null canonical name and are left as they are.
			final String name = listener.getClass().getCanonicalName();
			if (name != null && name.startsWith(AutoCompletion.class.getCanonicalName()))
			{
				UIManager.removePropertyChangeListener(listener);
				UIManager.addPropertyChangeListener(new WeakPropertyChangeListenerDelegate(listener));
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyCompletionsFound(JTextComponent comp, K key,
			Completions functions)
	{
		// The found completions are not used here. Refreshing makes the popup ask the provider
		// again, and the provider then returns its cached result.
		refreshPopupWindow();
	}
	
	/**
	 * Stops all threads for the given key
	 * @param key
	 */
	public void stop(K key)
	{
		// Does nothing if the provider is not an XTLJavaCompletion.
		if (getCompletionProvider() instanceof XTLJavaCompletion)
		{
			((XTLJavaCompletion<K>)getCompletionProvider()).stop(key);
		}
	}
}
