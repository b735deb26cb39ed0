/*
 * Draws completion list entries with an icon chosen by kind: variable completions get the var
 * image, function completions the func image, and every other completion a blank 16-pixel icon.
 * Each prepare method first lets the library renderer set up the text and colours, then replaces
 * only the icon. The icons are loaded once in the constructor, and the display font comes from the
 * designer's shared font.
 */
package sps.xd.docdesign.java;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.VariableCompletion;

import sps.xd.Resources;
import sps.xd.docdesign.XtencilDesigner;

public class JCellRenderer extends CompletionCellRenderer {
	private Icon variableIcon;
	private Icon functionIcon;
	private Icon emptyIcon;
	public JCellRenderer() {
		 variableIcon = getIcon("images/var.png");
		 functionIcon = getIcon("images/func.png");
		 emptyIcon = new EmptyIcon(16);
		super.setDisplayFont(XtencilDesigner.font); 
	}
	
	private Icon getIcon(String loc) {
		return new ImageIcon(Resources.get(loc));
	}

	@Override
	protected void prepareForOtherCompletion(JList list,
	        Completion c, int index, boolean selected, boolean hasFocus) {
		super.prepareForOtherCompletion(list, c, index, selected, hasFocus);

		// Overwrites whatever icon the superclass set, so these rows show blank space rather than
		// an image.
		setIcon(emptyIcon);
	}


	@Override
	protected void prepareForVariableCompletion(JList list,
	        VariableCompletion vc, int index, boolean selected, boolean hasFocus) {
		super.prepareForVariableCompletion(list, vc, index, selected,
		        hasFocus);
		
		setIcon(variableIcon);
	}


	@Override
	protected void prepareForFunctionCompletion(JList list,
	        FunctionCompletion fc, int index, boolean selected, boolean hasFocus) {
		super.prepareForFunctionCompletion(list, fc, index, selected, hasFocus);
		
		setIcon(functionIcon);
	}


	/**
	 * Square icon of a fixed size whose paint method draws nothing.
	 */
	private static class EmptyIcon implements Icon, Serializable {

	        private int size;

	        public EmptyIcon(int size) {
	                this.size = size;
	        }

	        public int getIconHeight() {
	                return size;
	        }

	        public int getIconWidth() {
	                return size;
	        }

	        public void paintIcon(Component c, Graphics g, int x, int y) {
	        	
	        }

	}
}
