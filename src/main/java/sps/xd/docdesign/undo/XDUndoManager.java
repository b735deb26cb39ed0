package sps.xd.docdesign.undo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import java.awt.EventQueue;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;

/**
 * Implements global undo operations. Asks the designer to update its
 * undo/redo menu labels after each change of the undo stack.
 * 
 */
public class XDUndoManager {

	/**
	 * With an empty option list the transform loop does nothing and the compound edit itself is
	 * added.
	 */
	private static final AddWithCompoundEditOption NO_OPTIONS[] = new AddWithCompoundEditOption[0];

	private static void assertEventDispatchThread() {
		Preconditions.checkState(EventQueue.isDispatchThread(), "undo manager must be called from event dispatch thread");
	}

	/**
	 * Provides undo functionality for the GuiDesigner.
	 */
	private UndoManager2 undoManager = new UndoManager2();

	/**
	 * The designer whose undo/redo menu labels are updated.
	 * 
	 */
	private XtencilDesigner mdiFrame = null;

	public void setXtencilDesigner(XtencilDesigner dialog) {
		mdiFrame = dialog;
	}

	/**
	 * Flag indicating that at the moment a undo or redo process runs and new
	 * events sall not be added to the stack.
	 */
	boolean undoOrRedoInProgress = false;

	/**
	 * Stores edits from the current event-dispatch loop. Intended for use with
	 * {@link #addWithCompoundEdit(XDCompoundEdit, Runnable, AddWithCompoundEditOption...)}
	 * . Access this field only in event-dispatch thread!
	 */
	private List<XDUndoableEdit> compoundEditCollector = null;

	/**
	 * Edits raised during undo or redo are dropped and return false, so replaying does not push
	 * new entries. While addWithCompoundEdit runs, edits go to its collector instead of the stack.
	 */
	public boolean addEdit(XDUndoableEdit edit) {
		assertEventDispatchThread();
		boolean result = false;

		if (!undoOrRedoInProgress) {
			if (compoundEditCollector != null) {
				result = compoundEditCollector.add(edit);
			} else {
				result = undoManager.addEdit(edit);
			}
		}
		// Menu labels are refreshed even when the edit was dropped.
		if (mdiFrame != null) {
			mdiFrame.menu.updateURdoLab();
		}
		return result;
	}

	/**
	 * Predefined options for
	 * {@link XDUndoManager#addWithCompoundEdit(XDCompoundEdit, Runnable, AddWithCompoundEditOption...)}.
	 * 
	 */
	public enum AddWithCompoundEditOptions implements AddWithCompoundEditOption {
		/**
		 * Discards the compound edit if there are 0 or 1 edits in the runnable.
		 * A single edit is added on its own.
		 */
		IGNORE_IF_0_OR_1 {
			@Override
			public XDUndoableEdit transform(XDUndoableEdit compoundEdit, List<XDUndoableEdit> editsInRunnable) {
				if (editsInRunnable.size() > 1) {
					return compoundEdit;
				}
				// Exactly one edit is returned on its own. With none, getOnlyElement throws,
				// giving null so nothing is added.
				try {
					return Iterables.getOnlyElement(editsInRunnable);
				} catch (NoSuchElementException e) {
					// no edits have been collected
					return null;
				}
			}
		};
	}

	/**
	 * Runs the <code>runnable</code> and adds all edits it performed to the
	 * undo stack as part of <code>compoundEdit</code>.
	 * 
	 * @param compoundEdit
	 *            an uninitialized {@link XDCompoundEdit} which will pick up all
	 *            {@link XDUndoableEdit}s performed by the <code>runnable</code>
	 * @param runnable
	 *            a method
	 * @return the {@link UndoableEdit} which has been added to the undo stack.
	 */
	public UndoableEdit addWithCompoundEdit(XDCompoundEdit compoundEdit, Runnable runnable) {
		return addWithCompoundEdit(compoundEdit, runnable, NO_OPTIONS);
	}

	/**
	 * Runs a <code>runnable</code> collecting the edits it performs, which
	 * are added to the undo and redo stack in a <code>compoundEdit</code> only
	 * if this is considered to be suitable by an
	 * {@link AddWithCompoundEditOption}. Also see {@link #addWithCompoundEdit(XDCompoundEdit, Runnable)}.
	 * 
	 * @param compoundEdit
	 * @param runnable
	 * @param editTransformations
	 *            {@link AddWithCompoundEditOption Options} specifying when to
	 *            add the compoundEdit to the undo-stack. By default (iff no
	 *            option is specified) the compound edit is always added.
	 * @return the {@link UndoableEdit} which has been added to the undo stack.
	 *         Normally it is the <code>compoundEdit</code> instance but it can
	 *         be another <code>XDUndoableEdit</code> or <code>null</code> iff
	 *         an {@link AddWithCompoundEditOption} was specified
	 */
	public UndoableEdit addWithCompoundEdit(XDCompoundEdit compoundEdit, Runnable runnable,
			AddWithCompoundEditOption... editTransformations) {
		XDUndoableEdit result = compoundEdit;
		List<XDUndoableEdit> newCollector = new LinkedList<XDUndoableEdit>();
		// The previous collector is saved and restored in finally, so nested calls work and the
		// inner result goes to the outer collector. If the runnable throws, nothing is added.
		List<XDUndoableEdit> oldCollector = compoundEditCollector;
		compoundEditCollector = newCollector;
		try {
			runnable.run();
		} finally {
			compoundEditCollector = oldCollector;
		}
		for (AddWithCompoundEditOption option : editTransformations) {
			// A null option stops processing of the remaining options.
			if (option == null)
				break;
			result = option.transform(result, newCollector);
		}
		if (result != null) {
			for (XDUndoableEdit subEdit : newCollector) {
				result.addEdit(subEdit);
			}
			// end() must come before adding, because an in-progress CompoundEdit cannot be undone
			// and UndoManager would merge later edits into it. It is ended even when an option
			// replaced it.
			compoundEdit.end();
			addEdit(result);
		}
		return result;
	}

	/**
	 * Used to gain control over <code>undoManager</code>.
	 * 
	 */
	private class UndoManager2 extends UndoManager {
		/**
		 * Returns the live edits vector, not a copy.
		 */
		public Vector<UndoableEdit> getEdits() {
			return edits;
		}

		/**
		 * Class local visibility.
		 */
		@Override
		public UndoableEdit editToBeUndone() {
			// Overridden so XDUndoManager, outside javax.swing.undo, can call this protected
			// method.
			return super.editToBeUndone();
		}

		/**
		 * Class local visibility.
		 */
		@Override
		public UndoableEdit editToBeRedone() {
			return super.editToBeRedone();
		}

		/**
		 * Class local visibility.
		 */
		@Override
		protected void trimEdits(int from, int to) {
			super.trimEdits(from, to);
		}
	}

	public String getUndoPresentationName() {
		return undoManager.getUndoPresentationName();
	}

	public String getRedoPresentationName() {
		return undoManager.getRedoPresentationName();
	}

	public boolean canUndo() {
		return undoManager.canUndo();
	}

	public boolean canRedo() {
		return undoManager.canRedo();
	}

	public void undo() {
		// Set so that edits fired while replaying are ignored by addEdit. The finally block clears
		// it even if undo throws.
		undoOrRedoInProgress = true;
		try {
			undoManager.undo();
		} finally {
			undoOrRedoInProgress = false;
		}
		if (mdiFrame != null) {
			mdiFrame.menu.updateURdoLab();
		}
	}

	public void redo() {
		undoOrRedoInProgress = true;
		try {
			undoManager.redo();
		} finally {
			undoOrRedoInProgress = false;
		}
		if (mdiFrame != null) {
			mdiFrame.menu.updateURdoLab();
		}

	}

	public synchronized void discardAllEdits() {
		undoManager.discardAllEdits();
		if (mdiFrame != null) {
			mdiFrame.menu.updateURdoLab();
		}
	}

	/**
	 * Returns the frame of the next edit to be undone or redone or
	 * <code>null</code> if there is no such frame.
	 */
	public XtencilFrame getCurrentEditFrame(UndoRedo type) {
		UndoableEdit edit = null;
		if (type == UndoRedo.UNDO) {
			edit = undoManager.editToBeUndone();
		} else if (type == UndoRedo.REDO) {
			edit = undoManager.editToBeRedone();
		}
		// Returns null when the stack is empty, the type is null or the edit is not an
		// XDUndoableEdit.
		if (edit instanceof XDUndoableEdit) {
			return ((XDUndoableEdit) edit).getFrame();
		}
		return null;
	}

	/**
	 * Kills all undoable edits of the given frame on the undo stack.
	 * 
	 * @param frameToDelete
	 */
	public void killEdits(XtencilFrame frameToDelete) {
		// Walked from the top down, so a removal leaves the indexes still to visit in place.
		// trimEdits kills the edit and moves the undo position with it, so the other frames' edits
		// keep their undo and redo places.
		Vector<UndoableEdit> edits = undoManager.getEdits();
		for (int i = edits.size() - 1; i >= 0; i--) {
			// Every edit on the stack must be an XDUndoableEdit, or this cast throws
			// ClassCastException. Frames are compared by identity.
			XDUndoableEdit editIter = (XDUndoableEdit) edits.get(i);
			if (editIter.getFrame() == frameToDelete && editIter.canUndo()) {
				undoManager.trimEdits(i, i);
			}
		}
	}

}
