package sps.xd.swing;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Syntax text area whose undo history can be given to an external listener or switched off.
 */
public class XDSyntaxTextArea extends RSyntaxTextArea
{
  private UndoableEditListener undoableEditListener = null;
  private boolean disableInternalUndo = false;
  /**
   * Guards against re-entry: updateUndoListeners calls setDocument, and the override of
   * setDocument calls updateUndoListeners again.
   */
  private boolean updatingUndoListeners = false;
  
  public XDSyntaxTextArea()
    {
    }
  
  /** Establish the listener for undoable actions. If listener is null, then allow the edit manager
      to handle undoable actions as usual.

      @param listener The listener for undoable edits.
   */
  public void setUndoableEditListener(UndoableEditListener listener)
    {
    this.undoableEditListener = listener;
    updateUndoListeners();
    }

  /** Clear the edit manager and disable undo and redo controls. */
  public void setDisableInternalUndo(boolean isDisabled)
    {
    this.disableInternalUndo = isDisabled;
    updateUndoListeners();
    }

  private void updateUndoListeners()
    {
    if (updatingUndoListeners) {
      return;
      }
    try {
      updatingUndoListeners = true;
      Document doc = getDocument();
      // Every undoable edit listener is removed, including the internal edit manager's, and only
      // the needed one is attached back. The document must be an AbstractDocument.
      for (UndoableEditListener l : ((AbstractDocument)doc).getUndoableEditListeners()) {
        doc.removeUndoableEditListener(l);
        }
      String key = null;
      if (undoableEditListener == null && ! disableInternalUndo) {
        // the internal edit manager is used, start off with clear state
        setDocument(getDocument());
        }
      else {
        // Calls the superclass method directly, because this class's override throws whenever an
        // external listener is set.
        super.discardAllEdits();
        if (undoableEditListener != null) {
          doc.addUndoableEditListener(undoableEditListener);
          }
        // When key stays null, InputMap.put removes the undo and redo bindings from this map
        // instead of adding them.
        key = "XDSyntaxTextArea.undoRedoDisabled";
        }
      // bind undo and redo keys to the disabled action when internal undo is off, and disable Ctrl+J
      final int modifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, modifier), key);
      getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, modifier), key);
      // This binding is made in every mode. The menu shortcut key depends on the platform.
      getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_J, modifier), "XDSyntaxTextArea.CtrlJDisabled");
      }
    finally {
      updatingUndoListeners = false;
      }
    }

  @Override
  public void setDocument(Document doc)
    {
    super.setDocument(doc);
    updateUndoListeners();
    }
  
  /**
   * Throws only when an external listener owns the edits. With internal undo merely disabled, the
   * clear still runs.
   */
  @Override
  /** Extends to throw an exception if undoable edits are not managed by the edit manager. */
  public void discardAllEdits()
    {
    if (undoableEditListener != null) {
      throw new IllegalArgumentException("Cannot discard edits: internal edit manager disabled");
      }
    super.discardAllEdits();
    }

  @Override
  /** Extends to throw an exception if undoable edits are not managed by the edit manager. */
  public void undoLastAction()
    {
    if (undoableEditListener != null) {
      throw new IllegalArgumentException("Cannot undo: internal edit manager disabled");
      }
    super.undoLastAction();
    }

  @Override
  /** Extends to throw an exception if undoable edits are not managed by the edit manager. */
  public void redoLastAction()
    {
    if (undoableEditListener != null) {
      throw new IllegalArgumentException("Cannot redo: internal edit manager disabled");
      }
    super.redoLastAction();
    }
  }
