// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc.jtypes;

import sps.editdoc.jdoc.JElement;

/** Free text field. */
public class JString extends JElement {
    public JString() {
    }
}
