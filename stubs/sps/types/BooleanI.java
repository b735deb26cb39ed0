// Small working replacement of an absent outside library (document model), written from its callers.
package sps.types;

/** A yes/no value. */
public interface BooleanI {
    boolean getState();

    void setState(boolean b);
}
