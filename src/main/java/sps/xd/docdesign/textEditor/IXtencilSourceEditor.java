/*
 * Common contract for editors that display a file and report changes to listeners.
 */
package sps.xd.docdesign.textEditor;

import java.io.File;

public interface IXtencilSourceEditor {
  void show(File f);
  void registerListener(IXSEListener l);
}
