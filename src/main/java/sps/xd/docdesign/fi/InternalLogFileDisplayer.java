/*
 * Subclass of LogFileDisplayer whose only constructor passes the file name straight to the parent.
 */
package sps.xd.docdesign.fi;

import java.io.IOException;

import sps.gui.swing.file.LogFileDisplayer;

/**
 * Displays Internal log file contents.
 */
public class InternalLogFileDisplayer extends LogFileDisplayer {
   public InternalLogFileDisplayer(final String fileName) throws IOException {
      super(fileName);
   }
}
