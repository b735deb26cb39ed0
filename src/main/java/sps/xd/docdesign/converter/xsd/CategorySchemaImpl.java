/*
 * Reads category spreadsheets and writes Retailer category filters into a copy of an XSD schema.
 * For each spreadsheet, provideDescriptions loads the schema into sm and maps header columns to
 * categories. getInformation then walks section-marker rows to find schema elements, and setData
 * marks which categories have a value for each field. The shared activeCategory sets carry those
 * marks into setElement, which compares them with existing Supplier data, prints differences and
 * appends a Retailer productionChain. traverseTree then fills elements that lack a Retailer chain
 * from their descendants' chains before the schema is written; activeCategory must be reset before
 * each fill.
 */
package sps.xd.docdesign.converter.xsd;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sps.xd.docdesign.report.matrix.FilteredXMLFilesProvider;
import sps.xd.docdesign.report.xml.Nodes;
import sps.xd.docutils.report.render.xml.XmlUtil;

public class CategorySchemaImpl {
	private final static String XLS = "xls";
	private final static String XLSX = "xlsx";
	private static final String FILTER = "filter";
	private static final String NAME = "name";
	private static final String FULFILLMENT_MODEL = "fulfillmentModel";
	private static Logger logger = Logger.getLogger(CategorySchemaImpl.class);
	/**
	 * Workbook of the spreadsheet being processed; it is reset to null before each file, so a
	 * failed open leaves no stale sheet.
	 */
	private Workbook wb;

	/**
	 * Holds the parsed schema document, its XPath, XSD prefix and root node; every lookup and
	 * every created element in this class goes through it, and it is reloaded for each
	 * spreadsheet.
	 */
	SchemaToJDocImpl sm = new SchemaToJDocImpl();
	/**
	 * Category header texts in the order init adds them; setIndices searches the header row for
	 * each one.
	 */
	List<String> category = new ArrayList<String>();
	/**
	 * Spreadsheet column index to the category named in that header cell; setIndices rebuilds it
	 * from each file's header row.
	 */
	Map<Integer, String> columnCategoryTransformation = new HashMap<Integer, String>();
	/**
	 * Maps a category to its comma-joined fulfillment-model list; every value is also a key of
	 * activeCategory, so a lookup by a listed category always finds a set.
	 */
	Map<String, String> categoryFulfillmentModel = new HashMap<String, String>();
	/**
	 * Maps a fulfillment-model list to the categories active for the current field or element;
	 * TreeMap and TreeSet keep output sorted, and callers clear the sets with resetActiveCategory
	 * before filling them.
	 */
	Map<String, Set<String>> activeCategory = new TreeMap<String, Set<String>>();
	/**
	 * Running number printed in front of each outputError line across the whole run.
	 */
	int errorCount = 0;

	public List<String> getCategory() {
		return category;
	}

	public Map<Integer, String> getColumnCategoryTransformation() {
		return columnCategoryTransformation;
	}

	public Map<String, String> getCategoryFulfillmentModel() {
		return categoryFulfillmentModel;
	}

	public Map<String, Set<String>> getActiveCategory() {
		return activeCategory;
	}

	/**
	 * Fills the three lookup tables; provideDescriptions calls it before any header row is mapped.
	 */
	private void init() {

		categoryFulfillmentModel.put("Clothing/Shoes/Jewelry",
				"Bulk-Import,CrossDock,DropShip,MultiStore");
		categoryFulfillmentModel.put("Automotive",
				"Bulk-Import,DropShip,MultiStore");
		categoryFulfillmentModel.put("Books/Music/Movies/Games",
				"Bulk-Import,CrossDock,DropShip,MultiStore");
		categoryFulfillmentModel.put("Electronics/Computer/Office",
				"Bulk-Import,CrossDock,DropShip,MultiStore");
		categoryFulfillmentModel.put("Home/Garden", "Bulk-Import,DropShip");
		categoryFulfillmentModel.put("Grocery", "Bulk-Import,MultiStore");
		categoryFulfillmentModel.put("Hardware/Lumber",
				"Bulk-Import,CrossDock,DropShip");
		categoryFulfillmentModel.put("Health/Beauty/Nutrition",
				"Bulk-Import,CrossDock,DropShip,MultiStore");
		categoryFulfillmentModel.put("Lighting",
				"Bulk-Import,DropShip,MultiStore");
		categoryFulfillmentModel.put("Manufacturing", "Bulk-Import");
		categoryFulfillmentModel.put("Services", "Bulk-Import");
		categoryFulfillmentModel.put("Sporting Goods/Toys",
				"Bulk-Import,CrossDock,DropShip,MultiStore");

		activeCategory.put("Bulk-Import,CrossDock,DropShip,MultiStore",
				new TreeSet<String>());
		activeCategory.put("Bulk-Import,DropShip,MultiStore",
				new TreeSet<String>());
		activeCategory.put("Bulk-Import,DropShip", new TreeSet<String>());
		activeCategory.put("Bulk-Import,MultiStore", new TreeSet<String>());
		activeCategory.put("Bulk-Import,CrossDock,DropShip",
				new TreeSet<String>());
		activeCategory.put("Bulk-Import", new TreeSet<String>());

		category.add("Clothing/Shoes/Jewelry");
		category.add("Automotive");
		category.add("Books/Music/Movies/Games");
		category.add("Electronics/Computer/Office");
		category.add("Home/Garden");
		category.add("Grocery");
		category.add("Hardware/Lumber");
		category.add("Health/Beauty/Nutrition");
		category.add("Lighting");
		category.add("Manufacturing");
		category.add("Services");
		category.add("Sporting Goods/Toys");
	}

	/**
	 * Processes each xls file from the fixed metadata folder in turn: opens its first sheet, loads
	 * the schema, applies the field rows, fills the remaining elements from their children and
	 * writes the schema. A file whose workbook, form name or schema fails to load is skipped, and
	 * a failure while applying or writing shows an error dialog and moves on.
	 */
	public void provideDescriptions() {
		List<File> files = SchemaInlineTransformation.openFiles(
				"C:\\jv\\XML\\RSX\\schema\\retailMetaData", XLS);
		init();

		Sheet sheet = null;

		logger.debug(new SimpleDateFormat("MM/dd/yyyy h:mm:ss a")
				.format(new Date()));
		for (File file : files) {
			try {
				// Cleared for each file so that a file which fails to open leaves sheet null and
				// is skipped below.
				wb = null;
				sheet = null;
				String f = file.getName();
				String extension = FilenameUtils.getExtension(f);
				logger.debug("\nProcessing file " + f);
				FileInputStream is = new FileInputStream(file);
				try {
					// Only xls and xlsx are opened; any other extension leaves wb null, so
					// getSheetAt throws, the catch logs it and the file is skipped.
					if (extension.toLowerCase().equals(XLS)) {
						wb = new HSSFWorkbook(new POIFSFileSystem(is));
					} else if (extension.toLowerCase().equals(XLSX)) {
						wb = new XSSFWorkbook(is);
					}
				} finally {
					is.close();
				}
				sheet = wb.getSheetAt(0);
			} catch (Exception e) {
				logger.error(e, e);
			}
			if (sheet == null) {
				continue;
			}
			// Start row used when the loop below finds no section marker.
			int numberOfRows = sheet.getLastRowNum();

			// The form name taken from the first row becomes the schema root path; an empty name
			// skips the sheet.
			String form = FilteredXMLFilesProvider.setFormName(sheet.getRow(0));
			if (form.length() == 0) {
				continue;
			}
			// Only the first schema file found is used, and it is read again for every
			// spreadsheet.
			List<File> schemas = SchemaInlineTransformation.openFiles(
					"C:\\jv\\XML\\RSX\\schema", "xsd");
			try {
				sm.setXsdBaseDir(schemas.get(0).getParentFile());
				sm.setRootNodePath(form);

				FileInputStream is = new FileInputStream(schemas.get(0));
				sm.initDoc(is);
			} catch (Exception e) {
				logger.error("Problem", e);
				continue;
			}
			logger.debug("Form=" + form);
			// Finds the first row whose column 0 contains '<' (a section marker) and uses its
			// index as the start row; getInformation ignores the rows above it.
			for (Iterator<Row> rows = sheet.iterator(); rows.hasNext();) {
				Row row = rows.next();
				Cell cell = row.getCell(0);
				if (cell != null
						&& cell.getStringCellValue().indexOf("<") != -1) {
					numberOfRows = cell.getRow().getRowNum();
					break;
				}
			}
			// The category header row follows the first section marker row
			setIndices(sheet.getRow(numberOfRows + 1));
			// Field rows must be applied before traverseTree, because traverseTree only fills
			// elements that still lack a Retailer chain and aggregates from the chains just
			// written.
			getInformation(sheet, numberOfRows, form);
			try {
				Node n = getNode("xs:schema", sm.getDoc());

				traverseTree(n);
				SchemaInlineTransformation.generateOutput(sm.getDoc(),
						"C:\\jv\\XML\\RSX\\schema\\retailMetaData",
						"newSchemas", schemas.get(0).getName(), null);
			} catch (Exception ex) {
				logger.error("Problem", ex);
				JOptionPane.showMessageDialog(null, "Schema for " + file.getName()
						+ " was not written", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Shown once after all files, whether or not some were skipped or failed.
		JOptionPane.showMessageDialog(null, "Excel was imported",
				"Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Walks rows from the start row as a small state machine: a marker row moves currElement to
	 * the schema element named by its dotted path, a row with 'Field Name' in column 1 starts the
	 * field rows, and each following row goes to setData until it returns false, after which rows
	 * are ignored until the next marker and header.
	 */
	private void getInformation(Sheet sheet, int numberOfRows,
			String rootRecord) {
		Element currElement = null;
		boolean isFound = false;
		for (Iterator<Row> rows = sheet.iterator(); rows.hasNext();) {
			Row row = rows.next();
			Element tmpElement;
			if (row.getRowNum() < numberOfRows) {
				continue;
			}
			String cell = Nodes.getCellValue(row, 0);

			if (cell.contains("<")) {
				isFound = false;
				// For a marker cell such as '<X - a.b>', the text after the first '-' minus its
				// last character, trimmed, is 'a.b'; it splits into 'a' and 'b', which are
				// capitalized to 'A' and 'B' and looked up in turn.
				int i = cell.indexOf("-");
				if (i != -1) {
					String path = cell.substring(i + 1, cell.length() - 1)
							.trim();
					String[] elements = path.split("\\.");
					for (String element : elements) {
						// Capitalize first Letter
						element = Character.toString(element.charAt(0))
								.toUpperCase() + element.substring(1);
						// A part equal to the form name restarts from the schema root; other parts
						// are searched below the current element, and a part that is not found
						// leaves currElement where it was.
						if (element.equals(rootRecord)) {
							currElement = getElementNode(null, rootRecord, NAME);
						} else {
							tmpElement = getElementNode(currElement, element,
									NAME);
							if (tmpElement != null) {
								currElement = tmpElement;
							}
						}
					}
				}
			} else if (!isFound
					&& Nodes.getCellValue(row, 1).equals("Field Name")) {
				isFound = true;
			} else if (isFound) {
				isFound = setData(row, currElement, NAME);
			}
		}
	}

	/**
	 * Handles one field row: finds the field element under currNode, records in activeCategory
	 * every category column with a non-empty cell, then lets setElement rewrite the field's
	 * Retailer chain. Returns false on an empty field name or an unknown field, which ends the
	 * field block in getInformation.
	 */
	private boolean setData(Row row, Element currNode, String attrName) {
		String fieldName = Nodes.getCellValue(row, 1);
		if (fieldName == null || fieldName.length() == 0) {
			return false;
		}
		Element fieldNode = getElementNode(currNode, fieldName, attrName);
		if (fieldNode == null) {
			return false;
		}
		// The sets are cleared first so that categories from the previous field do not carry over.
		resetActiveCategory();
		for (Map.Entry<Integer, String> entry : columnCategoryTransformation
				.entrySet()) {
			Cell valueCell = row.getCell(entry.getKey());
			String value = valueCell == null ? "" : valueCell.getStringCellValue();
			if (value.length() > 0) {
				// Example: non-empty cells under Grocery and Automotive add Grocery to the
				// 'Bulk-Import,MultiStore' set and Automotive to the
				// 'Bulk-Import,DropShip,MultiStore' set.
				String key = categoryFulfillmentModel.get(entry
						.getValue());
				activeCategory.get(key).add(entry.getValue());
			}
		}
		setElement(currNode, fieldNode, attrName);
		return true;
	}

	/**
	 * Returns the direct children of node whose name without namespace prefix equals localName, in
	 * document order; deeper descendants are not searched.
	 */
	private List<Element> findElements(Node node, String localName) {
		List<Element> arrayList = new ArrayList<Element>();
		NodeList children = node.getChildNodes();
		Node n;
		for (int i = 0; i < children.getLength(); i++) {
			n = children.item(i);
			if (SchemaToJDocImpl.getNameNoNS(n).equals(localName)) {
				arrayList.add((Element) n);
			}
		}

		return arrayList;
	}

	/**
	 * Adds annotation/appinfo/filter to node when any category is active, and removes any existing
	 * Retailer productionChain. It then compares the Supplier industrySegment entries with the
	 * active categories and prints each mismatch, and adds a new Retailer chain built from
	 * activeCategory. Any exception is logged at debug level and leaves the element as far as it
	 * got.
	 */
	private void setElement(Element parent, Element node, String attrName) {
		boolean isValid = true;
		boolean toCreate = false;
		Element annotation = null;
		Element appinfo = null;
		Element filter = null;

		// Missing wrapper elements are created only when some category is active; creating one
		// marks the node as incomplete, which is reported below.
		if (hasGeneralMerchandise() || hasGrocery()) {
			toCreate = true;
		}
		try {
			List<Element> elements = findElements(node, "annotation");
			if (elements.size() > 0) {
				annotation = elements.get(0);
			}
			if (toCreate && annotation == null) {
				annotation = XmlUtil.createElement(sm.getDoc(), node, sm
						.getXsdPrefix() + "annotation");
				isValid = false;
			}
			elements = findElements(annotation, "appinfo");
			if (elements.size() > 0) {
				appinfo = elements.get(0);
			}

			if (toCreate && appinfo == null) {
				appinfo = XmlUtil.createElement(sm.getDoc(), annotation, sm
						.getXsdPrefix() + "appinfo");
				isValid = false;
			}

			elements = findElements(appinfo, FILTER);
			if (elements.size() > 0) {
				filter = elements.get(0);
			}
			if (toCreate && elements.size() == 0) {
				filter = XmlUtil.createElement(sm.getDoc(), appinfo, "spsxs:"
						+ FILTER);
				isValid = false;
			}
			elements = findElements(filter, "productionChain");
			if (elements.size() > 0) {
				for (Element productionChain : elements) {
					String chain = SchemaInlineTransformation.getAttr(
							productionChain, attrName);
					if (chain == null) {
						continue;
					}
					// An existing Retailer chain is dropped so that the one built below replaces
					// it rather than sitting beside it.
					if (chain.equals("Retailer")) {
						filter.removeChild(productionChain);
					} else if (chain.equals("Supplier")) {
						List<Element> labels = findElements(productionChain,
								"industrySegment");
						for (Element industrySegment : labels) {
							String component = SchemaInlineTransformation
									.getAttr(industrySegment, attrName);
							// A GeneralMerchandise segment is reported as a delta if it has
							// fulfillmentModel children while no non-Grocery category is active,
							// or lacks them while one is; Grocery is checked the same way against
							// hasGrocery.
							if (component.equals("GeneralMerchandise")) {
								List<Element> category = findElements(
										industrySegment, FULFILLMENT_MODEL);
								if ((category.size() > 0
										&& !hasGeneralMerchandise() || category
										.size() == 0 && hasGeneralMerchandise())) {
									outputError("Delta for 'GeneralMerchandise'",
											parent, node, attrName);
								}
							} else if (component.equals("Grocery")) {
								List<Element> category = findElements(
										industrySegment, FULFILLMENT_MODEL);
								if ((category.size() > 0 && !hasGrocery() || category
										.size() == 0 && hasGrocery())) {
									outputError("Delta for 'Grocery'", parent,
											node, attrName);
								}
							}
						}
					}
				}
			}
			if (!isValid) {
				outputError("**************Problem with", parent, node, attrName);
			}
			// Example: with Automotive and Grocery active, the new Retailer chain gets one
			// industryCategory for 'Automotive' with fulfillmentModel
			// 'Bulk-Import,DropShip,MultiStore', then one for 'Grocery' with
			// 'Bulk-Import,MultiStore', in sorted key order; empty sets are skipped.
			if (hasGeneralMerchandise() || hasGrocery()) {
				Element productionElement = XmlUtil.createNamedElement(
						sm.getDoc(), filter, "spsxs:productionChain",
						"Retailer");
				for (Map.Entry<String, Set<String>> entry : activeCategory
						.entrySet()) {
					if (entry.getValue().size() == 0) {
						continue;
					}
					// Categories that share one fulfillment model are joined with commas into a
					// single name, for example 'Automotive,Lighting'.
					Element industryCategory = XmlUtil.createNamedElement(
							sm.getDoc(), productionElement,
							"spsxs:industryCategory",
							Joiner.on(",").join(entry.getValue()));

					XmlUtil.createNamedElement(sm.getDoc(), industryCategory,
							"spsxs:" + FULFILLMENT_MODEL, entry.getKey());
				}
			}
		} catch (Exception ex) {
			logger.debug("Problem", ex);
		}
	}

	/**
	 * Prints a numbered line to stdout with the path grandparent/parent/node; prints nothing when
	 * node is null. Unnamed parts (traverseTree passes the sequence or schema node) are left out.
	 */
	private void outputError(String message, Element parent, Element node,
			String attrName) {
		List<String> parents = new ArrayList<String>();
		if (node != null) {
			parents.add(SchemaInlineTransformation.getAttr(node, attrName));
			if (parent != null) {
				parents.add(SchemaInlineTransformation.getAttr(parent, attrName));
				Node grandParent = SchemaInlineTransformation
						.getParentElementNode(parent);
				if (grandParent != null) {
					parents.add(SchemaInlineTransformation.getAttr(grandParent,
							attrName));
				}
			}
			// Names were added child first; reversing them prints grandparent/parent/node.
			Collections.reverse(parents);
			System.out.println(++errorCount + ". " + message + "["
					+ Joiner.on("/").skipNulls().join(parents) + "]");
		}
	}

	/**
	 * Looks up node's Retailer productionChain through annotation/appinfo/filter and returns it,
	 * or null if any step is missing. With create true, each missing step is added and the node is
	 * reported; with create false, nothing is changed or printed.
	 */
	private Element getProductionChainNode(Element node, boolean create) {
		boolean isValid = true;
		Element annotation = null;
		Element appinfo = null;
		Element filter = null;
		Element pChain = null;

		try {
			List<Element> elements = findElements(node, "annotation");
			if (elements.size() > 0) {
				annotation = elements.get(0);
			}
			if (annotation == null && create) {
				annotation = XmlUtil.createElement(sm.getDoc(), node, sm
						.getXsdPrefix() + "annotation");
				isValid = false;
			}
			if (annotation != null) {
				elements = findElements(annotation, "appinfo");
				if (elements.size() > 0) {
					appinfo = elements.get(0);
				}
				if (appinfo == null && create) {
					appinfo = XmlUtil.createElement(sm.getDoc(), annotation, sm
							.getXsdPrefix() + "appinfo");
					isValid = false;
				}
			}
			if (appinfo != null) {
				elements = findElements(appinfo, FILTER);
				if (elements.size() > 0) {
					filter = elements.get(0);
				}
				if (filter == null && create) {
					filter = XmlUtil.createElement(sm.getDoc(), appinfo,
							"spsxs:" + FILTER);
					isValid = false;
				}
			}
			if (filter != null) {
				elements = findElements(filter, "productionChain");
				if (elements.size() > 0) {
					// If several Retailer chains exist, the last one wins.
					for (Element productionChain : elements) {
						if (SchemaToJDocImpl.getAttr(productionChain, NAME)
								.equals("Retailer")) {
							pChain = productionChain;
						}
					}
				}
				if (pChain == null && create) {
					pChain = XmlUtil.createNamedElement(sm.getDoc(), filter,
							"spsxs:productionChain", "Retailer");
					isValid = false;
				}
			}
			if (!isValid) {
				Node name = SchemaInlineTransformation.getParentElementNode(node);
				outputError("Created node for", (Element) name, node, NAME);
			}
			return pChain;

		} catch (Exception ex) {
			logger.debug("Problem", ex);
		}
		return null;
	}

	/**
	 * Evaluates '//' plus name against the whole document and returns the first match in document
	 * order, or null when nothing matches or doc is null.
	 */
	private Node getNode(String name, Document doc) {
		if (doc == null) {
			return null;
		}
		String expression = "//" + name;
		Node node = null;
		try {
			node = (Node) sm.getXpath().evaluate(expression, doc,
					XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
		return node;
	}

	/**
	 * Depth-first walk over the schema. An element with no Retailer chain gets one built from the
	 * Retailer chains of its descendants, so wrapper elements take the union of their children's
	 * categories. A type attribute without the XSD prefix sends the walk into the named type
	 * definition, and errors are logged and end that branch.
	 */
	private void traverseTree(Node node) {
		try {
			NodeList nodeList = null;
			String t = SchemaToJDocImpl.getAttr(node, "type");

			if (t != null && !t.contains(sm.getXsdPrefix())) {
				// Continue with the named type definition instead of the element
				node = getNode("*[@name='" + t + "']", sm.getDoc());
				if (node != null) {
					nodeList = node.getChildNodes();
				}
			} else {
				nodeList = node.getChildNodes();
			}

			for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
				Node currNode = nodeList.item(i);
				if (SchemaToJDocImpl.getNameNoNS(currNode).equals("element")) {
					String curAttr = SchemaToJDocImpl.getAttr(currNode, NAME);
					Element nodePChain = getProductionChainNode(
							(Element) currNode, false);
					if (nodePChain == null) {
						resetActiveCategory();
						getProductionChain(currNode);
						setElement((Element) node, (Element) currNode, NAME);
					}
				}
				// Recursion covers every child, including elements just filled, so nested elements
				// are reached as well.
				traverseTree(currNode);
			}
		} catch (Exception e) {
			logger.info(e);
		}
	}

	/**
	 * Collects into activeCategory the categories from the Retailer chain of every element below
	 * node, following named types the same way as traverseTree; nothing is created.
	 */
	private void getProductionChain(Node node) {
		try {
			NodeList nodeList = null;
			String t = SchemaToJDocImpl.getAttr(node, "type");

			if (t != null && !t.contains(sm.getXsdPrefix())) {
				Node n = getNode("*[@name='" + t + "']", sm.getDoc());
				if (n != null) {
					nodeList = n.getChildNodes();
				}
			} else {
				nodeList = node.getChildNodes();
			}

			for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
				Node currNode = nodeList.item(i);
				if (SchemaToJDocImpl.getNameNoNS(currNode).equals("element")) {
					Element productChain = getProductionChainNode(
							(Element) currNode, false);
					aggregateCategoryInformation(productChain);
				}
				getProductionChain(currNode);
			}
		} catch (Exception e) {
			logger.info(e);
		}
	}

	/**
	 * Merges the industryCategory names of one Retailer chain into activeCategory. Each name list
	 * is filed under the fulfillment model of its first category, so 'Automotive,Lighting' goes
	 * into the 'Bulk-Import,DropShip,MultiStore' set. An industryCategory without a
	 * fulfillmentModel child is printed as a problem instead.
	 */
	private void aggregateCategoryInformation(Element node) {
		if (node == null) {
			return;
		}
		List<Element> labels = findElements(node, "industryCategory");
		for (Element industryCategory : labels) {
			List<Element> category = findElements(industryCategory,
					FULFILLMENT_MODEL);
			if (category.size() > 0) {
				String nameAttr = SchemaToJDocImpl.getAttr(industryCategory,
						"name");
				if (nameAttr != null) {
					String tmp[] = nameAttr.split(",");
					if (tmp.length > 0) {
						String key = categoryFulfillmentModel
								.get(tmp[0]);
						Set<String> list = activeCategory.get(key);
						for (String listElement : tmp) {
							list.add(listElement);
						}
					}
				}
			} else {
				Node grandParent = SchemaInlineTransformation
						.getParentElementNode(industryCategory);
				System.out
						.println("Problem with["
								+ (grandParent == null ? "null parent"
										: SchemaToJDocImpl.getAttr(grandParent, NAME)));
			}
		}
	}

	/**
	 * Finds the first element named curAttr below currNode, or returns sm's root node when
	 * currNode is null. Non-element children such as sequence or complexType are searched
	 * recursively, while element children are only compared by name and not entered. A type
	 * attribute without the XSD prefix switches the search to the named type.
	 */
	private Element getElementNode(Node currNode, String curAttr,
			String nameAttr) {
		Element tmp = null;
		String t = SchemaToJDocImpl.getAttr(currNode, "type");
		try {
			NodeList nodeList = null;
			if (currNode == null) {
				return (Element) sm.getRootNode();
			}
			if (t != null && !t.contains(sm.getXsdPrefix())) {
				Node n = getNode("*[@name='" + t + "']", sm.getDoc());
				if (n != null) {
					nodeList = n.getChildNodes();
				}
			} else {
				nodeList = currNode.getChildNodes();
			}

			for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
				if (SchemaToJDocImpl.getNameNoNS(nodeList.item(i)).equals(
						"element")) {
					String nameValue = SchemaToJDocImpl.getAttr(
							nodeList.item(i), nameAttr);
					if (nameValue != null && nameValue.equals(curAttr)) {
						return (Element) nodeList.item(i);
					}
				} else {
					tmp = getElementNode(nodeList.item(i), curAttr, nameAttr);
					if (tmp != null) {
						return tmp;
					}
				}
			}
		} catch (Exception e) {
			logger.info("Problem finding element", e);
		}
		return tmp;
	}

	/**
	 * Rebuilds the column-to-category map from the header row; a category absent from the row gets
	 * no column and is never read by setData.
	 */
	private void setIndices(Row row) {
		columnCategoryTransformation.clear();
		for (String cellValue : getCategory()) {
			Integer col = findColumn(row, cellValue);
			if (col != -1) {
				columnCategoryTransformation.put(col, cellValue);
			}
		}
	}

	private void resetActiveCategory() {
		for (Map.Entry<String, Set<String>> entry : activeCategory.entrySet()) {
			entry.getValue().clear();
		}
	}

	/**
	 * True when Grocery is among the active categories.
	 */
	private boolean hasGrocery() {
		boolean hasGroceries = false;
		for (Map.Entry<String, Set<String>> entry : activeCategory.entrySet()) {
			for (String category : entry.getValue()) {
				if (category.equals("Grocery")) {
					return true;
				}
			}
		}
		return hasGroceries;
	}

	/**
	 * True when any active category other than Grocery is set; setElement checks the
	 * GeneralMerchandise segment against this.
	 */
	private boolean hasGeneralMerchandise() {
		boolean hasGM = false;
		for (Map.Entry<String, Set<String>> entry : activeCategory.entrySet()) {
			for (String category : entry.getValue()) {
				if (!category.equals("Grocery")) {
					return true;
				}
			}
		}
		return hasGM;
	}

	/**
	 * Returns the first of columns 0 to 99 whose trimmed text equals value, or -1; missing and
	 * blank cells are passed over.
	 */
	protected static int findColumn(Row inputRows, String value) {
		int cellNumber = -1;
		for (int i = 0; i < 100; i++) {
			if (inputRows.getCell(i) == null) {
				continue;
			}
			if (inputRows.getCell(i).getStringCellValue().trim().length() == 0) {
				continue;
			}
			if (inputRows.getCell(i).getStringCellValue().trim().equals(value)) {
				cellNumber = i;
				break;
			}
		}
		return cellNumber;
	}

	/**
	 * Runs a single import over the fixed folders.
	 */
	public static void main(final String... args) {
		CategorySchemaImpl csm = new CategorySchemaImpl();
		csm.provideDescriptions();
	}
}
