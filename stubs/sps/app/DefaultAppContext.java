// Small working replacement of an absent outside library (sps.app), written from its callers.
package sps.app;

import java.util.Properties;

/** The empty context in place before any configuration is loaded. */
public class DefaultAppContext extends PropertiesAppContext {

    public DefaultAppContext() {
        super(new Properties());
    }
}
