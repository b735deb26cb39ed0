// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import sps.editdoc.factory.ValidationHelper;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;

/** The view of one field. A user change goes through modifyElement, which runs the validation. */
public abstract class ElementDisplayer extends EntityDisplayer implements FocusListener {
    protected JElement element;

    public void setEntity(JEntity e) {
        element = (JElement) e;
        super.setEntity(e);
    }

    /**
     * Stores a changed value (setString keeps the old one in oldValue), runs the element's handlers and the
     * document's listeners (ValidationHelper.entityEdited), then refreshes the document's views.
     * A value the element rejects is reported and the view restored.
     */
    protected void modifyElement(String value) {
        if (value == null)
            value = "";
        String old = element.getString();
        if (value.equals(old))
            return;
        try {
            element.setString(value);
        } catch (RuntimeException ex) {
            if (GraphicsEnvironment.isHeadless())
                logger.warning(element.getJavaName() + ": " + ex.getMessage());
            else
                JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), "Error", JOptionPane.WARNING_MESSAGE);
            refresh();
            return;
        }
        ValidationHelper.entityEdited(element);
        DisplayLoader.refresh(element.getJRoot() != null ? element.getJRoot() : element);
    }

    public void focusGained(FocusEvent e) {
        focusGainedImpl(e);
    }

    public void focusLost(FocusEvent e) {
        if (!e.isTemporary())
            focusLostImpl(e);
    }

    protected void focusGainedImpl(FocusEvent e) {
    }

    /** Commits the value shown. */
    protected void focusLostImpl(FocusEvent e) {
        commit();
    }

    /** Hands the value shown to modifyElement; the built-in views override it. */
    protected void commit() {
    }

    /** Moves the focus to the editor inside this view, once the events pending now are done. */
    public void placeRequestFocus() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Component c = editorIn(ElementDisplayer.this);
                (c != null ? c : ElementDisplayer.this).requestFocusInWindow();
            }
        });
    }

    private static Component editorIn(Container c) {
        for (Component k : c.getComponents()) {
            if ((k instanceof JTextComponent || k instanceof JComboBox) && k.isVisible() && k.isFocusable())
                return k;
            if (k instanceof Container) {
                Component f = editorIn((Container) k);
                if (f != null)
                    return f;
            }
        }
        return null;
    }
}
