package sps.xd.swing;

import com.google.common.base.Objects;

import java.awt.Component;
import java.io.IOException;

import javax.swing.AbstractButton;

import sps.xd.docdesign.XDProperties;

/**
 * Used for persisting simple property values of Swing components based on the component names which are used as keys in
 * the {@link XDProperties} file.
 * 
 * For example, the selected state of an AbstractButton is persisted under the prefix and its name.
 * 
 * TODO: Set update interval by sleeping interval after save call and passing parameter to restore.
 *       PropertyChangeLisners might be better - application vetod setting property by returning false maybe?
 *       Maybe also listen for property change events on the components.
 * TODO: Belongs instead in docdesign with the XDProperty stuff
 */
public class SwingPropertyPersister {
	
	protected String prefix;
	protected Component[] components;
	
	/**
	 * Calls the lookups here so that an unnamed or unsupported component fails at construction,
	 * not later during restore or save.
	 */
	public SwingPropertyPersister(String prefix, Component... components) {
		this.prefix = prefix;
		this.components = components;
		for (Component c : components) {			
			getPersister(c);
			getName(c);
		}
	}
	
	public void restore() {
		for (Component c : components) {
			Persister p = getPersister(c);
			String name = getName(c);
			// Keys are the prefix followed by the name, for example "sps.xd.findbar.regex".
			String value = XDProperties.getProperty(prefix + name);
			// A missing key leaves the component's current state unchanged.
			if (value != null)
				p.restore(c, value);
		}
	}
	
	public void save() throws IOException {
		boolean dirty = false;
		for (Component c : components) {
			Persister p = getPersister(c);
			String name = getName(c);
			String value = p.save(c);
			if (!Objects.equal(value, XDProperties.getProperty(prefix + name))) {
				XDProperties.setProperty(prefix + name, value);
				dirty = true;
			}
		}
		
		// The properties file is written only when at least one value differs from the stored one.
		if (dirty) {		
			XDProperties.saveProperties();
		} 
	}
	
	protected String getName(Component c) {
		String name = c.getName();
		if (name == null || name.isEmpty()) 
			throw new IllegalArgumentException("Cannot persist component with empty name (" +c+")");
		return name;
	}
		
	protected Persister getPersister(Component c) {
		if (c instanceof AbstractButton) {
			return new Persister<AbstractButton>() {				
				@Override
				public void restore(AbstractButton c, String value) {
					// "true" in any letter case selects the button; any other text deselects it.
					c.setSelected(Boolean.valueOf(value));
				}	
				
				@Override
				public String save(AbstractButton c) {
					return Boolean.toString(c.isSelected());
				}
			};	
		} else {
			// AbstractButton is the only supported component type.
			throw new IllegalArgumentException("No persister available for "+c);
		}
	}
	
	private static interface Persister<T extends Component> {
		public void restore(T c, String value);
		public String save(T c);
	}
	
}
