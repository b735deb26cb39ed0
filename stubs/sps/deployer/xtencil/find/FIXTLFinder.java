// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.find;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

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
            boolean found;
            try (Stream<Path> files = Files.walk(Paths.get(getXTLSrcDir()))) {
                found = files.anyMatch(p -> p.endsWith(rel));
            } catch (IOException e) {
                found = false;
            }
            if (!found) {
                throw new FileNotFoundException(name + " not found under " + getXTLSrcDir());
            }
        }
        return name;
    }
}
