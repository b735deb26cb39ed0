/*
 * Loads relationalRecords.properties from the classpath, resolved relative to this class's
 * package, the first time getProperties is called, and logs through LogUtil.err when the resource
 * is missing or unreadable.
 */
package sps.xd.docdesign.importer.sip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RelationalRecords {

    private Properties properties;
    private InputStream inputStream;
    private String fileName;
    private String path;

    RelationalRecords() {
        fileName = "relationalRecords.properties";
    }

    private void openResource() {
        inputStream = getClass().getResourceAsStream(fileName);
    }

    private void readPropertiesFile() {
        openResource();
        try {
            if (inputStream != null) {
                properties = new Properties();
                properties.load(inputStream);
                inputStream.close();
            } else {
                LogUtil.err("Input stream for 'relationalRecords.properties' is null");
            }
        } catch (IOException ex) {
            LogUtil.err("Unable to read:" + fileName);
        }
    }

    public Properties getProperties() {
        // The stream is kept after closing, so a non-null value marks a finished load. When the
        // resource was not found it stays null, so every call retries, logs again and returns
        // null.
        if (inputStream == null) {
            readPropertiesFile();
        }
        return properties;
    }
}
