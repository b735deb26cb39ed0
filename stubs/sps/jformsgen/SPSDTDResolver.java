// Small working replacement of an absent outside library (XTL reader/writer), written from its callers.
package sps.jformsgen;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Finds the DTD an XTL file names: the file itself, else the file of the property sps.xml.dtd,
 * else a resource form/NAME on the class path, else an empty DTD so parsing still works.
 */
public class SPSDTDResolver implements EntityResolver {
    public InputSource resolveEntity(String publicId, String systemId) {
        if (systemId == null || !systemId.toLowerCase().endsWith(".dtd"))
            return null;
        File f = toFile(systemId);
        if (f == null || !f.isFile()) {
            String prop = System.getProperty("sps.xml.dtd");
            f = prop == null ? null : new File(prop.trim());
        }
        if (f != null && f.isFile())
            return new InputSource(f.toURI().toString());
        String name = systemId.substring(Math.max(systemId.lastIndexOf('/'), systemId.lastIndexOf('\\')) + 1);
        URL u = SPSDTDResolver.class.getClassLoader().getResource("form/" + name);
        if (u == null)
            u = SPSDTDResolver.class.getClassLoader().getResource("form/" + name.toLowerCase());
        if (u != null)
            return new InputSource(u.toString());
        InputSource empty = new InputSource(new StringReader(""));
        empty.setSystemId(systemId);
        return empty;
    }

    private static File toFile(String systemId) {
        try {
            if (systemId.startsWith("file:"))
                return new File(new URI(systemId));
            return systemId.contains(":/") && !new File(systemId).isAbsolute() ? null : new File(systemId);
        } catch (Exception e) {
            return null;
        }
    }
}
