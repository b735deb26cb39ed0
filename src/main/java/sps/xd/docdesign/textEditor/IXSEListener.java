/*
 * Callback told which file an editor has changed, so it can reload it.
 */
package sps.xd.docdesign.textEditor;

import java.io.File;

public interface IXSEListener {
  void reloadEditedSource(File f);
}
