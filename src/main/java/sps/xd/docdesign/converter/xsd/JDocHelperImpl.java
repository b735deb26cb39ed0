/*
 * Augments a JDocument tree built from an XSD with help text, choice lists, EDI segment data and
 * length limits. init loads Defaults.xml from the schema base directory unless a document was
 * already set, picks an EDI information file whose name starts with the root node name, then calls
 * augmentJDoc on the root entity. augmentJDoc walks the entity tree recursively. For each entity
 * it finds the matching schema element under its parent's schema element, and takes the first node
 * with the same label anywhere in the Defaults and EDI documents. It then applies the description,
 * restriction, EDI and length setters in a fixed order. schemaToJDoc, doc and rootNodeName must be
 * set before init, and xmlDoc and ediDoc are shared by every step of the recursion.
 */
package sps.xd.docdesign.converter.xsd;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;

/**
 * Use the Defaults.xml to augment the JDocument created from the XSD
 */
public class JDocHelperImpl {
    private static final Logger logger = LoggerFactory.getLogger(JDocHelperImpl.class);
    /**
     * XML and DEFAULTS are joined in init to form the file name Defaults.xml; XML is also the name
     * filter used by getFiles.
     */
    public static final String XML = "xml";
    public static final String DEFAULTS = "Defaults";
    /**
     * Parsed Defaults document; init reads it from disk only while this is null, so a caller can
     * preset it with setXmlDoc.
     */
    private Document xmlDoc = null;
    /**
     * EDI information document chosen by init; it stays null when no file matches, and getNode
     * then returns null so the EDI length step is skipped.
     */
    private Document ediDoc = null;
    /**
     * Supplies the base directory, the parsed schema, the XPath evaluator, the schema prefix and
     * the node-kind tests, so it must be set before init or augmentJDoc runs.
     */
    private SchemaToJDocImpl schemaToJDoc;
    private JDocument doc = null;
    /**
     * Used both as the required file-name prefix for EDI files and as the reference length in
     * findClosestMatch.
     */
    private String rootNodeName = null;
    private static final String VALUE = "value";
    private static final String SEGMENT_TAG = "segmentTag";
    private static final String SPS_INTERNAL = "spsInternal";
    private static final String SUB_POS = "subPos";
    private static final String POSITION = "position";
    private static final String TYPE = "type";
    /**
     * Compared against upper-cased spsInternal values so that a value which already says internal
     * is not prefixed again.
     */
    private static final String INTERNAL = "INTERNAL";

    /**
     * Leaves every field null; the protected setters must then supply schemaToJDoc, doc and
     * rootNodeName before init.
     */
    public JDocHelperImpl() {
    }

    public JDocHelperImpl(SchemaToJDocImpl schemaToJDoc,JDocument doc, String rootNodeName) {
        this.schemaToJDoc = schemaToJDoc;
        this.doc = doc;
        this.rootNodeName = rootNodeName;
    }

    protected void setSchemaToJDoc(SchemaToJDocImpl schemaToJDoc) {
        this.schemaToJDoc = schemaToJDoc;
    }

    protected void setDoc(JDocument doc) {
        this.doc = doc;
    }
    protected void setRootNodeName(String rootNodeName) {
        this.rootNodeName = rootNodeName;
    }

    public Document getXmlDoc() {
        return xmlDoc;
    }

    public void setXmlDoc(Document helpDoc) {
        this.xmlDoc = helpDoc;
    }

    public Document getEdiDoc() {
        return ediDoc;
    }

    public void setEdiDoc(Document ediDoc) {
        this.ediDoc = ediDoc;
    }

    /**
     * All exceptions inside the try are caught and logged under the Defaults.xml message,
     * including failures from the EDI file or the augmentation, so only closing the help stream
     * can propagate an IOException.
     */
    public void init() throws SAXException, IOException {
        InputStream helpFile = null;
        try {
            if (getXmlDoc() == null) {
                helpFile = new FileInputStream(new File(schemaToJDoc.getXsdBaseDir().getAbsolutePath() + File.separator + DEFAULTS+"." + XML));
                setXmlDoc(SchemaToJDocImpl.parseDoc(helpFile));
            }

            // Exactly one candidate is used directly; zero or several candidates go to
            // findClosestMatch.
            List<File> edi = getFiles( schemaToJDoc.getXsdBaseDir(), rootNodeName);
            if (edi.size() == 1) {
                setEdiDoc(SchemaToJDocImpl.parseDoc(new FileInputStream(edi.get(0))));
                System.out.println("EDI information file="+edi.get(0).getAbsolutePath());

            } else {
                // With an empty list the map stays empty, the lookup in findClosestMatch returns
                // null, and the no-file message is printed.
                File ediFile = findClosestMatch(edi);
                if(ediFile != null) {
                    setEdiDoc(SchemaToJDocImpl.parseDoc(new FileInputStream(ediFile)));
                    System.out.println("EDI information file="+ediFile.getAbsolutePath());

                }else{
                    System.out.println("No EDI information file found");
                }
            }

            // Starts at the root entity with a null schema node, which makes getElementNode return
            // the schema root element.
            augmentJDoc(doc, null);
        } catch (Exception e) {
            logger.error("Error parsing Defaults.xml file.", e);
        } finally {
            if (helpFile != null) {
                helpFile.close();
            }
        }
    }

    /**
     * Returns a file whose name equals rootNodeName at once; otherwise it keys each file by how
     * many characters its name exceeds rootNodeName. Example: rootNodeName Order with Order.xml
     * (4) and OrderAck.xml (7) gives Order.xml. Files with equal differences overwrite each other,
     * so the later one in list order wins.
     */
    private File findClosestMatch(List<File> edi) {
        Map<Integer, File> ediMap = new HashMap<>();
        for (File ediFile : edi) {
            if(rootNodeName.equals(ediFile.getName())) return ediFile;
           //get the closest to current file
            ediMap.put((ediFile.getName().length()-rootNodeName.length()),ediFile);
        }
       // min starts at 1000, so an empty list, or one whose names all exceed the prefix by more
       // than that, ends in a lookup with no entry and returns null.
       int min = 1000;
        for (Integer diff : ediMap.keySet()) {
            min = Math.min(min,diff);
        }
        return  ediMap.get(min);
    }

    /**
     * Find element node in schema and add any children for analysis
     */
    private Element getElementNode(Node parentNode, String name) {
        // Depth-first search for an element declaration named name. It descends through
        // non-element children such as complexType or sequence, but does not enter element
        // children with other names, so only the next element level is matched. Any exception is
        // logged and gives null.
        Element node = null;
        // A type attribute without the schema prefix points to a named type defined elsewhere, and
        // that definition's children are searched instead of the element's own children.
        String typeName =SchemaToJDocImpl.getAttr(parentNode, TYPE);
        try {
            NodeList nodes = null;
            if (parentNode == null) {
                return (Element) schemaToJDoc.getRootNode();
            } else if (typeName != null && !typeName.contains(schemaToJDoc.getXsdPrefix())) {
                // getNode prefixes this with //, so it matches the first node anywhere in the
                // schema whose name attribute equals the type name.
                Node complexType = getNode( "*[@name='" + typeName + "']", schemaToJDoc.getDoc());
                if (complexType != null) {
                    nodes = complexType.getChildNodes();
                }
            } else {
                nodes = parentNode.getChildNodes();
            }

            // nodes stays null when the named type is not found; the loop is then skipped and null
            // is returned.
            for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
                if (SchemaToJDocImpl.getNameNoNS(nodes.item(i)).equals("element")) {
                    String ename = SchemaToJDocImpl.getAttr(nodes.item(i), "name");
                    if (ename != null && ename.equals(name)) {
                        return (Element) nodes.item(i);
                    }
                } else {
                    node = getElementNode(nodes.item(i), name);
                    if (node != null) {
                        return node;
                    }
                }
            }
        } catch (Exception e) {
            logger.info("Problem finding element", e);
        }
        return node;

    }

    /**
     * Description is taken from the schema element first and then from the Defaults node. Because
     * setDescriptionFromHelperNode stops once helpText is non-empty, schema documentation wins.
     * Choices from the schema and from Defaults are merged rather than replaced.
     */
    protected void augmentJDoc(JEntity jDocChild, Element xsdNode) {

        try {
            Element foundNode = getElementNode(xsdNode, jDocChild.getLabel());
            // An invalid XPath built from the label throws a RuntimeException that the catch below
            // prints, which skips this entity's remaining steps and its whole subtree.
            Node helpNode = getNode( jDocChild.getLabel(), getXmlDoc());
            setDescriptionFromHelperNode(jDocChild, foundNode);
            setDescriptionFromHelperNode(jDocChild, helpNode);
            setAllRestriction(jDocChild, foundNode);
            setRestrictionFromHelperNode(jDocChild, helpNode);

            setEDIFromSchemaNode(jDocChild, foundNode);
            // The schema element is passed so that date-typed elements get fixed lengths before
            // the EDI document is consulted.
            setEDIFromHelperNode(jDocChild, foundNode, getNode(jDocChild.getLabel(), getEdiDoc()));

            for (int j = 0; j < jDocChild.getChildrenCount(); j++) {
                // When no schema element matched this label, the children are searched under the
                // parent's schema node, so an unmatched level does not stop the descent.
                augmentJDoc(jDocChild.getJChild(j), foundNode == null ? xsdNode : foundNode);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "//"+name selects the first matching node in document order anywhere in doc. A null document
     * gives null, and a bad expression is rethrown unchecked.
     */
    private Node getNode( String name, Document doc) {
        if(doc==null) return null;
        String xpathString = "//"+name;
        try {
            return (Node) schemaToJDoc.getXpath().evaluate(xpathString, doc, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Create SPS Internal help text
     */
    private String documentationInternalHelpText(JEntity targetNode, Node helpNode) {
        // Returns empty when the entity already has a fieldDescription. Otherwise it joins, with
        // single spaces, the attribute values of each documentation element under the help node's
        // annotation children.
        String description = targetNode.getPropertyString(DGEProperties.fieldDescription.key);
        if(description != null && description.length()>0) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < helpNode.getChildNodes().getLength(); i++) {
            Node annotation = helpNode.getChildNodes().item(i);
            if (schemaToJDoc.isAnnotation(annotation)) {
                for (int j = 0; j < annotation.getChildNodes().getLength(); j++) {
                    Node documentation = annotation.getChildNodes().item(j);
                    if (schemaToJDoc.isDocumentation(documentation)) {
                        boolean first =true;
                        //capture the values of the documentation attributes
                        NamedNodeMap docAttrs = documentation.getAttributes();
                        for (int ii = 0; ii < docAttrs.getLength(); ii++) {
                            // The separator is written before every attribute after the first,
                            // even when that attribute's value is empty and nothing else is
                            // appended.
                            if(first){first =false;}else {builder.append(" ");};
                            String docName = docAttrs.item(ii).getNodeValue();
                            if (docName != null && docName.length() > 0) {
                                if (docAttrs.item(ii).getNodeName().equals(SPS_INTERNAL)) {
                                    // Example: spsInternal="map from PO1" becomes "SPS INTERNAL:
                                    // map from PO1", while "Internal only" is kept unchanged
                                    // because its upper-cased form contains INTERNAL.
                                    if( docAttrs.item(ii).getNodeValue().toUpperCase().contains(INTERNAL)) {
                                        builder.append(docAttrs.item(ii).getNodeValue());
                                    }else{
                                        builder.append("SPS INTERNAL: ");
                                        builder.append(docAttrs.item(ii).getNodeValue());
                                    }
                                }else{
                                    builder.append(docAttrs.item(ii).getNodeValue());
                                }

                            }
                        }
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * Create SPS Internal help text
     */
    private String restrictionInternalHelpText(JEntity targetNode, Node helpNode) {
        // Builds one line per enumeration, as code, then -->, then its other attributes as
        // name=value pairs. It is headed by sheet-->name and a blank line when the help node has a
        // sheet attribute. Returns empty for a null node or an entity that already has a
        // fieldDescription.
        if(helpNode == null) return "";
        String description = targetNode.getPropertyString(DGEProperties.fieldDescription.key);
        if(description != null && description.length()>0) return "";
        StringBuilder builder = new StringBuilder();
        StringBuilder descBuilder = new StringBuilder();
        String codeValue = "";
        Node restriction = schemaToJDoc.getRestriction(helpNode);
        if (restriction != null) {
            NodeList enums = restriction.getChildNodes();

            String sheet = SchemaToJDocImpl.getAttr(helpNode, "sheet");
            if (sheet != null && sheet.trim().length() > 0 && enums.getLength() > 0) {
                builder.append("sheet");
                builder.append("-->");
                builder.append(sheet);
                builder.append("\n\n");
            }

            for (int i = 0; i < enums.getLength(); i++) {
                Node enumNode = enums.item(i);
                if (schemaToJDoc.isEnumeration(enumNode)) {
                    codeValue = "";
                    NamedNodeMap docAttrs = enumNode.getAttributes();
                    boolean first =true;
                    for (int ii = 0; ii < docAttrs.getLength(); ii++) {
                        String attrName = docAttrs.item(ii).getNodeName();
                        // Example: value="BK" desc="Book" gives the line BK-->desc=Book, and an
                        // enumeration with only a value attribute produces no line because
                        // descBuilder stays empty.
                        if (attrName.equals(VALUE)) {
                            codeValue = docAttrs.item(ii).getNodeValue();
                        } else {
                            if(first){first =false;}else {descBuilder.append(" ");};
                            descBuilder.append(attrName);
                            descBuilder.append("=");
                            descBuilder.append(docAttrs.item(ii).getNodeValue());
                        }
                    }
                    // Without a value attribute the code falls back to internalQualifier. That
                    // attribute is also listed in the description, so internalQualifier="X" gives
                    // X-->internalQualifier=X.
                    if (codeValue.length() == 0) {
                        String iqCode = SchemaToJDocImpl.getAttr(enumNode, "internalQualifier");
                        if (iqCode != null) codeValue = iqCode;
                    }

                }
                if (descBuilder.length() > 0){
                    builder.append(codeValue);
                    builder.append("-->");
                    builder.append(descBuilder);
                    builder.append("\n");
                    // Cleared after each line so that one enumeration's attributes do not carry
                    // into the next; codeValue is likewise reset at the start of each enumeration.
                    descBuilder.delete(0,descBuilder.length());
                }
            }

        }
        return builder.toString();
    }

    /**
     * Read the Defaults file for entries that can be used to augment the JDocument
     */
    private void setDescriptionFromHelperNode(JEntity target, Node nDefault) {
        // Runs only while helpText is empty, so the first call in augmentJDoc that produces
        // non-empty text decides it. Documentation, when present, is followed by a newline and the
        // internal text.
        if (nDefault != null) {
            String helpText = target.getPropertyString(DGEProperties.helpText.key);
            if (helpText != null && helpText.length()>0 ) return;
            String documentation =  schemaToJDoc.getDocumentation(nDefault);
            if (documentation == null) {
                helpText = documentationInternalHelpText(target, nDefault);
                target.setProperty(DGEProperties.helpText.key, helpText);
            }else{
                target.setProperty(DGEProperties.helpText.key, documentation+ "\n"+ documentationInternalHelpText(target, nDefault));
            }
        }
    }



    /**
     * Applies choices from a direct simpleType child, then from the appinfo element itself, then
     * from its descendants. Any exception is silently dropped.
     */
    private void setAllRestriction(JEntity target, Node schemaRoot){
        if(schemaRoot == null)  return;
        try {
            setRestriction(target,getSimpleType(schemaRoot));
            Element appInfoNode  = getAppInfo(schemaRoot);
            setRestriction(target,appInfoNode );
            setRestrictionFromAppNode(target,appInfoNode );
        } catch (Exception e) {
        }

   }
   /**
    * Depth-first over the descendants, calling setRestriction on each node. Restriction nodes are
    * neither passed on nor descended into, and the duplicate check in setRestriction stops
    * repeated entries when nested nodes yield the same values.
    */
   private void setRestrictionFromAppNode(JEntity target, Node schemaRoot){
       if(schemaRoot == null)  return;
       if(!schemaToJDoc.isRestriction(schemaRoot)) {
           NodeList nodes = schemaRoot.getChildNodes();
           for (int i = 0; i < nodes.getLength(); i++) {
               Node node = nodes.item(i);
               if (!schemaToJDoc.isRestriction(node)) {
                   setRestriction(target, node);
                   setRestrictionFromAppNode(target, node);
               }
           }
       }
    }

    /**
     * Return the simpleType node associated with the passed nodeElement
     */
    private Node getSimpleType(Node nodeElement) throws XPathExpressionException, IOException, SAXException {
        // Only direct children are examined, and the first simpleType found is returned.
        NodeList typeNodes = nodeElement.getChildNodes();
        for(int i=0;i<typeNodes.getLength();i++){
            Node node = typeNodes.item(i);
            if(SchemaToJDocImpl.isSimpleType(node)){
                return node;
            }
        }
        return null;
    }

    /**
     * Read the restriction enumeration for entries that can be used to augment the JDocument
     */
    private void setRestriction(JEntity target, Node nDefault) {
        // Each enumeration gives value:documentation, or internalQualifier: when value or
        // documentation is missing. Enumerations with neither are skipped, and a restriction with
        // type="remove" is ignored entirely.
        if(nDefault == null) return;

        try {
            Node restrictionNode = schemaToJDoc.getRestriction(nDefault);
            if (restrictionNode != null) {
                String typeAttr = SchemaToJDocImpl.getAttr(restrictionNode, "type");
                if(typeAttr != null && typeAttr.equals("remove")) return;
                LinkedList<String> list = new LinkedList<String>();
                NodeList enums = restrictionNode.getChildNodes();
                for (int i = 0; i < enums.getLength(); i++) {
                    Node enumNode = enums.item(i);
                    if (schemaToJDoc.isEnumeration(enumNode)) {
                        String value = SchemaToJDocImpl.getAttr(enumNode, "value");
                        String description = schemaToJDoc.getDocumentation(enumNode);
                        if (value != null && description != null) {
                            list.add(value + ":" + description);
                        } else {
                            String iqCode = SchemaToJDocImpl.getAttr(enumNode, "internalQualifier");
                            if (iqCode != null) list.add(iqCode + ":");
                        }
                    }
                }
                // New entries come first, then existing choices not already present. Example:
                // existing A:Alpha,B:Beta plus new A:Alpha,C:Gamma gives A:Alpha,C:Gamma,B:Beta.
                // Any new entry also switches the dataType to JMappedSet.
                if (!list.isEmpty()) {
                    String choices = (String) target.getProperty(DGEProperties.choices.key);
                    if(choices != null){
                        for (String choice : choices.split(",")) {
                            if(!list.contains(choice)) list.add(choice);
                        }
                    }
                    target.setProperty(DGEProperties.choices.key, Joiner.on(",").join(list));
                    target.setProperty(DGEProperties.dataType.key, "JMappedSet");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read the restriction description for entries that can be used to augment the JDocument
     */
    private void setRestrictionFromHelperNode(JEntity target, Node helpNode) {
        // Choices from the Defaults node are merged, then fieldDescription is set only when the
        // help text is non-empty. Since that helper returns empty for an existing description, an
        // earlier description is kept.
        setRestriction(target,helpNode);
        String help = restrictionInternalHelpText(target, helpNode);
        if(help.length()>0) target.setProperty(DGEProperties.fieldDescription.key, help);
    }

    /**
     * These tests compare only the local name, so any namespace prefix on the node is ignored.
     */
    protected boolean isAppInfo(Node node) {
        return SchemaToJDocImpl.getNameNoNS(node).equals("appinfo");
    }

    protected boolean isERP(Node node) {
        return SchemaToJDocImpl.getNameNoNS(node).equals("ERP");
    }

    protected boolean isType(Node node) {
        return SchemaToJDocImpl.getNameNoNS(node).equals("type");
      }


    /**
     * Returns the first appinfo element found inside any direct annotation child of node, or null
     * when none exists.
     */
    protected Element getAppInfo(Node node) {

        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node annotation = node.getChildNodes().item(i);
            if (schemaToJDoc.isAnnotation(annotation)) {
                for (int j = 0; j < annotation.getChildNodes().getLength(); j++) {
                    Node appInfo = annotation.getChildNodes().item(j);
                    if(isAppInfo(appInfo)) return (Element)appInfo;
                }
            }
        }
        return null;
    }

    /**
     * Read the ERP entries of the schema appinfo for EDI segment data that can be used to augment the JDocument
     */
    private void setEDIFromSchemaNode(JEntity target, Element schemaRoot) {
        // Skipped when the entity already has a segment. Only the first ERP child of appinfo is
        // read, and each of its type children adds one entry to each of the four lists.
        if(schemaRoot == null) return;
        String segmentTag = target.getPropertyString(DGEProperties.segment.key);
        List<Node> ediNodes = new ArrayList<>();
        if(segmentTag != null && segmentTag.length()>0) return;
        try {
            Node appInfoNode = null;
            Element appInfo = getAppInfo(schemaRoot);
            if(appInfo == null) return;

            NodeList nlst = appInfo.getChildNodes();
            for(int i = 0;i<nlst.getLength();i++){
                if(isERP(nlst.item(i))) {
                    appInfoNode = nlst.item(i);
                    break;
                }
            }
            if(appInfoNode == null) return;
            List<String> segTags = new ArrayList<>();
            List<String> pos = new ArrayList<>();
            List<String> subPos = new ArrayList<>();
            List<String> ids = new ArrayList<>();

            NodeList ediType = appInfoNode.getChildNodes();

            for (int i = 0; i < ediType.getLength(); i++) {
                Node type = ediType.item(i);
                if (isType(type)) {
                    segTags.add(SchemaToJDocImpl.getAttr(type, SEGMENT_TAG).trim());
                    pos.add(SchemaToJDocImpl.getAttr(type, POSITION).trim());
                    subPos.add(SchemaToJDocImpl.getAttr(type, SUB_POS).trim());
                    ids.add(SchemaToJDocImpl.getAttr(type, "referenceNum").trim());
                    ediNodes.add(type);

                }
            }

            // The four lists grow together, so position i in segment, elementPosition,
            // elementSubPosition and elementId describes the same type entry. Example: types N1/01
            // and N3/02 give segment N1,N3 and elementPosition 01,02.
            if(!segTags.isEmpty()) {
                target.setProperty(DGEProperties.segment.key ,Joiner.on(",").join(segTags));
                target.setProperty(DGEProperties.edi.key ,"Y");
            }
            if(!pos.isEmpty()) target.setProperty(DGEProperties.elementPosition.key ,Joiner.on(",").join(pos));
            if(!subPos.isEmpty()) target.setProperty(DGEProperties.elementSubPosition.key , Joiner.on(",").join(subPos));
            if(!ids.isEmpty()) target.setProperty(DGEProperties.elementId.key ,Joiner.on(",").join(ids));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, using the type nodes collected before it. The early
        // returns above skip it. The text is appended after any existing description, separated by
        // a newline.
        String internalHelp = eDIInternalHelpTextFromSchemaNode(ediNodes);
        if(internalHelp.length()>0) {
            String description = target.getPropertyString(DGEProperties.fieldDescription.key);
            if (description != null && description.length() > 0) {
                target.setProperty(DGEProperties.fieldDescription.key, description + "\n" +internalHelp);
            }else{
                target.setProperty(DGEProperties.fieldDescription.key, internalHelp);
            }
        }

    }

    /**
     * A schema type whose local name is date fixes both lengths at 10 and ends the method, so the
     * EDI document is not read. Example: xs:date is cut after the first colon to date, while a
     * colon at index 0 is left in place.
     */
    private void setEDIFromHelperNode(JEntity target, Node schemaNode, Node nEDI) {
        try {
            if (schemaNode != null) {
                String type = SchemaToJDocImpl.getAttr(schemaNode, "type");
                if (type != null) {
                    if (type.indexOf(":") > 0) {
                        type = type.substring(type.indexOf(":") + 1, type.length());
                    }
                    if (type.equals("date")) {
                        target.setProperty(DGEProperties.minLength.key, "10");
                        target.setProperty(DGEProperties.maxLength.key, "10");
                        return;
                    }
                }
            }
            if (nEDI != null) {

                Node restriction = schemaToJDoc.getRestriction(nEDI);
                if (restriction != null) {
                    List<String> list = new ArrayList<>();
                    List<String> maxList = new ArrayList<>();
                    // getElementsByTagName matches descendants at any depth whose tag name is
                    // exactly enumeration.
                    NodeList enums = ((Element) restriction).getElementsByTagName("enumeration");
                    for (int i = 0; i < enums.getLength(); i++) {
                        Node enumNode = enums.item(i);
                        String min = SchemaToJDocImpl.getAttr(enumNode, "minLength").trim();
                        // Only the first non-empty minLength and the first non-empty maxLength are
                        // kept, so Collections.max and min each see a single value. Example:
                        // minLength 2 then 5 gives 2.
                        if (min.length() > 0 && list.size() == 0) {
                            list.add(min);
                        }
                        String max = SchemaToJDocImpl.getAttr(enumNode, "maxLength").trim();
                        if (max.length() > 0 && maxList.size() == 0) {
                            maxList.add(max);
                        }
                    }
                    if (list.size() > 0) {
                        target.setProperty(DGEProperties.minLength.key, Collections.max(list));
                    }
                    if (maxList.size() > 0) {
                        target.setProperty(DGEProperties.maxLength.key, Collections.min(maxList));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create EDI Internal help text
     */
    private String eDIInternalHelpTextFromSchemaNode(List<Node> ediNodes) {
        // One line per node with a non-empty segmentTag, joined by newlines. Example: segmentTag
        // N1, position 01, subPos 2, type ST and spsInternal "ship to" give
        // N101-2-->ST:N101-2(ship to).
        if(ediNodes == null) return "";
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Node erp : ediNodes) {
            String segTags = SchemaToJDocImpl.getAttr(erp, SEGMENT_TAG).trim();
            String pos = SchemaToJDocImpl.getAttr(erp, POSITION).trim();
            String subPos = SchemaToJDocImpl.getAttr(erp, SUB_POS).trim();
            if (segTags != null && segTags.length()>0) {
                if(first){first =false;}else{
                    builder.append("\n");
                }
                String position = pos!=null?pos:"" ;
                builder.append(segTags);
                builder.append(position);
                builder.append((subPos != null && subPos.length()>0 )?"-"+ subPos:"");
                builder.append("-->");
                String qual = SchemaToJDocImpl.getAttr(erp, TYPE);
                if (qual != null && qual.trim().length()>0){
                    builder.append(qual.trim());
                    builder.append(":");
                }
                builder.append(segTags);
                builder.append(position);
                builder.append((subPos != null && subPos.length()>0 )?"-"+ subPos:"");
                String ediInt = SchemaToJDocImpl.getAttr(erp, SPS_INTERNAL);
                if (ediInt != null && ediInt.trim().length()>0){
                    builder.append("(");
                    builder.append(ediInt.trim());
                    builder.append(")");
                }
            }
        }
        return builder.toString();
    }


    /**
     * A file base directory is accepted when its name contains xml and starts with the prefix. In
     * a directory, only direct entries that are files ending in xml and starting with the prefix
     * are taken, in File.list order. A path that is neither a file nor a directory gives an empty
     * list.
     */
    private List<File> getFiles( File baseDir, String prefix ){
        List<File> files = new ArrayList<>();
        if(baseDir.isFile() ){
            if( baseDir.getName().contains(XML) && baseDir.getName().startsWith(prefix))
                files.add(baseDir);
        }else if(baseDir.isDirectory()){
            String dirName = baseDir.getAbsolutePath();
            for (String fileName : baseDir.list()){
                File file = new File(dirName+ File.separator+ fileName);
                if( file.isFile() && file.getName().endsWith(XML) && file.getName().startsWith(prefix))
                    files.add(file);
            }
        }
        return files;
    }
}
