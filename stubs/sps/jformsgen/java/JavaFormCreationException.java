// Small working replacement of an absent outside library (XTL form generator), written from its callers.
package sps.jformsgen.java;

/** An Xtencil could not be read or turned into Java. */
public class JavaFormCreationException extends Exception {
    public JavaFormCreationException(String message) {
        super(message);
    }
}
