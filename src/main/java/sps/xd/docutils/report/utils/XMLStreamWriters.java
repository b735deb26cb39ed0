/*
 * Static helpers that write a complete element to any XMLStreamWriter: a start tag, attributes
 * from alternating name and value arguments, optional text, then the end tag.
 */
package sps.xd.docutils.report.utils;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * TODO get rid of this and use IndentingHTMlStreamWriter instead.
 */
public final class XMLStreamWriters {
    
    public static void writeElement(XMLStreamWriter w, String name,
            String text, String... attrs) throws XMLStreamException {
        w.writeStartElement(name);
        writeAttributes(w, attrs);
        // A null text gives an element with no character content.
        if (text != null)
            w.writeCharacters(text);
        w.writeEndElement();
    }

    public static void writeEmptyElement(XMLStreamWriter w, String name,
            String... attrs) throws XMLStreamException {
        w.writeStartElement(name);
        writeAttributes(w, attrs);
        w.writeEndElement();
    }

    public static void writeAttributes(XMLStreamWriter w, String... attrs)
            throws XMLStreamException {
        // The loop stops before the last index, so an odd-length list drops its trailing unpaired
        // name.
        for (int i=0; i < attrs.length-1; i=i+2)
            w.writeAttribute(attrs[i], attrs[i+1]);
    }

}
