package sps.xd.docdesign.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell shown as wrapped multi-line text. Its preferred height follows the width it is given,
 * so JTableAutoRowHeight can size the rows.
 */
public class JTextAreaCellRenderer extends JTextArea implements TableCellRenderer {

    public JTextAreaCellRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setText(value == null ? "" : value.toString());
        return this;
    }
}
