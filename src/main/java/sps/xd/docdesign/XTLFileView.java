/*
 * Gives a file chooser view that shows files ending in xtl, in any letter case, with one shared
 * icon and the description "Xtencil". All other files fall back to the default view.
 */
package sps.xd.docdesign;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

public class XTLFileView extends FileView {

	private static ImageIcon xtlIcon = null;
	private static final String XTL_ICON_NAME = "images/icon-xtl.gif";

  public XTLFileView() {
    super();
  }

  /**
   * Returning null lets the chooser's look and feel pick its usual icon for non-xtl files.
   */
  public Icon getIcon(File f) {
  	Icon icon = null;
    String extension = getExtension(f);
    if (extension != null) {
      if (extension.equals("xtl")) {
				icon = getXtlIcon();
      }
    }

    return icon;
  }

  public String getTypeDescription(File f) {
    String extension = getExtension(f);
    String type = null;

    if (extension != null) {
      if (extension.equals("xtl")) {
        type = "Xtencil";
      }
    }

    if (type == null) {
      type = super.getTypeDescription(f);
    }

    return type;

  }

  /**
   * Takes the lowercased text after the last dot, so "Form.XTL" gives "xtl". It returns "" when
   * there is no dot or the only dot is first.
   */
  private static String getExtension(File f) {
    String ext = "";
    int i = f.getName().lastIndexOf(".");
    if (i > 0) {
      ext = f.getName().substring(i+1, f.getName().length()).toLowerCase();
    }
    return ext.toLowerCase();
  }

	/**
	 * Loads the icon once and shares it across instances.
	 */
	private Icon getXtlIcon() {

		if (xtlIcon == null) {
			xtlIcon = new ImageIcon(XTL_ICON_NAME);
		}
		return xtlIcon;
	}

}
