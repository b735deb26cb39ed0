package sps.xd.docdesign.textEditor;

import java.io.IOException;

import javax.swing.JInternalFrame;

import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.XtencilFrame;

/**
 * XDExternalTextEditorAdapter allows the currently selected XtencilFrame
 * 	to be edited by an external text editor or xml editor as well as the
 * 	XSE (Xtencil source editor).
 */
public class XDExternalTextEditorAdapter {

  public static void edit(IXSEListener l, JInternalFrame[] list) {
    // if XD is configured to use an external text editor, then do so
    IXSEConfig config = new XSEConfig();
    IXtencilSourceEditor xse = new ExternalTextEditor(config);
    String app = XDProperties.getProperty("sps.xd.editor", "notepad.exe");
    config.set(IXSEConfig.APP, app);
    // A non-empty app keeps the external editor. Otherwise the XML editor replaces it only when
    // sps.xd.editor.xml reads true.
    if (app != null && app.length() > 0) // create a text editor
      xse = new ExternalTextEditor(config);
    else {
      // else if XD is configured to use an xml source viewer/editor, then do so
      boolean xml = Boolean.valueOf(XDProperties.getProperty("sps.xd.editor.xml")).booleanValue();
      if (xml) // create the default xml editor
        xse = new XtencilSourceEditor(config);
    }

    // The same editor and listener are reused for every selected frame, so the listener is
    // registered once per selected frame.
    for (int i = 0; i < list.length; ++i) {
      JInternalFrame iframe = list[i];
      if (iframe.isSelected()) {
        // edit
        xse.registerListener(l);
        try {
          // Assumes every selected frame is an XtencilFrame; any other frame type throws
          // ClassCastException.
          xse.show(((XtencilFrame) iframe).getFile());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
