// Small working replacement of an absent outside library (XTL form generator), written from its callers.
package sps.jformsgen;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sps.jformsgen.java.FormElement;
import sps.jformsgen.java.JavaCodeProperties;
import sps.xml.helpers.ElementViewer;

/** A DEF element of a parsed XTL file (DOM) as the Java generator reads it. */
public class FormElementXMLImpl implements FormElement {
    private final Element element;

    /** The form of the viewed XTL: the root DOCUMENTDEF when the viewed element is not a DEF itself. */
    public FormElementXMLImpl(ElementViewer v) {
        this(form(v.getElement()));
    }

    public FormElementXMLImpl(Element element) {
        this.element = element;
    }

    private static Element form(Element e) {
        Element root = e.getOwnerDocument().getDocumentElement();
        return XTLReader.isDef(e.getTagName()) || !"DOCUMENTDEF".equals(root.getTagName()) ? e : root;
    }

    public String getTagName() {
        return element.getTagName();
    }

    public String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public List<String> getAttributeNames() {
        List<String> l = new ArrayList<String>();
        NamedNodeMap atts = element.getAttributes();
        for (int i = 0; i < atts.getLength(); i++)
            l.add(atts.item(i).getNodeName());
        return l;
    }

    public List<FormElement> getChildren() {
        List<FormElement> l = new ArrayList<FormElement>();
        for (Element c : childElements())
            if (XTLReader.isDef(c.getTagName()))
                l.add(new FormElementXMLImpl(c));
        return l;
    }

    public String getCode(String blockName) {
        for (Element c : childElements())
            if (c.getTagName().equals(blockName)) {
                String code = XTLReader.code(c);
                return code.trim().length() > 0 ? code : null;
            }
        return null;
    }

    public String getHelp() {
        return getCode(JavaCodeProperties.xmlElementFor("helpText"));
    }

    public List<FormElement> getFormatItems() {
        List<FormElement> l = new ArrayList<FormElement>();
        for (Element c : childElements())
            if (c.getTagName().equals("CHARDEF") || c.getTagName().equals("DELIMITER") || c.getTagName().equals("FIELDFMT"))
                l.add(new FormElementXMLImpl(c));
        return l;
    }

    public String getText() {
        return element.getTextContent();
    }

    private List<Element> childElements() {
        List<Element> l = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                l.add((Element) n);
        return l;
    }
}
