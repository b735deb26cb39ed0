// Small working replacement of an absent outside library, written from its callers.
package sps.busdoc.edi.jdoc.qual;

import sps.editdoc.jdoc.jtypes.JMappedSet;

/**
 * An EDI qualifier field: its choices are the code list of its EDI element
 * ("code:description,..."), and getDescriptiveString gives a code's description.
 */
public class JAutoQualifier extends JMappedSet {
}
