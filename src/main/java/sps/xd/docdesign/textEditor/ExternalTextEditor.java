/*
 * Opens a file in a separate program and tells registered listeners to reload it once that program
 * exits. show records the file, launches the configured application with the file path as its only
 * argument, and hands the process to a ProcessWaiter thread. That thread blocks until the process
 * ends, then notifyChanged passes the current file to each listener in registration order.
 */
package sps.xd.docdesign.textEditor;

import java.io.File;
import java.util.LinkedList;

public class ExternalTextEditor implements IXtencilSourceEditor {

  public ExternalTextEditor(IXSEConfig config) {
    this.init(config);
  }

  public void show(File f) {
    this.setFile(f);
    try {
      Object app = this.config.get("app");
      String s = app == null ? null : String.valueOf(app);
      // A missing or empty app setting falls back to notepad.
      if (s == null || s.length() == 0)
        s = "notepad";

      // Each array element is one argument, so a path containing spaces reaches the program whole.
      String[] cmd = new String[2];
      cmd[0] = s;
      cmd[1] = f.getPath();
      Process p = Runtime.getRuntime().exec(cmd);
      Thread processWaiter = new Thread(new ProcessWaiter(p));
      processWaiter.setName("ProcessWaiter-" + processWaiter.getName());
      processWaiter.setPriority(Thread.NORM_PRIORITY);
      processWaiter.start();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void registerListener(IXSEListener l) {
    if (l != null)
      this.listeners.add(l);
  }

  public File getFile() {
    return this.file;
  }

  public void setFile(File f) {
    this.file = f;
  }

  private void notifyChanged() {
    for (IXSEListener xtl : this.listeners) {
      xtl.reloadEditedSource(this.getFile());
    }
  }

  private void init(IXSEConfig config) {
    this.config = config;
  }

  private LinkedList<IXSEListener> listeners = new LinkedList<IXSEListener>();
  private IXSEConfig config;
  private File file;

  class ProcessWaiter implements Runnable {

    ProcessWaiter(Process p) {
      this.proc = p;
    }

    public void run() {
      try {
        this.proc.waitFor();
      }
      catch (InterruptedException ie) {
      }
      // Runs even if the wait was interrupted; the file reported is read now, so a later show call
      // changes it.
      ExternalTextEditor.this.notifyChanged();
    }

    public boolean isStopCommandReceived() {
      return stopCommandReceived;
    }

    public void setStopCommandReceived(boolean stopCommandReceived) {
      this.stopCommandReceived = stopCommandReceived;
    }

    private boolean stopCommandReceived = false;
    private Process proc;
  }
}
