/*
 * Turns report data into W3C DOM documents for XML output, and reads spreadsheet cells as text.
 * The map overload of generateDocument writes one element per node key under a Documentation root,
 * with a sheet attribute, an annotation built from the node's descriptions and a restriction built
 * from its qualifiers. The set overload writes bare elements, and generateEDIDocument builds an
 * EDIDocumentation tree from EDI data. For empty input, each generator returns a document with no
 * root. The set*Values helpers append children under the element they are given.
 */
package sps.xd.docdesign.report.xml;

import com.google.common.base.Joiner;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xml.parser.v2.XMLDOMException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sps.xd.docdesign.report.matrix.EDIData;
import sps.xd.docdesign.report.matrix.ElementData;
import sps.xd.docdesign.report.matrix.MatrixInformation;
import sps.xd.docutils.report.render.xml.XmlUtil;

public class Nodes {

    /**
     * Attribute name that carries each node's external sheet.
     */
    public static final String SHEET = "sheet";


    protected static Logger logger = Logger.getLogger(Nodes.class.getName());


    /**
     * Node keys become element names in the map's iteration order, which is sorted order for a
     * TreeMap. If the document builder cannot be created, doc stays null and null is returned.
     */
    public Document generateDocument(
            Map<String, MatrixInformation> data) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            // An empty map gives an empty document with no root element, not null.
            if (data.size() == 0) {
                logger.info("No data.");
                return doc;
            }

            Element rootNode = doc.createElement("Documentation");
            doc.appendChild(rootNode);

            for (Map.Entry<String, MatrixInformation> entry : data
                    .entrySet()) {
                // A failure on one entry is printed and the loop moves on. Elements created for
                // that entry before the failure stay in the tree, and later entries are still
                // written.
                try {
                    Element nodeName = XmlUtil.createElement(doc, rootNode, entry.getKey());
                    XmlUtil.createAttribute(nodeName, SHEET, entry.getValue().getExternalSheet());

                    // The annotation and restriction wrappers are only created when there is
                    // content, so a node with no descriptions or qualifiers gets no empty wrapper
                    // element.
                    if (entry.getValue().getDescription().size() > 0) {
                        Element elem = XmlUtil.createElement(doc, nodeName, "annotation");
                        setDocumentationValues(entry.getValue().getDescription(), doc, elem, "documentation");
                    }

                    if (entry.getValue().getQualifiers().size() > 0) {
                        Element elem = XmlUtil.createElement(doc, nodeName, "restriction");
                        setEnumerationValues(entry.getValue().getQualifiers(), doc, elem, "enumeration");
                    }
                } catch (Exception ne) {
                    ne.printStackTrace();
                }
            }

        } catch (Exception ne) {
            ne.printStackTrace();
            logger.info("Error in Nodes");
        }

        return doc;
    }

    public Document generateDocument(Set<String> data) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            if (data.size() == 0) {
                logger.info("No data.");
                return doc;
            }

            Element rootNode = doc.createElement("Documentation");
            doc.appendChild(rootNode);

            for (String path : data) {
                try {
                    // Only XMLDOMException is caught per path. Any other exception leaves the loop
                    // through the outer catch, so later paths are not written.
                    XmlUtil.createElement(doc, rootNode, path);
                } catch (XMLDOMException xe) {
                    System.out.println("Error[" + path + "]");
                }
            }

        } catch (Exception ne) {
            ne.printStackTrace();
            logger.info("Error in Nodes");
        }

        return doc;
    }

    /**
     * Each EDI entry gets dataType and mandatory attributes, plus a restriction of enumeration
     * children when it has sourcing segments. The empty-input and failure handling match the map
     * overload of generateDocument.
     */
    public Document generateEDIDocument(Map<String, EDIData> data) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            if (data.size() == 0) {
                logger.info("No data.");
                return doc;
            }

            Element rootNode = doc.createElement("EDIDocumentation");
            doc.appendChild(rootNode);

            for (Map.Entry<String, EDIData> entry : data
                    .entrySet()) {
                try {
                    Element nodeName = XmlUtil.createElement(doc, rootNode, entry.getKey());
                    XmlUtil.createAttribute(nodeName, "dataType", entry.getValue().getDataType());
                    XmlUtil.createAttribute(nodeName, "mandatory", entry.getValue().getRequired());

                    if (entry.getValue().getSourcingSegmentAndElements().size() > 0) {
                        Element elem = XmlUtil.createElement(doc, nodeName, "restriction");
                        setEDIEnumerationValues(entry.getValue(), doc, elem, "enumeration");
                    }
                } catch (Exception ne) {
                    ne.printStackTrace();
                }
            }

        } catch (Exception ne) {
            ne.printStackTrace();
            logger.info("Error in Nodes");
        }

        return doc;
    }

    /**
     * For each ElementData, writes one tag element per public value, with that value as its text
     * content. spsInternal and longDescription attributes are added from the lists keyed by that
     * value, joined with ';'. For example, private values [X, Y] for public value P give
     * spsInternal="X;Y".
     */
    public void setDocumentationValues(Map<String, ElementData> descriptions, Document doc, Element rootNode, String tag) {
        for (Map.Entry<String, ElementData> entry : descriptions.entrySet()) {
            ElementData elementData = entry.getValue();
            Iterator<String> iter = elementData.getPublicValues().iterator();
            String publicVal = null;
            String internalQualifier = null;

            while (iter.hasNext()) {
                publicVal = iter.next();
                Element elem = XmlUtil.createElement(doc, rootNode, tag);
                elem.setTextContent(publicVal);

                if (elementData.getPrivateValues().get(publicVal) != null) {
                    XmlUtil.createAttribute(elem, "spsInternal", Joiner.on(";").join(elementData.getPrivateValues().get(publicVal)));
                }

                if (elementData.getLongPublicDefinitions().get(publicVal) != null) {
                    XmlUtil.createAttribute(elem, "longDescription", Joiner.on(";").join(elementData.getLongPublicDefinitions().get(publicVal)));
                }

                // Conversion values are not keyed by public value, so every element written for
                // this ElementData gets the same conversion attributes, each joined with ','.
                for (Map.Entry<String, Set<String>> entry2 : elementData.getConversionValues().entrySet()) {
                    if (entry2.getValue() != null) {
                        XmlUtil.createAttribute(elem, entry2.getKey(), Joiner.on(",").join(entry2.getValue()));
                    }
                }

            }

            // Read after the loop and used only when there were no public values.
            internalQualifier = elementData.getInternalQualifier();

            // Entries without public values are written under their internal qualifier
            if (elementData.getPublicValues().size() == 0 && internalQualifier != null && elementData.getPrivateValues().size() != 0) {
                Element elem = XmlUtil.createElement(doc, rootNode, tag);
                XmlUtil.createAttribute(elem, "internalQualifier", internalQualifier);

                // In this case, private values and long definitions are looked up using the
                // internal qualifier as the key.
                if (elementData.getPrivateValues().get(internalQualifier) != null) {
                    XmlUtil.createAttribute(elem, "spsInternal", Joiner.on(";").join(elementData.getPrivateValues().get(internalQualifier)));
                }

                if (elementData.getLongPublicDefinitions().get(internalQualifier) != null) {
                    XmlUtil.createAttribute(elem, "longDescription", Joiner.on(";").join(elementData.getLongPublicDefinitions().get(internalQualifier)));
                }
            }
        }
    }


    /**
     * Same shape as setDocumentationValues, except the public value goes into a value attribute.
     * Its public definitions become an annotation holding one documentation child each, and the
     * annotation is skipped when there are none.
     */
    public void setEnumerationValues(Map<String, ElementData> descriptions, Document doc, Element rootNode, String tag) {
        for (Map.Entry<String, ElementData> entry : descriptions.entrySet()) {
            ElementData elementData = entry.getValue();
            Iterator<String> iter = elementData.getPublicValues().iterator();
            String publicVal = null;
            String internalQualifier = null;

            while (iter.hasNext()) {
                publicVal = iter.next();

                Element elem = XmlUtil.createElement(doc, rootNode, tag);
                XmlUtil.createAttribute(elem, "value", publicVal);

                Collection<String> docs = elementData.getPublicDefinitions().get(publicVal);

                if (docs != null && docs.size() > 0) {
                    Element annotation = XmlUtil.createElement(doc, elem, "annotation");

                    for (String documentation : docs) {
                        XmlUtil.createElement(doc, annotation, "documentation").setTextContent(documentation);
                    }
                }

                if (elementData.getPrivateValues().get(publicVal) != null) {
                    XmlUtil.createAttribute(elem, "spsInternal", Joiner.on(";").join(elementData.getPrivateValues().get(publicVal)));
                }

                if (elementData.getLongPublicDefinitions().get(publicVal) != null) {
                    XmlUtil.createAttribute(elem, "longDescription", Joiner.on(";").join(elementData.getLongPublicDefinitions().get(publicVal)));
                }
                // As in setDocumentationValues, every enumeration of this ElementData gets the
                // same conversion attributes.
                for (Map.Entry<String, Set<String>> entry2 : elementData.getConversionValues().entrySet()) {
                    if (entry2.getValue() != null) {
                        XmlUtil.createAttribute(elem, entry2.getKey(), Joiner.on(",").join(entry2.getValue()));
                    }
                }
            }

            internalQualifier = elementData.getInternalQualifier();

            // Entries without public values are written under their internal qualifier
            if (elementData.getPublicValues().size() == 0 && internalQualifier != null && elementData.getPrivateValues().size() != 0) {
                Element elem = XmlUtil.createElement(doc, rootNode, tag);
                XmlUtil.createAttribute(elem, "internalQualifier", internalQualifier);

                if (elementData.getPrivateValues().get(internalQualifier) != null) {
                    XmlUtil.createAttribute(elem, "spsInternal", Joiner.on(";").join(elementData.getPrivateValues().get(internalQualifier)));
                }
                if (elementData.getLongPublicDefinitions().get(internalQualifier) != null) {
                    XmlUtil.createAttribute(elem, "longDescription", Joiner.on(";").join(elementData.getLongPublicDefinitions().get(internalQualifier)));
                }
            }
        }
    }

    /**
     * Writes one enumeration per sourcing segment-and-element string, in the order
     * getSourcingSegmentAndElements returns them. The raw string goes into the value attribute,
     * and the other attributes are derived from it or looked up with it as the key.
     */
    public void setEDIEnumerationValues(EDIData data, Document doc, Element rootNode, String tag) {
        for (String sourcingElementAndSegment : data.getSourcingSegmentAndElements()) {

            Element elem = XmlUtil.createElement(doc, rootNode, tag);

            XmlUtil.createAttribute(elem, "value", sourcingElementAndSegment);

            // segmentTag is the trimmed text after the first colon, or the whole trimmed string
            // when there is no colon. For example, "0100: BEG" gives "BEG".
            elem.setAttribute("segmentTag", (sourcingElementAndSegment.contains(":")) ?
                    sourcingElementAndSegment.substring(sourcingElementAndSegment.indexOf(":") + 1).trim() : sourcingElementAndSegment.trim());

            // position and subPos are always written as empty strings.
            elem.setAttribute("position", "");

            elem.setAttribute("subPos", "");

            // referenceNum falls back to an empty string when the element id map has no entry for
            // this string.
            elem.setAttribute("referenceNum",
                    (data.getElementIdMap().get(sourcingElementAndSegment) == null) ?
                            "" : data.getElementIdMap().get(sourcingElementAndSegment).trim());

            // Lengths are given as "min/max"
            String minAndMax = (data.getMinsAndMaxsMap().get(sourcingElementAndSegment) == null) ? ""
                    : data.getMinsAndMaxsMap().get(sourcingElementAndSegment).trim();
            // Splits at the first slash, so "1/35" gives minLength 1 and maxLength 35. The two
            // halves are not trimmed, so "1 / 35" keeps its inner spaces. Without a slash, both
            // lengths are written as empty strings.
            if (minAndMax.contains("/")) {
                String min = minAndMax.substring(0, minAndMax.indexOf("/"));
                String max = minAndMax.substring(minAndMax.indexOf("/") + 1);
                XmlUtil.createAttribute(elem, "minLength", min);
                XmlUtil.createAttribute(elem, "maxLength", max);
            } else {
                elem.setAttribute("minLength", "");
                elem.setAttribute("maxLength", "");
            }

            if (data.getPrivateValues().get(sourcingElementAndSegment) != null) {
                // EDI private values are joined with ',' here, unlike the ';' used for
                // ElementData.
                XmlUtil.createAttribute(elem, "spsInternal", Joiner.on(",").join(data.getPrivateValues().get(sourcingElementAndSegment)));
            }
        }
    }

    /**
     * Returns an empty string when the cell is absent or is neither numeric nor string, such as a
     * formula or boolean cell. Numeric values are cast to int, so 12.7 becomes "12", and values
     * beyond the int range are clamped to Integer.MAX_VALUE or MIN_VALUE. String values are
     * trimmed.
     */
    public static String getCellValue(Row row, Integer colIndex) {
        String retVal = "";
        if (row.getCell(colIndex) == null) {
            return retVal;
        }

        if (colIndex >= 0) {
            int cellType = row.getCell(colIndex).getCellType();
            if (cellType == Cell.CELL_TYPE_NUMERIC) {
                retVal = Integer.toString((int) row.getCell(colIndex).getNumericCellValue());
            } else if (cellType == Cell.CELL_TYPE_STRING) {
                retVal = row.getCell(colIndex).getStringCellValue().trim();
            }
        }
        return retVal;
    }
}
