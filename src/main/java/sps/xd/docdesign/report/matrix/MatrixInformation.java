/*
 * Holds the report data for one node: a node name, an external sheet name, and three string-keyed
 * maps for qualifiers, descriptions and EDI data. Each map getter creates an empty TreeMap on its
 * first call and returns that same live map afterwards, so callers fill the maps in place and
 * never get null. Equality and hashing look only at nodeName and qualifiers. Two instances that
 * differ only in description, sheet or EDI data therefore compare equal.
 */
package sps.xd.docdesign.report.matrix;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class MatrixInformation {

    private String nodeName;

    private Map<String, ElementData> qualifiers;

    private Map<String, ElementData> description;

    private String externalSheet;

    private Map<String, EDIData> ediData;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Map<String, ElementData> getDescription() {
        // The TreeMap keeps keys in natural order. Nodes walks the description entries in that
        // order when it writes documentation elements.
        if (description == null) {
            description = new TreeMap<String, ElementData>();
        }
        return description;
    }

    public Map<String, EDIData> getEdiData() {
        if (ediData == null) {
            ediData = new TreeMap<String, EDIData>();
        }
        return ediData;
    }

    public Map<String, ElementData> getQualifiers() {
        if (qualifiers == null) {
            qualifiers = new TreeMap<String, ElementData>();
        }
        return qualifiers;
    }

    public String getExternalSheet() {
        return externalSheet;
    }

    public void setExternalSheet(String externalSheet) {
        this.externalSheet = externalSheet;
    }

    /**
     * Only nodeName and qualifiers count for equality. An unset nodeName is allowed, and qualifiers
     * are created through getQualifiers when needed.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MatrixInformation)) {
            return false;
        }

        MatrixInformation other = (MatrixInformation) obj;
        if (!getQualifiers().equals(other.getQualifiers())) {
            return false;
        }

        if (!Objects.equals(nodeName, other.nodeName)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, so equal objects get equal hashes. A null
        // nodeName contributes 0, and an unset qualifiers map is created empty first.
        return (31 * Objects.hashCode(nodeName)) + getQualifiers().hashCode();
    }

}
