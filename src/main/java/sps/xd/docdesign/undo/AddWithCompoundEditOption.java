package sps.xd.docdesign.undo;

import java.util.List;

/**
 * Options run in order, each receiving the previous option's result. The final non-null result is
 * added to the undo stack.
 */
public interface AddWithCompoundEditOption {
	/**
	 * Change behaviour of
	 * {@link XDUndoManager#addWithCompoundEdit(XDCompoundEdit, Runnable, AddWithCompoundEditOption...)}
	 * to possibly not add the compound edit.
	 * 
	 * @param edit
	 *            The edit which would normally be added to the undo stack
	 * @param editsInRunnable
	 *            List of edits performed by the {@link Runnable}
	 * @return The edit to be added to the undo stack or <code>null</code>
	 */
	XDUndoableEdit transform(XDUndoableEdit edit, List<XDUndoableEdit> editsInRunnable);
}
