/*
 * Reads an XML Schema document from an input stream and turns it into a tree of nested maps
 * describing an EDI transaction: the transaction element, its segment and loop groups, and their
 * elements. parse finds the first element whose name starts with Transaction-. getMappedAttributes
 * then walks each element reference, looks up its named complexType, evaluates the XPath mappings
 * chosen by the node's type, and recurses into child references through loadChildren and load.
 * Definitions are cached per type name, so each complexType is read and its children walked only
 * on its first reference. setStream must be called before parse, because the document is parsed
 * lazily on first use and kept afterwards.
 */
package sps.xd.docdesign.converter.xdata.parser;

import static sps.xd.docdesign.converter.xdata.mappings.XDataToJEntityAttrMap.*;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sps.editdoc.factory.DGEProperties;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.xdata.mappings.EDIToJEntityTypesMap;
import sps.xd.docdesign.converter.xdata.mappings.XDataDefToJEntity;
import sps.xd.docdesign.converter.xdata.mappings.XDataDocDefToJEntity;
import sps.xd.docdesign.converter.xdata.mappings.XDataGroupDefToJEntity;
import sps.xd.docdesign.converter.xdata.mappings.XDataRefToJEntity;
import sps.xd.docdesign.converter.xdata.mappings.XDataSegmentsNotUsed;
import sps.xd.docdesign.converter.xdata.mappings.XDataToJEntityAttrMap;

/**
 * Also implements ConversionProgressListener so it can forward each notification to its own
 * listeners, in the order they were added.
 */
public class XDataParserImpl
   implements XDataParser, ConversionProgressListener
{
   /**
    * This field is static, yet each constructor call replaces it and sets it on the static xpath,
    * so all instances share one namespace context.
    */
   private static NamespaceImpl ns;
   public XDataParserImpl()
   {
      ns = new NamespaceImpl();
      xpath.setNamespaceContext(ns);
      stream = null;
      listeners = new ArrayList<ConversionProgressListener>();
      doc = null;
      elementsInSegment = 0;
      lastSegMapped = "";
      cachedNodeDefs = new HashMap<String, Map>();
      xpathPerfMap = new HashMap<String,Long>();
   }
   /**
    * Builds the whole tree from the transaction element, using the empty reference mapping for it.
    * It then prints each recorded XPath timing, sorted by key, to standard output before returning
    * the root map.
    */
   public Map parse()
      throws SAXException, IOException, XPathExpressionException
   {
      Map defMap = load(getTransactionNode());
      List keys = new LinkedList(xpathPerfMap.keySet());
      Collections.sort(keys);
      Iterator keysIter = keys.iterator();
      while (keysIter.hasNext())
      {
         Object mapKey = keysIter.next();
         System.out.println(mapKey + " " + xpathPerfMap.get(mapKey) + "ms ");
      }

      return defMap;
   }
   public void addListener(ConversionProgressListener listener)
   {
      listeners.add(listener);
   }
   public void notifyProgress(String note)
   {
      Iterator listenerIter = listeners.iterator();
      while (listenerIter.hasNext())
      {
         ConversionProgressListener listener =
            (ConversionProgressListener)listenerIter.next();
         listener.notifyProgress(note);
      }
   }
   public void notifyProgress(int progress, String note)
   {
      Iterator listenerIter = listeners.iterator();
      while (listenerIter.hasNext())
      {
         ConversionProgressListener listener =
            (ConversionProgressListener)listenerIter.next();
         listener.notifyProgress(progress, note);
      }
   }
   public void notifyException(Throwable t)
   {
      Iterator listenerIter = listeners.iterator();
      while (listenerIter.hasNext())
      {
         ConversionProgressListener listener =
            (ConversionProgressListener)listenerIter.next();
         listener.notifyException(t);
      }
   }
   public void notifyConversionComplete(ConversionResult result)
      throws IOException
   {
      Iterator listenerIter = listeners.iterator();
      while (listenerIter.hasNext())
      {
         ConversionProgressListener listener =
            (ConversionProgressListener)listenerIter.next();
         listener.notifyConversionComplete(result);
      }
   }
   /**
    * Counts distinct cached type names, not the nodesLoaded progress counter; load compares this
    * count with MAX_NODES.
    */
   public int getNodesLoaded()
   {
      return cachedNodeDefs.size();
   }
   /**
    * Returns the first element in document order whose name starts with Transaction-, or null if
    * there is none. The namespace context is set again so the xsd prefix resolves.
    */
   private Node getTransactionNode()
      throws XPathExpressionException, SAXException, IOException
   {
      xpath.setNamespaceContext(ns);
      return
         (Node)xpath.evaluate(
            TRANSACTION_NODE_EXPR, getDoc(), XPathConstants.NODE);
   }
   private Document getDoc()
      throws SAXException, IOException
   {
      lazyInitDoc();
      return doc;
   }
   /**
    * Parses the stream only once; later calls, even after setStream is given a new stream, keep
    * returning the first document.
    */
   private synchronized void lazyInitDoc()
      throws SAXException, IOException
   {
      if (doc == null)
      {
         DOMParser parser = new DOMParser();
         parser.parse(stream);
         doc = parser.getDocument();
      }
   }
   /**
    * Returns null once the cache holds MAX_NODES definitions, so loadChildren leaves that child
    * out.
    */
   private Map load(Node node)
      throws SAXException, IOException, XPathExpressionException
   {
      Map map = null;
      if (getNodesLoaded() < MAX_NODES)
      {
         map = getMappedAttributes(node, attrRefMap);
      }
      return map;
   }

   /**
    * Builds the property map for one schema node. For an xsd:element reference it records segment
    * bookkeeping and repetition limits, evaluates xtoJMap's expressions on the node, then merges
    * the cached definition of the referenced type, loading it first if needed. For an
    * xsd:complexType it only evaluates xtoJMap's expressions, which is how definition attributes
    * are read in the recursive call.
    */
   private Map getMappedAttributes(Node node, XDataToJEntityAttrMap xtoJMap)
      throws SAXException, IOException, XPathExpressionException
   {
      Map map = new HashMap();
      String dataTypeName = null;
      String nodeName = node.getNodeName();
      String dataType = null;
      String ediDataType = null;
      if (isElement(nodeName))
      {
         String childNodeName = "";
         // The type attribute names the referenced complexType; an element without one falls back
         // to its own name.
         dataTypeName = parseAttr(TYPE_ATTR_NAME, node);
         if (dataTypeName == null)
         {
            dataTypeName = parseAttr(NAME_ATTR_NAME, node);
         }
         dataType = dataTypeName != null ? getDataType(dataTypeName) : null;

         // A Segment- reference resets the element count only when the segment name changes, so
         // elements under it are numbered from 1. For example, Segment-AB resets the counter to 0,
         // and its Element- references then take positions 1 and 2.
         if (dataTypeName != null && dataTypeName.indexOf(SEGMENT_INDICATOR)==0)
         {
            String segName =
               dataTypeName.substring(SEGMENT_INDICATOR.length(),
                                      dataTypeName.length());
            if (segName!=null && segName.length()>0)
            {
               if (!segName.equals(lastSegMapped))
               {
                  elementsInSegment = 0;
                  lastSegMapped = segName;
               }
            }
            // Segments listed in XDataSegmentsNotUsed return null before anything is cached, so
            // they never enter a children list.
            if (segName != null && xdataSegmentsNotUsed.contains(segName))
            {
               return null;
            }
            else
            {
               map.put(DGEProperties.segment.key, segName);
            }
         }
         else if (dataTypeName != null && dataTypeName.indexOf(ELEMENT_INDICATOR)==0)
         {
            elementsInSegment++;
         }
         // Repetition limits are copied as raw attribute strings and are null when absent;
         // mandatory is set to N here.
         map.put(DGEProperties.minRepetitions.key,
                 parseAttr(MIN_REPS_ATTR_NAME, node));

         map.put(DGEProperties.maxRepetitions.key,
                 parseAttr(MAX_REPS_ATTR_NAME, node));
         map.put(DGEProperties.mandatory.key, "N");
      }
      String key;
      for (Iterator iterator = xtoJMap.keySet().iterator();
           iterator.hasNext();)
      {
         key = (String)iterator.next();
         // The choices key is evaluated only on definitions. On any other node, break leaves the
         // loop, so keys iterated after it are skipped too.
         if (key.equals(DGEProperties.choices.key))
         {
            if (!isNodeDef(nodeName))
            {
               break;
            }
         }
         String attrPath = xtoJMap.get(key);
         QName expectedResultType = xtoJMap.getResultType(key);
         Object val = evaluateXPath(attrPath, node, expectedResultType);
         // A node-set result is joined into a comma-separated string before the empty check.
         if (expectedResultType.equals(XPathConstants.NODESET))
         {
            val = concatNodeListVals((NodeList)val);
         }
         // Null and empty results are left out, so an absent attribute adds no key rather than an
         // empty value.
         if (val != null && String.valueOf(val).length() > 0)
         {
            map.put(key, val);
         }
      }
      // Only references merge a definition; definitions are the recursive call's target and stop
      // here.
      if (!isNodeDef(nodeName))
      {
         // A null dataTypeName is looked up and cached like any other key, since HashMap accepts
         // null.
         Map cachedNodeDefMap =
            cachedNodeDefs.get(dataTypeName);
         if (cachedNodeDefMap == null)
         {
            cachedNodeDefMap = new HashMap();
            Map newNodeDefMap = new HashMap();
            // The definition is searched across the whole document. When none exists, an empty map
            // is still cached so the search is not repeated.
            Node defNode = getEntityDefinition(dataTypeName);
            if (defNode != null)
            {
               if (dataType != null)
               {
                  // Element definitions are typed by their EDIDataType code, which selects
                  // attrDefMap in getDefMap because it is neither a group nor the document code.
                  // An XPath string result is an empty string, not null, when the attribute is
                  // absent.
                  if (dataType.equals(EDIToJEntityTypesMap.ELEMENT))
                  {
                     ediDataType = parseEdiDataTypeAttr(defNode);
                     map.put(DGEProperties.edi.key, "Y");
                     // Progress cycles from 0 to 99 while fewer than 10000 element definitions
                     // have loaded; for example, the 250th reports 49. From 10000 on, nodesLoaded
                     // stops growing and 10000 is reported.
                     notifyProgress(
                        (nodesLoaded < 10000)?nodesLoaded++ % 100:nodesLoaded, 
                        "Converting " +
                        lastSegMapped +
                        elementsInSegment
                        );
                  }
                  newNodeDefMap.put(ATTR_DATA_TYPE,
                                    ediDataType!=null?
                                    ediDataType:dataType);
                  // The recursive call gets the complexType node, so it skips the element and
                  // caching branches and returns only the mapped definition attributes.
                  newNodeDefMap.putAll(
                     getMappedAttributes(
                        defNode,
                        getDefMap(
                           ediDataType!=null?ediDataType:dataType)));
                  if (cachedNodeDefMap!=null)
                  {
                     map.putAll(cachedNodeDefMap);
                  }
                  // Children are loaded recursively in document order before the entry is cached.
                  // The same list object is then shared by every later reference to this type, as
                  // are the element positions baked into it.
                  Collection children =
                     loadChildren(defNode, CHILD_NODE_EXPR);
                  if (children == null)
                  {
                     children = new LinkedList();
                  }
                  newNodeDefMap.put(CHILDREN_KEY, children);
               }
               cachedNodeDefMap.putAll(newNodeDefMap);
            }
            cachedNodeDefs.put(dataTypeName, cachedNodeDefMap);
         }

         // Position and segment come from the live counters, not the cache, so they reflect where
         // this reference is walked.
         if (EDIToJEntityTypesMap.ELEMENT.equals(dataType))
         {
            map.put(DGEProperties.elementPosition.key,
                    new Integer(elementsInSegment));
            map.put(DGEProperties.segment.key, lastSegMapped);
         }
         // Cached definition values are put last and win over same-named keys set above.
         map.putAll(cachedNodeDefMap);
      }
      return map;
   }

   /**
    * Node names are compared with the xsd: prefix as written, so a schema using another prefix
    * matches neither check.
    */
   private static boolean isNodeDef(String nodeName)
   {
      return nodeName.equals("xsd:complexType");
   }
   private static boolean isElement(String nodeName)
   {
      return nodeName.equals("xsd:element");
   }
   /**
    * GROUP and REP_GROUP use the group mapping and DOC uses the document mapping. Anything else,
    * including EDI data type codes, uses the element definition mapping.
    */
   private static XDataToJEntityAttrMap getDefMap(String type)
   {
      XDataToJEntityAttrMap defMap = attrDefMap;
      if (type.equals(EDIToJEntityTypesMap.GROUP) ||
          type.equals(EDIToJEntityTypesMap.REP_GROUP))
      {
         defMap = attrGroupDefMap;
      }
      else if (type.equals(EDIToJEntityTypesMap.DOC))
      {
         defMap = attrDocDefMap;
      }
      return defMap;
   }

   /**
    * Joins node values with commas, so nodes A and B give A,B. An empty list gives an empty
    * string, which the caller then drops.
    */
   private String concatNodeListVals(NodeList nodeList)
   {
      StringBuffer val = new StringBuffer();
      for (int i=0; i<nodeList.getLength(); i++)
      {
         val.append(nodeList.item(i).getNodeValue());
         if (i < nodeList.getLength() - 1)
         {
            val.append(",");
         }
      }
      return val.toString();
   }
   /**
    * Each child passes through load, and null results, such as excluded segments, are left out.
    */
   private Collection<Map> loadChildren(Node node, String nodeExpr)
      throws SAXException, IOException, XPathExpressionException
   {
      LinkedList<Map> c = new LinkedList<Map>();
      Map childMap;
      NodeList children =
         (NodeList)xpath.evaluate(
            nodeExpr, node, XPathConstants.NODESET);
      for (int iter=0; iter<children.getLength(); iter++)
      {
         childMap = load(children.item(iter));
         if (childMap!=null)
         {
            c.add(childMap);
         }
      }
      return c;
   }
   /**
    * Chooses the structural type from the name prefix. Names without one of the four prefixes give
    * null, which skips definition mapping.
    */
   private String getDataType(String nodeName)
   {
      String dataType = null;
      if (nodeName.indexOf("Transaction-")==0)
      {
         dataType = EDIToJEntityTypesMap.DOC;
      }
      else if (nodeName.indexOf(SEGMENT_INDICATOR)==0)
      {
         dataType = EDIToJEntityTypesMap.GROUP;
      }
      else if (nodeName.indexOf("Loop-")==0)
      {
         dataType = EDIToJEntityTypesMap.REP_GROUP;
      }
      else if (nodeName.indexOf(ELEMENT_INDICATOR)==0)
      {
         dataType = EDIToJEntityTypesMap.ELEMENT;
      }
      return dataType;
   }
   private String parseEdiDataTypeAttr(Node node)
      throws XPathExpressionException
   {
      return
         (String)xpath.evaluate(
            DATA_TYPE_EXPR, node, XPathConstants.STRING);
   }
   /**
    * Reads the attribute through the DOM rather than XPath and returns null when it is absent.
    */
   private String parseAttr(String attr, Node node)
      throws XPathExpressionException
   {
      Node attribute =
         node.getAttributes().getNamedItem(attr);
      return
         attribute!=null?
         attribute.getNodeValue():
         null;
   }
   /**
    * Returns the first complexType in the document whose name matches, or null for a null name or
    * no match.
    */
   private Node getEntityDefinition(String dataTypeName)
      throws XPathExpressionException, IOException, SAXException
   {
      Node node = null;
      if (dataTypeName != null)
      {
         node =
            (Node)xpath.evaluate(
               getNodeDefExpr(dataTypeName), getDoc(),
               XPathConstants.NODE);
      }
      return node;
   }
   private String getNodeDefExpr(String nodeName)
   {
      return NODE_DEF_EXPR_START + nodeName + NODE_DEF_EXPR_END;
   }
   /**
    * Every call is timed, including literal ones. The timing key joins the expression with the
    * parent and node names, and only the slowest time per key is kept for parse to print.
    */
   private Object evaluateXPath(String expr, Node node,
                               QName resultType)
      throws XPathExpressionException
   {
      Object val;
      long timeIn = System.currentTimeMillis();
      // a single-quoted expression is a literal value, not an XPath
      if (expr.indexOf('\'')==0 &&
          expr.lastIndexOf('\'') == (expr.length()-1))
      {
         val = expr.substring(1, expr.length()-1);
      }
      else
      {
         val = xpath.evaluate(expr, node, resultType);
      }

      long timeSpent = System.currentTimeMillis()- timeIn;
      String xpathMapKey =
         expr + " on " + node.getParentNode().getNodeName() +
         "." + node.getNodeName();
      Long maxTime = xpathPerfMap.get(xpathMapKey);
      if ( maxTime == null || timeSpent > maxTime )
      {
         xpathPerfMap.put(xpathMapKey, new Long(timeSpent));
      }
      return val;
   }
   /**
    * Must be set before the first parse, since the stream is read only once.
    */
   public void setStream(InputStream stream)
   {
      this.stream = stream;
   }
   public InputStream getStream()
   {
      return stream;
   }
   /**
    * The mapping tables are static and shared by all parser instances.
    */
   private static XDataToJEntityAttrMap attrDefMap =
                                           new XDataDefToJEntity();
   private static Set xdataSegmentsNotUsed = new XDataSegmentsNotUsed();
   private static XDataToJEntityAttrMap attrGroupDefMap =
                                           new XDataGroupDefToJEntity();
   private static XDataToJEntityAttrMap attrDocDefMap =
                                           new XDataDocDefToJEntity();

   private static XDataToJEntityAttrMap attrRefMap =
                                           new XDataRefToJEntity();
   /**
    * One XPath object serves every instance.
    */
   private static XPath xpath = XPathFactory.newInstance().newXPath();
   private InputStream stream;
   private Collection<ConversionProgressListener> listeners;
   private Document doc;
   /**
    * Counts element references since the last segment change; its value becomes elementPosition.
    */
   private int elementsInSegment;
   /**
    * Name of the most recent Segment- reference walked, copied onto element maps.
    */
   private String lastSegMapped;
   private Map<String, Map> cachedNodeDefs;
   private Map<String, Long> xpathPerfMap;
   /**
    * Limit on cached definitions, checked by load.
    */
   private int MAX_NODES = Integer.MAX_VALUE;
   /**
    * Counts element definitions loaded, for progress notes; it stops at 10000.
    */
   private int nodesLoaded;
   /**
    * Resolves every prefix to the XML Schema namespace and reports xsd as the only prefix, so the
    * xsd: names in the mapping expressions resolve.
    */
   static class NamespaceImpl implements NamespaceContext
   {
      private static final String NAMESPACE_URI =
         "http://www.w3.org/2001/XMLSchema";
      private static final String[] PREFIXES = {"xsd"};
      public String getNamespaceURI( String prefix)
      {
         return NAMESPACE_URI;
      }
      public String getPrefix( String namespace )
      {
         return PREFIXES[0];
      }
      public Iterator getPrefixes( String namespace )
      {
         return Arrays.asList(PREFIXES).iterator();
      }
   }

}
