// Small working replacement of an absent outside library, written from its callers.
package sps.busdoc.edi.jdoc.qual;

/**
 * Code lists of EDI data elements, as choices strings.
 */
public final class EdiCodeManager {
    private EdiCodeManager() {
    }

    /** "code:description,..." for the element, or null when its code list is unknown. */
    public static String getAsString(String ediElementCode) {
        return EdiCodeTableInMemory.getCodes(ediElementCode);
    }
}
