/*
 * Subclass of DataFileDisplayer whose only constructor passes the file name straight to the
 * parent.
 */
package sps.xd.docdesign.fi;

import java.io.IOException;

import sps.gui.swing.file.DataFileDisplayer;

/**
 * Displays internal data file contents.
 */
public class InternalDataFileDisplayer extends DataFileDisplayer {
   public InternalDataFileDisplayer(final String fileName) throws IOException {
      super(fileName);
   }
}
