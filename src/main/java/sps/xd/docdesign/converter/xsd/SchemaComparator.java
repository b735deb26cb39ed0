/*
 * Loads Defaults.xml from a base directory and works on the direct children of its root element.
 * parse adds to the root one element per nodeNameMap key not yet present, with an annotation
 * holding each documentation string. checkForDuplicates instead scans each child's restriction for
 * enumeration values that repeat and records them in duplicateMap. Both go through init and
 * getNodeList, which set the shared xmlDoc and rootNode, so those fields are filled only after one
 * of them runs.
 */
package sps.xd.docdesign.converter.xsd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.xml.parser.v2.XMLDOMException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sps.xd.docutils.report.render.xml.XmlUtil;

public class SchemaComparator {
	/**
	 * A TreeMap, so parse creates the missing elements in sorted key order.
	 */
	private Map<String, SchemaNode> nodeNameMap = new TreeMap<String, SchemaNode>();
	private Document xmlDoc = null;
	private File baseDir = new File("C:\\jv\\XML\\RSX\\schema\\7.4.x");
	private Element rootNode;

	public Map<String, SchemaNode> getNodeNameMap() {
		return nodeNameMap;
	}

	public File getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	public Document getXmlDoc() {
		return xmlDoc;
	}

	public Element getRootNode() {
		return rootNode;
	}

	public void setRootNode(Element rootNode) {
		this.rootNode = rootNode;
	}

	/**
	 * Parses the file only once per instance; a missing file is printed and leaves xmlDoc null,
	 * and the stream is closed whenever it was opened.
	 */
	private void init() throws SAXException, IOException {
		InputStream in = null;
		try {
			if (xmlDoc == null) {
				String path = getBaseDir() + File.separator + "Defaults" + "." + "xml";
				in = new FileInputStream(new File(path));
				xmlDoc = SchemaToJDocImpl.parseDoc(in);
			}
		} catch (FileNotFoundException ex) {
			System.out.println("Path not found.[" + getBaseDir() + File.separator + "Defaults" + "." + "xml" + "]");
			return;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Sets rootNode as a side effect and returns the element children of the root; both XPath
	 * expressions need init to have loaded xmlDoc.
	 */
	private NodeList getNodeList() throws Exception {
		NodeList nodes = null;
		try {
			XPath xPath = XPathFactory.newInstance().newXPath();
			setRootNode((Element) xPath.compile("/*").evaluate(getXmlDoc(), XPathConstants.NODE));
			nodes = (NodeList) xPath.compile("/*/*").evaluate(getXmlDoc(), XPathConstants.NODESET);
		} catch (Exception ex) {
			System.out.println(ex.getClass() + ": " + ex.getMessage() + ": " + ex.getCause() + "\n" + Arrays.toString(ex.getStackTrace()));
			throw ex;
		}
		return nodes;
	}

	public void parse() throws Exception {
		try {
			init();
			NodeList nodeList = getNodeList();
			for (int idx = 0; idx < nodeList.getLength(); idx++) {
				String name = nodeList.item(idx).getNodeName();
				// Names already in the document are removed from the map itself, so afterwards the
				// map holds only the entries that were added.
				if (nodeNameMap.containsKey(name)) {
					nodeNameMap.remove(name);
				}
			}
			Element createdElement = null;
			for (Map.Entry<String, SchemaNode> entry : nodeNameMap.entrySet()) {
				try {
					createdElement = XmlUtil.createElement(getXmlDoc(), getRootNode(), entry.getKey());
					if (entry.getValue().getDocumentation().size() > 0) {
						Element a = XmlUtil.createElement(getXmlDoc(), createdElement, "annotation");
						for (String d : entry.getValue().getDocumentation()) {
							XmlUtil.createElement(getXmlDoc(), a, "documentation").setTextContent(d);
						}
					}
				} catch (XMLDOMException xmlEx) {
					System.out.println("Invalid ["+entry.getKey() + "]");
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getClass() + ": " + ex.getMessage() + ": " + ex.getCause() + "\n" + Arrays.toString(ex.getStackTrace()));
			throw ex;
		}
	}

	protected Node getRestriction(Node parent) {
		NodeList children = parent.getChildNodes();
		int len = children.getLength();
		for (int i = 0; i < len; i++) {
			Node node = children.item(i);
			if (isRestriction(node)) {
				return node;
			}
		}
		return null;
	}

	protected boolean isRestriction(Node node) {
		String nodeName = getNameNoNS(node);
		return (nodeName.equals("restriction"));
	}

	/**
	 * Keeps the text after the first colon only when the colon is past position 0, so
	 * xs:enumeration becomes enumeration and a name without a prefix stays as it is.
	 */
	protected static String getNameNoNS(Node node) {
		String name = node.getNodeName();
		if (name.indexOf(":") > 0) {
			name = name.substring(name.indexOf(":") + 1, name.length());
		}
		return name;
	}

	protected boolean isEnumeration(Node node) {
		String nodeName = getNameNoNS(node);
		return (nodeName.equals("enumeration"));
	}

	/**
	 * Values are trimmed before comparing, and only the first restriction is read. duplicateMap
	 * holds one value per node name, so a later repeat overwrites an earlier one: enumerations A,
	 * " A", B, B store A and then B.
	 */
	private void getRestrictionFromHelperNode(Node helperNode) {
		if (helperNode != null) {
			try {
				Node restriction = getRestriction(helperNode);
				if (restriction != null) {
					LinkedList<String> enumKeys = new LinkedList<String>();
					NodeList children = restriction.getChildNodes();
					int len = children.getLength();
					 for (int i = 0; i < len; i++) {
						 Node child = children.item(i);
						 if (isEnumeration(child)) {
							 String enumValue = SchemaToJDocImpl.getAttr(child, "value");
							 if (enumValue != null) {
								 if (enumKeys.contains(enumValue.trim())) {
										duplicateMap.put(helperNode.getNodeName(), enumValue.trim());
								 } else {
									 enumKeys.add(enumValue.trim());
								 }
							 }
						 }
					 }
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	 
	/**
	 * Maps the name of a root child to its last repeated enumeration value; filled by
	 * checkForDuplicates.
	 */
	Map<String, String> duplicateMap = new HashMap<String, String>();
	private void checkForDuplicates()  throws Exception {
		init();
		NodeList nodeList = getNodeList();
		for (int idx = 0; idx < nodeList.getLength(); idx++) {
			getRestrictionFromHelperNode(nodeList.item(idx));
		}
	}
	protected class SchemaNode {
		private String name;
		/**
		 * A set, so repeated documentation text yields one documentation element, in no fixed
		 * order.
		 */
		private Set<String> documentation = new HashSet<String>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Set<String> getDocumentation() {
			return documentation;
		}
	}
	
	public static void main(String... args) {
		try {
			SchemaComparator sc = new SchemaComparator();
			sc.checkForDuplicates();
			System.out.println(sc.duplicateMap);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
	}
}
