// Small working replacement of an absent outside library (sps.gui.swing.file), written from its callers.
package sps.gui.swing.file;

import java.io.IOException;

/**
 * Gives the view for a data file of a format (XML, FEDS, APP, ...). Every format is shown as
 * written, so rows and columns match the file itself.
 */
public class FileDisplayerFactory {

    private static final FileDisplayerFactory INSTANCE = new FileDisplayerFactory();

    public static FileDisplayerFactory getInstance() {
        return INSTANCE;
    }

    public DataFileDisplayer getFileDisplayer(String format, String fileName) throws IOException {
        return new DataFileDisplayer(fileName);
    }
}
