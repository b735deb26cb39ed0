// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.util;

/** A property or a reference held in a property cannot be resolved. */
public class NoSuchPropertyException extends RuntimeException {
    public NoSuchPropertyException(String msg) {
        super(msg);
    }
}
