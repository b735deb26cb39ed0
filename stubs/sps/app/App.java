// Small working replacement of an absent outside library (sps.app), written from its callers.
package sps.app;

/** Holder of the global application context. */
public final class App {

    private static volatile AppContext context = new DefaultAppContext();

    private App() {}

    public static AppContext getContext() {
        return context;
    }

    public static void setContext(AppContext ctx) {
        context = ctx == null ? new DefaultAppContext() : ctx;
    }
}
