/*
 * Holds one string for Swing data transfer and offers only the plain string flavor. The string is
 * set by the constructor or SetString and returned unchanged by getTransferData.
 */
package sps.xd.docdesign;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TextTransfer implements Transferable {
  
  public static final DataFlavor localStringFlavor = DataFlavor.stringFlavor;
  
  private String TransferString;
  
  public TextTransfer() {
  }

  public TextTransfer( String AString ) {
    TransferString = AString;
  }

  public void SetString( String AString ) {
    TransferString = AString;
  }

  /* Methods for the Transferable Interface */
  public DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] flavorList = new DataFlavor[1];
    flavorList[0] = localStringFlavor;
    return flavorList;
  }
  
  public boolean isDataFlavorSupported( DataFlavor flavor ) {
    // The flavor is compared by identity, so only the DataFlavor.stringFlavor instance itself is
    // accepted, not a separate flavor object that is equal to it.
    if( flavor == localStringFlavor) return true;
    return false;
  }
  
  public Object getTransferData( DataFlavor flavor )
  throws UnsupportedFlavorException, IOException {
    if( flavor == localStringFlavor ) {
      return TransferString;
    }
    // Any other flavor returns null here rather than throwing UnsupportedFlavorException.
    return null;
  }

}
