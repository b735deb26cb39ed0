/*
 * Implements those shortcuts over the staxutils indenting writer: each element helper opens a
 * start tag, adds attributes from alternating name and value arguments, then closes the tag.
 */
package sps.xd.docutils.report.utils;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class IndentingHTMLStreamWriterImpl
			extends IndentingXMLStreamWriter
			implements IndentingHTMLStreamWriter {

	public IndentingHTMLStreamWriterImpl(XMLStreamWriter writer) {
		super(writer);
	}

	@Override
	public void writeElement(String name, String text,
			String... attrs) throws XMLStreamException {
	    writeStartElement(name);
	    writeAttributes(attrs);
        if (text != null)
            writeCharacters(text);
        writeEndElement();
    }

	@Override
	public void writeEmptyElement(String name,
			String... attrs) throws XMLStreamException {
		writeStartElement(name);
		writeAttributes(attrs);
		writeEndElement();
	}

	@Override
	public void writeAttributes(String... attrs)
			throws XMLStreamException {
		
		// Reads the arguments two at a time; with an odd count the trailing unpaired name is
		// skipped.
		for (int i=0; i < attrs.length-1; i=i+2) {
			String a = attrs[i];
			String v = attrs[i+1];
			// Written straight to the wrapped writer rather than through the indenting layer.
			out.writeAttribute(a, v);
		}
	}

}
