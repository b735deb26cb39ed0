// Small working replacement of an absent outside library (source export), written from its callers.
package sps.editdoc.source.export;

import sps.doc.util.Property;
import sps.editdoc.jdoc.JDocument;

/** Facts about a document's exported source statements. */
public class SourceStatementHelper {
    /** True when the document stores its source statements in the source XTL (property exportSource). */
    public static boolean exportsSourceStatements(JDocument doc) {
        return doc != null && Property.toBoolean(doc.getProperty("exportSource"));
    }
}
