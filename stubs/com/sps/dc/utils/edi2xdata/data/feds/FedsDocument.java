// Small working replacement of an absent outside library, written from its callers.
package com.sps.dc.utils.edi2xdata.data.feds;

/**
 * A document in FEDS text form: a P header line, a D line with the document type, an S line per
 * segment and an E line per element (3-digit position, 3-digit sub-position, value).
 */
public class FedsDocument {
    private final StringBuilder text = new StringBuilder();

    public FedsDocument(String header, String docType) {
        text.append('P').append(header).append('\n');
        text.append('D').append(docType).append('\n');
    }

    public void addSegment(String tag) {
        text.append('S').append(tag).append('\n');
    }

    public void addElement(int position, int subPosition, String value) {
        text.append(String.format("E%03d%03d", position, subPosition)).append(value).append('\n');
    }

    public String toString() {
        return text.toString();
    }
}
