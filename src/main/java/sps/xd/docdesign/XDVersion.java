/*
 * Reports the designer's version and stamps it onto documents in the "designerversion" property.
 * verifyVersion accepts only a JDocument and hands it to locateVersion. locateVersion compares the
 * major number of the stored and current versions, and writes the current version unless the user
 * turns down a warning about a newer file.
 */
package sps.xd.docdesign;

import javax.swing.JOptionPane;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.util.Str;

public class XDVersion {
  private static String versionNumber = "2.8.4b";

  public static String getVersion() {
    return versionNumber;
  }

  public String getXDVersion() {
    Runtime runtime = Runtime.getRuntime();
    return "Xtencil Designer v" + versionNumber + "\n" +
           "2002 Acme Example, Inc. All rights reserved." + "\n" +
           "Java Version: " + System.getProperty("java.version") + "\n" +
           "Memory Used:  " + Str.ToSizeString(runtime.totalMemory() - runtime.freeMemory()) +
           " / " + Str.ToSizeString(runtime.totalMemory());
  }

  public boolean verifyVersion(JEntity ent) {
    if (ent != null && ent instanceof JDocument) {
      if (locateVersion(ent)) {
        return true;
      }
    }
    return false;
  }

  public boolean locateVersion(JEntity ent) {
    String fileVersion = (String) ent.getProperty("designerversion");
    String vFile, vCurrent;
    Integer fMajor, cMajor;
    int i;

    // A missing or blank stored version is simply stamped with the current one and accepted.
    if (fileVersion == null || fileVersion.trim().length() == 0) {
      ent.setProperty("designerversion", versionNumber);
    }
    else {
      // The major number is the text before the first dot, so "2.8.4b" gives 2.
      vFile = fileVersion.substring(0, fileVersion.indexOf(".")).trim();
      fMajor = new Integer(vFile);
      i = versionNumber.indexOf(".");
      vCurrent = versionNumber.substring(0, i).trim();
      cMajor = new Integer(vCurrent);
      // For example, a file stamped "3.1" against running "2.8.4b" compares 2 < 3 and asks before
      // overwriting; answering no returns false and leaves the property as it was.
      if (cMajor.intValue() < fMajor.intValue()) {
        if (JOptionPane.showConfirmDialog(null, "File was modified by newer version of designer.\nProceeding may corrupt it.\nDo you want to proceed",
                                          "Alert", JOptionPane.YES_NO_OPTION) !=
            JOptionPane.YES_OPTION) {
          return false;
        }
        ent.setProperty("designerversion", versionNumber);
      }
      else { //cMajor>=fMajor
        ent.setProperty("designerversion", versionNumber);
      }
    }
    return true;
  }

}
