// Small working replacement of an absent outside library (form factory), written from its callers.
package sps.editdoc.factory;

import sps.doc.util.Property;
import sps.editdoc.jdoc.JEntity;
import sps.util.Str;

/** Which lookups an entity's properties ask for. A flag is set as Property.toBoolean reads it. */
public class Lookup {
    public static boolean booleanPropVal(Object value) {
        return Property.toBoolean(value);
    }

    private static boolean flag(JEntity e, String key) {
        return booleanPropVal(e.getProperty(key));
    }

    public static boolean hasDataLookup(JEntity e) {
        return flag(e, DGEProperties.dataLookup.key);
    }

    public static boolean hasTableLookup(JEntity e) {
        return Str.HasData(e.getPropertyString(DGEProperties.lookupTable.key));
    }

    public static boolean hasItemLookup(JEntity e) {
        return flag(e, DGEProperties.itemLookup.key);
    }

    public static boolean hasLocationLookup(JEntity e) {
        return flag(e, DGEProperties.locationLookup.key);
    }

    public static boolean hasNRFLookup(JEntity e) {
        return flag(e, DGEProperties.nrfLookup.key);
    }

    public static boolean hasCorecsLookup(JEntity e) {
        return flag(e, DGEProperties.corecsLookup.key);
    }

    public static boolean hasTurnaroundLookup(JEntity e) {
        return flag(e, DGEProperties.turnaroundLookup.key);
    }

    public static boolean hasSequenceLookup(JEntity e) {
        return flag(e, DGEProperties.sequenceLookup.key);
    }

    public static boolean hasPartnerLookup(JEntity e) {
        return flag(e, DGEProperties.partnerLookup.key);
    }

    /** Any lookup but the turnaround one (callers test that separately), or external content. */
    public static boolean hasLookup(JEntity e) {
        return hasDataLookup(e) || hasTableLookup(e) || hasItemLookup(e) || hasLocationLookup(e) || hasNRFLookup(e)
            || hasCorecsLookup(e) || hasSequenceLookup(e) || hasPartnerLookup(e) || flag(e, DGEProperties.useExternalContent.key);
    }
}
