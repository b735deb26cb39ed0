// Small working replacement of an absent outside library (sps.util), written from its callers.
package sps.util;

/** Global debug switch. */
public final class Dbug {

    private static volatile boolean on;

    private Dbug() {}

    public static void set(boolean value) {
        on = value;
    }

    public static void setFromSystemProperty() {
        on = Boolean.getBoolean("sps.debug");
    }

    public static void print(Object source, String msg) {
        if (on)
            System.out.println((source == null ? "null" : source.getClass().getSimpleName()) + ": " + msg);
    }
}
