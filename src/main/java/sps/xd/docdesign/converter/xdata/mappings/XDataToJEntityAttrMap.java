/*
 * Base for the XPath mapping tables: each entry maps a property key to an XPath expression
 * evaluated against a schema node. resultTypes can override the XPath result type per key, and
 * otherwise the result is a string. The shared constants hold the expressions and attribute names
 * the parser uses to find the transaction, child references and type definitions.
 */
package sps.xd.docdesign.converter.xdata.mappings;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;

public abstract class XDataToJEntityAttrMap
   extends HashMap<String, String>
{
   public static final String TRANSACTION_NODE_EXPR =
      "//xsd:element[starts-with(@name,'Transaction-')]";
   /**
    * Child references are selected by name prefix, so elements under a sequence that are named
    * otherwise are ignored.
    */
   public static final String CHILD_NODE_EXPR =
      "xsd:sequence/xsd:element[starts-with(@name,'Segment-') or " +
      "starts-with(@name, 'Loop-') or starts-with(@name, 'Element-')]";
   public static final String DATA_TYPE_EXPR =
      "xsd:simpleContent/xsd:restriction/xsd:attribute[@name='EDIDataType']/@fixed";
   /**
    * The start and end parts are wrapped around a type name to find its complexType anywhere in
    * the document.
    */
   public static final String NODE_DEF_EXPR_START =
      "//xsd:complexType[@name='";
   public static final String NODE_DEF_EXPR_END =
      "']";
   public static final String TYPE_ATTR_NAME = "type";
   public static final String NAME_ATTR_NAME = "name";
   public static final String OPTIONAL_ATTR_NAME = "nillable";
   public static final String MIN_REPS_ATTR_NAME = "minOccurs";
   public static final String MAX_REPS_ATTR_NAME = "maxOccurs";

   public static final String SEGMENT_INDICATOR = "Segment-";
   public static final String ELEMENT_INDICATOR = "Element-";

  /**
   * Keys without a registered type fall back to XPathConstants.STRING.
   */
  public QName getResultType(String key)
  {
     QName type = resultTypes.get(key);
     return type != null ? type : DEFAULT_RESULT_TYPE;
  }

   protected Map<String, QName> resultTypes = new HashMap<String, QName>();
   protected static QName DEFAULT_RESULT_TYPE = XPathConstants.STRING;
}
