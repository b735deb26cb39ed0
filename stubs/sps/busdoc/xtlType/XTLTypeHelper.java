// Small working replacement of an absent outside library, written from its callers.
package sps.busdoc.xtlType;

import sps.doc.entity.Document;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docutils.report.sets.TwoStageReportSet;

/**
 * Answers questions on the kind of an Xtencil, from the document an entity belongs to.
 */
public final class XTLTypeHelper {
    private static final XTLTypeHelper INSTANCE = new XTLTypeHelper();

    private XTLTypeHelper() {
    }

    public static XTLTypeHelper getInstance() {
        return INSTANCE;
    }

    /** True for a SIP document. */
    public boolean isSip(JEntity entity) {
        Document doc = entity.getRoot();
        return doc != null && TwoStageReportSet.isSIPDocument(doc);
    }

    /** The kind named by the document's xtencilType, or null. */
    public XTLTypes getType(JEntity entity) {
        Document doc = entity.getRoot();
        Object type = (doc != null ? doc : entity).getProperty(DGEProperties.xtencilType.key);
        return type == null ? null : XTLTypes.fromXtencilType(type.toString());
    }
}
