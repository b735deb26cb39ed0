// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.find;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

import sps.util.Str;

/**
 * Finder for maps of the file interface: the standard file name of a map is
 * &lt;appFolder&gt;/&lt;javaName&gt;.xtl somewhere below the XTL source directory.
 */
public class FIXTLFinder extends GeneralXTLFinder {

    /**
     * Standard name, relative to the map folder, of the map with this Java name in the app
     * folder ("file" or "web"). With mustExist, such a file must exist below the source
     * directory.
     */
    public String getXTLFileName(String javaName, String appFolder, boolean mustExist)
            throws FileNotFoundException {
        if (!Str.HasData(javaName)) {
            throw new FileNotFoundException("No Java name given");
        }
        String name = appFolder + File.separator + javaName.trim() + ".xtl";
        if (mustExist) {
            Path rel = Paths.get(name);
            boolean found = false;
            File root = new File(getXTLSrcDir());
            if (root.isDirectory()) {
                for (File f : FileUtils.listFiles(root, null, true)) {
                    if (f.toPath().endsWith(rel)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                throw new FileNotFoundException(name + " not found under " + getXTLSrcDir());
            }
        }
        return name;
    }
}
