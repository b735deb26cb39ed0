package sps.xd.docdesign.undo;

import javax.swing.undo.AbstractUndoableEdit;

import sps.xd.docdesign.XtencilFrame;

/**
 * A basic implementation of the <code>XDUndoableEdit</code> interface which
 * holds the <code>XtencilFrame</code> the edit belongs to.
 *  
 */
public class XDUndoableEditImpl extends AbstractUndoableEdit implements
		XDUndoableEdit {

	protected XtencilFrame frameHandle = null;

	public XDUndoableEditImpl(XtencilFrame frame) {
		frameHandle = frame;
	}

	/**
	 * The frame may be reassigned later. getCurrentEditFrame and killEdits read the current value.
	 */
	public void setFrame(XtencilFrame f) {
		frameHandle = f;
	}

	@Override
	public XtencilFrame getFrame() {
		return frameHandle;
	}
}
