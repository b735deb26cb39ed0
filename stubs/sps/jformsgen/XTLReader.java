// Small working replacement of an absent outside library (XTL reader/writer), written from its callers.
package sps.jformsgen;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Format;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.jtypes.JString;
import sps.jformsgen.java.JavaCodeProperties;
import sps.jformsgen.java.JavaFormCreationException;
import sps.xml.helpers.FileFormatException;

/**
 * Reads an XTL file into a tree of plain JDocument, JGroup and JElement entities whose
 * properties are the XML attributes; code and help blocks and the format become properties too.
 */
public class XTLReader {
    private static final String JTYPES = "sps.editdoc.jdoc.jtypes.";

    /** Reads a file, or a URL when the name has a scheme; the stream is closed afterwards. */
    public static JDocument read(String fileName, boolean verify) throws IOException, JavaFormCreationException, FileFormatException {
        try (InputStream in = fileName.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(fileName).openStream() : new FileInputStream(fileName)) {
            return read(new BufferedInputStream(in), verify);
        }
    }

    /**
     * With verify the root must be DOCUMENTDEF and every DEF must have a name or a javaName.
     * Malformed XML is a FileFormatException. The stream is left open.
     */
    public static JDocument read(InputStream in, boolean verify) throws IOException, JavaFormCreationException, FileFormatException {
        Document dom;
        try {
            dom = newBuilder().parse(new NoCloseInputStream(in));
        } catch (SAXException e) {
            throw new FileFormatException("Not a well-formed XTL file: " + e.getMessage(), e);
        }
        Element root = dom.getDocumentElement();
        if (verify && !"DOCUMENTDEF".equals(root.getTagName()))
            throw new FileFormatException("The root element is " + root.getTagName() + ", not DOCUMENTDEF");
        JDocument doc = new JDocument();
        load(doc, root, verify);
        XMLFileInfo fi = new XMLFileInfo();
        fi.dtdPath = dom.getDoctype() == null ? null : dom.getDoctype().getSystemId();
        fi.encoding = dom.getXmlEncoding();
        fi.xmlVersion = dom.getXmlVersion();
        doc.setProperty("XMLFileInfo", fi);
        return doc;
    }

    /** A non-validating builder on the JDK parser (the class path may register another one). */
    public static DocumentBuilder newBuilder() throws IOException {
        DocumentBuilderFactory f;
        try {
            f = DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null);
        } catch (Error e) {
            f = DocumentBuilderFactory.newInstance();
        }
        f.setValidating(false);
        f.setNamespaceAware(false);
        try {
            DocumentBuilder b = f.newDocumentBuilder();
            b.setEntityResolver(new SPSDTDResolver());
            b.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }

                public void error(SAXParseException e) {
                }

                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            return b;
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    static boolean isDef(String tag) {
        return tag.equals("DOCUMENTDEF") || tag.equals("GROUPDEF") || tag.equals("GROUPREPDEF") || tag.equals("FIELDDEF");
    }

    private static void load(JEntity e, Element el, boolean verify) throws FileFormatException {
        NamedNodeMap atts = el.getAttributes();
        for (int i = 0; i < atts.getLength(); i++)
            e.setProperty(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
        if (verify && e.getLabel() == null && e.getJavaName() == null)
            throw new FileFormatException(el.getTagName() + " without name or javaName under " + e.getJParent());
        Format format = new Format();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element c = (Element) n;
            String tag = c.getTagName();
            String key = JavaCodeProperties.keyFor(tag);
            if (key != null) {
                String code = code(c);
                if (code.trim().length() > 0)
                    e.setProperty(key, code);
            } else if (tag.equals("CHARDEF")) {
                format.addCharacterDefinition(new Format.CharacterDefinition(c.getAttribute("name"), c.getTextContent()));
            } else if (tag.equals("DELIMITER")) {
                format.addDelimiter(new Format.Delimiter(att(c, "type"), att(c, "appliesTo"), att(c, "position"), att(c, "tagType"),
                    att(c, "tagContent"), Property.toBoolean(c.getAttribute("noLast")), c.getTextContent()));
            } else if (tag.equals("FIELDFMT")) {
                String dataType = c.hasAttribute("dataType") ? c.getAttribute("dataType") : att(c, "datatype");
                format.addFieldFormat(new Format.FieldFormat(number(c, "minLength", 0), number(c, "maxLength", Integer.MAX_VALUE),
                    att(c, "justify"), att(c, "trim"), dataType, att(c, "name"), att(c, "keyType"), att(c, "desc"),
                    c.getTextContent(), att(c, "writeFormat")));
            } else if (isDef(tag)) {
                JEntity child = tag.equals("FIELDDEF") ? newElement(c.getAttribute("dataType")) : new JGroup();
                e.add(child);
                load(child, c, verify);
            }
        }
        if (!format.isEmpty() || e instanceof JDocument) // a document always has its format
            e.setProperty(DGEProperties.format.key, format);
    }

    /** The element of the jtypes class named by dataType; JString when there is none. */
    public static JElement newElement(String dataType) {
        try {
            Class<?> c = Class.forName(JTYPES + dataType);
            if (JElement.class.isAssignableFrom(c))
                return (JElement) c.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            // not a jtypes class
        }
        return new JString();
    }

    /**
     * The code of a block: its java processing instructions and CDATA sections (a PI loses the one
     * newline written before its end), or else its text.
     */
    static String code(Element block) {
        StringBuilder sb = new StringBuilder();
        boolean marked = false;
        for (Node n = block.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof ProcessingInstruction) {
                String d = ((ProcessingInstruction) n).getData();
                sb.append(d.endsWith("\n") ? d.substring(0, d.length() - 1) : d);
                marked = true;
            } else if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
                marked = true;
            }
        }
        return marked ? sb.toString() : block.getTextContent();
    }

    private static String att(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static Integer number(Element e, String name, int dflt) {
        String s = e.getAttribute(name).trim();
        return s.length() == 0 ? dflt : Integer.valueOf(s);
    }

    /** The parser closes what it reads; callers close their own stream. */
    private static class NoCloseInputStream extends java.io.FilterInputStream {
        NoCloseInputStream(InputStream in) {
            super(in);
        }

        public void close() {
        }
    }
}
