/*
 * Copies ERP type entries from a set of XSD schemas into one master schema, and writes the master
 * out after each source. mergeNodes loads the master and each source into SchemaToJDocImpl
 * holders. parseNodes walks the master tree and, for every named element, looks for the same-named
 * element in the source under an enclosing element of the same name. merge then collects the type
 * children under annotation/appinfo/ERP on both sides, drops repeats by TypeNode equality and
 * appends the new ones to the master, building the annotation, appinfo and ERP chain where it is
 * absent. errorCount numbers the created-chain reports across the whole run.
 */
package sps.xd.docdesign.converter.xsd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sps.xd.docutils.report.render.xml.XmlUtil;

public class NodeMergeSchemaImpl {

	private static final String TYPE = "type";
	private static final String ERP = "ERP";
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(NodeMergeSchemaImpl.class);
	/**
	 * Holds the document that every merge writes into; getERPNode and merge create new nodes with
	 * its getDoc() and getXsdPrefix().
	 */
	SchemaToJDocImpl masterSchema = new SchemaToJDocImpl();
	SchemaToJDocImpl sourceSchema = new SchemaToJDocImpl();
	/**
	 * Running count printed by outputError; it is never reset, so numbering continues across every
	 * source file.
	 */
	int errorCount = 0;
	public NodeMergeSchemaImpl() {
		
	}
	
	/**
	 * The first file from openFiles becomes the master, and every listed file, that first one
	 * included, is then read as a source. Output is rewritten after each source, so the last write
	 * holds every merge. Any exception ends the run with a logged error and an error dialog.
	 */
	public void mergeNodes() {
		try {
			
			List<File> xsdFiles = SchemaInlineTransformation.openFiles("C:\\jv\\XML\\RSX\\schema", "xsd");
			masterSchema.setXsdBaseDir(xsdFiles.get(0).getParentFile());
			masterSchema.setRootNodePath("/*");
			InputStream in = new FileInputStream(xsdFiles.get(0));
			masterSchema.initDoc(in);
			xsdFiles = SchemaInlineTransformation.openFiles("C:\\jv\\XML\\RSX\\schema", "xsd");
			
			for (File f : xsdFiles) {
				// A fresh sourceSchema for each file, as one parses its document and finds its root
				// only once; so only the current file's tree is compared.
				sourceSchema = new SchemaToJDocImpl();
				sourceSchema.setXsdBaseDir(f.getParentFile());
				sourceSchema.setRootNodePath("/*");
				in = new FileInputStream(f);
				sourceSchema.initDoc(in);
				// Walks master and source from their roots and adds only to the master document,
				// though setList may remove repeated type entries from either tree.
				parseNodes(masterSchema.getRootNode(), sourceSchema.getRootNode());
				// Writes the master under the first file's name on each pass, so the file on disk
				// always reflects the sources merged so far.
				SchemaInlineTransformation.generateOutput(masterSchema.getDoc(), "C:\\jv\\XML\\RSX\\schema\\retailMetaData", "newSchemas", xsdFiles.get(0).getName(), null);
			}
			JOptionPane.showMessageDialog(null, "Schemas was merged", "Information", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			logger.error("Problem", ex);
			JOptionPane.showMessageDialog(null, "Schemas were not merged: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Recursive walk over the master; sourceParent is the source subtree in which the current
	 * master element's counterpart is looked for, and it narrows whenever a match is found.
	 */
	private void parseNodes(Node parent, Node sourceParent) {
		NodeList children = parent.getChildNodes();
		int len = children.getLength();
		Element node;
		for (int i = 0; i < len; i++) {
			// Reset on each pass so a non-element or unmatched child does not carry the previous
			// sibling's match into the recursion below.
			node = null;
			Node child = children.item(i);
			String nodeName = SchemaToJDocImpl.getNameNoNS(child);
			if (nodeName.equals("element")) {
				String name = SchemaInlineTransformation.getAttr(child, "name");
				if (name != null && name.length() > 0) {
					// parentName is the name of the enclosing element in the master, or null at
					// top level; getElementNode requires the same value on the source side.
					Node parentNode = SchemaInlineTransformation.getParentElementNode(child);
					String parentName = null;
					if (parentNode != null) {
						parentName = SchemaInlineTransformation.getAttr(parentNode, "name");
					}
					node = getElementNode(sourceParent, parentName, name);
					if (node != null) {
						Element nodeParent = (Element) SchemaInlineTransformation.getParentElementNode(node);
						Element parentMaster = (Element) SchemaInlineTransformation.getParentElementNode(child);
						// When either side has no enclosing element the names cannot be compared,
						// so the merge goes ahead with only a console note.
						if (nodeParent == null || parentMaster == null) {
							System.out.println("Element["+name+"] has no element parent.");
							merge((Element) child, node);
						} else {
							String nameParent = SchemaInlineTransformation.getAttr(parentMaster, "name");
							String nameMasterParent = SchemaInlineTransformation.getAttr(nodeParent, "name");
							// Both enclosing names must be present and equal; a missing or
							// differing name is printed and that element is not merged, though its
							// children are still walked.
							if (nameParent == null || nameMasterParent == null || !nameParent.equals(nameMasterParent)) {
								System.out.println("***************Element["+name+"] has problem. master["+nameParent+"] source["+nameMasterParent+"]");
							} else  {
								merge((Element) child, node);
							} 
						} 
					}
				}
			}
			// Children of a matched element are looked for only inside the matched source node;
			// otherwise the scope stays as it was. Example: a master Order containing Line, with a
			// source match for Order, searches for Line only within the source's Order.
			parseNodes(child, node == null ? sourceParent: node);
		}
	}
	
	/**
	 * Direct children only, compared by local name with any prefix stripped, so xs:annotation and
	 * annotation both match; each match is cast to Element.
	 */
	private List<Element> findElements(Node parent, String tagName) {
		
		List<Element> elements = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		int len = children.getLength();
		for (int i = 0; i < len; i++) {
			Node child = children.item(i);
			String nodeName = masterSchema.getNameNoNS(child);
			if (nodeName.equals(tagName)) {
				elements.add((Element) child);
			}
		}
		return elements;
	}
	
	/**
	 * Follows only the first annotation, then its first appinfo, then its first ERP, and returns
	 * that ERP's type children. An empty list comes back at the first missing step; null comes
	 * back only when an exception is caught.
	 */
	private List<Element> findTypeNodes(Element element) {
		try {
			List<Element> annotations = findElements(element, "annotation");
			if (annotations.size() <= 0)
				return annotations;
			List<Element> appInfos = findElements(annotations.get(0), "appinfo");
			if (appInfos.size() <= 0)
				return appInfos;
			List<Element> erps = findElements(appInfos.get(0), ERP);
			if (erps.size() <= 0)
				return erps;
			return findElements(erps.get(0), TYPE);
		} catch (Exception ex) {
			logger.debug("Problem", ex);
		}
		return null;
	}
	
	/**
	 * Same first-match chain as findTypeNodes, but returns the ERP element itself. With create
	 * false a missing link yields null; with create true each missing link is built in the master
	 * document (schema prefix on annotation and appinfo, spsxs on ERP) and one numbered report is
	 * printed.
	 */
	private Element getERPNode(Element element, boolean create) {
		boolean noError = true;
		Element annotation = null;
		Element appinfo = null;
		Element erp = null;
		try {
			List<Element> annotations = findElements(element, "annotation");
			if (annotations.size() > 0)
				annotation = annotations.get(0);
			if (annotation == null && create) {
				noError = false;
				annotation = XmlUtil.createElement(masterSchema.getDoc(), element, masterSchema.getXsdPrefix()+"annotation");
			}
			if (annotation != null) {
				List<Element> appinfos = findElements(annotation, "appinfo");
				if (appinfos.size() > 0)
					appinfo = appinfos.get(0);
				if (appinfo == null && create) {
					noError = false;
					appinfo = XmlUtil.createElement(masterSchema.getDoc(), annotation, masterSchema.getXsdPrefix()+"appinfo");
				}
			}
			if (appinfo != null) {
				List<Element> erps = findElements(appinfo, ERP);
				if (erps.size() > 0)
					erp = erps.get(0);
				if (erp == null && create) {
					noError = false;
					erp = XmlUtil.createElement(masterSchema.getDoc(), appinfo, "spsxs:ERP");
				}
			}
			if (!noError) {
				outputError("Created node for", (Element) SchemaInlineTransformation.getParentElementNode(element), element, "name");
			}
			return erp;
		} catch (Exception ex) {
			logger.debug("Problem", ex);
		}
		return null;
	}
	
	/**
	 * Adds each element's TypeNode to the running list unless an equal one is already there, and
	 * returns only the ones added. A repeat is removed from its own DOM tree at once, so master
	 * repeats leave the master and source entries already present leave the source document.
	 * List.contains calls equals only, never hashCode.
	 */
	private List<TypeNode> setList(List<Element> tNodes, List<TypeNode> tTypeNodes, Element element) {
		List<TypeNode> newTypeNodes = new ArrayList<TypeNode>();
		for (Element el : tNodes) {
			TypeNode tp = new TypeNode();
			tp.setNodeInfo(el);
			if (!tTypeNodes.contains(tp)) {
				tTypeNodes.add(tp);
				newTypeNodes.add(tp);
			} else {
				el.getParentNode().removeChild(el);
				System.out.println("Found duplicate at["+SchemaInlineTransformation.getAttr(element, "name")+"]");
			}
		}
		return newTypeNodes;
	}
	
	/**
	 * Seeds the list with the master's own types first, so a source type equal to one already in
	 * the master is not copied. Example: master has A and B, source has B and C; typeNodesNew is
	 * just C, and one spsxs:type for C is appended to the master ERP.
	 */
	private void merge(Element parentMasterNode, Element parentSourceNode) {
		try {
			List<TypeNode> typeNodes = new ArrayList<TypeNode>();
			Element erpNode = getERPNode(parentMasterNode, false);
			if (erpNode != null) {
				setList(findElements(erpNode, TYPE), typeNodes, parentMasterNode);
			}
			List<TypeNode> typeNodesNew = setList(findTypeNodes(parentSourceNode), typeNodes, parentSourceNode);
			// The ERP chain is built only when there is something to add, so elements with nothing
			// new keep their annotations unchanged.
			if (typeNodesNew.size() > 0) {
				if (erpNode == null) {
					erpNode = getERPNode(parentMasterNode, true);
				}
			}
			for (TypeNode tp : typeNodesNew) {
				Node sourceNewChild = tp.getNode();
				// A new element is built in the master document rather than moving the source
				// node, with trimmed text and every attribute of the source entry, including those
				// TypeNode ignores for equality.
				Element nEl = XmlUtil.createElement(masterSchema.getDoc(), erpNode, "spsxs:"+TYPE);
				String tNodeValue = sourceNewChild.getTextContent();
				if (tNodeValue != null)
					nEl.setTextContent(tNodeValue.trim());
				NamedNodeMap attributes = sourceNewChild.getAttributes();
				// for each attribute...
				for (int i = 0; attributes != null && i < attributes.getLength(); i++)
				{
					XmlUtil.createAttribute(nEl, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue(), true);
				} 
			}
		} catch (Exception ex) {
			logger.debug("Problem", ex);
		}
	}
	
	/**
	 * Prints one numbered line naming child, parent and grandparent by the given attribute; when
	 * child is null nothing is printed and errorCount is unchanged. Example: the third report
	 * reads "3. Created node for element[x] parent[y] grandparent[z]".
	 */
	private void outputError(String message, Element parentNode, Element child, String atrName) {
		if (child != null) {
			System.out.print(++errorCount+". "+message+" element["+SchemaInlineTransformation.getAttr(child, atrName)+"]");
			if (parentNode != null) {
				System.out.print(" parent["+SchemaInlineTransformation.getAttr(parentNode, atrName)+"]");
				Node grandParentNode = SchemaInlineTransformation.getParentElementNode(parentNode);
				if (grandParentNode != null) {
					System.out.println(" grandparent["+SchemaInlineTransformation.getAttr(grandParentNode, atrName)+"]");
				} else {
					System.out.println(" grandparent is null");
				}
			} else {
				System.out.println(" parent is null");
			}
		}
	}
	
	/**
	 * Depth-first search under parent for an "element" child named elementName. A candidate is
	 * returned only if the name of parent's enclosing element equals parentNodeName; the
	 * candidate's own parent is not checked. A null parentNodeName matches only when parent has
	 * no enclosing element name.
	 */
	private Element getElementNode(Node parent, String parentNodeName, String elementName) {
		Element returnNode = null;
		try {
			NodeList children = parent.getChildNodes();
			for (int i = 0; children != null && i < children.getLength(); i++) {
				String nodeName = SchemaToJDocImpl.getNameNoNS(children.item(i));
				if (nodeName.equals("element") && SchemaToJDocImpl.getAttr(children.item(i), "name").equals(elementName)) {
					Node pn = SchemaInlineTransformation.getParentElementNode(parent);
					String pName = null;
					if (pn != null)
						pName = SchemaInlineTransformation.getAttr(pn, "name");
					if (Objects.equals(parentNodeName, pName)) {
						return (Element) children.item(i);
					} 
				} 
				// Every child is searched in document order, including a same-named element that
				// failed the parent check, and the first hit at any depth is returned.
				returnNode = getElementNode(children.item(i), parentNodeName, elementName);
				if (returnNode != null)
					return returnNode;
			}
		} catch (Exception ex) {
			logger.debug("Problem finding element", ex);
		}
		return returnNode;
	}
	
	/**
	 * One ERP type entry. equals and hashCode use the seven named attributes and the trimmed text,
	 * not the node, so entries from different documents can be equal. hashCode requires every one
	 * of those fields to be non-null.
	 */
	private class TypeNode {
		private String level;
		private String refeenceNum;
		private String segmentTag;
		private String position;
		private String subPos;
		private String spsInternal;
		private String type;
		private String value;
		private Node node;
		
		/**
		 * Reads only the seven named attributes; the XML attribute referenceNum fills the
		 * refeenceNum field. An absent attribute leaves its field null, which equals matches only
		 * against null.
		 */
		void setNodeInfo(Node child) {
			NamedNodeMap attributes = child.getAttributes();
			// for each attribute...
			for (int i = 0; attributes != null && i < attributes.getLength(); i++)
			{
				String name = attributes.item(i).getNodeName();
				if (name.equals("level")) {
					setLevel(attributes.item(i).getNodeValue());
				} else if (name.equals("referenceNum")) {
					setRefeenceNum(attributes.item(i).getNodeValue());
				} else if (name.equals("segmentTag")) {
					setSegmentTag(attributes.item(i).getNodeValue());
				} else if (name.equals("position")) {
					setPosition(attributes.item(i).getNodeValue());
				} else if (name.equals("subPos")) {
					setSubPos(attributes.item(i).getNodeValue());
				} else if (name.equals("spsInternal")) {
					setSpsInternal(attributes.item(i).getNodeValue());
				} else if (name.equals(TYPE)) {
					setType(attributes.item(i).getNodeValue());
				}
			} 
			// Text is trimmed, so entries that differ only by surrounding whitespace compare
			// equal.
			String tNodeValue = child.getTextContent();
			if (tNodeValue != null)
				setValue(tNodeValue.trim());
			setNode(child);
			
		}
		private void setLevel(String level) {
			this.level = level;
		}
		private void setRefeenceNum(String refeenceNum) {
			this.refeenceNum = refeenceNum;
		}
		private void setSegmentTag(String segmentTag) {
			this.segmentTag = segmentTag;
		}
		private void setPosition(String position) {
			this.position = position;
		}
		private void setSubPos(String subPos) {
			this.subPos = subPos;
		}
		private void setSpsInternal(String spsInternal) {
			this.spsInternal = spsInternal;
		}
		private void setType(String type) {
			this.type = type;
		}
		private void setValue(String value) {
			this.value = value;
		}
		/**
		 * @return the node
		 */
		private Node getNode() {
			return node;
		}
		/**
		 * @param node the node to set
		 */
		private void setNode(Node node) {
			this.node = node;
		}
		@Override
		public boolean equals(Object other) {
			if (this == other) 
				return true;
			if (!(other instanceof TypeNode))
				return false;
			TypeNode otherTpNode = (TypeNode) other;
			if (!Objects.equals(level, otherTpNode.level))
				return false;
			if (!Objects.equals(position, otherTpNode.position))
				return false;
			if (!Objects.equals(refeenceNum, otherTpNode.refeenceNum))
				return false;
			if (!Objects.equals(segmentTag, otherTpNode.segmentTag))
				return false;
			if (!Objects.equals(spsInternal, otherTpNode.spsInternal))
				return false;
			if (!Objects.equals(subPos, otherTpNode.subPos))
				return false;
			if (!Objects.equals(type, otherTpNode.type))
				return false;
			if (!Objects.equals(value, otherTpNode.value))
				return false;
			
			return true;
		}
		
		@Override
		public int hashCode() {
			int result = 0;
			result = 31 * result + level.hashCode();
			result = 31 * result + refeenceNum.hashCode();
			result = 31 * result + segmentTag.hashCode();
			result = 31 * result + position.hashCode();
			result = 31 * result + subPos.hashCode();
			result = 31 * result + spsInternal.hashCode();
			result = 31 * result + type.hashCode();
			result = 31 * result + value.hashCode();
			
			return result;
		}
		
		
	}
	
	public static void main(String... args) {
		// Runs a merge with the directories fixed inside mergeNodes; no arguments are read.
		NodeMergeSchemaImpl ns = new NodeMergeSchemaImpl();
		ns.mergeNodes();
	}

}
