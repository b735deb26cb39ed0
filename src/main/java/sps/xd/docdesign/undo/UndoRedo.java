package sps.xd.docdesign.undo;

/**
 * Determines whether the undo stack or the redo stack shall be evaluated.
 * 
 */
public enum UndoRedo {
	/**
	 * Specifies that the undo stack shall be evaluated.
	 */
	UNDO,
	/**
	 * Specifies that the redo stack shall be evaluated.
	 */
	REDO
}
