// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A vertical form: one row per field (label, editor) or nested group. */
class GenericPanel extends EntityDisplayer {
    private int row;
    private boolean filled;

    GenericPanel() {
        setLayout(new GridBagLayout());
    }

    /** A row; a null label lets the editor take the whole width. */
    void addRow(JComponent label, JComponent editor, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row++;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        if (label != null) {
            c.gridx = 0;
            add(label, c);
        }
        c.gridx = label == null ? 0 : 1;
        c.gridwidth = label == null ? 2 : 1;
        c.fill = fill;
        c.weightx = 1;
        if (fill == GridBagConstraints.BOTH) {
            c.weighty = 1;
            filled = true;
        }
        add(editor, c);
    }

    /** Keeps the rows at the top when none of them takes the extra height. */
    void finish() {
        if (filled)
            return;
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row++;
        c.weighty = 1;
        add(new JPanel(null) {
            {
                setOpaque(false);
            }
        }, c);
    }
}
