// Small working replacement of an absent outside library (sps.app), written from its callers.
package sps.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a settings file over its defaults into the application context. The defaults are
 * "default_" + the file's name, from the working directory or else the class path root; the
 * file itself is read from the given path (relative to the working directory).
 */
public final class ConfLoader {

    private static final Logger logger = LoggerFactory.getLogger(ConfLoader.class.getName());

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    // a drive path with single back-slashes (C:\data), or a UNC path (\\server\share)
    private static final Pattern WIN_PATH = Pattern.compile("(^|[\\s;,=])([A-Za-z]:\\\\[^\\\\]|\\\\\\\\[^\\\\])");
    private static final Pattern LONE_BACKSLASH = Pattern.compile("(?<!\\\\)\\\\(?!\\\\)");

    private ConfLoader() {}

    /** Installs defaults + file as the context; toSystem also copies them into the System properties. */
    public static void load(String fileName, boolean toSystem) {
        Properties props = new Properties();
        try {
            props.putAll(get("default_" + new File(fileName).getName()));
        } catch (IOException e) {
            logger.warn("cannot read the defaults of " + fileName, e);
        }
        File f = new File(fileName);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            } catch (IOException e) {
                logger.warn("cannot read " + f.getAbsolutePath(), e);
            }
        } else {
            logger.warn("no settings file " + f.getAbsolutePath() + ", using the defaults");
        }
        if (toSystem)
            System.getProperties().putAll(props);
        App.setContext(new PropertiesAppContext(props));
    }

    /**
     * Doubles the single back-slashes of hand-written Windows paths (C:\data), which
     * Properties.load would otherwise drop. Values written by Properties.store are left alone.
     */
    public static void repair(String fileName) {
        File f = new File(fileName);
        if (!f.isFile())
            return;
        try {
            String text = new String(Files.readAllBytes(f.toPath()), LATIN1);
            StringBuilder out = new StringBuilder();
            boolean changed = false;
            for (String line : text.split("(?<=\n)")) {
                String t = line.trim();
                if (!t.startsWith("#") && !t.startsWith("!") && WIN_PATH.matcher(line).find()) {
                    String fixed = LONE_BACKSLASH.matcher(line).replaceAll(Matcher.quoteReplacement("\\\\"));
                    changed |= !fixed.equals(line);
                    line = fixed;
                }
                out.append(line);
            }
            if (changed) {
                Files.write(f.toPath(), out.toString().getBytes(LATIN1));
                logger.info("repaired back-slashes in " + f.getAbsolutePath());
            }
        } catch (IOException e) {
            logger.warn("cannot repair " + f.getAbsolutePath(), e);
        }
    }

    /** The named file from the working directory, else from the class path; empty if neither. */
    public static Properties get(String fileName) throws IOException {
        Properties p = new Properties();
        File f = new File(fileName);
        try (InputStream in = f.isFile() ? new FileInputStream(f) : ConfLoader.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null)
                logger.warn("no " + fileName + " in the working directory or on the class path");
            else
                p.load(in);
        }
        return p;
    }
}
