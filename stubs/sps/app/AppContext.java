// Small working replacement of an absent outside library (sps.app), written from its callers.
package sps.app;

import java.util.Properties;

/** The application's settings. */
public interface AppContext {

    /** @throws NotFoundException when the key is absent */
    String getProperty(String key) throws NotFoundException;

    String getProperty(String key, String def);

    void setProperty(String key, String value);

    /** The live backing properties, not a copy. */
    Properties getProperties();
}
