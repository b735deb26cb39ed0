// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.find;

import java.io.File;

import sps.util.Str;

/**
 * The XTL source directory is the system property sps.deployer.xtencil.xtlSrcDir, else the
 * designer's "Xtencil Dir" (sps.xd.xtl.dir), else the working directory.
 */
public class GeneralXTLFinder implements IXTLFinder {
    public static final String XTL_SRC_DIR_KEY = "sps.deployer.xtencil.xtlSrcDir";
    private static final String XD_XTL_DIR_KEY = "sps.xd.xtl.dir";

    public String getXTLSrcDir() {
        String dir = System.getProperty(XTL_SRC_DIR_KEY);
        if (!Str.HasData(dir)) {
            dir = System.getProperty(XD_XTL_DIR_KEY);
        }
        if (!Str.HasData(dir)) {
            dir = ".";
        }
        return new File(dir.trim()).getAbsolutePath();
    }

    public String getHubFolderName(String hubName) {
        return hubName == null ? "" : hubName.trim();
    }
}
