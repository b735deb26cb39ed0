/*
 * Reads the XSD files picked in a file chooser and rebuilds each one as a new DOM in which `ref`
 * and `type` targets are copied inline into the elements that use them. The result is reshaped:
 * annotations are merged, appinfo content is filtered and rebuilt from the Template and
 * IndustrySegmentTemplate definitions, and those definitions are then removed. `parse` drives the
 * run: for each file it calls `init`, then the recursive `createNewDocument`/`parseChildren` pair,
 * then the `postProcessNewDocument` walk, then `generateOutput`. All of these share `xsdDoc`,
 * `includedList`, `firstNode` and the three template nodes, so files are processed strictly one at
 * a time. `schemaComparator` accumulates element names and documentation across all files and is
 * written once at the end.
 */
package sps.xd.docdesign.converter.xsd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

import sps.xd.docdesign.report.matrix.FilteredXMLFilesProvider;
import sps.xd.docutils.report.render.xml.XmlUtil;

/**
 * Relies on the superclass for parsing (`initDoc`), the source document, the XPath object, the
 * node stack, the schema prefix and reference lookups such as `getNodeOfType`.
 */
public class SchemaInlineTransformation extends SchemaToJDocImpl {
	private static final Logger logger = LoggerFactory.getLogger(SchemaInlineTransformation.class);
	/**
	 * The output document for the current file; `init` replaces it for each file, and every
	 * created node is owned by it.
	 */
	private Document xsdDoc = null;
    protected static final String SCHEMA = "schema";
    protected static final String SEQUENCE = "sequence";
    protected static final String COMPLEX_TYPE = "complexType";
    protected static final String DOCUMENTATION = "documentation";
    protected static final String ELEMENT = "element";  
    protected static final String ANNOTATION = "annotation";
    protected static final String APP_INFO = "appinfo"; 
    protected static final String GROUP = "group";
    protected static final String OMM = "OMM";
    protected static final String SPS_NAMESPACE_W_COLON = "spsxs:";
    protected static final String DOC_TYPE = "docType";
    protected static final String INDUSTRY_SEGMENT = "industrySegment";
    protected static final String PRODUCTION_CHAIN = "productionChain";
    protected static final String INDUSTRY_CATEGORY = "industryCategory";
    protected static final String FULFILLMENT_MODEL = "fulfillmentModel";
    /**
     * Starting directory for the chooser, used only when `openFiles` receives a null or empty
     * path.
     */
    protected static final String START_PATH = "C:\\jv\\XML\\RSX\\schema\\7.4.0\\7.4.1";
    private static final String XSD = "xsd";
    
    /**
     * Copy sources for `resetToNewAppInfo`, located in `parse` after each file is built; if any of
     * them is null, the file goes to the error folder instead.
     */
    private Node filterTemplateNode = null;
    private Node industrySegmentTemplateNode = null;
    private Node eRPTemplateNode = null;
    /**
     * The `name` attribute of the first child of the output's schema element; docType entries
     * whose name contains it are kept in appinfo.
     */
    private String firstNode = null;
	/**
	 * File name without its extension, e.g. `...\ItemRegistries.xsd` gives `ItemRegistries`; it is
	 * used as the output file name and as an `includedList` entry.
	 */
	private String rootNodeName = null;
  
    //List of all the elements that should be included in the output
    private List<String> includedList = new ArrayList<String>();
    //Attribute names that are not copied to the output (ie: ref, name, type)
    private List<String> attributeExcludedList = new ArrayList<String>();
    /**
     * Collects one SchemaNode per element name plus the documentation text found under it; its
     * document is written as Defaults.xml after all files.
     */
    private SchemaComparator schemaComparator = new SchemaComparator();
    // Own skip sets; the inherited static fields are SchemaToJDocImpl's, filled by whichever class comes first
    static Set<String> nodesToSkip = null;
    static Set<String> nodesToSkipMapping = null;
	/**
	 * Builds a validating, namespace-aware builder that drops ignorable whitespace; on a
	 * configuration failure the exception is printed and null is returned, which makes `parse`
	 * skip every file.
	 */
	public DocumentBuilder lazyInit() throws SAXException, IOException {
		DocumentBuilder builder = null;
		DocumentBuilderFactory factory = null; 
		try{
			factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(true);
			factory.setNamespaceAware(true);
			factory.setIgnoringElementContentWhitespace(true);
			builder = factory.newDocumentBuilder();
		}catch(Exception e){
			e.printStackTrace();
		}
		return builder; 
	}
	
	/**
	 * Resets all per-file state, parses the file into the superclass document, and returns a fresh
	 * output document that so far holds only the processing instruction. Exceptions are printed
	 * rather than thrown.
	 */
	public Document init(File file, DocumentBuilder db) throws SAXException, IOException {
		try {
			String source = file.getAbsolutePath();
			// Takes the text between the last separator and the last dot of the path.
			setRootNodeName(source.substring(source.lastIndexOf(File.separator) + 1, source.lastIndexOf(".")));
			setXsdDoc(db.newDocument());
			//PUT this before the doc parsing so it clears out properly
			setxPathToNodeCache(new HashMap<String, Node>());
			// Cleared before parsing, so a failed parse leaves `getDoc()` null and `parse` skips
			// the file.
			setDoc(null);
			initList();	
			// Entries are appended on every call without clearing; only membership is ever
			// checked, so repeats do not change behaviour.
			initAttributeExcludedList(); 
			initDoc(new FileInputStream(source));
			// Appended while the document is still empty, so the instruction precedes the root
			// element.
			addProcessingInstruction();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return xsdDoc;
	}
	
	/**
	 * Only top-level schema components with one of these names are copied by `createNewDocument`;
	 * everything else at the top level is reached only through references.
	 */
	private void initList() {
		getIncludedList().clear();
		getIncludedList().add("Template");
		getIncludedList().add("IndustrySegmentTemplate");
		getIncludedList().add(rootNodeName);
	}

	private void initAttributeExcludedList() {
		getAttributeExcludedList().add("ref");
		getAttributeExcludedList().add("name");
		getAttributeExcludedList().add("type");
	}
	  
	 /**
	  * Processes every chosen file in turn, then writes the comparator's collected data. Any
	  * exception ends the whole run after being printed.
	  */
	 public void parse(){
		 // This is only the chooser's starting location; the user's selection decides which files
		 // are read.
		 String path = "C:\\jv\\XML\\RSX\\schema\\7.X.0\\ItemRegistries.xsd";
		 List<File> fileList = openFiles(path, XSD);
		 File file = null;
		 DocumentBuilder db = null;
		 String dirPath = null;
		 try{
			if(fileList.size()>0){
				file = fileList.get(0);
				String source = file.getAbsolutePath();
				// The parent directory of the first file; all output goes into subfolders of it.
				// If no file is chosen, it stays null and `generateOutput` writes nothing.
				dirPath = source.substring(0, source.lastIndexOf(File.separator));
				setXsdBaseDir(new File(dirPath));
				db = lazyInit();
			}
			if(db != null){
				for(File xsdFile: fileList){						
					this.init(xsdFile, db);				
					if(getDoc() == null){
						continue;
					}
					// Starts the copy at the source document node with no target; the document
					// branch in `createNewDocument` then makes the root element.
					this.createNewDocument(null, getNodeUsingXPath(getDoc(), "/"), true);
					
					filterTemplateNode = getNodeUsingXPath(getXsdDoc(), "/*/*[@name='Template']/*/*/*[1]");
					industrySegmentTemplateNode = getNodeUsingXPath(getXsdDoc(), "/*/*[@name='IndustrySegmentTemplate']/*/*/*");
					eRPTemplateNode = getNodeUsingXPath(getXsdDoc(), "/*/*[@name='Template']/*/*/*[2]");			
					String schemaName = this.getAttr(this.getXsdDoc().getElementsByTagName(getXsdPrefix() + "schema").item(0).getFirstChild(), "name");
					firstNode = schemaName;
					
					// Without all three templates the appinfo rebuild cannot run, so the raw
					// inlined schema is saved under "error" and post-processing is skipped.
					if(filterTemplateNode == null || industrySegmentTemplateNode == null || eRPTemplateNode == null){
						//Templates are missing: write the schema to the error folder
						this.generateOutput(this.getXsdDoc(), dirPath, "error", this.getRootNodeName(), XSD);
						continue;
					}
					// This must run before the templates are deleted below, because
					// `resetToNewAppInfo` copies from the template nodes that live inside them.
					this.postProcessNewDocument(this.getXsdDoc());
					// Removes both template definitions, so the written schema keeps only the
					// inlined root-named component.
					Node todelete = getNodeUsingXPath(getXsdDoc(), "/*/*[@name='Template']");
					Node delTemp = todelete.getParentNode();
					delTemp.removeChild(todelete);
					todelete = getNodeUsingXPath(getXsdDoc(), "/*/*[@name='IndustrySegmentTemplate']");
					delTemp = todelete.getParentNode();
					delTemp.removeChild(todelete);
					this.generateOutput(this.getXsdDoc(), dirPath, "newSchemas", this.getRootNodeName(), XSD);
				}
			}			
			
			// Runs once after the loop, on the base directory of the first file.
			schemaComparator.setBaseDir(this.getXsdBaseDir());
			schemaComparator.parse();
			
			this.generateOutput(schemaComparator.getXmlDoc(), dirPath, "newSchemas", "Defaults", "xml");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes to outputFolder/outputSubFolder/rootNodeName.fileType; for example "C:\x",
	 * "newSchemas", "Defaults", "xml" gives C:\x\newSchemas\Defaults.xml. A null fileType gives no
	 * extension, and a null folder or subfolder writes nothing. Errors are printed, not thrown.
	 */
	public static void generateOutput(Document document, String outputFolder, String outputSubFolder, String rootNodeName, String fileType){
		try {
			if (outputFolder != null && outputSubFolder != null) {
				FilteredXMLFilesProvider.writeXml(outputFolder + File.separator
						+ outputSubFolder + File.separator + rootNodeName + (fileType == null? "": "." + fileType), document);
			}
		} catch (TransformerException te) {
			te.printStackTrace();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Depth-first clean-up of the output: for each `element` node it merges complex types, then
	 * annotations, then rebuilds appinfo, and only then descends. The annotation merge comes first
	 * because `resetToNewAppInfo` treats the element's first child as its single annotation.
	 */
	private void postProcessNewDocument(Node doc) throws IOException,
			XPathExpressionException, SAXException {
		if(getNameNoNS(doc).equals(ELEMENT)){
			combineComplexTypes(doc);
			combineAnnotationNodes(doc);
			resetToNewAppInfo(doc);
		}
		this.postParseChildren(doc);
	}

	/**
	 * For each annotation child, removes blank direct documentation children and pruned appinfo;
	 * if the annotation is then empty, it is removed. The surviving annotations are returned.
	 * Every entry is cast to Element.
	 */
	private List<Node> removeEmptyNodes(Node parent, List<Node> children) {
		List<Node> validList = new ArrayList<Node>();
		NodeList appChildren;
		for(Node child : children){
			Element e = (Element) child;
			appChildren = e.getElementsByTagName(getXsdPrefix() + DOCUMENTATION);
			for(int i=0; i<appChildren.getLength(); i++){
				Node appChild = appChildren.item(i);
				// `getElementsByTagName` also returns deeper descendants; only direct children are
				// examined.
				if(appChild.getParentNode() == e){
					String text = appChild.getTextContent();
					if(text == null || text.trim().length() == 0){
						e.removeChild(appChild);
						// The list is live, so a removal shifts the following items down; stepping
						// back makes the next item land on the same index.
						i--;
					}
				}
			}
			this.removeEmptyAppInfoNodes(e);
			if(e.getChildNodes().getLength() == 0){
				parent.removeChild(e);
			}else{
				validList.add(e);
			}
		}
		return validList;
	}

	/**
	 * Removes a direct appinfo child when it has no spsxs:OMM and no spsxs:productionChain
	 * descendant, or when it has no children at all. The index steps back after each removal
	 * because the list is live.
	 */
	private void removeEmptyAppInfoNodes(Element e) {
		NodeList appInfoNodes = e.getElementsByTagName(getXsdPrefix() + APP_INFO);
		for(int i=0; i<appInfoNodes.getLength();i++){
			Node appInfo = appInfoNodes.item(i);
			if(appInfo.getParentNode() == e){
				if((((Element) appInfo).getElementsByTagName(SPS_NAMESPACE_W_COLON + OMM).getLength() == 0 &&
					((Element) appInfo).getElementsByTagName(SPS_NAMESPACE_W_COLON + PRODUCTION_CHAIN).getLength() == 0) ||
					appInfo.getChildNodes().getLength() == 0){
					e.removeChild(appInfo);
					i--;
				}
			}
		}
	}

	/**
	 * Keeps only the appinfo entries that belong to the current document type and
	 * rebuilds the industry segments of an element from the template nodes.
	 * @param element
	 */
	private void resetToNewAppInfo(Node element) {
		// Without appinfo there is nothing to filter or rebuild.
		List<Node> ommList = getAppInfoNodes(element);
		if(ommList.size() == 0){
			return;
		}
		Node parentNode = getParentElementNode(element);
		List<Node> parentOMMList = getAppInfoNodes(parentNode);
		// If the nearest enclosing element has no appinfo of its own but does have a name, all of
		// this element's appinfo is dropped, and so is its first child if that leaves it empty.
		if(parentOMMList != null && parentOMMList.size() == 0 && 
				this.getAttr(parentNode, "name") != null){
			//remove the entire that was just added 
			for(int i=0; i<ommList.size(); i++){
				Node omm = ommList.get(i);
				if(omm != null && omm.getParentNode() != null){
					//Always Appinfo -> OMM -> ...
					element.getFirstChild().removeChild(omm);
					// The list here is an ArrayList and does not shrink. The removed node now has
					// a null parent, so on the revisit of the same index the check fails and the
					// loop moves on.
					i--;
				}
			}
			if(element.getFirstChild().getChildNodes().getLength() == 0){
				Node delNode = element.getFirstChild();
				element.removeChild(delNode);
			}
		}else{
			// Otherwise each appinfo keeps only the docType entries for the current schema; empty
			// ones are removed, and the rest get their industry segments rebuilt from the
			// templates.
			Node omm=null;
			NodeList children = null;
			for(int i=0; i<ommList.size(); i++){
				omm = ommList.get(i);
				children = ((Element) omm).getElementsByTagName(SPS_NAMESPACE_W_COLON + DOC_TYPE);
				for(int j=0; j<children.getLength(); j++){
					Node doc = children.item(j);
					String name = getAttr(doc, "name");
					//IndustrySegments should only be in top-level elements (not the imports)
					if(name.contains(firstNode)){
						continue;
					}
					if(omm == doc.getParentNode().getParentNode()){
						omm.removeChild(doc.getParentNode());
						j--;
					}
				}
				if(omm.getChildNodes().getLength() == 0 && omm.getParentNode() != null){
					Node parent = omm.getParentNode();
					parent.removeChild(omm);
					i--;
				}else{
					//make sure that it has industrySegment(s)
					children = ((Element) omm).getElementsByTagName(SPS_NAMESPACE_W_COLON + INDUSTRY_SEGMENT);
					Node indSeg = null;
					Node col = null;
					Node newNode = null;
					// The rebuild happens only when the first industrySegment sits exactly three
					// levels below this appinfo; in that case the filter template is added under
					// the appinfo.
					if(children.getLength()>0){
						indSeg = children.item(0);
						if(indSeg.getParentNode().getParentNode().getParentNode() == omm){
							newNode = XmlUtil.addNode(getXsdDoc(), omm, filterTemplateNode, true);
						}
					}
					if(newNode != null){
						// The second Template node is added next. Then, for each industrySegment
						// found, an IndustrySegmentTemplate copy goes under the filter copy's
						// first child. That copy takes the segment's name, and its first child
						// takes the name of the segment's grandparent.
						XmlUtil.addNode(getXsdDoc(), omm, eRPTemplateNode, true);
						Node target = newNode.getFirstChild();
						for(int eIndex=0; eIndex<children.getLength(); eIndex++){
							indSeg = children.item(eIndex);
							col = XmlUtil.addNode(getXsdDoc(), target, industrySegmentTemplateNode, true);
							XmlUtil.createAttribute((Element)col, "name", getAttr(indSeg, "name"));
							Node segmentParent = indSeg.getParentNode().getParentNode();
							XmlUtil.createAttribute((Element)col.getFirstChild(), "name", getAttr(segmentParent, "name"));
						}
						//Remove OMM Node
						NodeList removalOMM = ((Element) omm).getElementsByTagName(SPS_NAMESPACE_W_COLON + OMM);
						for(int j=0; j<removalOMM.getLength(); j++){
							omm.removeChild(removalOMM.item(j));
							j--;
						}
					}
					
					// Diagnostic only: prints when this appinfo has more industry segments than
					// the parent's first appinfo. Nothing is changed.
					if(parentOMMList!= null && parentOMMList.size() > 0 && 
							((Element) omm).getElementsByTagName(SPS_NAMESPACE_W_COLON + INDUSTRY_SEGMENT).getLength()>
							((Element) parentOMMList.get(0)).getElementsByTagName(SPS_NAMESPACE_W_COLON + INDUSTRY_SEGMENT).getLength()){
						col = omm.getParentNode();
						System.out.println("***********Error in child node[" + col.getParentNode().getNodeName() + this.getAttr(col.getParentNode(), "name") + "]");
						System.out.print("Parent[");
						XmlUtil.writeXml(parentOMMList.get(0));
						System.out.println("]");
					}
				}
			}
			// The removals above can leave annotations empty, so they are pruned again.
			List<Node> appList = getChildrenByTagName(element, getXsdPrefix() + ANNOTATION);
			this.removeEmptyNodes(element, appList);
		}
	}

	/**
	 * Folds later direct complexType children into the first one. For example, two complexTypes
	 * whose sequences hold {a} and {b} become one complexType with sequence {a, b}. If the first
	 * complexType's first child is not a sequence, a message is printed and nothing is merged.
	 */
	private void combineComplexTypes(Node parent) {
		List<Node> deletion = getChildrenByTagName(parent, getXsdPrefix() + COMPLEX_TYPE);
		Node seq; 
		for(int start=1; start<deletion.size(); start++){
			seq = deletion.get(0).getFirstChild();
			if(getNameNoNS(seq).equals(SEQUENCE)){
				List<Node> children = getChildrenByTagName(deletion.get(start).getFirstChild(), getXsdPrefix() + ELEMENT);
				for(Node child : children){
					XmlUtil.addNode(getXsdDoc(), seq, child, true);
				}
				parent.removeChild(deletion.get(start));
			}else{
				System.out.println("Problem combining Complex Types");
			}
		}
	}
	
	/**
	 * Filters a descendant search down to direct children and returns a plain list that is not
	 * live, so callers can remove the listed nodes while iterating over it.
	 */
	private List<Node> getChildrenByTagName(Node parent, String tagName) {
		List<Node> deletion = new ArrayList<Node>();
		NodeList list = ((Element) parent).getElementsByTagName(tagName);
		for(int i=0; i<list.getLength();i++){
			if(list.item(i).getParentNode() == parent){
				deletion.add(list.item(i));
			}
		}
		return deletion;
	}

	/**
	 * Merges the element's annotations into the first non-empty one. Non-blank documentation and
	 * then all appinfo from each later annotation are added to the first, and the later annotation
	 * is removed. Returns the first annotation, or null when none survive.
	 */
	private Node combineAnnotationNodes(Node parent) {
		NodeList children;
		List<Node> firstLevel = getChildrenByTagName(parent, getXsdPrefix() + ANNOTATION);
		Node first = null;
		firstLevel = removeEmptyNodes(parent, firstLevel);
		if(firstLevel.size()>=1){
			first = firstLevel.get(0);
		}
		if(firstLevel.size()<=1){
			return first;
		}
		Node app = null, lastDoc = null;
		for(int start=1; start<firstLevel.size(); start++){
			app = firstLevel.get(start);
			children = ((Element) app).getElementsByTagName(getXsdPrefix() + DOCUMENTATION);
			for(int docIndex=0; docIndex < children.getLength(); docIndex++){
				Node doc = children.item(docIndex);
				String text = doc.getTextContent();
				if(text == null || text.trim().length() <= 0){
					continue;
				}
				if(lastDoc != null){
					XmlUtil.addNodeInOrder(getXsdDoc(), first, lastDoc, doc, true);
				}else{
					XmlUtil.addNode(getXsdDoc(), first, doc, true);
				}
			}
			children = ((Element) app).getElementsByTagName(getXsdPrefix() + APP_INFO);
			for(int i=0; i<children.getLength(); i++){
				XmlUtil.addNode(getXsdDoc(), first, children.item(i), true);
			}
			parent.removeChild(app);
		}
		return first;
	}

	/**
	 * The child list is live; the merges for a node only remove that node's own children, and they
	 * finish before its children are visited.
	 */
	private void postParseChildren(Node parent) throws IOException, SAXException, XPathExpressionException{
		Node child;
		NodeList list = parent.getChildNodes();
		for(int i=0; i<list.getLength(); i++){
			child = list.item(i);
			this.postProcessNewDocument(child);
		}
	}
	
	@SuppressWarnings({ "unused" })
	protected Node createNewDocument(Node targetParent, Node node, boolean createOutput) throws IOException, XPathExpressionException, SAXException{
	    Node referencedNodeParent = null;
	    Node minMaxNode = null;
	    
	    //NodesToSkip is a static set of Node Names that won't be processed such as includes
	    if(node == null || getNodesToSkip().contains(node.getNodeName())){
	      return targetParent;
	    }
	    Node attrTarget = null, refParent = node;
	    Deque<Node> referenceStack = new ArrayDeque<Node>();
	    boolean foundSequenceNode = false;
	    if(targetParent != null){
	      // A sequence directly inside a sequence gets no copy of its own; its children are
	      // flattened into the existing output sequence.
	      if(targetParent.getNodeName().equals(getXsdPrefix()+SEQUENCE) && node.getNodeName().equals(getXsdPrefix()+SEQUENCE)){
	        foundSequenceNode = true;
	      }else if(getNameNoNS(targetParent).equals(SCHEMA) && !includedList.contains(getAttr(node, "name"))){
	          //if the node has no element types - only include the elements that are at the base
	          return targetParent;
	      }
	    }
	    Node elementNode = null, refNode = null;
        // Follows the chain of `ref`, then `type`, targets. `elementNode` keeps the first node of
        // the chain, and `minMaxNode` keeps the last one carrying minOccurs or maxOccurs.
        // `refParent` chooses which node supplies the output tag and name.
        while(referencesOtherNode(node)){
          String ref = getAttr(node, "ref");
          String minOcc = getAttr(node, "minOccurs");
          String maxOcc = getAttr(node, "maxOccurs");
          if(minOcc != null || maxOcc != null){
        	  minMaxNode = node;
          }
          String target = ref;
          if(target == null){
            //If it is not a reference, it might be a type
            //Example: <element name="asString" type="string"/>
            target = getAttr(node, "type");
          }
          //ie: <element name="fromDateTime" type="xs:dateTime" minOccurs="1" maxOccurs="1"/>
          refNode = getNodeOfType(target);
          // Stops when the target does not resolve, such as a built-in `xs:dateTime`, or when
          // `isParentOf` holds for the pair, leaving `node` at the last resolved declaration.
          if(refNode == null ||  isParentOf(refNode, node)){
            break;
          }
          if(elementNode == null){
            elementNode = node;
          }
          // An unnamed prefixed node such as `<xs:element ref="X"/>` takes its tag and name from
          // the referenced declaration; a named one keeps its own.
          if(getAttr(node, "name") == null && node.getNodeName().indexOf(getXsdPrefix()) == 0){
            refParent = refNode;
          }else{
            refParent = node;
          }
          // The stack holds the referring nodes seen so far; meeting one again as a target means a
          // cycle, so the walk stops there.
          if(referenceStack.contains(refNode)){
            //We are in a recursive definition: and have almost hit an infinite loop
            break;
          }  
          referenceStack.push(node);
          node = refNode;
        }
        //For extensions, build the base type first
        if(isExtension(node)){
          NamedNodeMap attributes = node.getAttributes();
          Node namedItem = attributes.getNamedItem("base");
          if(namedItem != null){
            refNode = getNodeOfType(namedItem.getNodeValue());
            attrTarget = createNewDocument(targetParent, refNode, false);            
          }
        }
	    // Names in the skip-mapping set (complexContent, extension, group) are transparent: no
	    // node is created and their children go to `targetParent`.
	    if(!foundSequenceNode && createOutput && !this.getNodesToSkipMapping().contains(node.getNodeName())){
	      if(node.getNodeType() == Node.DOCUMENT_NODE){
	        targetParent = node;
	      }else if(targetParent.getNodeType() == Node.DOCUMENT_NODE && node.getNodeType() == Node.ELEMENT_NODE){
	        attrTarget = getXsdDoc().createElement(refParent.getNodeName());
	        getXsdDoc().appendChild(attrTarget);
	      }else if(attrTarget == null){
	        // Text is kept only inside documentation, trimmed. It is also recorded in the
	        // comparator under the name of the enclosing element; all other text nodes are
	        // dropped.
	        if(node.getNodeType() == Node.TEXT_NODE){
	          String value = node.getNodeValue().trim();
	          //Just minimize the nodes
	          if(this.getNameNoNS(targetParent).equals(DOCUMENTATION)){
	        	  if(value.length() > 0){
	            	  targetParent.setTextContent(value);
	            	  SchemaComparator.SchemaNode child = schemaComparator.getNodeNameMap().get(getAttr(getParentElementNode(targetParent), "name"));
	            	  child.getDocumentation().add(value);
	        	  }
	        	  
	              // Runs even for blank text, so documentation is still moved into the element's
	              // first annotation.
	              this.adjustAnnotation(targetParent);
	          }

		    }else if(node.getNodeType() == Node.COMMENT_NODE){
	          String value = node.getNodeValue().trim();
	          //add Comment Node
	          if(value.length() > 0){
	            Comment comm = getXsdDoc().createComment(value);
	            if(comm != null){
	              if(targetParent.getNodeType() == Node.DOCUMENT_NODE){
	            	  getXsdDoc().appendChild(comm);
	              }else{
	                targetParent.appendChild(comm);
	              }
	            }
	          }
		    }else if(node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE){
	          String value = node.getNodeValue().trim();
	          //add Processing Instruction Node
	          if(value.length() > 0){
	            // The instruction is recreated with the target "xml" whatever its original target
	            // was.
	            ProcessingInstruction comm = getXsdDoc().createProcessingInstruction("xml", value);
	            if(comm != null){
	              if(targetParent.getNodeType() == Node.DOCUMENT_NODE){
	            	  getXsdDoc().appendChild(comm);
	              }else{
	                targetParent.appendChild(comm);
	              }
	            }
	          }
	        }else if(getNameNoNS(node).equals(SEQUENCE) && !getNameNoNS(targetParent).equals(COMPLEX_TYPE) && !getNameNoNS(targetParent).equals(SEQUENCE)){
	          //create complex type
	          attrTarget = XmlUtil.createElement(getXsdDoc(), (Element) targetParent, getXsdPrefix()+COMPLEX_TYPE);
	          //create first child to complex type
	          attrTarget = XmlUtil.createElement(getXsdDoc(), (Element) attrTarget, refParent.getNodeName());
	        }else{
	          attrTarget = XmlUtil.createElement(getXsdDoc(), (Element) targetParent, refParent.getNodeName());
	        }
	      }
	      if(attrTarget != null){
	        // These two tags use the four-argument `createAttribute`; all others use the
	        // three-argument form.
	        if(getNameNoNS(attrTarget).equals(INDUSTRY_CATEGORY) || getNameNoNS(attrTarget).equals(FULFILLMENT_MODEL)){
	          XmlUtil.createAttribute((Element) attrTarget, "name", getAttr(refParent, "name"), true);
	        }else{
	        	String name = null;
	        	XmlUtil.createAttribute((Element) attrTarget, "name", getAttr(refParent, "name"));
	        	name = this.getAttr(refParent, "name");
	        	// Each element name is registered in the comparator once; later elements with the
	        	// same name reuse the first entry.
	        	if(refParent.getNodeName().equals(getXsdPrefix()+"element") && name != null && name.length()>0 && !schemaComparator.getNodeNameMap().containsKey(name)){
	        		SchemaComparator.SchemaNode target = schemaComparator.new SchemaNode();
	        		schemaComparator.getNodeNameMap().put(name, target);
	        		target.setName(name);
	        	}
	        }
	        /********
	         * Attributes Processing
	         */
	        NamedNodeMap attrs = node.getAttributes();
	        Node parentElementNode = getParentElementNode(node);
	        for(int i=0; attrs != null && i<attrs.getLength(); i++){
	          Node singleAttr = attrs.item(i);
	          String name = singleAttr.getNodeName();
	          if(!this.getAttributeExcludedList().contains(name) 
	        		  || (parentElementNode != null && this.getIncludedList().contains(getAttr(parentElementNode, "name")))){
	            XmlUtil.createAttribute((Element) attrTarget, name, attrs.item(i).getNodeValue(), true);
	          }
	        }
	        String type = getAttr(node, "type");
	        // Types with the schema prefix cannot be inlined, so they are written even though type
	        // is otherwise excluded.
	        if(type != null && type.startsWith(getXsdPrefix())){
	          XmlUtil.createAttribute((Element) attrTarget, "type", type);
	        }
	        // Occurrence bounds and other non-excluded attributes from the referring node are
	        // copied onto the inlined copy.
	        if(minMaxNode != null){
          	  //get the min max nodes
	        	NamedNodeMap minMaxAttrs = minMaxNode.getAttributes();
	            for(int i=0; minMaxAttrs != null && i < minMaxAttrs.getLength(); i++){
	                Node singleAttr = minMaxAttrs.item(i);
	                String name = singleAttr.getNodeName();
	                if(!this.getAttributeExcludedList().contains(name)){
	                  XmlUtil.createAttribute((Element) attrTarget, name, minMaxAttrs.item(i).getNodeValue(), true);
	                }
	              }
	        }
	      }
	      // Children of the referring element, such as its own annotation, are copied in addition
	      // to those of the referenced declaration.
	      if(elementNode != null && attrTarget != null){
	        //handle the child nodes of the original element (not from the reference)
	    	  parseChildren(attrTarget, elementNode);
	      }
	    }
	    parseChildren(attrTarget != null? attrTarget: targetParent, node);
	    return attrTarget != null? attrTarget: targetParent;
	  }
	
	  /**
	   * Walks up to the nearest `element` ancestor. If that ancestor has more than one annotation
	   * at any depth, the documentation is moved into the first one: before its appinfo when there
	   * is exactly one, otherwise at the end. The documentation's old annotation is then removed,
	   * and it must be a direct child of that element.
	   */
	  private void adjustAnnotation(Node documentationNode){
		  if(documentationNode == null){
			  return;
		  }
		  Node parent = documentationNode;
		  while((parent = parent.getParentNode()) != null && !getNameNoNS(parent).equals(ELEMENT)){
			  			  
		  }
		  if(parent == null){
			  return;
		  }
		  NodeList annotationList = ((Element)parent).getElementsByTagName(getXsdPrefix() + ANNOTATION);
		  if(annotationList != null && annotationList.getLength() > 1){
			  NodeList appInfos = ((Element)annotationList.item(0)).getElementsByTagName(getXsdPrefix() + APP_INFO);
			  if(appInfos.getLength() == 1){
				  XmlUtil.addNodeInOrder(getXsdDoc(), annotationList.item(0), appInfos.item(0), documentationNode, true);
			  }else{
				  XmlUtil.addNode(getXsdDoc(), annotationList.item(0), documentationNode, true);
			  }
			  parent.removeChild(documentationNode.getParentNode());
		  }
	  }
	
	 
	  /**
	   * Adds a "ChangeMe" instruction carrying version and encoding data.
	   */
	  private void addProcessingInstruction(){
		  ProcessingInstruction comm = getXsdDoc().createProcessingInstruction("ChangeMe", "version=\"1.0\" encoding=\"UTF-8\"");
		  if(comm != null){
			  getXsdDoc().appendChild(comm);
		  }

	  }
	  
	  /**
	   * Adds `origin` under `target` only when `getRestriction` finds a restriction for it.
	   */
	  private void handleRestriction(Element target, Node origin) throws IOException, SAXException, XPathExpressionException{
	    Node restriction = getRestriction(origin);
	    if(restriction != null){
	      XmlUtil.addNode(getXsdDoc(), target, origin);
	    }
	   }
	  
	  /**
	   * Uses the shared node stack to detect cycles: a node already being expanded gets a message
	   * and its children are skipped. The pop sits in a finally block so that an exception does
	   * not leave a stale entry behind.
	   */
	  protected void parseChildren(Node targetParent, Node node) throws IOException, SAXException, XPathExpressionException{
		    if(getNodeStack().contains(node)){
		      System.out.println("circular reference for {}: skipping children" +  targetParent.getNodeName());
		    }else{
		      getNodeStack().push(node);
		      try{
		        // parse the child nodes
		        String tagName;
		        NodeList list = node.getChildNodes();
		        for(int i=0; i<list.getLength(); i++){
		          Node child = list.item(i);
		          tagName = child.getNodeName();
		          if(!getNodesToSkip().contains(tagName)){
		            createNewDocument(targetParent, child, true);
		          }
		        }
		      }finally{
		        getNodeStack().pop();
		      }
		    }

		  }	  

	    /**
	     * Returns the first match as a Node, or null when nothing matches; a bad expression
	     * becomes an unchecked exception. The calls are serialized per instance.
	     */
	    protected synchronized Node getNodeUsingXPath(Document doc, String path) {
	        try {
	          return (Node)getXpath().evaluate(path, doc, XPathConstants.NODE);
	        } catch (XPathExpressionException e) {
	          throw new RuntimeException(e);
	        } 
	  	}

		public String getRootNodeName() {
			return rootNodeName;
		}

		public void setRootNodeName(String rootNodeName) {
			this.rootNodeName = rootNodeName;
		}

		/**
		 * Lazily creates the shared set; the literal "xs:" prefix means includes written with
		 * another prefix are not skipped.
		 */
		protected static Set<String> getNodesToSkip() {
			if(nodesToSkip == null){
				nodesToSkip = new HashSet<String>();
				nodesToSkip.add("xs:include");
			}
			return nodesToSkip;
		}
	

	  public List<String> getIncludedList() {
		    return includedList;
		  }

	  public List<String> getAttributeExcludedList() {
		    return attributeExcludedList;
		  }

		/**
		 * Lazily creates the shared set of transparent node names used by `createNewDocument`.
		 */
		protected static Set<String> getNodesToSkipMapping() {
			if(nodesToSkipMapping == null){
				nodesToSkipMapping = new HashSet<String>();
				nodesToSkipMapping.add("xs:complexContent"); //getting the extension put into a CT
				nodesToSkipMapping.add("xs:extension"); //getting the extension put into a CT
				nodesToSkipMapping.add("xs:group");
			}
			return nodesToSkipMapping;
		}

	  /**
	   * Finds the nearest enclosing node whose local name is element. For an element, its direct
	   * parent is passed over unchecked; for example, element E in a sequence in a complexType in
	   * element F yields F. Returns null when there is none.
	   */
	  public static Node getParentElementNode(Node node){
		  if(node == null){
			  return null;
		  }
		  
		  if(getNameNoNS(node).equals(ELEMENT) && node.getParentNode() != null){
			  node = node.getParentNode();
		  }
		  while((node = node.getParentNode()) != null && !getNameNoNS(node).equals(ELEMENT)){}
		  if(node == null || getNameNoNS(node) == null || !getNameNoNS(node).equals(ELEMENT)){
			  node = null;
		  }
		  return node;
	    }
	  
		/**
		 * Collects appinfo nodes depth-first, without descending into documentation or appinfo.
		 * Each child list is scanned only up to its first element child, so appinfo belonging to
		 * nested elements is not gathered.
		 */
		private List<Node> getAppInfoNodes(Node parent) {
			  List<Node> list = new ArrayList<Node>();
			  if(parent == null){
				  return list;
			  }
			  Node doc = null;
			  NodeList children = parent.getChildNodes();
			  for(int i=0; i < children.getLength(); i++){
				  doc = children.item(i);
				  if(getNameNoNS(doc).equals(ELEMENT)){
					  break;
				  }
				  if(getNameNoNS(doc).equals(APP_INFO)){
					  list.add(doc);
				  }else if(!getNameNoNS(doc).equals(DOCUMENTATION)){
					  list.addAll(getAppInfoNodes(doc));
				  }
			  }
			  return list;
		  }

		  /**
		   * Accepts the file itself, or the direct files of a directory without recursing, when
		   * the name contains the extension and not "RSX". For example, Items.xsd is kept and
		   * RSXItems.xsd is skipped.
		   */
		  private static List<File> getFiles(File file, String extension){
			    if(extension == null){
			      extension = XSD;
			    }
			    List<File> fileList = new ArrayList<File>();
			    if(file.isFile()){
			      if(file.getName().contains(extension) && !file.getName().contains("RSX")){
			        fileList.add(file);
			      }
			    }else if(file.isDirectory()){
			      String dir = file.getAbsolutePath();
			      for(String fileName: file.list()){
			        file = new File(dir + File.separator + fileName);
			        if(file.isFile() && file.getName().contains(extension) && !file.getName().contains("RSX")){
			          fileList.add(file);
			        }
			      }
			    }
			    return fileList;
		  }

		  /**
		   * Shows a modal chooser that accepts files or directories; a cancelled dialog returns an
		   * empty list.
		   */
		  public static List<File> openFiles(String dirPath, String extension){
			  String firstPath = START_PATH;
			  if(dirPath!= null && dirPath.length() > 0){
				  firstPath = dirPath;
			  }
			  

		    JFileChooser chooser = new JFileChooser(firstPath);
		    List<File> files = new ArrayList<File>();
		    
		    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		    int returnVal = chooser.showOpenDialog(null);
		    File file = null;
		    if(returnVal == JFileChooser.APPROVE_OPTION) {
		       file = chooser.getSelectedFile();
		       if(file == null){
		    	    JOptionPane.showMessageDialog(null,
		                    "The directory name is invalid or empty",
		                    "File  Error",
		                    JOptionPane.ERROR_MESSAGE);
		    	    return files;
		       }
		       files.addAll(getFiles(file, extension));
		    }
		    return files;
		  }
		
		public Document getXsdDoc() {
			return xsdDoc;
		}

		public void setXsdDoc(Document xsdDoc) {
			this.xsdDoc = xsdDoc;
		}
	  
	public static void main(String ...args) {
		SchemaInlineTransformation si = new SchemaInlineTransformation();
		 si.parse();
	}
	
}
