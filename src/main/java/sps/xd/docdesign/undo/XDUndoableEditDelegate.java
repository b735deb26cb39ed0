/*
 * Base decorator for XDUndoableEdit: each call, the frame included, goes straight to the wrapped
 * edit. Subclasses override only what they change.
 */
package sps.xd.docdesign.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import sps.xd.docdesign.XtencilFrame;

/**
 * Forwards every call to another edit. Subclasses decorate some of them.
 */
public class XDUndoableEditDelegate implements XDUndoableEdit {

	protected final XDUndoableEdit delegate;

	public XDUndoableEditDelegate(XDUndoableEdit delegate) {
		this.delegate = delegate;
	}

	public XtencilFrame getFrame() {
		return delegate.getFrame();
	}

	public void undo() throws CannotUndoException {
		delegate.undo();
	}

	public boolean canUndo() {
		return delegate.canUndo();
	}

	public void redo() throws CannotRedoException {
		delegate.redo();
	}

	public boolean canRedo() {
		return delegate.canRedo();
	}

	public void die() {
		delegate.die();
	}

	public boolean addEdit(UndoableEdit anEdit) {
		return delegate.addEdit(anEdit);
	}

	public boolean replaceEdit(UndoableEdit anEdit) {
		return delegate.replaceEdit(anEdit);
	}

	public boolean isSignificant() {
		return delegate.isSignificant();
	}

	public String getPresentationName() {
		return delegate.getPresentationName();
	}

	public String getUndoPresentationName() {
		return delegate.getUndoPresentationName();
	}

	public String getRedoPresentationName() {
		return delegate.getRedoPresentationName();
	}

	public String toString() {
		// The simple class name wraps the delegate's own string, so a wrapper W around edit E
		// shows as "W[E]" and nested wrappers show their nesting.
		return getClass().getSimpleName() + "[" + delegate + "]";
	}
}
