/*
 * Defines the operations an entity editor provides: its component, the begin, end and empty edit
 * cycle, a change model, and focus and mouse listener registration.
 */
package sps.xd.docdesign;

import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import sps.editdoc.jdoc.JEntity;

public interface JDocEditor
{
    public JComponent getEditor();
    public void beginEdit(JEntity editEntity);
    public void endEdit();
    public void emptyEdit();
    public JEntity getEditEntity();
    public EntityChangeModel getEntityChangeModel();
    public void registerFocusListener(FocusListener listener);
    public void registerMouseListener(MouseListener listener);
}
