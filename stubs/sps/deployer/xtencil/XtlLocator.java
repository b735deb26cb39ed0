// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sps.deployer.xtencil.find.GeneralXTLFinder;
import sps.deployer.xtencil.get.GetResult;
import sps.xd.docdesign.mapindex.MapIndexer;

/**
 * Locates maps in the XTL source tree by their dotted names. Names follow the map index: the
 * folders that count, joined with dots, plus the file name without .xtl.
 */
public class XtlLocator implements GetResult {

    /** Layout of a map: the app folder its XTL files live in. */
    public enum LocatorType {
        FI("file"), WEB("web");

        private final String appFolder;

        LocatorType(String appFolder) {
            this.appFolder = appFolder;
        }
    }

    private final String fileName;

    private XtlLocator(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Finds the map named mapName (a trailing ".xtl" is ignored) under the XTL source directory.
     */
    public static XtlLocator getOrFind(String mapName) throws IOException {
        File root = new File(new GeneralXTLFinder().getXTLSrcDir());
        File found = find(root, mapName);
        if (found == null) {
            throw new FileNotFoundException("No map named " + mapName + " under " + root);
        }
        return new XtlLocator(root.toURI().relativize(found.toURI()).getPath());
    }

    /**
     * The .xtl file of map "package.javaName": the existing one if the tree holds it, else the
     * standard location &lt;src&gt;/&lt;p1&gt;/&lt;p2&gt;/&lt;app folder&gt;/&lt;p3...&gt;/&lt;javaName&gt;.xtl.
     * Its directories are created.
     */
    public static File getOrCreateDirs(String mapName, LocatorType type) throws IOException {
        File root = new File(new GeneralXTLFinder().getXTLSrcDir());
        File xtl = find(root, mapName);
        if (xtl == null) {
            List<String> parts = new ArrayList<String>(Arrays.asList(mapName.split("\\.")));
            String javaName = parts.remove(parts.size() - 1);
            if (parts.size() >= 2) {
                parts.add(2, type.appFolder);
            }
            File dir = root;
            for (String part : parts) {
                if (!part.isEmpty()) {
                    dir = new File(dir, part);
                }
            }
            xtl = new File(dir, javaName + ".xtl");
        }
        File dir = xtl.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
        return xtl;
    }

    private static File find(File root, String mapName) {
        String name = mapName.trim();
        if (name.endsWith(".xtl")) {
            name = name.substring(0, name.length() - 4);
        }
        return find(root, "", new MapIndexer.RootIndexerPolicy(), name);
    }

    /** Walks the tree with the map index's naming policies. */
    private static File find(File folder, String prefix, MapIndexer.IndexerPolicy policy, String mapName) {
        if (!policy.searchIn(folder)) {
            return null;
        }
        if (policy.includeInName(folder.getName())) {
            prefix += (prefix.isEmpty() ? "" : ".") + folder.getName();
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                File found = find(file, prefix, policy.getChildIndexerPolicy(file), mapName);
                if (found != null) {
                    return found;
                }
            } else if (name.endsWith(".xtl")
                    && mapName.equals(prefix + (prefix.isEmpty() ? "" : ".") + name.substring(0, name.indexOf(".xtl")))) {
                return file;
            }
        }
        return null;
    }
}
