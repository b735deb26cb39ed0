/*
 * Base for list cell renderers built as panels: each render applies shared list styling, then lets
 * the subclass fill the panel for the current value. The shared styling gives selected and
 * drop-target rows the selection or drop colours, stripes unselected rows, and takes a focus
 * border from the look and feel.
 */
package sps.xd.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

abstract public class JPanelListCellRenderer extends JPanel implements
		ListCellRenderer {
	
	private Color alternateColor = null;
	
	private static Color darker(Color color) {
		// Scales each channel by 0.96 and truncates; for example, white 255 becomes 244.
		return new Color(
				Math.max((int) (color.getRed() * 0.96), 0),
                Math.max((int) (color.getGreen() * 0.96), 0), 
                Math.max((int) (color.getBlue() * .96), 0));
	}
	
	static public void setListCellRendererCommon(JComponent component, JList list, Object value, int index, 
			boolean isSelected, boolean hasFocus, Color alternateColor) {

			Color dropCellBackground = null;
			Color dropCellForeground = null;
			
			JList.DropLocation dropLocation = list.getDropLocation();
			// Can dropLocation really be null?
			if (dropLocation != null &&
			    !dropLocation.isInsert() &&
			    dropLocation.getIndex() == index) {
				dropCellBackground = UIManager.getColor("List.dropCellBackground");
			    dropCellForeground = UIManager.getColor("List.dropCellForeground");
			    // A drop target that replaces the cell is styled as selected, which also affects
			    // the focus border chosen below.
			    isSelected = true;
			}

			if (isSelected) {
				component.setBackground((dropCellBackground == null)? list.getSelectionBackground() : dropCellBackground);
			    component.setForeground((dropCellForeground == null)? list.getSelectionForeground() : dropCellForeground);
			} else {
				if (alternateColor == null) {
					alternateColor = darker(list.getBackground());
				}
				// Even rows keep the list background and odd rows take the alternate shade, which
				// is derived from the list background when none is given.
				component.setBackground(index % 2 == 0 ? list.getBackground() : alternateColor);
			    component.setForeground(list.getForeground());
			}

			component.setEnabled(list.isEnabled());
			Border border = null;
			
			if (hasFocus) {
				if (isSelected) {
					border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
				}
				// Falls back to the plain focus border when the look and feel defines no
				// selected-focus border.
				if (border == null) {
					border = UIManager.getBorder("List.focusCellHighlightBorder");
				}
			} else {
				border = UIManager.getBorder("List.cellNoFocusBorder");
			}
			component.setBorder(border);
}	
	
	public abstract void updatePanel(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus);

	@Override
	public final Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		setListCellRendererCommon(this, list, value, index, isSelected, cellHasFocus, alternateColor);
		// The subclass runs after the common styling, so it can override the colours. The same
		// panel is returned for every cell, so updatePanel must reset anything it changes.
		updatePanel(list, value, index, isSelected, cellHasFocus);
		revalidate();
		return this;
	}
}
