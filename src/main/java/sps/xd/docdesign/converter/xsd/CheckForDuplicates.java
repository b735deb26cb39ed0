/*
 * Declares an empty public class with no fields or methods.
 */
package sps.xd.docdesign.converter.xsd;

public class CheckForDuplicates {
}
