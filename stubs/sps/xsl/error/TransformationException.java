// Small working replacement of an absent outside library (sps.xsl.error), written from its callers.
package sps.xsl.error;

/** A stylesheet could not be loaded or applied. */
public class TransformationException extends Exception {

    public TransformationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
