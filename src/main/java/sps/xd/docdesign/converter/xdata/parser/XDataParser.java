/*
 * Contract for parsing an XData schema stream into a nested map: setStream comes before parse, and
 * addListener registers progress listeners. TYPE and CHILD are the map keys for a node's type and
 * its list of child maps.
 */
package sps.xd.docdesign.converter.xdata.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.xml.sax.SAXException;

import sps.xd.docdesign.converter.ConversionProgressListener;

public interface XDataParser
{
   String ATTR_DATA_TYPE = "TYPE";
   String CHILDREN_KEY = "CHILD";
   void setStream(InputStream is);
   Map parse() throws XMLParseException, SAXException, XSLException, IOException,
                      XPathExpressionException;
   void addListener(ConversionProgressListener oListener);
}
