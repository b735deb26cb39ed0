// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.find;

import java.io.File;

import sps.util.Str;

/**
 * The XTL source directory is the designer's "Xtencil Dir" (system property sps.xd.xtl.dir), else
 * the working directory.
 */
public class GeneralXTLFinder implements IXTLFinder {
    private static final String XD_XTL_DIR_KEY = "sps.xd.xtl.dir";

    public String getXTLSrcDir() {
        String dir = System.getProperty(XD_XTL_DIR_KEY);
        if (!Str.HasData(dir)) {
            dir = ".";
        }
        return new File(dir.trim()).getAbsolutePath();
    }

    public String getHubFolderName(String hubName) {
        return hubName == null ? "" : hubName.trim();
    }
}
