// Small working replacement of an absent outside library (sps.app), written from its callers.
package sps.app;

import java.util.Properties;

/** A context over a Properties; ConfLoader installs one holding the loaded file. */
class PropertiesAppContext implements AppContext {

    private final Properties props;

    PropertiesAppContext(Properties props) {
        this.props = props;
    }

    public String getProperty(String key) throws NotFoundException {
        String v = props.getProperty(key);
        if (v == null)
            throw new NotFoundException("No property " + key);
        return v;
    }

    public String getProperty(String key, String def) {
        return props.getProperty(key, def);
    }

    public void setProperty(String key, String value) {
        props.setProperty(key, value);
    }

    public Properties getProperties() {
        return props;
    }
}
