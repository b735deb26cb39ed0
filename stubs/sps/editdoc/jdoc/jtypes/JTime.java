// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc.jtypes;

/** Time field; the text is kept as entered. */
public class JTime extends JString {
}
