package sps.xd.docdesign.converter.xsd;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.xml.parser.v2.DOMParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Format;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.JOptionalGroup;
import sps.editdoc.jdoc.JVisitor;
import sps.editdoc.jdoc.jtypes.JDate;
import sps.editdoc.jdoc.jtypes.JDouble;
import sps.editdoc.jdoc.jtypes.JInteger;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.jdoc.jtypes.JTime;
import sps.util.Dbug;
import sps.util.Str;
import sps.xd.docdesign.converter.ConversionException;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ToJDocBase;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.Entities;
import sps.xd.docutils.MapSide;

/**
 * parses an xml schema into a jdocument.
 */
public class SchemaToJDocImpl extends ToJDocBase implements SchemaToJDoc {

	private static final Logger logger = LoggerFactory.getLogger(SchemaToJDocImpl.class);

	/** Cache of nodes during a resursive traversal */
	private Deque<Node> nodeStack = new ArrayDeque<Node>();

	/** A cached methods lookup */
	private XPath xpath = null;

	/** Cache of imported namespace to schema location obtained from the <xsd:import>/<xsd:include> tags */
	private Map<String, String> namespaceImports = null;

	/** Cache of doc prefix (ns) to urn obtained from the xmlns: attributes */
	private Map<String, String> urnsForNamespaces = null;

	/** Cache of urn to doc prefix (ns) obtained from the xmlns: attributes */
	private Map<String, String> namespacesForUrns = null;

	/** Cache of doc node (based on its name) */
	private Map<String, Node> xPathToNodeCache = new HashMap<String, Node>();

	/** A cached method lookup */
	private SchemaToJDocImpl.NamespaceImpl ns = null;

	/** xml schema declaration prefix */
	private String xsdPrefix = null;

	/** Value if not found */
	private final static String DEFAULT_XSD_PREFIX = "";

	/** Path fragment that indicates a tentative java package name */
	private final static String IMPL_KEY = "implementation/maps";

	/** The file schema files are loaded relative to this file by default */
	private File xsdBaseDir = null;

	/** The root schema file being parsed */
	private Document doc = null;

	/** The cache of imported schema files */
	private Set<Document> importedDocs = null;

	/** The cache of imported schema files. This allows us to avoid infinite circular imports */
	private Map<Document, String> importedDocFiles = null;

	/**
	 * To handle multiple root nodes, allows you to provide a valid xpath that
	 * indicates the root node for the Entity hierarchy
	 */
	private XPathExpression rootNodePath;

	/** For debugging */
	private String rootNodePathExpression;

	/** The first node to parse into entities if the root node is not found */
	private Node rootNode = null;

	/** Indicates whether "processing directives" should be added */
	private boolean createNamespaceNode = false;

	/** Role of xsd:attribute nodes */
	private String attributeRole = null;

	/** Listeners of progress (e.g., ui) */
	private Collection<ConversionProgressListener> listeners = new LinkedList<ConversionProgressListener>();

	/**
	 * Nodes names which are translated into properties and thus need not be
	 * segregated into child nodes
	 */
	static Set<String> nodesToSkip = null;

	/**
	 * Nodes names which are translated into properties and thus need not be
	 * segregated into child nodes
	 */
	static Set<String> nodesToSkipMapping = null;

	/** Used to determine which map driver is used when targetless */
	private MapSide mapSide = MapSide.TARGET;

	/** Policies driving conversion */
	private SchemaToJDocPolicy policy = new DefaultSchemaToJDocPolicy();

	/** xsd:attribute gets modeled as a field (like xsd:field) */
	public static final String ATTR_ROLE_FIELD = "FIELD";

	/** xsd:attribute gets modeled as no node */
	public static final String ATTR_ROLE_NONE = "NONE";

	/**
	 * XML datatype to Xtencil datatype mapping.
	 */
	private static final Map<String, String> SCHEMA_DATATYPE_TO_XTENCIL_DATATYPE = ImmutableMap.<String, String>builder()
			.put("string", JString.class.getSimpleName()).put("int", JInteger.class.getSimpleName())
			.put("decimal", JDouble.class.getSimpleName()).put("date", JDate.class.getSimpleName())
			.put("time", JTime.class.getSimpleName())

			.build();

	/**
	 * Creates an instance with the current directory as base dir
	 */
	public SchemaToJDocImpl() {
		xsdBaseDir = new File(".");
	}

	/**
	 * Creates an instance with the xsd base dir specified
	 * 
	 * @param xsdBaseDir
	 *            the base dir for imports/includes
	 */
	public SchemaToJDocImpl(String xsdBaseDir) {
		this.xsdBaseDir = new File(xsdBaseDir);
	}

	/**
	 * Creates an instance with the xsd base dir specified and root node path
	 * 
	 * @param xsdBaseDir
	 *            the base dir for imports/includes
	 * @param rootNodePath
	 *            the xpath that identifies the starting point of parsing
	 * @throws XPathExpressionException
	 *             if the xpath expression is invalid
	 */
	public SchemaToJDocImpl(String xsdBaseDir, String rootNodePath) throws XPathExpressionException {
		this.xsdBaseDir = new File(xsdBaseDir);
		setRootNodePath(rootNodePath);
	}

	/**
	 * Sets the conversion policy(ies)
	 * 
	 * @param policy
	 *            the policy for conversion.
	 */
	@Override
	public void setPolicy(SchemaToJDocPolicy policy) {
		this.policy = policy;
	}

	public File getXsdBaseDir() {
		return xsdBaseDir;
	}

	@Override
	public void setXsdBaseDir(File xsdBaseDir) {
		this.xsdBaseDir = xsdBaseDir;
	}

	/**
	 * Gets the queue of nodes being used for recursive parsing
	 * 
	 * @return a queue
	 */
	public Deque<Node> getNodeStack() {
		return nodeStack;
	}

	/**
	 * Sets the cache of xPaths that map to a node that could have been parsed
	 * 
	 * @param xPathToNodeCache
	 *            the xpath/node map previously built
	 */
	public void setxPathToNodeCache(Map<String, Node> xPathToNodeCache) {
		this.xPathToNodeCache = xPathToNodeCache;
	}

	/**
	 * Parses an xml schema stream into a jdocument. Policies for circular
	 * references, enumerations, anonymous types, attributes, etc.
	 * 
	 * @param source
	 *            the xml schema source document
	 * @param packageName
	 *            the java package name context for the new jdocument
	 * @throws IOException
	 *             if the conversion fails
	 */
	@Override
	public JDocument parse(InputStream source, String packageName) throws IOException {
		try {

			initDoc(source);
		} catch (SAXException e) {

			throw new IOException(e.getMessage());
		}

		Node rootNode = getRootNode();

		if (rootNode == null) {

			throw new IOException("the "
					+ (rootNodePath != null ? "root node statement (" + rootNodePathExpression + ") did not match any nodes in the document" : "first element node could not be loaded."));
		}

		JDocument jDoc = createJDoc(rootNode, packageName);

		return jDoc;
	}

	/**
	 * Derives a java package name from a path, taken relative to
	 * implementation/maps if present
	 * 
	 * @param path
	 *            the directory and filename
	 * @return the java package name
	 */
	public String getJavaPackageName(File path) {

		String packageName = path.getPath().replaceAll("\\\\", "/");

		int index = packageName.indexOf(":");

		if (index > 0) {

			packageName = packageName.substring(index + 1, packageName.length());
		}

		if ((index = packageName.indexOf(IMPL_KEY)) > 0) {

			packageName = packageName.substring(index + IMPL_KEY.length());
		}

		if (packageName.startsWith("/")) {

			packageName = packageName.substring(1, packageName.length());
		}

		if (packageName.length() > 1 && packageName.charAt(1) == '/') {

			packageName = packageName.substring(2);
		}

		// translate path to java package separators
		packageName = packageName.replaceAll("/", ".").replaceAll("-", "_");

		// Drop the extension
		if ((index = packageName.lastIndexOf(".")) < 0) {

			index = packageName.length();
		}

		packageName = packageName.substring(0, index);

		// Drop the file name, too.
		if ((index = packageName.lastIndexOf(".")) < 0) {

			index = packageName.length();
		}

		packageName = packageName.substring(0, index);

		return packageName;
	}

	/**
	 * Adds a progress listener
	 * 
	 * @param listener
	 *            the listener to notify of progress
	 */
	@Override
	public void addListener(ConversionProgressListener listener) {

		listeners.add(listener);
	}

	/**
	 * Sets the root node to be xpath to be parsed to bootstrap into the java
	 * object hierarchy
	 * 
	 * @param rootNodePath
	 *            the path
	 */
	@Override
	public void setRootNodePath(String rootNodePath) throws XPathExpressionException {

		if (rootNodePath != null) {

			String nodePath = null;

			if ((nodePath = rootNodePath.trim()).length() > 0) {

				// If a name is provided, assume its a schema defined entity
				// rather than an xpath to a document instance
				if (nodePath.contains("/") == false) {

					nodePath = "//*[@name=\"" + nodePath + "\"]";
				}

				this.rootNodePath = getXpath().compile(nodePath);
				this.rootNodePathExpression = nodePath;
			}
		}
	}

	@Override
	public MapSide getMapSide() {

		return mapSide;
	}

	@Override
	public void setMapSide(MapSide mapSide) {

		this.mapSide = mapSide;
	}

	/**
	 * Gets the node from the schema doc to be parsed
	 * 
	 * @return the node most likely to contain the xSequence
	 */
	protected synchronized Node getRootNode() {

		if (rootNode == null) {

			try {

				if (rootNodePath != null) {

					this.rootNode = (Node) this.rootNodePath.evaluate(this.doc, XPathConstants.NODE);
				}

				if (rootNode == null) {

					String xpath = "/*[1]/" + getXsdPrefix() + "element[1]";

					rootNode = (Node) getXpath().evaluate(xpath, this.doc, XPathConstants.NODE);
				}

				if (rootNode == null) {

					rootNode = (Node) getXpath().evaluate("/*[1]/element[1]", this.doc, XPathConstants.NODE);
				}

				if (rootNode == null) {

					String xpath = "/*[1]/" + getXsdPrefix() + "element[1]";

					rootNode = (Node) getXpath().evaluate(xpath, this.doc, XPathConstants.NODE);
				}

				/*
				 * note the "//" because the child element may not directly
				 * below the root(s)
				 */
				if (rootNode == null) {

					rootNode = (Node) getXpath().evaluate("//element[1]", this.doc, XPathConstants.NODE);
				}

				/*
				 * note the "//" because the child element may not directly
				 * below the root(s)
				 */
				if (rootNode == null) {

					String xpath = "//" + getXsdPrefix() + "element[1]";

					rootNode = (Node) getXpath().evaluate(xpath, this.doc, XPathConstants.NODE);
				}

			} catch (XPathExpressionException e) {

				throw new RuntimeException(e);
			}
		}

		return rootNode;
	}

	/**
	 * Creates a jdocument from an xsd file node
	 * 
	 * @param rootNode
	 *            the node to inspect
	 * @param javaPackage
	 *            the package context for the new document
	 * @return the populated jdocument
	 * @throws IOException
	 *             if there's a fatal error during creation of jentity
	 *             instances.
	 */
	protected JDocument createJDoc(Node rootNode, String javaPackage) throws IOException {

		Preconditions.checkNotNull(rootNode, "rootNode must not be null");

		JDocument jDoc;

		try {

			jDoc = (JDocument) createEntityFromNode(rootNode);

			if (mapSide != null) {

				DocumentDefaults.setResolverDefaults(jDoc, mapSide);
			}

			jDoc.setProperty(DGEProperties.javaPackageName.key, javaPackage);

			jDoc.setProperty(DGEProperties.xtencilType.key, "XML");

			setFormat(jDoc);

			jDoc.traverse(new JVisitor() {

				@Override
				public boolean visit(JGroup jGroup) {

					String maxRepetitions = (String) jGroup.getProperty(DGEProperties.maxRepetitions.key);

					if (maxRepetitions != null && Integer.parseInt(maxRepetitions) > 1) {

						JGroup child = new JGroup();
						child.setProperty(DGEProperties.javaName.key, jGroup.getProperty(DGEProperties.javaName.key) + "Rep");
						child.setProperty(DGEProperties.label.key, jGroup.getProperty(DGEProperties.label.key) + "Rep");

						child.setProperty(DGEProperties.minRepetitions.key, "1");
						child.setProperty(DGEProperties.maxRepetitions.key, "1");

						List<Entity> entities = new ArrayList<Entity>(jGroup.getChildList());
						List<Entity> removeEntities = new ArrayList<Entity>();

						for (Entity entity : entities) {

							child.add(entity);

							removeEntities.add(entity);
						}

						for (Entity entity : removeEntities) {

							jGroup.delete(entity);
						}

						jGroup.add(child);
					}

					return true;
				}
			});

		} catch (XPathExpressionException e) {

			throw new ConversionException(e);
		} catch (SAXException e) {

			throw new ConversionException(e);
		}

		return jDoc;
	}

	/**
	 * Creates JEntity for all interesting nodes under a node which follows an
	 * xsd:sequence declaration. This is applied recursively.
	 * 
	 * @param node
	 *            the node to parse
	 * @return the populated JEntity root
	 * @throws IOException
	 *             if an unrecoverable error occurs
	 * @throws XPathExpressionException
	 * @throws SAXException
	 */
	protected JEntity createEntityFromNode(Node node) throws IOException, XPathExpressionException, SAXException {

		return createEntityFromNode(null, node, null, true);
	}

	/**
	 * Creates JEntity for all interesting nodes under a node which follows an
	 * xsd:sequence declaration. This is applied recursively.
	 * 
	 * @param parentEntity
	 *            the parent JEntity parent or null if a new JDocument should be
	 *            created
	 * @param theNode
	 *            the node to parse
	 * @param ns
	 *            the schema namespace context
	 * @param addNode
	 *            if true, add node, else parse only
	 * @return the populated JEntity root
	 * @throws IOException
	 *             if an unrecoverable error occurs
	 * @throws XPathExpressionException
	 * @throws SAXException
	 */
	protected JEntity createEntityFromNode(JEntity parentEntity, Node theNode, String ns, boolean addNode) throws IOException, XPathExpressionException, SAXException {

		JEntity parent = null;
		Node leastRestrictiveNode = theNode;
		Node occursCarrier = null;
		Node description = null;
		Node node = theNode;

		if (node == null || getNodesToSkip().contains(getNameNoNS(node))) {

			policy.postProcess(this, parent);

			return null;
		}

		Deque<Node> nodes = new ArrayDeque<Node>();

		// Drill down through any @ref or @type elements and ignore the fact
		// that its targets may be different namespaces.
		while (referencesOtherNode(node)) {

			String refNode = getAttr(node, "ref");
			String minOccurs = getAttr(node, "minOccurs");
			String maxOccurs = getAttr(node, "maxOccurs");

			// either minOccurs or maxOccurs is set
			if (minOccurs != null || maxOccurs != null) {

				occursCarrier = node;
			}

			if (getDocumentation(node) != null) {

				description = node;
			}

			Node nodeOfType = getNodeOfType((refNode != null) ? refNode : getAttr(node, "type"));

			if (nodeOfType == null || isParentOf(nodeOfType, node)) {

				break;
			}

			// If the node is an xs:xxx node and has no name attribute then use
			// the referenced node's name instead
			if ((getAttr(node, "name") == null) && (node.getNodeName().indexOf(getXsdPrefix()) == 0)) {

				leastRestrictiveNode = nodeOfType;
			} else {

				leastRestrictiveNode = node;
			}

			// Avoid circular references
			if (nodes.contains(nodeOfType)) {

				break;
			}

			nodes.push(node);

			node = nodeOfType;
		}

		if (isExtension(node)) {

			// an extension starts from the entity of its base type
			Node baseAttribute = null;

			if ((baseAttribute = node.getAttributes().getNamedItem("base")) != null) {

				Node baseNode = getNodeOfType(baseAttribute.getNodeValue());

				parent = createEntityFromNode(parentEntity, baseNode, ns, false);
			}
		}

		// Drill down into embedded complexTypes or simpleTypes unless the node
		// has a type or ref
		String type = getAttr(node, "type");

		if (isElement(node) && getAttr(node, "ref") == null && type == null) {

			for (Node nextNode = node.getFirstChild(); nextNode != null; nextNode = nextNode.getNextSibling()) {

				if (isComplexType(nextNode) || isSimpleType(nextNode)) {

					node = nextNode;

					break;
				}
			}
		}

		if (policy.excludeNode(this, node)) {

			return null;
		}

		if (addNode && !getNodesToSkipMapping().contains(node.getNodeName())) {

			logger.info("configuring " + node.getNodeName() + " " + getAttr(node, "name") + " " + type);

			if (parentEntity == null) {

				parentEntity = parent = new JDocument();

			} else if (parent == null) {

				parent = createEntity(node);
			}

			if (parent != null) {

				configureProps(parentEntity, parent, getEntityName(leastRestrictiveNode), getMinOccurs(node, leastRestrictiveNode, occursCarrier), getMaxOccurs(node, leastRestrictiveNode, occursCarrier), type, getDescription(new Node[] {
						node, description, leastRestrictiveNode, occursCarrier }));

				if (getCreateNamespaceNode()) {

					ns = getTypeNs((type != null) ? type : node.getNodeName());

					if ((parent instanceof JElement) == false) {

						if (ns != null && ns.length() > 0) {

							JElement namespaceElement = createNamespaceElement(ns, getUrn(ns));

							if (namespaceElement != null) {

								parent.add(namespaceElement);
							}
						}
					}
				}

				if ((isElement(node) || isSimpleType(node)) && (isNativeType(node) || isRestrictedNativeBaseType(node))) {

					JEntity enumTyped = parent;

					if (getAttributeRole().equals(SchemaToJDocImpl.ATTR_ROLE_FIELD)) {

						enumTyped = createDataElement();

						parent.add(enumTyped);
					}

					handleRestriction(enumTyped, node);
				}

				logger.info("created " + parent);
			}
		}

		parseChildren(parent != null ? parent : parentEntity, node, ns);

		policy.postProcess(this, parent);

		return parent;
	}

	protected void addEntity(JEntity parent, JEntity child, Node childNode) {

		Preconditions.checkNotNull(parent, "parent must not be null");
		Preconditions.checkNotNull(child, "child must not be null");
		Preconditions.checkNotNull(childNode, "childNode must not be null");

		if (parent != child && !(parent instanceof JElement)) {

			if (isAttribute(childNode)) {

				parent.add(getAttrInsertionIndex(parent), child);
			} else {

				parent.add(child);
			}
		}
	}

	protected void parseChildren(JEntity parent, Node node, String ns) throws IOException, SAXException, XPathExpressionException {

		// nodes already being parsed are circular references: their children
		// are skipped
		if (nodeStack.contains(node)) {

			logger.info("circular reference for {}: skipping children", parent);
		} else {

			nodeStack.push(node);

			try {

				boolean isChoice = isChoice(node);

				final ImmutableBiMap.Builder<Node, JEntity> choiceBuilder = ImmutableBiMap.builder();

				NodeList children = node.getChildNodes();

				for (int index = 0; index < children.getLength(); index++) {

					Node child = children.item(index);

					String childName = child.getNodeName();

					if (getNodesToSkip().contains(childName) == false) {

						JEntity next = createEntityFromNode(parent, child, ns, true);

						if (next != null) {

							if (isChoice) {

								// hold off for choice policy to be invoked
								choiceBuilder.put(child, next);
							} else {

								addEntity(parent, next, child);
							}
						}
					}
				}

				if (isChoice) {

					BiMap<Node, JEntity> choices = choiceBuilder.build();
					Iterable<JEntity> apply = policy.selectChoice(this, choices);

					if (apply != null) {

						for (JEntity entity : apply) {

							Preconditions.checkArgument(choices.values().contains(entity), "Schema policy %s returned invalid entity for xsd:choice %s", policy, entity);
							addEntity(parent, entity, choices.inverse().get(entity));
						}
					}
				}
			} finally {

				nodeStack.pop();
			}
		}
	}

	protected static boolean isParentOf(Node parent, Node child) {

		Node thisParent = child;

		boolean isParent = false;

		while ((thisParent = thisParent.getParentNode()) != null) {

			if (thisParent == parent) {

				isParent = true;

				break;
			}
		}

		return isParent;
	}

	/**
	 * Gets the minimum repetitions of an xsd:node
	 * 
	 * @param node
	 *            the node to inspect.
	 * @return the minimum repetitions
	 */
	protected static Integer getMinOccurs(Node node, Node repeatCarrierNode, Node occursCarrierNode) {

		Integer occurs = 1;

		Node value = node.getAttributes().getNamedItem("minOccurs");

		if (value == null) {

			// fall back to the node that is referenced (not the node that's
			// being invoked)
			value = repeatCarrierNode.getAttributes().getNamedItem("minOccurs");
		}

		if (value == null && occursCarrierNode != null) {

			// fall back to the node that declares minOccurs and/or maxOccurs
			value = occursCarrierNode.getAttributes().getNamedItem("minOccurs");
		}

		if (value != null) {

			occurs = Integer.parseInt(value.getTextContent());
		}

		return occurs;
	}

	/**
	 * Gets the maximum repetitions of an xsd:node
	 * 
	 * @param node
	 *            the node to inspect.
	 * @return the maximum repetitions or 200000 if unbounded
	 */
	protected static Integer getMaxOccurs(Node node, Node repeatCarrierNode, Node occursCarrierNode) {

		Integer occurs = 1;

		Node value = node.getAttributes().getNamedItem("maxOccurs");

		if (value == null) {

			// fall back to the node that is referenced (not the node that's
			// being invoked)
			value = repeatCarrierNode.getAttributes().getNamedItem("maxOccurs");
		}

		if (value == null && occursCarrierNode != null) {

			// fall back to the node that declares minOccurs and/or maxOccurs
			value = occursCarrierNode.getAttributes().getNamedItem("maxOccurs");
		}

		if (value != null) {

			try {

				String textContent = value.getTextContent();

				occurs = Integer.parseInt(textContent);
			} catch (NumberFormatException e) {

				if (value.getTextContent().equalsIgnoreCase("unbounded")) {

					occurs = 200000;
				}
			}
		}

		return occurs;
	}

	/**
	 * Gets the first non-null documentation from one or more xml nodes
	 * 
	 * @param nodes
	 *            the nodes to searc
	 * @return the first non-null node otherwise null
	 */
	protected String getDescription(Node[] nodes) {

		for (int index = 0; index < nodes.length; index++) {

			if (nodes[index] != null) {

				if (getDocumentation(nodes[index]) != null) {

					return getDocumentation(nodes[index]);
				}
			}
		}

		return null;
	}

	/**
	 * Creates a JString element to represent xsd:data text contents
	 * 
	 * @return a new text data holder
	 */
	protected static JElement createDataElement() {

		String dataLabel = "data";

		JString label = new JString();

		label.setLabel(dataLabel);
		label.setJavaName(dataLabel);
		label.setProperty(DGEProperties.javaName.key, dataLabel);
		label.setProperty(DGEProperties.label.key, dataLabel);

		return label;
	}

	/**
	 * Creates a JString element to represent the namespace of this and all
	 * child nodes
	 * 
	 * @param ns
	 *            the namespace context
	 * @return a new String node that contains the namespace of this and all
	 *         child elements/attributes
	 */
	protected static JElement createNamespaceElement(String ns, String urn) {

		JString label = null;

		if (ns != null && urn != null) {

			label = new JString();

			label.setProperty(DGEProperties.label.key, "xmlns:" + ns);
			label.setProperty(DGEProperties.javaName.key, ns);
			label.setProperty(DGEProperties.defaultValue.key, urn);
		}

		return label;
	}

	protected String getEntityName(Node node) {

		String name = getAttr(node, "name");

		name = (name != null) ? name.trim() : node.getNodeName();

		if (getXsdPrefix().length() > 0 && name.indexOf(getXsdPrefix()) == 0 && node.getParentNode() != null) {

			name = getEntityName(node.getParentNode());
		}

		return name;
	}

	/**
	 * Gets the schema node with a specified type
	 * 
	 * @param type
	 *            the type to get
	 * @return either the node or null if none found
	 * @throws XPathExpressionException
	 * @throws SAXException
	 * @throws IOException
	 */
	protected Node getNodeOfType(String type) throws XPathExpressionException, IOException, SAXException {

		Node rtnNode = null;

		if (type != null && type.trim().length() > 0) {

			if ((rtnNode = xPathToNodeCache.get(type)) != null) {

				return rtnNode;
			}

			/*
			 * look for a complexType of that name first, then for any
			 * declaration of that name
			 */
			String typeName = getTypeNoNs(type);
			String ns = getTypeNs(type);

			String complexNodeType = "//" + getXsdPrefix() + "complexType" + "[@name=\"" + typeName + "\"]";

			String anyNodeType = "//" + getXsdPrefix() + "*" + "[@name=\"" + typeName + "\"]";

			String schemaURL = getUrnsForNamespaces().get(ns);

			Collection<Document> docs = new ArrayList<Document>();

			docs.add(getDoc());

			if (ns.equals(getXsdPrefixNoColon()) || schemaURL == null) {

				docs.addAll(getImportedDocs());
			} else {

				Set<Document> importedDocs = getImportedDocs();

				if (!schemaURL.equals(getDoc().getDocumentElement().getAttribute("targetNamespace"))) {

					docs.remove(getDoc());
				}

				if (importedDocs != null) {

					// an included schema without a namespace of its own takes its includer's, so
					// it is searched after the schemas of that namespace
					Collection<Document> noNamespaceDocs = new ArrayList<Document>();

					for (Document doc : importedDocs) {

						String targetNamespace = doc.getDocumentElement().getAttribute("targetNamespace");

						if (schemaURL.equals(targetNamespace)) {

							logger.debug("executing: {} on {}", complexNodeType, getNamespaceImports().get(schemaURL));
							docs.add(doc);
						} else if (targetNamespace.length() == 0) {

							noNamespaceDocs.add(doc);
						}
					}

					docs.addAll(noNamespaceDocs);

				} else {

					logger.warn("no imported schema found for " + schemaURL);
				}
			}

			for (Document nextDoc : docs) {

				rtnNode = (Node) getXpath().evaluate(complexNodeType, nextDoc, XPathConstants.NODE);

				if (rtnNode == null) {

					rtnNode = (Node) getXpath().evaluate(anyNodeType, nextDoc, XPathConstants.NODE);
				}

				if (rtnNode != null) {

					break;
				}
			}

		}

		xPathToNodeCache.put(type, rtnNode);

		return rtnNode;
	}

	boolean referencesOtherNode(Node theNode) {

		String type = getAttr(theNode, "type");

		if (type == null) {

			type = theNode.getNodeName();
		}

		return getAttr(theNode, "ref") != null || isElement(theNode) && type != null && type.indexOf(getXsdPrefix()) != 0;
	}

	/**
	 * Configure various properties on the Entity object
	 * 
	 * @param parent
	 *            the potential JEntity parent to inspect
	 * @param jEntity
	 *            the Entity to configure
	 * @param name
	 *            the name
	 * @param minRepetitions
	 *            the minimum repetitions: zero means optional
	 * @param maxRepetitions
	 *            the maximum repetitions
	 */
	protected void configureProps(JEntity parent, JEntity jEntity, String name, Integer minRepetitions, Integer maxRepetitions, String type, String description) {

		if (parent != null) {

			int counter = 0;

			// rename once when a sibling already uses this name
			for (counter = 0; counter < parent.getChildrenCount(); counter++) {

				JEntity child = parent.getJChild(counter);

				if (name.equalsIgnoreCase(String.valueOf(child.getProperty(DGEProperties.javaName.key)))) {

					Integer incrementor = 2;

					if (Character.isDigit(name.charAt(name.length() - 1))) {

						incrementor = Integer.parseInt(name.charAt(name.length() - 1) + "") + 1;
						name = name.substring(0, name.length() - 1);
					}

					name = name + incrementor;
					break;
				}
			}
		}

		jEntity.setLabel(name);

		String javaName = Entities.sanitizeJavaName(Entities.startLowerCase(name), false);

		if (jEntity instanceof JGroup) {

			javaName = Entities.differentJavaNameFromAncestors(parent, javaName);

			if (maxRepetitions == 0) {

				maxRepetitions = 1;
			}

		} else if (jEntity instanceof JElement && minRepetitions == 1) {

			jEntity.setProperty("mandatory", "Y");
		}

		jEntity.setJavaName(javaName);
		jEntity.setProperty(DGEProperties.javaName.key, javaName);

		jEntity.setProperty(DGEProperties.label.key, name);

		if (description != null) {

			jEntity.setProperty(DGEProperties.helpText.key, description);
		}

		if (minRepetitions != null && minRepetitions > 0) {

			jEntity.setProperty(DGEProperties.minRepetitions.key, minRepetitions + "");
		}

		if (maxRepetitions != null && maxRepetitions > 0) {

			jEntity.setProperty(DGEProperties.maxRepetitions.key, maxRepetitions + "");

			// entities without a minimum are optional
			if (minRepetitions == null || minRepetitions == 0) {

				jEntity.setProperty(DGEProperties.minRepetitions.key, "0");
			}
		}

		if (!Strings.isNullOrEmpty(type) && type.startsWith(getXsdPrefix())) {

			String dataType = SCHEMA_DATATYPE_TO_XTENCIL_DATATYPE.get(getTypeNoNs(type));

			if (dataType != null) {

				DGEProperties.dataType.set(jEntity, dataType);
			}
		}
	}

	/**
	 * Gets the xsd:enumerated values of an xml node and configures an xtencils
	 * property accordingly
	 * 
	 * @param entity
	 *            the xtencils object
	 * @param node
	 *            the xml node to process
	 * @throws SAXException
	 * @throws IOException
	 * @throws XPathExpressionException
	 */
	protected void handleRestriction(JEntity entity, Node node) throws IOException, SAXException, XPathExpressionException {

		Node childNode = getRestriction(node);

		boolean isMapped = false;

		if (childNode != null) {

			// Assume a locally-defined set
			LinkedList<String> values = new LinkedList<String>();

			NodeList children = childNode.getChildNodes();

			for (int index = 0; index < children.getLength(); index++) {

				Node child = children.item(index);

				if (isEnumeration(child)) {

					String value = getAttr(child, "value");

					String documentation = getDocumentation(child);

					if (value != null && documentation != null) {

						values.add(value + ":" + documentation);

						// mapped sets have both keys and values
						isMapped = true;
					} else {

						values.add(value);
					}
				}
			}

			if (values.isEmpty() == false) {

				entity.setProperty(DGEProperties.choices.key, Str.ToString(values, ","));

				if (isMapped) {

					entity.setProperty(DGEProperties.dataType.key, "JMappedSet");
				} else {

					entity.setProperty(DGEProperties.dataType.key, "JStringSet");
				}
			}
		}
	}

	protected String getDocumentation(Node node) {

		for (int index = 0; index < node.getChildNodes().getLength(); index++) {

			Node annotation = node.getChildNodes().item(index);

			if (isAnnotation(annotation)) {

				for (int i = 0; i < annotation.getChildNodes().getLength(); i++) {

					Node child = annotation.getChildNodes().item(i);

					if (isDocumentation(child)) {

						return child.getTextContent();
					}
				}
			}
		}

		return null;
	}

	protected static String getNameNoNS(Node node) {

		String name = node.getNodeName();

		if (name.indexOf(":") > 0) {

			name = name.substring(name.indexOf(":") + 1, name.length());
		}

		return name;
	}

	protected boolean isElement(Node node) {

		String name = getNameNoNS(node);

		return name.equals("element");
	}

	public static boolean isSimpleType(Node node) {

		String name = getNameNoNS(node);

		return name.equals("simpleType");
	}

	protected boolean isComplexType(Node node) {

		String name = getNameNoNS(node);

		return name.equals("complexType");
	}

	protected boolean hasOnlySkippedChildren(Node node) {

		Node child = node.getFirstChild();

		while (child != null) {

			String name = getNameNoNS(child);

			if (!getNodesToSkip().contains(name)) {

				return false;
			}

			child = child.getNextSibling();
		}

		return true;
	}

	protected boolean isField(Node node) throws XPathExpressionException, IOException, SAXException {

		boolean isField = false;

		if (node.getChildNodes().getLength() == 0) {

			isField = true;
		} else if (hasOnlySkippedChildren(node)) {

			isField = true;
		}

		return isField;
	}

	protected boolean hasSimpleType(Node node) throws XPathExpressionException, IOException, SAXException {

		boolean hasSimpleType = false;

		if (node.getChildNodes().getLength() > 1) {

			for (int index = 0; index < node.getChildNodes().getLength(); index++) {

				Node child = node.getChildNodes().item(index);

				if (isSimpleType(child)) {

					hasSimpleType = true;

					break;
				}
			}
		}

		return hasSimpleType;
	}

	protected boolean isAttribute(Node node) {

		String name = getNameNoNS(node);

		return name.equals("attribute");
	}

	protected boolean isExtension(Node node) {

		String name = getNameNoNS(node);

		return name.equals("extension");
	}

	protected boolean isNativeType(Node node) {

		String type = getAttr(node, "type");

		return type != null && (!type.contains(":") || type.contains(getXsdPrefix()));
	}

	protected boolean isRestrictedNativeBaseType(Node node) {

		boolean isRestricted = false;

		Node restriction = getRestriction(node);

		if (restriction != null) {

			String base = getAttr(restriction, "base");

			isRestricted = base != null && (!base.contains(":") || base.contains(getXsdPrefix()));
		}

		return isRestricted;
	}

	protected boolean isRestriction(Node node) {

		return getNameNoNS(node).equals("restriction");
	}

	protected Node getRestriction(Node node) {

		NodeList childNodes = node.getChildNodes();
		Node restriction = null;

		for (int index = 0; index < childNodes.getLength(); index++) {

			Node next = childNodes.item(index);

			if (isRestriction(next)) {

				restriction = next;
				break;
			}
		}

		return restriction;
	}

	protected boolean isEnumeration(Node node) {

		String name = getNameNoNS(node);

		return name.equals("enumeration");
	}

	protected boolean isAnnotation(Node node) {

		String name = getNameNoNS(node);

		return name.equals("annotation");
	}

	protected boolean isDocumentation(Node node) {

		String name = getNameNoNS(node);

		return name.equals("documentation");
	}

	protected boolean isChoice(Node node) {

		String name = getNameNoNS(node);

		return name.equals("choice");
	}

	protected String getTypeNoNs(String type) {

		String rtnType = type;

		if (type != null) {

			int index = type.indexOf(":");

			if (index > 0) {

				rtnType = type.substring(index + 1, type.length());
			}
		}

		return rtnType;
	}

	protected String getTypeNs(String type) {

		String rtnType = type;

		if (type != null) {

			int index = type.indexOf(":");

			if (index > 0) {

				rtnType = type.substring(0, index);
			}

		}

		return rtnType;
	}

	protected static String getAttr(Node node, String attrName) {

		if (node == null) {

			return null;
		}

		Node attrVal = null;
		String rtnValue = null;
		NamedNodeMap attributes = node.getAttributes();

		if (attributes != null && (attrVal = attributes.getNamedItem(attrName)) != null) {

			rtnValue = attrVal.getNodeValue();
		}

		return rtnValue;
	}

	protected String getUrn(String prefix) {

		return getUrnsForNamespaces().get(prefix);
	}

	protected Map<String, String> getUrnsForNamespaces() {

		lazyInitUrnsAndNamespaces();

		return this.urnsForNamespaces;
	}

	protected Map<String, String> getNamespacesForUrns() {

		lazyInitUrnsAndNamespaces();

		return this.namespacesForUrns;
	}

	protected synchronized void lazyInitUrnsAndNamespaces() {

		if (this.urnsForNamespaces == null) {

			this.urnsForNamespaces = new TreeMap<String, String>();
			this.namespacesForUrns = new TreeMap<String, String>();
			String xpath = "//*[1]";

			try {

				Node rootNode = (Node) getXpath().evaluate(xpath, getDoc(), XPathConstants.NODE);
				NamedNodeMap attributes = rootNode.getAttributes();

				for (int index = 0; index < attributes.getLength(); index++) {

					Node attribute = attributes.item(index);

					String currentNodeName = attribute.getNodeName();
					String namespacePrefix = "xmlns:";

					if (currentNodeName.indexOf(namespacePrefix) == 0) {

						String currentNodeNS = currentNodeName.substring(namespacePrefix.length(), currentNodeName.length());

						String urn = attribute.getNodeValue();

						this.urnsForNamespaces.put(currentNodeNS, urn);
						this.namespacesForUrns.put(urn, currentNodeNS);

						logger.info("added urn for namespace:" + currentNodeNS + "," + urn);
					}
				}

			} catch (Throwable e) {

				logger.warn("namespaces could not be imported", e);
			}
		}
	}

	/**
	 * Gets the namespaces imported in the current document
	 * 
	 * @return key is the imported namespace, value is the location
	 * @throws IOException
	 * @throws SAXException
	 * @throws XPathExpressionException
	 */
	protected Map<String, String> getNamespaceImports() throws XPathExpressionException, IOException, SAXException {

		if (this.namespaceImports == null) {

			this.namespaceImports = getNamespaceImports(getDoc());
		}

		return this.namespaceImports;
	}

	/**
	 * Gets the namespaces imported in a @Document
	 * 
	 * @return key is the imported namespace, value is the location
	 * @throws IOException
	 * @throws SAXException
	 * @throws XPathExpressionException
	 */
	protected Map<String, String> getNamespaceImports(Document document) throws XPathExpressionException, IOException, SAXException {

		XPath xpath = getXpath();

		Map<String, String> imports = new HashMap<String, String>();
		Set<String> docs = new HashSet<String>();
		String importsXPath = "//*[1]/" + getXsdPrefix() + "import";

		addAllImports(xpath, imports, docs, importsXPath, document);

		importsXPath = "//*[1]/" + getXsdPrefix() + "include";

		addAllImports(xpath, imports, docs, importsXPath, document);

		return imports;
	}

	/**
	 * Get the location of the source as specified by @location for each xsd
	 * import
	 * 
	 * @param document
	 *            the document with imports
	 * @return a set of imported files by their @location
	 * @throws XPathExpressionException
	 *             for possible xsd parsing error
	 * @throws SAXException
	 *             for possible xml parse error
	 * @throws IOException
	 *             if the conversion could not be made
	 */
	protected Set<String> getXsdImports(Document document) throws XPathExpressionException, IOException, SAXException {

		XPath xpath = getXpath();

		Map<String, String> imports = new HashMap<String, String>();
		Set<String> docs = new HashSet<String>();
		String importsXPath = "//*[1]/" + getXsdPrefix() + "import";

		addAllImports(xpath, imports, docs, importsXPath, document);

		importsXPath = "//" + getXsdPrefix() + "include";

		addAllImports(xpath, imports, docs, importsXPath, document);

		// any other node with a schemaLocation
		importsXPath = "//*[string-length(@schemaLocation) > 0]";

		addAllImports(xpath, imports, docs, importsXPath, document);

		return docs;
	}

	protected void addAllImports(XPath xpath, Map<String, String> imports, Set<String> docs, String importsXPath, Document document) throws XPathExpressionException, IOException, SAXException {

		NodeList importNodes = (NodeList) xpath.evaluate(importsXPath, document, XPathConstants.NODESET);

		for (int index = 0; index < importNodes.getLength(); index++) {

			Node importNode = importNodes.item(index);
			String importNodeName = importNode.getNodeName().toLowerCase();

			if (importNodeName.startsWith("import") || importNodeName.startsWith("include") || importNodeName.startsWith(getXsdPrefix() + "import") || importNodeName.startsWith(getXsdPrefix() + "include")) {

				String value = getAttr(importNode, "schemaLocation");

				if (value != null) {

					imports.put(getAttr(importNode, "namespace"), value);
					docs.add(value);
				} else {

					logger.warn("ignoring import without schemaLocation: {}", toString(importNode));
				}
			}
		}
	}

	protected String getXsdPrefix() {

		if (this.xsdPrefix == null) {

			Map<String, String> ns = getNamespacesForUrns();
			Iterator<String> nsIterator = ns.keySet().iterator();

			while (nsIterator.hasNext()) {

				String nextNamespace = nsIterator.next();

				if (nextNamespace.indexOf("XMLSchema") > 0) {

					this.xsdPrefix = ns.get(nextNamespace);

					break;
				}
			}

			if (this.xsdPrefix == null) {

				this.xsdPrefix = DEFAULT_XSD_PREFIX;
			}

			if (this.xsdPrefix.length() > 0) {

				this.xsdPrefix += ":";
			}
		}

		return this.xsdPrefix;
	}

	protected String getXsdPrefixNoColon() {

		String prefix = getXsdPrefix();

		if (prefix != null && prefix.length() > 0 && prefix.charAt(prefix.length() - 1) == ':') {

			prefix = prefix.substring(0, prefix.length() - 1);
		}

		return prefix;
	}

	protected JEntity createEntity(Node node) throws IOException, XPathExpressionException, SAXException {

		JEntity rtnEntity = null;
		String nodeName = getNameNoNS(node);

		if (!getNodesToSkipMapping().contains(nodeName)) {

			if (isAttribute(node)) {

				rtnEntity = new JString();
			} else if (isComplexType(node)) {

				rtnEntity = new JGroup();
			} else if (isSimpleType(node) || (isElement(node) && (isField(node) || hasSimpleType(node)))) {

				if (getAttributeRole().equals(SchemaToJDocImpl.ATTR_ROLE_FIELD)) {

					rtnEntity = new JGroup();
				} else {

					rtnEntity = new JString();
				}
			}
		}

		return rtnEntity;
	}

	/**
	 * Gets the index of the child node so that attributes are not added after
	 * groups or elements
	 * 
	 * @param jEntity
	 *            the entity parent into which the attribute may be added
	 * @return the index at which the attribute is to be added
	 */
	private int getAttrInsertionIndex(JEntity jEntity) {

		int index = jEntity.getChildrenCount();

		for (int childIndex = 0; childIndex < jEntity.getChildrenCount(); childIndex++) {

			if (jEntity.getJChild(childIndex).getChildrenCount() > 0) {

				index = childIndex;
				break;
			}
		}

		return index;
	}

	/**
	 * Gets the currently loaded schema document
	 * 
	 * @return the loaded document or null if none
	 * @throws SAXException
	 *             if the document is not parsable as an xml file
	 * @throws IOException
	 *             if the document cannot be loaded
	 */
	Document getDoc() throws SAXException, IOException {

		return this.doc;
	}

	public void setDoc(Document doc) {

		this.doc = doc;
	}

	/**
	 * Initializes the xml schema document
	 * 
	 * @param source
	 *            the xml schema stream for this xsd parser instance
	 * @throws IOException
	 */
	synchronized void initDoc(InputStream source) throws SAXException, IOException {

		try {

			if (this.doc == null) {

				this.doc = parseDoc(source);
			}
		} finally {

			source.close();
		}
	}

	/**
	 * Gets a Document from a stream
	 * 
	 * @param source
	 *            the stream
	 * @return the document
	 * @throws SAXException
	 * @throws IOException
	 *             if the document cannot be loaded
	 */
	protected static Document parseDoc(InputStream source) throws IOException, SAXException {

		DOMParser p = new DOMParser();

		p.setEntityResolver(new EntityResolver() {

			@Override
			public InputSource resolveEntity(String publicId, String systemId) {

				return new InputSource(new StringReader(""));
			}
		});

		p.parse(source);

		return p.getDocument();
	}

	private Set<Document> getImportedDocs() throws SAXException, IOException, XPathExpressionException {

		lazyInitImportedDocs();

		return this.importedDocs;
	}

	private synchronized void lazyInitImportedDocs() throws IOException, XPathExpressionException, SAXException {

		if (this.importedDocs == null) {

			this.importedDocs = new HashSet<Document>();
			this.importedDocFiles = new HashMap<Document, String>();

			addImportedDocs(doc);
		}
	}

	private void addImportedDocs(Document doc) throws XPathExpressionException, IOException, SAXException {

		Set<String> xsdImports = getXsdImports(doc);

		for (String where : xsdImports) {

			String fileName = importedDocFiles.get(doc);
			File absolute = new File(fileName != null ? new File(fileName).getParent() : this.xsdBaseDir.getAbsolutePath(), where);

			if (importedDocFiles.containsValue(absolute.getAbsolutePath()) == false) {

				Document nextImport;

				try (InputStream in = new FileInputStream(absolute)) {

					nextImport = parseDoc(in);
				}

				if (nextImport != null) {

					importedDocs.add(nextImport);
					importedDocFiles.put(nextImport, absolute.getAbsolutePath());

					addImportedDocs(nextImport);
				}

				logger.info("loaded " + importedDocs.size() + " docs.");
			}
		}
	}

	/**
	 * The default nodes to skip
	 * 
	 * @return the set of node names handled implicitly by the logic
	 */
	private static Set<String> getNodesToSkip() {

		if (nodesToSkip == null) {

			nodesToSkip = new HashSet<String>();
			nodesToSkip.add("#text");
			nodesToSkip.add("annotation");
		}

		return nodesToSkip;
	}

	/**
	 * The default node names to skip for mapping purposes
	 * 
	 * @return the set of node names not mapped
	 */
	private static Set<String> getNodesToSkipMapping() {

		if (nodesToSkipMapping == null) {

			nodesToSkipMapping = new HashSet<String>();
			nodesToSkipMapping.add("complexContent");
			nodesToSkipMapping.add("extension");
			nodesToSkipMapping.add("sequence");
			nodesToSkipMapping.add("#comment");

		}

		return nodesToSkipMapping;
	}

	/**
	 * 
	 * @return "NONE" if the xsd doesn't require a node here else "FIELD"
	 * @throws IOException
	 * @throws SAXException
	 * @throws XPathExpressionException
	 */
	public synchronized String getAttributeRole() throws IOException, SAXException, XPathExpressionException {

		if (this.attributeRole == null) {

			String anyTypeAttrType = "//" + getXsdPrefix() + "attribute";

			// fall back to the imported documents if this one has no attributes
			NodeList nodesForType = (NodeList) getXpath().evaluate(anyTypeAttrType, getDoc(), XPathConstants.NODESET);

			if (nodesForType.getLength() == 0) {

				for (Document iDoc : getImportedDocs()) {

					nodesForType = (NodeList) getXpath().evaluate(anyTypeAttrType, iDoc, XPathConstants.NODESET);

					if (nodesForType.getLength() > 0) {

						break;
					}
				}
			}

			this.attributeRole = (nodesForType.getLength() > 0) ? SchemaToJDocImpl.ATTR_ROLE_FIELD : SchemaToJDocImpl.ATTR_ROLE_NONE;

			logger.info("modeling attributes as {} due to finding attributes: {}", this.attributeRole, toString(nodesForType));
		}

		return this.attributeRole;
	}

	private static List<String> toString(NodeList nodeList) {

		final ImmutableList.Builder<String> builder = ImmutableList.builder();

		for (int i = 0; i < nodeList.getLength(); i++) {

			builder.add(toString(nodeList.item(i)));
		}

		return builder.build();
	}

	private static String toString(Node node) {

		StringBuilder b = new StringBuilder();

		b.append("<");

		String name = node.getLocalName();
		String attributes = toString(node.getAttributes());

		b.append(Joiner.on(' ').skipNulls().join(name, Strings.emptyToNull(attributes)));

		if (node.hasChildNodes()) {

			b.append(">...</").append(name).append(">");
		} else {

			b.append("/>");
		}

		return b.toString();
	}

	private static String toString(NamedNodeMap attributes) {

		StringBuilder b = new StringBuilder();

		for (int i = 0; i < attributes.getLength(); i++) {

			Node item = attributes.item(i);

			b.append(item.getLocalName()).append("=\"").append(item.getTextContent()).append("\"");
		}

		return b.toString();
	}

	protected synchronized XPath getXpath() {

		if (this.xpath == null) {

			NamespaceImpl ns = getNamespace();

			this.xpath = XPathFactory.newInstance().newXPath();
			this.xpath.setNamespaceContext(ns);
		}

		return this.xpath;
	}

	private synchronized NamespaceImpl getNamespace() {

		if (this.ns == null) {

			this.ns = new NamespaceImpl();
		}

		return this.ns;
	}

	/**
	 * Gets the namespace mapping as declared in the xsd document
	 */
	class NamespaceImpl implements NamespaceContext {

		@Override
		public String getNamespaceURI(String prefix) {

			return getUrnsForNamespaces().get(prefix);
		}

		@Override
		public String getPrefix(String namespaceURI) {

			try {

				return getNamespacesForUrns().get(namespaceURI);
			} catch (Throwable e) {

				return "";
			}
		}

		@Override
		public Iterator getPrefixes(String namespaceURI) {

			return Iterators.singletonIterator(getPrefix(namespaceURI));
		}
	}

	public boolean getCreateNamespaceNode() {

		return createNamespaceNode;
	}

	public void setCreateNamespaceNode(boolean createNamespaceNode) {

		this.createNamespaceNode = createNamespaceNode;
	}

	/**
	 * Adds time/date formats (TIME/DATE)
	 */
	private void setFormat(JDocument jdoc) {

		Format format = new Format();

		format.addFieldFormat(new Format.FieldFormat(Integer.MAX_VALUE, // input length
				0, // decimals (ignored for time)
				"NONE", // align left, right , center, ,none
				"NONE", // align in spreadsheet
				"TIME", // field type
				"all", // font at runtime
				"all", // color at runtime
				"all", // spread sheet format
				Format.convertSpecial("HH:mm:ssZ"), // java pattern
				Format.convertSpecial("HH:mm:ssZ") // sps pattern
		));

		format.addFieldFormat(new Format.FieldFormat(Integer.MAX_VALUE, // input length
				0, // decimals (ignored for date)
				"NONE", // align left, right , center, ,none
				"NONE", // align in spreadsheet
				"DATE", // field type
				"all", // font at runtime
				"all", // color at runtime
				"all", // spread sheet format
				Format.convertSpecial("yyyy-MM-dd"), // java pattern
				Format.convertSpecial("yyyy-MM-dd") // sps pattern
		));

		if (format.getFieldFormats().size() > 0) {

			jdoc.setProperty(DGEProperties.format.key, format);
		}
	}

	private void printAllChildren(JEntity jEntity, String stack) {

		int childrenCount = (jEntity instanceof JOptionalGroup) ? jEntity.getTemplateChildrenCount() : jEntity.getChildrenCount();

		for (int index = 0; index < childrenCount; index++) {

			JEntity child = jEntity.getJChild(index);

			if (child instanceof JElement) {

				System.out.println(stack + child.getLabel());

			} else {

				System.out.println(stack + child.getLabel());

				printAllChildren(child, stack + "    ");

				System.out.println(stack + child.getLabel());
			}
		}
	}

	/**
	 * Test code to parse from the command line
	 * 
	 * @param args
	 *            either 1 argument: the schema file or: 3 arguments: java
	 *            package name, schema file, first xpath in file to parse
	 * @throws Exception
	 *             if the conversion didn't succeed
	 */
	public static void main(String[] args) throws Exception {

		JDocument jDoc = null;
		SchemaToJDocImpl schemaToJDoc = null;

		Dbug.set(true);

		if (args.length == 1) {

			schemaToJDoc = new SchemaToJDocImpl(new File(args[0]).getAbsoluteFile().getParent());

			jDoc = schemaToJDoc.parse(new FileInputStream(args[0]), "");

		} else if (args.length == 3) {

			schemaToJDoc = new SchemaToJDocImpl(new File(args[1]).getAbsoluteFile().getParent());
			schemaToJDoc.setRootNodePath(args[2]);

			jDoc = schemaToJDoc.parse(new FileInputStream(args[1]), args[0]);
		}

		if (jDoc != null) {

			System.out.println(jDoc.getLabel());
			schemaToJDoc.printAllChildren(jDoc, "    ");
			System.out.println(jDoc.getLabel());
		}

		System.exit(0);
	}
}
