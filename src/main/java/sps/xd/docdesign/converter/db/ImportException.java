/*
 * Checked import failure that can chain a cause.
 */
package sps.xd.docdesign.converter.db;

/**
 * A failed import from a data source.
 */
public class ImportException extends Exception {

    public ImportException(String message) {
        super(message);
    }

    public ImportException(String message, Throwable cause) {
        // For example, "Failed: " and the cause "timeout" give "Failed: timeout".
        super(cause == null || cause.getMessage() == null ? message : message + cause.getMessage(), cause);
    }
}
