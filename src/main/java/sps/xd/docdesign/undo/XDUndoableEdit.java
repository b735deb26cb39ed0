package sps.xd.docdesign.undo;

import javax.swing.undo.UndoableEdit;

import sps.xd.docdesign.XtencilFrame;

/**
 * Extends <code>UndoableEdit</code> by a reference to the
 * <code>XtencilFrame</code> affected by the edit on the undo/redo stack.
 *  
 */
public interface XDUndoableEdit extends UndoableEdit {
	
	/**
	 * The frame this edit belongs to. killEdits compares it by identity.
	 */
	public XtencilFrame getFrame();
}
