// Small working replacement of an absent outside library (sps.util), written from its callers.
package sps.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

public final class FileUtil {

    // P header, D<doc type>, S<segment>, E<3-digit pos><3-digit subpos><value>
    private static final Pattern FEDS_LINE = Pattern.compile("P.*|D\\S.*|S\\w+|E\\d{6}.*");
    private static final int SNIFF_LINES = 20;

    private FileUtil() {}

    /** Sniffs the data format from the first non-blank lines: 1 app, 2 XML, 3 FEDS, 4 EDI. */
    public static int getFormat(File f) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "ISO-8859-1"));
        try {
            String line;
            int seen = 0;
            boolean feds = true, element = false;
            while (seen < SNIFF_LINES && (line = in.readLine()) != null) {
                String t = line.replace("\u00ef\u00bb\u00bf", "").trim();
                if (t.length() == 0)
                    continue;
                if (seen++ == 0) {
                    if (t.startsWith("<"))
                        return 2;
                    if (t.startsWith("ISA") || t.startsWith("UNA") || t.startsWith("UNB"))
                        return 4;
                }
                feds &= FEDS_LINE.matcher(t).matches();
                element |= t.startsWith("E") || t.startsWith("S");
            }
            return seen > 0 && feds && element ? 3 : 1;
        } finally {
            in.close();
        }
    }

    /** Path of to, relative to the folder that holds from, with '/' separators. */
    public static String getRelativePath(File from, File to) throws PathNotFoundException {
        Path base = from.getAbsoluteFile().toPath().normalize().getParent();
        Path target = to.getAbsoluteFile().toPath().normalize();
        if (base == null || base.getRoot() == null || !base.getRoot().equals(target.getRoot()))
            throw new PathNotFoundException("No relative path from " + from + " to " + to);
        return base.relativize(target).toString().replace(File.separatorChar, '/');
    }

    public static void copyFileTo(String from, String to) throws IOException {
        Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
