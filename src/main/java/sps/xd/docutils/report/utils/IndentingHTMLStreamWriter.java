/*
 * Declares an indenting XML stream writer with shortcuts that write a whole element, optionally
 * with text, from a flat list of alternating attribute names and values.
 */
package sps.xd.docutils.report.utils;

import javanet.staxutils.Indentation;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public interface IndentingHTMLStreamWriter extends XMLStreamWriter, Indentation {

	void writeElement(String name, String text,
            String... attrs) throws XMLStreamException;

	void writeEmptyElement(String name,
            String... attrs) throws XMLStreamException;

	void writeAttributes(String... attrs) throws XMLStreamException;

}
