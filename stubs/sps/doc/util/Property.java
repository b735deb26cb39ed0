// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.util;

import sps.doc.entity.Entity;
import sps.util.Str;

/** A property key with typed accessors on entities. Booleans are stored as "Y"/"N". */
public class Property {
    public final String key;
    private final String dflt;

    public Property(String key) {
        this(key, "");
    }

    public Property(String key, String dflt) {
        this.key = key;
        this.dflt = dflt;
    }

    /** The value as text; the property's default (never null) when absent. */
    public String get(Entity e) {
        return get(e, dflt == null ? "" : dflt);
    }

    public String get(Entity e, String dflt) {
        Object v = e.getProperty(key);
        return v == null ? dflt : v.toString();
    }

    public boolean isTrue(Entity e) {
        return toBoolean(e.getProperty(key));
    }

    public boolean isTrue(Entity e, boolean dflt) {
        Object v = e.getProperty(key);
        return v == null ? dflt : toBoolean(v);
    }

    /** dflt when absent or empty; a bad number throws NumberFormatException. */
    public int getInt(Entity e, int dflt) {
        String v = get(e, null);
        return Str.HasData(v) ? Integer.parseInt(v.trim()) : dflt;
    }

    public void set(Entity e, String v) {
        e.setProperty(key, v);
    }

    public void set(Entity e, boolean b) {
        e.setProperty(key, toString(b));
    }

    public void set(Entity e, int i) {
        e.setProperty(key, String.valueOf(i));
    }

    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        if (o == null)
            return false;
        String s = o.toString().trim();
        return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    public static String toString(boolean b) {
        return b ? "Y" : "N";
    }

    public String toString() {
        return key;
    }
}
