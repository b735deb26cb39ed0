/*
 * Writes a block for each entity that has a lookup or a turnaround lookup as the base tree report
 * visits entities. Each block holds a heading that links the entity, the lookup type, an optional
 * "insert" marker and a definition list of up to three IDs and three keys. getLookupInfo picks one
 * LookupInfo implementation per entity in a fixed priority order. Each implementation decides
 * where each ID and key comes from and returns a LookupReference describing it, or null to omit
 * that row. displayLookupReference renders property and entity-data references as links through
 * the shared report state, and all other references as plain text.
 */
package sps.xd.docutils.report.reports;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Lookup;
import sps.editdoc.jdoc.JEntity;
import sps.xd.Resources;
import sps.xd.docutils.Entities;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.BaseElementTreeReport;
import sps.xd.docutils.report.ReportRunner;

/**
 * Shows lookups and turnarounds.
 */
public class LookupReport extends BaseElementTreeReport {

    @Override
	public String getName() {
        return "Lookup & Turnaround";
    }

    public LookupReport(XtencilMap xmap) {
        super(xmap);
    }

    @Override
	public void init(ReportRunner runner) {
        super.init(runner);

        runner.addJS(this.getClass(), "LookupReport.js");
        try {
            runner.addImage("img-lookupnode", Resources.get("images/lookupnode.png"));
        } catch (IOException ex) {
            // A missing image is only logged, so the report still initializes.
            warn(ex);
        }
    }

    /**
     * This hook and the two end hooks below write nothing; in this class only handleEntity
     * produces output.
     */
    @Override
    protected void handleStartChildren(Entity srcEntity) throws XMLStreamException {
    }

    @Override
    protected void handleEntity(Entity srcEntity, int depth) throws XMLStreamException {
        // Entities with neither lookup kind produce no output at all.
        if (Lookup.hasLookup((JEntity) srcEntity) || Lookup.hasTurnaroundLookup((JEntity) srcEntity)) {
            out.writeStartElement("div");
            // Each try/finally closes the element it opened (div, h4, dl) even if writing the
            // contents throws.
            try {
                out.writeAttributes("class", "lookup");

                out.writeStartElement("h4");
                try {
                    state.linkEntity(srcEntity);
                } finally {
                    out.writeEndElement();
                }

                // The implementation depends on which lookup check in getLookupInfo matches first.
                LookupInfo lookupInfo = getLookupInfo((JEntity) srcEntity);

                String lookupType = lookupInfo.getDisplayType();
                out.writeElement("h5", lookupType, "class", "lookupType");

                // Adds a plain "insert" span when the entity's insert property is true.
                if (DGEProperties.insert.isTrue(srcEntity)) {
                    out.writeElement("span", "insert");
                }

                out.writeStartElement("dl");
                try {
                    handleLookupDetails(lookupInfo);
                } finally {
                    out.writeEndElement();
                }
            } finally {
                out.writeEndElement();
            }
        }
    }

    /**
     * Fixes the row order: three IDs, then three keys. Null slots are skipped, so a lookup whose
     * getters all return the BaseLookup nulls yields an empty list.
     */
    protected void handleLookupDetails(LookupInfo lookupInfo) throws XMLStreamException {
        displayLookupReference("Lookup_Id", lookupInfo.getLookupID1());
        displayLookupReference("Lookup_Id2", lookupInfo.getLookupID2());
        displayLookupReference("Lookup_Id3", lookupInfo.getLookupID3());

        displayLookupReference("Lookup_Key", lookupInfo.getLookupKey1());
        displayLookupReference("Lookup_Key2", lookupInfo.getLookupKey2());
        displayLookupReference("Lookup_Key3", lookupInfo.getLookupKey3());
    }

    protected void displayLookupReference(String varName, LookupReference lookupRef) throws XMLStreamException {
        if (lookupRef == null) {
            return;
        }

        out.writeElement("dt", varName);
        out.writeStartElement("dd");
        // A property reference shows the property key, then links the entity, then also links the
        // document root when includeJRoot is set.
        if (lookupRef instanceof LookupReferenceProperty) {
            LookupReferenceProperty propRef = (LookupReferenceProperty) lookupRef;

            out.writeCharacters("Value of ");
            out.writeElement("span", propRef.getProp().key, "class", "property-ref");
            out.writeCharacters(" property at ");
            state.linkEntity(propRef.getEntity());
            if (propRef.isIncludeJRoot()) {
                out.writeCharacters(" or the ");
                state.linkEntity(propRef.getEntity().getJRoot(), "doc root");
            }
        } else if (lookupRef instanceof LookupReferenceEntityData) {
            LookupReferenceEntityData entityRef = (LookupReferenceEntityData) lookupRef;

            out.writeCharacters("Value of entity ");
            state.linkEntity(entityRef.getEntity());
        } else if (lookupRef instanceof LookupReferenceEntityPath) {
            LookupReferenceEntityPath entityRef = (LookupReferenceEntityPath) lookupRef;

            out.writeCharacters(lookupRef.toString());
        } else {
            out.writeCharacters(lookupRef.toString());
        }
        out.writeEndElement();
    }

    @Override
    protected void handleEndChildren(Entity srcEntity) throws XMLStreamException {
    }

    @Override
    protected void handleEndEntity(Entity srcEntity, int depth) throws XMLStreamException {
    }

    /**
     * Checks run in this order and the first match wins. An entity with both a data lookup and a
     * turnaround lookup is therefore reported as GeneralLookup. Returns null when no check
     * matches.
     */
    private LookupInfo getLookupInfo(JEntity srcEntity) {
        if (Lookup.hasDataLookup(srcEntity) || Lookup.hasTableLookup(srcEntity)) {
            return new GeneralLookup(srcEntity);

        } else if (Lookup.hasItemLookup(srcEntity)) {
            return new ItemLookup(srcEntity);

        } else if (Lookup.hasLocationLookup(srcEntity)) {
            return new LocationLookup(srcEntity);

        } else if (Lookup.hasNRFLookup(srcEntity)) {
            return new NRFLookup(srcEntity);

        } else if (Lookup.hasCorecsLookup(srcEntity)) {
            return new CorecsLookup(srcEntity);

        } else if (Lookup.hasTurnaroundLookup(srcEntity)) {
            return new TurnaroundLookup(srcEntity);

        } else if (Lookup.hasSequenceLookup(srcEntity)) {
            return new SequenceLookup(srcEntity);

        } else if (Lookup.hasPartnerLookup(srcEntity)) {
            return new PartnerLookup(srcEntity);

        } else {
            return null;
        }
    }

    /* *********************************************************************** */
    public interface LookupReference {
    }

    /**
     * Value taken from property prop at entity, and, when includeJRoot is set, also from the
     * entity's document root, as the rendered text says.
     */
    public static class LookupReferenceProperty implements LookupReference {

        protected Property prop;
        protected JEntity entity;
        protected boolean includeJRoot;

        public LookupReferenceProperty(Property prop, JEntity entity, boolean includeJRoot) {
            this.prop = prop;
            this.entity = entity;
            this.includeJRoot = includeJRoot;
        }

        public JEntity getEntity() {
            return entity;
        }

        public boolean isIncludeJRoot() {
            return includeJRoot;
        }

        public Property getProp() {
            return prop;
        }

        @Override
		public String toString() {
            // Same wording as the markup in displayLookupReference, without the links.
            return "Value of " + prop.key + " property at " + entity.getLabel()
                    + (includeJRoot ? " or the document root" : "");
        }
    }

    /**
     * Value is the data held by the referenced entity itself.
     */
    public static class LookupReferenceEntityData implements LookupReference {

        JEntity entity;

        public LookupReferenceEntityData(JEntity entity) {
            this.entity = entity;
        }

        public JEntity getEntity() {
            return entity;
        }

        @Override
		public String toString() {
            return "Value of entity " + entity.getLabel();
        }
    }

    /**
     * Refers to an entity by its fully qualified name; rendered only as text.
     */
    public static class LookupReferenceEntityPath implements LookupReference {

        JEntity entity;

        public LookupReferenceEntityPath(JEntity entity) {
            this.entity = entity;
        }

        public JEntity getEntity() {
            return entity;
        }

        @Override
		public String toString() {
            return Entities.getFullyQualifiedJavaName(entity);
        }
    }

    /**
     * Literal value; within this document it is built only from non-empty property strings.
     */
    public static class LookupReferenceValue implements LookupReference {

        Object value;

        public LookupReferenceValue(Object value) {
            this.value = value;
        }

        @Override
		public String toString() {
            return value.toString();
        }
    }

    /**
     * A display type plus six slots; a null slot means that ID or key is not shown.
     */
    public interface LookupInfo {

        public String getDisplayType();

        public LookupReference getLookupID1();

        public LookupReference getLookupID2();

        public LookupReference getLookupID3();

        public LookupReference getLookupKey1();

        public LookupReference getLookupKey2();

        public LookupReference getLookupKey3();
    }

    /**
     * All six slots default to null, so subclasses that override only getDisplayType show no
     * details. The helpers build references from the wrapped entity's properties.
     */
    protected abstract static class BaseLookup implements LookupInfo {

        protected JEntity entity;

        protected BaseLookup(JEntity entity) {
            this.entity = entity;
        }

        @Override
		public LookupReference getLookupID1() {
            return null;
        }

        @Override
		public LookupReference getLookupID2() {
            return null;
        }

        @Override
		public LookupReference getLookupID3() {
            return null;
        }

        @Override
		public LookupReference getLookupKey1() {
            return null;
        }

        @Override
		public LookupReference getLookupKey2() {
            return null;
        }

        @Override
		public LookupReference getLookupKey3() {
            return null;
        }

        /**
         * Returns a literal reference holding the property's string, or defaultRef when the
         * property is null or empty.
         */
        public LookupReference getPropertyValueReference(String propertyName,
                LookupReference defaultRef) {
            String propVal = entity.getPropertyString(propertyName);
            if ((propVal == null) || (propVal.length() == 0)) {
                return defaultRef;
            }

            return new LookupReferenceValue(propVal);
        }

        /**
         * Treats the property as a path resolved from this entity. Returns a data reference to the
         * resolved entity, or defaultRef when the property is absent, empty or does not resolve.
         */
        public LookupReference getDataReferenceFromPathProperty(String propertyName,
                LookupReference defaultRef) {
            String entityPath = entity.getPropertyString(propertyName, null);
            if ((entityPath != null) && !entityPath.isEmpty()) {
                JEntity entityRef = (JEntity) Entities.locateEntity(entity, entityPath);
                if (entityRef != null) {
                    return new LookupReferenceEntityData(entityRef);
                }
            }

            return defaultRef;
        }

        /**
         * Slot 1 uses the bare key and other slots append their number: for a key K, idNum 1 gives
         * K and idNum 3 gives K3.
         */
        public String getIdProperty(int idNum) {
            return DGEProperties.lookupID.key + ((idNum == 1) ? "" : idNum);
        }

        /**
         * Same naming scheme as getIdProperty, applied to the lookup key property.
         */
        public String getKeyProperty(int idNum) {
            return DGEProperties.lookupKey.key + ((idNum == 1) ? "" : idNum);
        }
    }

    /**
     * Covers data and table lookups, which share one slot layout with data-only overrides.
     */
    protected static class GeneralLookup extends BaseLookup {

        protected GeneralLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            // Data is checked before table, so an entity with both is shown as "Data (General)";
            // "General" appears only when neither check holds.
            if (Lookup.hasDataLookup(entity)) {
                return "Data (General)";
            }
            if (Lookup.hasTableLookup(entity)) {
                return "Table (General)";
            }
            return "General";
        }

        @Override
		public LookupReference getLookupID1() {
            // With the lookup-by-sender flag set, ID 1 is the sender property at the entity or the
            // document root; otherwise it is the literal lookup ID property.
            if (DGEProperties.lookupBySender.isTrue(entity, false)) {
                return new LookupReferenceProperty(
                        DGEProperties.sender, entity, true);
            }

            return getPropertyValueReference(getIdProperty(1), null);
        }

        @Override
		public LookupReference getLookupID2() {
            // The receiver override applies only to data lookups; table lookups always fall back
            // to the literal second ID property.
            if (DGEProperties.lookupByReceiver.isTrue(entity, false)
                    && Lookup.hasDataLookup(entity)) {
                return new LookupReferenceProperty(
                        DGEProperties.receiver, entity, true);
            }

            return getPropertyValueReference(getIdProperty(2), null);
        }

        @Override
		public LookupReference getLookupID3() {
            // Like ID 2, the format override applies only to data lookups.
            if (DGEProperties.lookupByFormat.isTrue(entity, false)
                    && Lookup.hasDataLookup(entity)) {
                return new LookupReferenceProperty(
                        DGEProperties.docFormat, entity, true);
            }

            return getPropertyValueReference(getIdProperty(3), null);
        }

        @Override
		public LookupReference getLookupKey1() {
            // Key 1 is always the entity's own data, never a property.
            return new LookupReferenceEntityData(entity);
        }

        @Override
        public LookupReference getLookupKey2() {
            // Data lookups use the entity's own path as key 2; table lookups use the literal
            // second key property.
            if (Lookup.hasDataLookup(entity)) {
                return new LookupReferenceEntityPath(entity);
            }
            return getPropertyValueReference(getKeyProperty(2), null);
        }

        @Override
		public LookupReference getLookupKey3() {
            return getPropertyValueReference(getKeyProperty(3), null);
        }
    }

    /**
     * IDs come only from the sender, receiver and format flags, with no literal fallback. Keys 1
     * and 3 first try to resolve their property as an entity path.
     */
    protected static class TurnaroundLookup extends BaseLookup {

        protected TurnaroundLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            return "Turnaround";
        }

        @Override
		public LookupReference getLookupID1() {
            if (DGEProperties.lookupBySender.isTrue(entity, false)) {
                return new LookupReferenceProperty(
                        DGEProperties.sender, entity, true);
            }

            return null;
        }

        @Override
		public LookupReference getLookupID2() {
            if (DGEProperties.lookupByReceiver.isTrue(entity, false)) {
                return new LookupReferenceProperty(
                        DGEProperties.receiver, entity, true);
            }

            return null;
        }

        @Override
		public LookupReference getLookupID3() {
            if (DGEProperties.lookupByFormat.isTrue(entity, false)) {
                return new LookupReferenceProperty(
                        DGEProperties.docFormat, entity, true);
            }

            return null;
        }

        @Override
		public LookupReference getLookupKey1() {
            String propertyName = getKeyProperty(1);

            // The fallback is evaluated first and always. If the key property resolves to an
            // entity, that entity's data is linked. If it does not resolve, the same text appears
            // as a literal value. If it is empty, the slot is omitted.
            return getDataReferenceFromPathProperty(propertyName,
                    getPropertyValueReference(propertyName, null));
        }

        @Override
		public LookupReference getLookupKey2() {
            // The literal second key property wins when it is set; otherwise the entity's own path
            // is shown.
            return getPropertyValueReference(getKeyProperty(2),
                    new LookupReferenceEntityPath(entity));
        }

        @Override
		public LookupReference getLookupKey3() {
            String propName = getKeyProperty(3);

            // Resolves key 3 the same way as key 1, as an entity path first and then as literal
            // text.
            return getDataReferenceFromPathProperty(propName,
                    getPropertyValueReference(propName, null));
        }
    }

    /**
     * This and the following lookup kinds override only the display type, so their definition
     * lists stay empty.
     */
    protected static class ItemLookup extends BaseLookup {

        protected ItemLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            return "Item";
        }
    }

    protected static class LocationLookup extends BaseLookup {

        protected LocationLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            return "Location";
        }
    }

    protected static class NRFLookup extends BaseLookup {

        protected NRFLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            return "NRF";
        }
    }

    protected static class CorecsLookup extends BaseLookup {

        protected CorecsLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            return "Corecs";
        }
    }

    /**
     * Checked after the turnaround test in getLookupInfo, so an entity with both is shown as
     * Turnaround.
     */
    protected static class SequenceLookup extends BaseLookup {

        protected SequenceLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            return "Sequence";
        }
    }

    /**
     * Last check in getLookupInfo; chosen only when no earlier lookup kind matches.
     */
    protected static class PartnerLookup extends BaseLookup {

        protected PartnerLookup(JEntity entity) {
            super(entity);
        }

        @Override
		public String getDisplayType() {
            return "Partner";
        }
    }
}
