// Small working replacement of an absent outside library (sps.gui.util), written from its callers.
package sps.gui.util;

/** Runs construct() on a new daemon thread. Not a Thread: subclasses define their own stop(). */
public abstract class SwingWorker {

    public abstract Object construct();

    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                construct();
            }
        }, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }
}
