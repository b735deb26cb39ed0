// Small working replacement of an absent outside library (sps.xml.helpers), written from its callers.
package sps.xml.helpers;

/** An invalid or corrupt file. Deliberately not an IOException: callers catch both apart. */
public class FileFormatException extends Exception {

    public FileFormatException(String msg) {
        super(msg);
    }

    public FileFormatException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
