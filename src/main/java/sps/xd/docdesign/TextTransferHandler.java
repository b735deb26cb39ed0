/*
 * Handles drops, pastes and copies for text components. One importData routine serves both
 * canImport, which only checks that an entity list or a string can be read, and the real import.
 * The real import turns entities into newline-separated qualified names and inserts them according
 * to the target component. exportToClipboard copies the selection as a plain string.
 */
package sps.xd.docdesign;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import sps.editdoc.editor.DropTargetHandler;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docutils.Entities;

public class TextTransferHandler extends TransferHandler implements DropTargetHandler {
  
  public void enableDrop(JTextComponent txt) {
    txt.setTransferHandler(this);
  }
  
  /* When check is true, only reports whether the data could be imported. */
  public boolean importData(TransferSupport support, boolean check) {
    
    Transferable t = support.getTransferable();
    Object data = null;
    try {
      // The entity-list flavor is tried first, so it wins when a transfer offers both flavors.
      if (support.isDataFlavorSupported(EntityListTransferable.entityListFlavor)) {
        data = t.getTransferData(EntityListTransferable.entityListFlavor);
      }
      else if (support.isDataFlavorSupported(TextTransfer.localStringFlavor)) {
        data = t.getTransferData(TextTransfer.localStringFlavor);
      }
      else 
        return false;
    }
    catch( UnsupportedFlavorException e ) {
      return false;
    }
    catch( IOException e ) {
      return false;
    }
    
    // The canImport path stops here, so the target component is changed only on a real import.
    if (check)
      return true;
    
    Component comp = support.getComponent();
    if (comp instanceof JTextComponent) {
      String dataToShow = "";
      if (data instanceof JEntity[]) {
        for(JEntity currentDropData: (JEntity[])data) {
          // Names are joined without a trailing newline: two entities give "nameA\nnameB".
          dataToShow = dataToShow + (dataToShow.isEmpty()?"":"\n") + Entities.getFullyQualifiedJavaName(currentDropData);
        }
      }
      else 
        dataToShow = data.toString();
      
      if (comp instanceof JTextArea && support.isDrop()) {
        JTextArea textAreaComp = (JTextArea)comp;
        // Turns the drop point into a document offset; the caret is then placed after the inserted
        // text, so inserting "abc" at offset 10 leaves the caret at 13.
        int insertAt = textAreaComp.viewToModel(support.getDropLocation().getDropPoint());
        textAreaComp.insert(dataToShow, insertAt);
        textAreaComp.requestFocus();
        textAreaComp.getCaret().setDot(insertAt + dataToShow.length());
      }
      else if (support.isDrop()) {
        ((JTextComponent)comp).setText(dataToShow);
      }
      else {
        ((JTextComponent)comp).replaceSelection(dataToShow);
      }
      
    }
    
    // Also returns true when the target is not a text component, in which case the data is
    // accepted but nothing is inserted.
    return true;
  }
  
  
  
  public boolean importData(TransferSupport support) {
    try {
      // Any exception from the import is printed and turned into false, so Swing treats the
      // transfer as refused.
      return importData(support, false);
    }
    catch (Exception e) {
      System.err.println("DND Error:");
      e.printStackTrace();
      return false;
    }
  }
  
  public boolean canImport(TransferSupport support) {
    try {
      return importData(support, true);
    }
    catch (Exception e) {
      System.err.println("DND Error:");
      e.printStackTrace();
      return false;
    }
  }
  
  public void exportToClipboard(JComponent comp, Clipboard clip, int action)
  throws IllegalStateException {
    if (comp instanceof JTextComponent) {
      JTextComponent text = (JTextComponent)comp;
      int p0 = text.getSelectionStart();
      int p1 = text.getSelectionEnd();
      // An empty selection puts nothing on the clipboard; for MOVE, such as a cut, the copied
      // range is removed only after the clipboard is set.
      if (p0 != p1) {
        try {
          Document doc = text.getDocument();
          String srcData = doc.getText(p0, p1 - p0);
          StringSelection data = new StringSelection(srcData);
          clip.setContents(data, null);
          if (action == MOVE) {
            doc.remove(p0, p1 - p0);
          }
        } 
        catch (BadLocationException ble) {
        }
      }
    }
  }
}
