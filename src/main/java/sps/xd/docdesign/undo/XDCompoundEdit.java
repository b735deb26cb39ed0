/*
 * Groups edits so they undo and redo as one step, keeps the XtencilFrame they belong to, and can
 * carry its own name in which $num is replaced by the number of grouped edits.
 */
package sps.xd.docdesign.undo;

import javax.swing.undo.CompoundEdit;

import sps.xd.docdesign.XtencilFrame;

/**
 * Used to group multiple edits to be undone/redone as a single action.
 * 
 */
public class XDCompoundEdit extends CompoundEdit implements XDUndoableEdit {

	protected XtencilFrame frameHandle = null;
	private String presentationName = null;

	public XDCompoundEdit(XtencilFrame frameHandle) {
		this.frameHandle = frameHandle;
	}

	public XDCompoundEdit(String presentationName, XtencilFrame frame) {
		this(frame);
		this.presentationName = presentationName;
	}

	public void setFrame(XtencilFrame f) {
		this.frameHandle = f;
	}

	@Override
	public XtencilFrame getFrame() {
		return frameHandle;
	}

	@Override
	public String getPresentationName() {
		if (presentationName != null) {
			return presentationName;
		}
		return super.getPresentationName();
	}

	/**
	 * $num becomes the count of edits added so far: "Move $num items" with three edits gives "Undo
	 * Move 3 items". getPresentationName returns the name without this replacement.
	 */
	@Override
	public String getUndoPresentationName() {
		if (presentationName != null) {
			return "Undo " + presentationName.replace("$num", Integer.toString(edits.size()));
		}
		return super.getUndoPresentationName();
	}

	@Override
	public String getRedoPresentationName() {
		if (presentationName != null) {
			return "Redo " + presentationName.replace("$num", Integer.toString(edits.size()));
		}
		return super.getRedoPresentationName();
	}
}
