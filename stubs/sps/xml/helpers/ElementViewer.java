// Small working replacement of an absent outside library (sps.xml.helpers), written from its callers.
package sps.xml.helpers;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** View of a DOM element (or of the document node, see DOMViewer). */
public class ElementViewer {

    private final Node node;

    public ElementViewer(Node node) {
        this.node = node;
    }

    /** The child elements in document order (no text, comments or PIs). */
    public List<ElementViewer> getChildren() {
        List<ElementViewer> l = new ArrayList<ElementViewer>();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE)
                l.add(new ElementViewer(c));
        return l;
    }

    /** The viewed element; null for the document node. */
    public Element getElement() {
        return node instanceof Element ? (Element) node : null;
    }
}
