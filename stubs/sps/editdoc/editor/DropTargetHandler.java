// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import javax.swing.text.JTextComponent;

/** Accepts drops on the text components of a form. */
public interface DropTargetHandler {
    void enableDrop(JTextComponent c);
}
