// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.factory;

import sps.doc.util.Property;

/** The property keys of the document model (XTL attribute names) and the integer ids of setProperties. */
public final class DGEProperties {
    public static final Property autoQualifier = new Property("autoQualifier");
    public static final Property choices = new Property("choices");
    public static final Property corecsLookup = new Property("corecsLookup");
    public static final Property dataLookup = new Property("dataLookup");
    public static final Property dataType = new Property("dataType");
    public static final Property dbName = new Property("dbName");
    public static final Property defaultValue = new Property("defaultValue");
    public static final Property direction = new Property("direction");
    public static final Property displayer = new Property("displayer");
    public static final Property displayerFactory = new Property("displayerFactory");
    public static final Property docFormat = new Property("docFormat");
    public static final Property edi = new Property("edi");
    public static final Property elementId = new Property("referenceNum");
    public static final Property elementPosition = new Property("position");
    public static final Property elementSubPosition = new Property("subPos");
    public static final Property entityDragAndDropFactory = new Property("entityDragAndDropFactory");
    public static final Property exclude = new Property("exclude");
    public static final Property expiry = new Property("expiry");
    public static final Property externalAction = new Property("externalAction");
    public static final Property externalLookupKey = new Property("externalLookupKey");
    public static final Property fieldDescription = new Property("fieldDescription");
    public static final Property format = new Property("format");
    public static final Property helpPresentation = new Property("helpPresentation");
    public static final Property helpText = new Property("helpText");
    public static final Property hide = new Property("hide");
    public static final Property id = new Property("id");
    public static final Property importText = new Property("importText");
    public static final Property insert = new Property("insert");
    public static final Property isRecord = new Property("isRecord");
    public static final Property itemLookup = new Property("itemLookup");
    public static final Property itemLookupErrMissing = new Property("itemLookupErrMissing");
    public static final Property itemLookupType = new Property("itemLookupType");
    public static final Property javaName = new Property("javaName");
    public static final Property javaPackageName = new Property("javaPackageName");
    public static final Property keys = new Property("keys");
    public static final Property keyType = new Property("keyType");
    public static final Property label = new Property("name");
    public static final Property locationLookup = new Property("locationLookup");
    public static final Property locationLookupErrMissing = new Property("locationLookupErrMissing");
    public static final Property lookupBlankIfNotFound = new Property("lookupBlankIfNotFound");
    public static final Property lookupByFormat = new Property("lookupByFormat");
    public static final Property lookupByReceiver = new Property("lookupByReceiver");
    public static final Property lookupBySender = new Property("lookupBySender");
    public static final Property lookupEvent = new Property("lookupEvent");
    public static final Property lookupID = new Property("lookupID");
    public static final Property lookupID2 = new Property("lookupID2");
    public static final Property lookupID3 = new Property("lookupID3");
    public static final Property lookupKey = new Property("lookupKey");
    public static final Property lookupPropToGet = new Property("lookupPropToGet");
    public static final Property lookupPropToSet = new Property("lookupPropToSet");
    public static final Property lookupTable = new Property("lookupTable");
    public static final Property lookupVal = new Property("lookupVal");
    public static final Property mandatory = new Property("mandatory");
    public static final Property maxLength = new Property("maxLength");
    public static final Property maxRepetitions = new Property("max");
    public static final Property minLength = new Property("minLength");
    public static final Property minRepetitions = new Property("min");
    public static final Property nextRow = new Property("nextRow");
    public static final Property nrfLookup = new Property("nrfLookup");
    public static final Property nrfLookupErrMissing = new Property("nrfLookupErrMissing");
    public static final Property oldValue = new Property("oldValue");
    public static final Property owner = new Property("owner");
    public static final Property partnerLookup = new Property("partnerLookup");
    public static final Property permanent = new Property("permanent");
    public static final Property precision = new Property("precision");
    public static final Property receiver = new Property("receiver");
    public static final Property resetLookupKeys = new Property("resetLookupKeys");
    public static final Property resolverFetch = new Property("resolverFetch");
    public static final Property resolverInsert = new Property("resolverInsert");
    public static final Property segment = new Property("segmentTag");
    public static final Property sender = new Property("sender");
    public static final Property sequenceLookup = new Property("sequenceLookup");
    public static final Property source = new Property("source");
    public static final Property sourceFiles = new Property("sourceFiles");
    public static final Property sourceFilter = new Property("sourceFilter");
    public static final Property sources = new Property("sources");
    public static final Property spsSourceApp = new Property("spsSourceApp");
    public static final Property spsTargetApp = new Property("spsTargetApp");
    public static final Property target = new Property("target");
    public static final Property turnaroundLookup = new Property("turnaroundLookup");
    public static final Property type = new Property("type");
    public static final Property useExternalContent = new Property("useExternalContent");
    public static final Property workDescription = new Property("workDescription");
    public static final Property xmlAttributeRole = new Property("xmlAttributeRole");
    public static final Property xtencilType = new Property("xtencilType");

    /**
     * Property name per integer id, as generated classes pass them to setProperties(int[], String[]).
     * The names of ids 5, 6, 7 and 25 are not known; they keep placeholder names.
     */
    private static final String[] NAMES = {
        null, "name", "javaName", "javaPackageName", null, "prop5", "prop6", "prop7",
        "origin", null, "percentWidth", "adjustWidth", "percentHeight", null, "displayer", "justification",
        "display", "enable", "print", "desc", null, null, "direction", null,
        null, "prop25", null, "min", "max", "exclude", "nextRow", "sourceFilter",
        null, "isRecord", "minLength", "maxLength", "dataType", "defaultValue", "rounding", null,
        "choices", "mandatory", "editable", "keyType", null, "edi", null, null,
        null, null, "helpText", "persistent", "present", "templatable", "dtdRequired"
    };

    private DGEProperties() {
    }

    /** The property name of an id; IllegalArgumentException for an unknown id. */
    public static String propertyName(int id) {
        if (id < 0 || id >= NAMES.length || NAMES[id] == null)
            throw new IllegalArgumentException("Unknown property id " + id);
        return NAMES[id];
    }

    /** The id of a property name, -1 when it has none (it is then set by name). */
    public static int propertyId(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i] != null && NAMES[i].equals(name))
                return i;
        return -1;
    }
}
