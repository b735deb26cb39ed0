// Small working replacement of an absent outside library (sps.app), written from its callers.
package sps.app;

public class NotFoundException extends Exception {

    public NotFoundException(String msg) {
        super(msg);
    }

    public NotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
