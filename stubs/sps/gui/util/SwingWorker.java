// Small working replacement of an absent outside library (sps.gui.util), written from its callers.
package sps.gui.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new daemon thread, then finished() on the event thread. Not a Thread:
 * subclasses define their own stop().
 */
public abstract class SwingWorker {

    private Object value;
    private volatile Thread thread;

    public abstract Object construct();

    /** Runs on the event thread after construct(). */
    public void finished() {
    }

    protected synchronized Object getValue() {
        return value;
    }

    private synchronized void setValue(Object v) {
        value = v;
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    setValue(construct());
                } finally {
                    thread = null;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }, getClass().getSimpleName());
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    public void interrupt() {
        Thread t = thread;
        if (t != null)
            t.interrupt();
    }

    /** Waits for construct() to end and gives its result. */
    public Object get() {
        while (true) {
            Thread t = thread;
            if (t == null)
                return getValue();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
