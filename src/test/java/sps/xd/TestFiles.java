package sps.xd;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import sps.app.App;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;

/** What several tests need: files written and parsed, Java names listed, a silent conversion listener, an Xtencil folder. */
public class TestFiles {

    /** Writes the lines, joined by newlines, in UTF-8; makes the folders. */
    public static File write(File file, String... lines) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Parses an XTL file without reading the DTD it names. */
    public static Document parse(File xtl) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        db.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return db.parse(xtl);
    }

    /** The Java names of e's children, comma separated. */
    public static String javaNames(JEntity e) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < e.getChildrenCount(); i++) {
            names.append(i > 0 ? "," : "").append(e.getJChild(i).getJavaName());
        }
        return names.toString();
    }

    /** A conversion listener that ignores what it hears. */
    public static ConversionProgressListener listener() {
        return new ConversionProgressListener() {
            public void notifyProgress(int percentage, String message) {
            }

            public void notifyProgress(String message) {
            }

            public void notifyConversionComplete(ConversionResult result) {
            }

            public void notifyException(Throwable t) {
            }
        };
    }

    /**
     * A temporary folder that is the Xtencil Dir (sps.xd.xtl.dir) while a test runs, set as the
     * designer sets it: in the preferences and in the system properties.
     */
    public static class XtlDir extends TemporaryFolder {
        private String oldDir, oldPreference;

        protected void before() throws Throwable {
            super.before();
            oldDir = System.getProperty(XDProperties.xtlSrcDirKey);
            oldPreference = XDProperties.getProperty(XDProperties.xtlSrcDirKey);
            System.setProperty(XDProperties.xtlSrcDirKey, getRoot().getPath());
            XDProperties.setProperty(XDProperties.xtlSrcDirKey, getRoot().getPath());
        }

        protected void after() {
            if (oldDir == null)
                System.clearProperty(XDProperties.xtlSrcDirKey);
            else
                System.setProperty(XDProperties.xtlSrcDirKey, oldDir);
            if (oldPreference == null)
                App.getContext().getProperties().remove(XDProperties.xtlSrcDirKey);
            else
                XDProperties.setProperty(XDProperties.xtlSrcDirKey, oldPreference);
            super.after();
        }
    }
}
