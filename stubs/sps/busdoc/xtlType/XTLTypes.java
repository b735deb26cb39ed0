// Small working replacement of an absent outside library, written from its callers.
package sps.busdoc.xtlType;

/**
 * Kinds of Xtencil, as named by the document property xtencilType.
 */
public enum XTLTypes {
    FEDS("FEDS"), XML("XML"), SPS_XML("SPS XML"), FLAT_FILE("Flat File"), DATABASE("Database");

    private final String xtencilType;

    XTLTypes(String xtencilType) {
        this.xtencilType = xtencilType;
    }

    /** The type for an xtencilType value (case and blanks ignored), or null. */
    public static XTLTypes fromXtencilType(String value) {
        for (XTLTypes t : values()) {
            if (value != null && t.xtencilType.equalsIgnoreCase(value.trim())) {
                return t;
            }
        }
        return null;
    }
}
