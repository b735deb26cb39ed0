/*
 * Wraps another SchemaToJDocPolicy and passes choice selection straight to it, adding its own
 * exclusion and post-processing. Exclusion happens only in xmlMode, and only when the nearest
 * enclosing xs:group node has the name RecordID. Post-processing acts only when the entity is a
 * JDocument: it applies SIP date format defaults for the converter's map side and sets a fixed
 * owner value.
 */
package sps.xd.docdesign.converter.xsd;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;

import org.w3c.dom.Node;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docutils.Formats;

/**
 * This identifies and excludes nodes inside &lt;xs:group name="RecordID"&gt; if {@code xmlMode} is being used.
 * Choice selection is delegated to the wrapped policy.
 */
public class SipSchemaToJDocPolicy implements SchemaToJDocPolicy {
    public SipSchemaToJDocPolicy(SchemaToJDocPolicy delegate, boolean xmlMode) {
        Preconditions.checkNotNull(delegate, "delegate must not be null");

        this.delegate = delegate;
        this.xmlMode = xmlMode;
    }

    /** {@inheritDoc} The given node is checked to see if it lies inside the RecordID Group Node. */
    @Override
    public boolean excludeNode(SchemaToJDoc doc, Node node) {
        // The && means the ancestor walk runs only in xmlMode, so outside it no node is ever
        // excluded.
        return xmlMode && isDirectlyUnderRecordIDGroup(node);
    }

    @Override
    public void postProcess(SchemaToJDoc doc, JEntity entity) {
        if (entity instanceof JDocument) {
            Formats.setSipDateFormatDefaults(entity, doc.getMapSide());
            DGEProperties.owner.set(entity, "Example Trading Co");
        }
    }

    public boolean isDirectlyUnderRecordIDGroup(Node xsdNode) {
        // The node itself is checked first, then its ancestors, and only the nearest xs:group
        // counts. A node in a differently named group nested inside RecordID is therefore not
        // matched.
        return (attributeEquals(closestNodeWithName(xsdNode, "xs:group"), "name", "RecordID"));
    }

    @Override
    public Iterable<JEntity> selectChoice(SchemaToJDoc doc, BiMap<Node, JEntity> resolutions) {
        return delegate.selectChoice(doc, resolutions);
    }

    /* IMPLEMENTATION PRIVATES */

    private static boolean attributeEquals(Node node, String attrName, String expectedValue) {
        // A null node means no xs:group was found and gives false. Calling equals on expectedValue
        // also gives false when the attribute value is null.
        return (node != null && expectedValue.equals(SchemaToJDocImpl.getAttr(node, attrName)));
    }

    private static Node closestNodeWithName(Node xsdNode, String name) {
        Node currentNode = xsdNode;
        while (currentNode != null) {
            if (name.equals(currentNode.getNodeName())) {
                return currentNode;
            }
            currentNode = currentNode.getParentNode();
        }
        // Reached once the walk passes the top node, whose parent is null.
        return null;
    }

    private boolean xmlMode;
    private SchemaToJDocPolicy delegate;
}
