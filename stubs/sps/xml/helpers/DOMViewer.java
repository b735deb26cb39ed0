// Small working replacement of an absent outside library (sps.xml.helpers), written from its callers.
package sps.xml.helpers;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/** Parses a stream into a DOM; the DTD and other entities go through the given resolver. */
public class DOMViewer {

    // the JDK parser, not whichever parser registers itself on the class path
    private static final String JDK_FACTORY = "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl";

    private final Document doc;

    public DOMViewer(InputStream in, EntityResolver resolver) throws IOException, SAXException {
        try {
            DocumentBuilder b = DocumentBuilderFactory.newInstance(JDK_FACTORY, null).newDocumentBuilder();
            b.setEntityResolver(resolver);
            doc = b.parse(in);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    /** View of the document node: its only child element is the root element. */
    public ElementViewer viewDocumentElements() {
        return new ElementViewer(doc);
    }
}
