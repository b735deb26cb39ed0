// Small working replacement of an absent outside library (sps.util), written from its callers.
package sps.util;

/** No relative path exists between two files (for example different drives). */
public class PathNotFoundException extends Exception {

    public PathNotFoundException(String msg) {
        super(msg);
    }
}
