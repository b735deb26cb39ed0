package sps.xd.docdesign.importer.sip;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Case-sensitive suffix match: for "csv", "data.csv" is accepted and "data.CSV" is not.
 */
public class OnlyExt implements FilenameFilter {

    String ext;

    public OnlyExt(String ext) {
        this(ext, true);
    }

    /**
     * With includeInitialDot false the extension is used exactly as given.
     */
    public OnlyExt(String ext, boolean includeInitialDot) {
        //Adding a dot so that user doesn't need to enter it
        if (includeInitialDot) {
            ext = "." + ext;
        }
        this.ext = ext;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(ext);
    }
}
