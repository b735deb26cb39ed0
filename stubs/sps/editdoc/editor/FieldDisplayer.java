// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.jtypes.JMappedSet;

/**
 * Built-in field view: a text field, a text area, a combo box of the "choices" (code:label for
 * a JMappedSet; the code is stored) or a check box ("Y"/"N").
 */
class FieldDisplayer extends ElementDisplayer {
    static final int TEXT = 0, AREA = 1, CHOICE = 2, CHECK = 3;
    final int kind;
    final JComponent editor;
    private final List<String> codes = new ArrayList<String>();
    private String shownChoices;
    private boolean refreshing;

    FieldDisplayer(int kind) {
        this.kind = kind;
        setLayout(new BorderLayout());
        setOpaque(false);
        if (kind == CHOICE) {
            JComboBox<String> box = new JComboBox<String>();
            box.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!refreshing)
                        commit();
                }
            });
            editor = box;
        } else if (kind == CHECK) {
            JCheckBox box = new JCheckBox();
            box.setOpaque(false);
            box.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (!refreshing)
                        commit();
                }
            });
            editor = box;
        } else {
            final JTextComponent text = kind == AREA ? new JTextArea(4, 20) : new JTextField();
            if (kind == AREA)
                ((JTextArea) text).setLineWrap(true);
            else
                ((JTextField) text).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        commit();
                    }
                });
            text.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    typed();
                }

                public void removeUpdate(DocumentEvent e) {
                    typed();
                }

                public void changedUpdate(DocumentEvent e) {
                    typed();
                }
            });
            editor = text;
        }
        editor.addFocusListener(this);
        add(kind == AREA ? new JScrollPane(editor) : editor, BorderLayout.CENTER);
    }

    /** With transferDataOnKeystroke (looked up from the field upwards, default Y) each change is committed. */
    private void typed() {
        if (refreshing || element == null)
            return;
        for (JEntity e = element; e != null; e = e.getJParent()) {
            Object t = e.getProperty("transferDataOnKeystroke");
            if (t != null) {
                if (!Property.toBoolean(t))
                    return;
                break;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                commit();
            }
        });
    }

    protected void commit() {
        if (element == null)
            return;
        if (kind == CHOICE) {
            int i = ((JComboBox) editor).getSelectedIndex();
            if (i >= 0)
                modifyElement(codes.get(i));
        } else if (kind == CHECK) {
            modifyElement(Property.toString(((JCheckBox) editor).isSelected()));
        } else {
            modifyElement(((JTextComponent) editor).getText());
        }
    }

    protected void postEntitySwap(JEntity newEnt) {
        refresh();
    }

    /** Shows the element's value (text only when it differs) and its enable/editable state. */
    public void refresh() {
        if (element == null)
            return;
        refreshing = true;
        try {
            String v = element.getString();
            if (kind == CHOICE) {
                showChoice(v);
            } else if (kind == CHECK) {
                ((JCheckBox) editor).setSelected(Property.toBoolean(v));
            } else {
                JTextComponent text = (JTextComponent) editor;
                if (!text.getText().equals(v))
                    text.setText(v);
                text.setEditable(!off("editable"));
            }
            editor.setEnabled(!off("enable") && !off("enabled") && isEnabled());
        } finally {
            refreshing = false;
        }
    }

    private boolean off(String key) {
        Object v = element.getProperty(key);
        return v != null && !Property.toBoolean(v);
    }

    @SuppressWarnings("unchecked")
    private void showChoice(String v) {
        JComboBox<String> box = (JComboBox<String>) editor;
        String choices = element.getPropertyString(DGEProperties.choices.key, "");
        if (!choices.equals(shownChoices) || !codes.contains(v) && v.length() > 0) {
            shownChoices = choices;
            box.removeAllItems();
            codes.clear();
            if (choices.length() > 0)
                for (String c : choices.split(",", -1)) {
                    int i = element instanceof JMappedSet ? c.indexOf(':') : -1;
                    codes.add(i >= 0 ? c.substring(0, i).trim() : c.trim());
                    box.addItem(i >= 0 ? c.substring(i + 1).trim() : c.trim());
                }
            if (!codes.contains(v) && v.length() > 0) {
                codes.add(v);
                box.addItem(v);
            }
        }
        box.setSelectedIndex(codes.indexOf(v));
    }
}
