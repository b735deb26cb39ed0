/*
 * Reads the spreadsheet matrices found under a chosen folder, collects each field's public
 * description, internal conversion notes and code lists, and writes them out as XML files.
 * provideDescriptions drives the run: openXlsMatrix and getFiles gather the files, and the
 * top-left cell of each first sheet gives the form name. The header row containing "Field Name"
 * sets the static column indices, and getInformation passes each later row to setInformation.
 * setInformation fills two maps shared across all files: one keyed by field name for every form,
 * and one per form name. After the loop, generateOutput and generateEDIOutput turn these maps into
 * documents through Nodes and writeXml; applyStyle and writeTransformedXml apply an XSL stylesheet
 * to an XML string and write the result.
 */
package sps.xd.docdesign.report.matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.xslt.XSLException;
import oracle.xml.xslt.XSLProcessor;
import oracle.xml.xslt.XSLStylesheet;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import sps.xd.docdesign.report.xml.Nodes;

public class FilteredXMLFilesProvider {

	/**
	 * Column positions of the current sheet's header row, set by setIndices from findColumn; -1
	 * means the column was not found, and setInformation then leaves that value empty. Being
	 * static, they are shared by all instances and keep the last sheet's values.
	 */
	private static int fieldNameIndex;
	private static int specialInformationIndex;
	private static int rSXFieldDefinitonIndex;
	private final static String XLS = "xls", XLSX = "xlsx";
	private static Logger logger = Logger.getLogger(FilteredXMLFilesProvider.class);
	/**
	 * Workbook of the file being processed, kept so setExternalSheetInformation can look up other
	 * sheets of the same workbook by name.
	 */
	private Workbook wb;
	/**
	 * Reset just before output and set by either generator when building or writing a document
	 * throws; provideDescriptions checks it to choose between the error and success dialogs.
	 */
	private boolean outputFailed;
	private static final String rootPath = "C:\\jv\\XML\\RSX\\schema\\Temp\\";

	
	public FilteredXMLFilesProvider(){}
	
	public void provideDescriptions()
	{	
		// If the chooser is cancelled the list is empty, the loop is skipped, and output is still
		// generated from the empty maps.
		List<File> files = openXlsMatrix();
		Sheet sheet = null;
		/**
		 * <nodeName(FieldWithData|RecLoop|RootRec),
		 * 		  MatrixInformation.descriptions|MatrixInformation.qualifiers>
		 */
		Map<String, MatrixInformation> descriptions = new TreeMap<String, MatrixInformation>();
		/**
		 * <formName(Delfor|Deljit|...)), <nodeName(FieldWithData|RecLoop|RootRec), 
		 * 		  EDIData.privateEDIValues|EDIData.publicEDIValues>>
		 */
		Map<String, Map<String, EDIData>> formDescriptions = new HashMap<String, Map<String, EDIData>>();
		
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
		Date date = new Date();
		System.out.println(dateFormat.format(date));
		for (File file: files)
		{
			try
			{
				sheet = null;
				wb = null;
				// The extension decides between the binary (HSSF) and XML-based (XSSF) workbook
				// readers; any other extension leaves wb null, so getSheetAt throws, the catch
				// logs it and sheet stays null.
				String ext = FilenameUtils.getExtension(file.getName());
				System.out.println("\nProcessing file " + file.getName());
				FileInputStream excelFileStream = new FileInputStream(file);
				if (ext.toLowerCase().equals(XLS))
				{
					POIFSFileSystem fs = new POIFSFileSystem( excelFileStream );
					wb = new HSSFWorkbook(fs);
				}
				else if (ext.toLowerCase().equals(XLSX))
				{
					wb = new  XSSFWorkbook( excelFileStream );
				}
				sheet = wb.getSheetAt(0);
			}
			catch (Exception e)
			{
				logger.error(e, e);
			}
			// A file that cannot be opened or read ends the whole run here, before any output is
			// written for files already processed.
			if (sheet == null)
			{
				errorMessage("Unexpected error occurred");
				return;
			}
			// Defaults to the last row so that, when no header row is found, getInformation skips
			// every row of the sheet.
			int headerRowIndex = sheet.getLastRowNum();
			String formName = setFormName(sheet.getRow(0));
			// Sheets whose first cell yields no form name are skipped entirely, so they add
			// nothing to either map.
			if (formName.length() > 0)
			{
				Map<String, EDIData> formInfo = formDescriptions.get(formName);
				if (formInfo == null)
				{
					formInfo = new TreeMap<String, EDIData>();
					formDescriptions.put(formName, formInfo);
				}
				System.out.println("Form=" + formName);
				// Finds the header row by the text "Field Name" in the second column; the first
				// match sets the column indices used by this class and by EDIData, and the search
				// stops there.
				for (Iterator<Row> iter = sheet.iterator(); iter.hasNext();) {
					Row currentRow = iter.next();
					Cell cell=currentRow.getCell(1);
					if (cell != null && cell.getStringCellValue().equals("Field Name"))
					{
						headerRowIndex = cell.getRow().getRowNum();
						setIndices(currentRow);
						EDIData.setIndices(currentRow);
						break;
					}
				}
				getInformation(sheet, headerRowIndex, descriptions, formInfo);
			}
		}//for

		outputFailed = false;
		generateOutput(descriptions);
		generateEDIOutput(formDescriptions);
		if (outputFailed)
		{
			errorMessage("Unexpected error occurred");
			return;
		}
		JOptionPane.showMessageDialog(null, "Excel was imported", "Information", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	/**
	 * Generate xml document that is based on forms that contain elements.
	 */
	private void generateOutput(Map<String, MatrixInformation> formsContainingElements)
	{
		try 
		{
			// Every field collected across all files goes into the single document written as
			// Defaults.xml.
			Document document = new Nodes().generateDocument(formsContainingElements);
			FilteredXMLFilesProvider.writeXml(rootPath + "Defaults.xml", document);
		} catch (TransformerException e) {
			outputFailed = true;
			e.printStackTrace();
		} catch (Exception e)
		{
			outputFailed = true;
			e.printStackTrace();
		}
	}
	
	private void generateEDIOutput(Map<String, Map<String, EDIData>> formDescriptions)
	{
		// One file is written per form name, named after the form; a failure for one form sets
		// outputFailed but does not stop the remaining forms.
		for (Map.Entry<String, Map<String, EDIData>> formEntry: formDescriptions.entrySet())
		{
			try 
			{
				Document document = new Nodes().generateEDIDocument(formEntry.getValue());
				FilteredXMLFilesProvider.writeXml(rootPath + formEntry.getKey() +".xml", document);
			} catch (TransformerException e) {
				outputFailed = true;
				e.printStackTrace();
			} catch (Exception e)
			{
				outputFailed = true;
				e.printStackTrace();
			}
		}
	}
	
	private void getInformation(Sheet sheet, int headerRowIndex, 
			Map<String, MatrixInformation> descriptions, Map<String, EDIData> formDescriptions) 
	{
		String value;
		for (Iterator<Row> iter = sheet.iterator(); iter.hasNext();) {
			Row row = iter.next();
			// Only rows below the header are read; repeated header rows and rows with an empty
			// second column are skipped.
			if (row.getRowNum() > headerRowIndex)
			{
				value = Nodes.getCellValue(row, 1);
				if (value.equals("Field Name") || value.length() == 0) continue;
				setInformation(row, descriptions, formDescriptions);
			}
		}
	}
	
	/**
	 * Turns one matrix row into entries of both maps. The field name is the key in each, so rows
	 * with the same name, in this file or another, merge into one MatrixInformation and, within a
	 * form, one EDIData. The definition column gives the public description, internal notes and
	 * long descriptions; the special information column gives the qualifiers.
	 */
	private void setInformation(Row row, Map<String, MatrixInformation> descriptions,
			Map<String, EDIData> formDescriptions) {
		String value = "";
		
		// A row with no field name, or a sheet without a "Field Name" column, adds nothing.
		if (fieldNameIndex >= 0 ) value = Nodes.getCellValue(row, fieldNameIndex);
		/*** Empty row field *******/
		if (value.length() == 0) return;
		String specialInformation = "";
		if (specialInformationIndex >= 0 )
			specialInformation = Nodes.getCellValue(row, specialInformationIndex);
		/*** Element definition ****/
		String definition = "";
		if (rSXFieldDefinitonIndex >= 0) definition = Nodes.getCellValue(row, rSXFieldDefinitonIndex);
		
		MatrixInformation matrixDoc = descriptions.get(value);
		if (matrixDoc == null)
		{
			matrixDoc = new MatrixInformation();
			descriptions.put(value, matrixDoc);
		}
		if (formDescriptions != null)
		{
			EDIData formDoc = formDescriptions.get(value);
			if (formDoc == null)
			{
				formDoc = new EDIData();
				formDescriptions.put(value, formDoc);
			}
			formDoc.setEDIInformation(value, row);
		}

		matrixDoc.setNodeName(value);
		ElementData elementData = new ElementData();

		/***
		 * ElementData Key always is static value that is parent node key or parent element key.
		 */
		elementData.setKey(value);
		
		/***Get internal metadata information of the definition (conversion data,
		 * segment, field or element names)
		 */
		List<String> internalDocumentation = getInternalDocumentation(definition);/*** Get long definition information */
		// Long descriptions come only from the text starting at the first "(", so a definition
		// without parentheses yields an empty list.
		List<String> longDescription = definition.contains("(") 
				? getLongDescription(definition.substring(definition.indexOf("("))) : getLongDescription("");
		
		
		/*************************************************************************************/
		/**                  PUBLIC INFORMATION FROM DEFINTION FIELD IS CAPTURED            **/
		/*************************************************************************************/
		if (definition.length() != 0)
		{
			String documentation = removeWhiteSpace(definition);
			// Removes everything from an internal-note marker to the end of the text, so internal
			// notes never reach the public value.
			documentation = documentation.replaceAll("SPS Internal.*", "");
			documentation = documentation.replaceAll("SPS INTERNAL.*", "");
			documentation = documentation.trim();
			documentation = getDocumentation(documentation);
			if (documentation.length() > 0)
			{
				String keyValue = documentation.contains("(") ? documentation.substring(0, documentation.indexOf("(")) : documentation;
				keyValue = keyValue.trim();
				/***
				 * Each node and each public value may have (access it) private and public definitions.
				 */
				elementData.getPublicValues().add(keyValue);
				insertIntoSet(elementData.getPrivateValues(), keyValue, internalDocumentation, true);
				insertIntoSet(elementData.getLongPublicDefinitions(), keyValue, longDescription, true);
				
				/*** RootRec, Pos [0], Name [k01_BegSegment(Temp)], EDIFACT Syntax Name []
				 * key is always empty, [k01_BegSegment(Temp)] of a form is always unique
				 */
				setMatrixInformation(matrixDoc.getDescription(), keyValue, elementData);
			}
		}
		/****************************************************************************************/
		/** ENUMERATION (CODE LIST) AND TABBED (EXTERNAL SHEET) INFORMATION IS CAPTURED        **/
		/****************************************************************************************/
		
		/* Verifies whether Special Information column in the spread sheet had meaningful data */
		if (specialInformation.length() > 0)
		{
			// Only the whole word "TAB" or "tab" routes to another sheet; (?s) lets the match run
			// across line breaks in the cell.
			if (specialInformation.matches("(?s).*\\b(TAB|tab)\\b.*"))
				setExternalSheetInformation(matrixDoc, specialInformation);
			else
			{
				// An inline code list starts at the first dash; each following line is a candidate
				// entry.
				if (!specialInformation.contains("-")) return;//no code list
				String key, keyValue;
				String[] laCodes = specialInformation.substring(specialInformation.indexOf("-")).split("\n");
				for (String codeList: laCodes)
				{
					if (isValidString(codeList))
					{
						ElementData elementDataCL = new ElementData();
						// Example: "- 83 - Concerns Party" has its last dash at index 5, so the
						// text before it, "- 83 ", loses its dashes and is trimmed to the key
						// "83".
						key = codeList.substring(0, codeList.lastIndexOf('-')).replace("-", "").trim();
						elementDataCL.setKey(key);
						
						internalDocumentation = getInternalDocumentation(codeList);
						/*** Get long definition information */
						longDescription = codeList.contains("(") ? getLongDescription(codeList.substring(codeList.indexOf("("))) : getLongDescription("");
						/*** Gets richest value of definition. Text without (com...)*/
						keyValue = removeWhiteSpace(codeList);
						keyValue = keyValue.replaceAll("SPS Internal.*", "");
						keyValue = keyValue.replaceAll("SPS INTERNAL.*", "");
						keyValue = keyValue.trim();
						keyValue = getDocumentation(keyValue);
						/* Passing 2 references for common and private information of the same node (element)*/
						if (keyValue.length() > 0)
						{
							// For "- 83 -Concerns Party", setEnumerationInformation returns " 83 "
							// (the text between the first two dashes, spaces kept) and records
							// "Concerns Party" as its public definition. That returned value
							// becomes the key for the private and long definitions.
							keyValue = setEnumerationInformation(elementDataCL, keyValue);
							
							insertIntoSet(elementDataCL.getPrivateValues(), keyValue, internalDocumentation, true);
							insertIntoSet(elementDataCL.getLongPublicDefinitions(), keyValue, longDescription, true);
							setMatrixInformation(matrixDoc.getQualifiers(), keyValue, elementDataCL);
						}
					}//if isValidString
				}//for codeList
			}
		}//if special information
	}

	/**
	 * Splits each line on "(" and keeps every non-blank piece that is not an internal note, with
	 * any ")" removed. Example: "(Buyer code)(map to X)" gives the pieces "", "Buyer code)" and
	 * "map to X)", and only "Buyer code" is kept.
	 */
	private List<String> getLongDescription(String description) 
	{
		List<String> longDescription = new ArrayList<String>();
		if (description == null || description.length() == 0) return longDescription;
		String[] longDesc = description.split("\n"), longCarets;
		for (String recordCaret: longDesc)
		{
			recordCaret = recordCaret.trim();
			longCarets = recordCaret.split("\\(");
			for (String caret: longCarets)
			{
				if (caret.trim().length() == 0 || caret.length() <= 0) continue;
				if (caret.startsWith("SPS Internal") || caret.startsWith("SPS INTERNAL")
						|| caret.contains("map to") || caret.contains("convert") || caret.contains("Convert")) continue;
				
				longDescription.add(caret.replace(")",""));
			}
		}
		return longDescription;
	}	

	/***
	 * Collects the internal (conversion) notes of a description, e.g.<br/>
	 * SPS Internal....(GeneralMerchandise conversion 850:flowName)
	 */
	private List<String> getInternalDocumentation(String description)
	{
		// Lines without an internal marker are skipped. The others are split on "(" and then ";",
		// each piece passes through conversionMetaData, and only pieces that start with a marker
		// or contain "map to" or "convert" are kept, with ")" removed.
		List<String> fieldDefinitions = new ArrayList<String>();
		String[] carets, arCarets;
		if (description == null || description.length() == 0) return fieldDefinitions;
		for (String caret: description.split("\n"))
		{
			if (caret.length() == 0 || !hasInternalInfo(caret)) continue;
			carets = caret.trim().split("\\(");
			for (String caretRecord: carets)
			{
				arCarets = caretRecord.split(";");
				for (String caretValue: arCarets)
				{
					caret = conversionMetaData(caretValue);
					
					if (caret.startsWith("SPS Internal")|| caret.startsWith("SPS INTERNAL")
							|| caret.contains("map to") || caret.contains("convert") || caret.contains("Convert"))
						fieldDefinitions.add(caret.replace(")",""));
				}
			}
		}
		return fieldDefinitions;
	}

	/**
	 * Replaces each listed document number or message name with its group name, so notes for
	 * different documents of one group share the same wording. Replacement is plain substring
	 * replacement and works anywhere in the text, in the order shown.
	 */
	protected static String conversionMetaData(String caret)
	{
		caret = caret.replace("850", "GeneralMerchandise");
		caret = caret.replace("810", "GeneralMerchandise");
		caret = caret.replace("860", "GeneralMerchandise");
		caret = caret.replace("856", "GeneralMerchandise");
		caret = caret.replace("846", "GeneralMerchandise");
		caret = caret.replace("816", "GeneralMerchandise");
		caret = caret.replace("855", "GeneralMerchandise");
		caret = caret.replace("944", "Logistics");
		caret = caret.replace("875", "Grocery");
		caret = caret.replace("880", "Grocery");
		caret = caret.replace("ORDERS", "EDIFACT");
		caret = caret.replace("ORDRSP", "EDIFACT");
		caret = caret.replace("INVOIC", "EDIFACT");
		caret = caret.replace("DESADV", "EDIFACT");
		return caret;
	}

	/**
	 * Each public value or node may have private definitions
	 * consisting of conversion data, edi/x12 loop name and data element position.
	 * @param privateDocumentation Map<key(publicValuesName)|NO_PUBLIC_VALUES, TreeSet<String>()<br/(1 - n values)>
	 * @param key 
	 * @param value
	 * @param isPublic true - warns when a new value is added to an existing key.
	 */
	protected static void insertIntoSet( Map<String, Set<String>> privateDocumentation, 
			String key, String value, boolean isPublic)
	{
		// Empty or null keys and empty values are ignored, so nothing is created for them.
		if (key != null && key.length() > 0 && value.length() > 0)
		{
			List<String> collection = new ArrayList<String>();
			collection.add(value);
			insertIntoSet(privateDocumentation, key, collection, isPublic);
		}
	}
	/**
	 * Creates a sorted TreeSet for a new key, so values stay ordered and duplicates merge. When
	 * isPublic is true and the key already has values, each incoming value not yet present prints
	 * a console message showing the old set and the added values.
	 */
	protected static void insertIntoSet( Map<String, Set<String>> privateDocumentation, 
			String key, List<String> collection, boolean isPublic)
	{
		if (key != null && key.length() > 0 && collection.size() > 0) 
		{
			Set<String> privValues = privateDocumentation.get(key);
			if (privValues == null)
			{
				privValues = new TreeSet<String>();
				privateDocumentation.put(key, privValues);
			}
			//Only for private metadata. Warns us if there are duplicated key with different values
			if (isPublic && privValues.size() >= 1)//do not print keys in Map<key,conversion>
				for (String element: collection) 
					if (!privValues.contains(element))	
						System.out.println("key=" + key + "\t\tOld Value=" + privValues + "\tAdding " + collection);
			privValues.addAll(collection);
		}
	}

	/**
	 * The first ElementData seen for a key is stored as given. Later ones are merged into it:
	 * public values are added, private values and long definitions filed under the given key are
	 * copied, and every conversion entry is copied without console messages.
	 */
	private void setMatrixInformation(Map<String, ElementData> elementsData, String key, ElementData elementData)
	{
		Set<String> codelists;

		ElementData elemData = elementsData.get(elementData.getKey());
		if (elemData == null)
		{
			elementsData.put(elementData.getKey(), elementData);
		}
		else 
		{
			elemData.getPublicValues().addAll(elementData.getPublicValues());
			codelists = elementData.getPrivateValues().get(key);
			if (codelists != null)
			{
				for (String caret: codelists) 
					insertIntoSet(elemData.getPrivateValues(), key, caret, true);
			}

			Set<String> longDefinitions = elementData.getLongPublicDefinitions().get(key);
			if (longDefinitions != null)
			{
				for (String caret: longDefinitions) 
					insertIntoSet(elemData.getLongPublicDefinitions(), key, caret, true);
			}
			for (Map.Entry<String, Set<String>> element: elementData.getConversionValues().entrySet())
			{
				for (String caret: element.getValue())
					insertIntoSet(elemData.getConversionValues(), element.getKey(), caret, false);
			}
		}
	}

	/** 
	 * Extracts the code of a "- code - definition" entry and stores its public definition.
	 * @param codeList
	 * @param definition
	 * @return the code, or the definition when no code is found
	 */
	private String setEnumerationInformation(ElementData codeList, String definition)
	{
		// Returns the definition unchanged unless it starts with "-" and holds a second dash after
		// the first. Colons count as dashes, so "-83:Buyer" becomes "-83-Buyer", and the code is
		// "83" with the definition "Buyer".
		String value = definition;
		//"-" Indicates the beginning of the definition of a code
		if (definition.startsWith("-"))
		{
			definition = definition.replaceAll(":", "-");
			String code = definition.substring(definition.indexOf("-") + 1);
			if (code.contains("-"))
			{
				//Gets name of the code  without the definition(public value).
				value = code.substring(0, code.indexOf("-"));
				codeList.getPublicValues().add(value);
				// The public definition is the text after the code's dash, cut at "(" when
				// present.
				codeList.setPublicDefinitions(setMapCollection(codeList.getPublicDefinitions(), value, 
						code.contains("(") ? code.substring(code.indexOf("-")+ 1, code.indexOf("(")).trim() : code.substring(code.indexOf("-")+ 1).trim()));
			}
		}
		
		return value;
	}
	
	/**
	 * Adds the definition to the sorted set for the key, creating the set on first use, and
	 * returns the same map so the caller can assign it back.
	 */
	private Map<String, Set<String>> setMapCollection(Map<String, Set<String>> destination, String key, String definition)
	{
		Set<String> definitions = destination.get(key);
		if (definitions == null)
		{
			definitions = new TreeSet<String>();
			destination.put(key, definitions);
		}
		definitions.add(definition);
		return destination;
	}
	
	/**
	 * Removes the spaces that follow the last dash, e.g.<br/>
	 * "83 -     Concerns Party" becomes "83 -Concerns Party"
	 * @param caret
	 * @return
	 */
	private String removeWhiteSpace(String caret)
	{
		// With no dash, lastIndexOf gives -1, so nothing is kept before the scan and only the
		// leading spaces are removed.
		int firstQuote = caret.lastIndexOf('-');
		char[] resultBuffer = caret.toCharArray();
		StringBuilder buffer = new StringBuilder(caret.substring(0, firstQuote + 1));
		int i = firstQuote + 1;
		for (; i < resultBuffer.length; i++)
			if (resultBuffer[i] != ' ')
				break;
		buffer.append(caret.substring(i, caret.length()));
		return buffer.toString();
	}
	
	/**
	 * Null and empty input come back unchanged; otherwise the text is cut before the first "(" and
	 * trimmed.
	 */
	private String getDocumentation(String description)
	{
		if (description == null || description.length() == 0)
			return description;
		if (description.contains("("))
			description = description.substring(0, description.indexOf("("));
		
		return description.trim();
	}
	
	private boolean hasInternalInfo(String description)
	{
		// True only for non-empty text containing "map to", "convert", "Convert" or either
		// capitalisation of the internal-note marker.
		return (description == null || description.length() == 0 || 
			 	!(description.contains("map to") || description.contains("convert")
		 			|| description.contains("Convert")|| description.contains("SPS INTERNAL")
		 			|| description.contains("SPS Internal"))) ? false : true;
	}
	
	/**
	 * Reads the code list of the external sheet whose name precedes the word "tab"
	 * in the special information.
	 * @param matrixInformation
	 * @param specialInformation
	 * @return false if no sheet name is found or the sheet does not exist
	 */
	private boolean setExternalSheetInformation(MatrixInformation matrixInformation, String specialInformation)
	{
		Map<Integer,String> quaColumns = new LinkedHashMap<Integer,String>();
		// Example: "See Qualifiers tab" splits on spaces, and the word before "tab" gives the
		// sheet name "Qualifiers". Dashes around "tab" are ignored and case does not matter, but a
		// "tab" in the first word is never used.
		String[] quaRightTabs = specialInformation.split(" ");
		String sheetName = "";
		//the sheet name is the word preceding "tab"
		for(int i = 0; i < quaRightTabs.length; i++) 
			if(i > 0 && quaRightTabs[i].replaceAll("-", "").trim().equalsIgnoreCase("tab"))
			{
				sheetName = quaRightTabs[i-1].trim();
				break;
			}
		if (sheetName.length() == 0) return false;
		Sheet quaSheet = wb.getSheet(sheetName);
		Row row;
		// An unknown sheet name only prints the element name and the available sheet names; no
		// qualifiers are added.
		if (quaSheet == null)
		{
			System.out.println("Element name = " + matrixInformation.getNodeName() + " Invalid name[" + sheetName + "]");
			for (int  k = 0; k < wb.getNumberOfSheets(); k++)
			{
				String name = wb.getSheetAt(k).getSheetName(); 
				if (k == 0) System.out.print("Sheets available[");
				System.out.print(name + " ");
				if (k == wb.getNumberOfSheets()-1) System.out.println("]");
			}
			return false;
		}
		
		matrixInformation.setExternalSheet(sheetName);
		String caretCode;
		int definitionIndex = -1;
		for (Iterator<Row> iter = quaSheet.iterator(); iter.hasNext();) {
			row = iter.next();
			// A row starting with "Code List" is a header: it resets the conversion columns and
			// the Definitions column index used by the rows that follow.
			if (row.getCell(0) != null && new DataFormatter().formatCellValue(row.getCell(0)).equals("Code List"))
			{
				setColumns(row, quaColumns);
				definitionIndex = findColumn(row, "Definitions");
				continue;
			}
			// Data rows are read only after a header has set a Definitions column other than the
			// first, and only when both the code cell and the definition cell are non-blank.
			if (definitionIndex > 0 && row.getCell(0) != null && row.getCell(definitionIndex) != null 
					&& new DataFormatter().formatCellValue(row.getCell(0)).trim().length() != 0 &&
					row.getCell(definitionIndex).getStringCellValue().trim().length() != 0)
			{
				caretCode = new DataFormatter().formatCellValue(row.getCell(0)).trim();
				// Code List, Definitions, 32157, Automobile....etc
				if (caretCode.contains(","))
					caretCode = caretCode.substring(0,caretCode.indexOf(","));
				
				ElementData codeList = new ElementData();
				codeList.setKey(caretCode);
				String content = row.getCell(definitionIndex).getStringCellValue();
				StringBuilder codeDef = new StringBuilder();
				// Each definition line is cleaned as in setInformation, and the non-empty results
				// are joined with single spaces.
				for (String caret: content.split("\n"))
				{
					if (caret.length() == 0) continue;
					caret = removeWhiteSpace(caret);
					caret = caret.replaceAll("SPS Internal.*", "");
					caret = caret.replaceAll("SPS INTERNAL.*", "");
					caret = caret.trim();
					caret = getDocumentation(caret);
					if (caret.length() > 0)
						codeDef.append(caret + " ");
				}
				String caret = codeDef.toString();
				caret = caret.trim();
				if (caret.length() > 0)
				{
					codeList.getPublicValues().add(caretCode);
					// The public definition is the joined text after its first dash; a code whose
					// lines are all internal notes is marked as an internal qualifier instead.
					caret = caret.contains("(") ? (caret).substring(caret.indexOf("-") + 1, caret.indexOf("(")) : 
						(caret).substring(caret.indexOf("-") + 1);
					codeList.setPublicDefinitions(setMapCollection(codeList.getPublicDefinitions(), caretCode, caret.trim()));
				}
				else codeList.setInternalQualifier(caretCode);
				
				/**************************************************************/
				/**Stores codeList (qualifier) conversion information        **/
				/* *************************************************************/
				
				insertIntoSet(codeList.getPrivateValues(), caretCode, getInternalDocumentation(content), true);
				insertIntoSet(codeList.getLongPublicDefinitions(), caretCode, 
						content.contains("(") ? getLongDescription(content.substring(content.indexOf("("))) : 
							getLongDescription(""), true);
				// Each extra header column becomes a conversion key without spaces; its cell is
				// split on commas, and each value, with spaces removed, is stored under that key.
				for (Map.Entry<Integer, String> against: quaColumns.entrySet())
				{
					if (row.getCell(against.getKey()) != null)
					{
						try
						{
							caret = Nodes.getCellValue(row, against.getKey());
							if (caret.length() == 0) continue;
							for (String element: caret.split(","))
							{
								insertIntoSet(
									codeList.getConversionValues(), 
									(against.getValue()).replaceAll(" ",""), 
									caret = element.replaceAll(" ","")	, false);
							}
						}catch(IllegalStateException e){e.printStackTrace();}
					}
				}
				/**Stores data element information from maps   **/
				/**(elementQualifierDocumentation)internal elementData **/
				setMatrixInformation(matrixInformation.getQualifiers(), caretCode, codeList);
			}
		}
		return true;
	}
	
	/**
	 * Records every header column except "Code List" and "Definitions", mapping its index to its
	 * name after conversionMetaData. The scan stops at the first missing or blank cell, or after
	 * 100 columns.
	 */
	private void setColumns(Row row, Map<Integer,String> quaColumns)
	{
		String value;
		int k;
		for (k = 0; k < 100 && row.getCell(k) != null && row.getCell(k).getStringCellValue().trim().length() != 0; k++)
		{
			value = row.getCell(k).getStringCellValue();
			if (value.equals("Code List") || value.equals("Definitions")) continue;			
			quaColumns.put(k, conversionMetaData(value));
		}
	}

	private void setIndices(Row row) 
	{
		// Each index is -1 when its header text is missing; matching is exact and case-sensitive.
		fieldNameIndex = findColumn(row, "Field Name");
		specialInformationIndex = findColumn(row, "Special Information");
		rSXFieldDefinitonIndex = findColumn(row, "RSX Field Definition");
	}

	protected static int findColumn(Row row, String findValue)
	{
		// Returns the first column whose text equals findValue. The scan stops at the first
		// missing or blank header cell, so columns after a gap are never found.
		for (int k = 0; k < 100 && row.getCell(k) != null && row.getCell(k).getStringCellValue().trim().length() != 0; k++)
		{
			if (row.getCell(k).getStringCellValue().equals(findValue))
				return k;
		}
		return -1;
	}
	
	/**
	 * A code list entry needs at least two dashes and must not be "To be defined".
	 */
	private boolean isValidString(String description)
	{
		// Example: "- 83 - Buyer" returns true at its second dash; "Note - see below" has one dash
		// and returns false.
		if (description.contains("To be defined")) return false;
		int counter = 0;
		for (char c : description.toCharArray()){
			if (c == '-') counter++;
			if (counter >= 2) return true;
		}
		return false;
	}

	/**
	 * Extracts the three-digit document number from the first cell of the sheet
	 * @return String xlmName example 850
	 */
	private String getDocumentNumber(Sheet currentSheet)
	{
		Pattern p = Pattern.compile("[0-9][0-9][0-9]");
		String value = currentSheet.getRow(0).getCell(0).getStringCellValue();
		String xmlName = null; 
		Matcher m;
		if ((m = p.matcher(value)).find()) xmlName = m.group();
		return xmlName;
	}
	
	/**
	 * Walks folders recursively and keeps files whose names end with "xls" or "xlsx", with case
	 * significant. A single selected file needs only to contain either text in its name.
	 */
	private List<File> getFiles(File selectedDir)
	{
		List<File> xlsFiles = new ArrayList<File>();
		
		if(selectedDir.isFile()) 
		{
			if (selectedDir.getName().contains(XLS) || selectedDir.getName().contains(XLSX))
			xlsFiles.add(selectedDir);
		}
		else if(selectedDir.isDirectory())
		{
			File fileToOpen;
		    String absolutePath = selectedDir.getAbsolutePath();
			for (String listedFiles: selectedDir.list())
			{
				fileToOpen = new File(absolutePath + File.separator + listedFiles);
				if (fileToOpen.isFile())
				{
					if (fileToOpen.getName().endsWith(XLS) || fileToOpen.getName().endsWith(XLSX))
						xlsFiles.add(fileToOpen);
				}
				else if (fileToOpen.isDirectory())
				{
					xlsFiles.addAll(getFiles(fileToOpen));
				}
			}
		}
		return xlsFiles;
	}

	public List<File> openXlsMatrix()
	{
		// Only folders can be chosen, and the dialog starts in the output folder.
		JFileChooser chooser = new JFileChooser(rootPath);
		File selectedFile;
		List<File> files = new ArrayList<File>();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION) 
		{
			selectedFile = chooser.getSelectedFile();
			if (selectedFile == null)
			{
				JOptionPane.showMessageDialog( null, "The directory name is invalid or empty", "File  Error", JOptionPane.ERROR_MESSAGE );
				return files;
			}
			files.addAll(getFiles(selectedFile));
		}
		return files;
	}
	
	private void errorMessage(String error)
	{
		JOptionPane.showMessageDialog(null , error, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Writes the document indented and without an XML declaration, then serializes it a second
	 * time to return the same text with line breaks replaced by spaces.
	 */
	public static String writeXml(String file, Document doc)
	throws TransformerException 
	{

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(file));
		transformer.transform(source, result);
		StringWriter stringWriter = new StringWriter();
		StreamResult strResult = new StreamResult(stringWriter);
		transformer.transform(source, strResult);
		return stringWriter.getBuffer().toString().replaceAll("\n|\r", " ");
	}
	
	/**
	 * Markup xml file with style sheet 
	 * @param xml String xml document to be applied the xsl
	 * @param xsl
	 * @param output
	 * @throws XSLException
	 * @throws SAXException
	 * @throws TransformerException
	 * @throws IOException
	 * @throws OutOfMemoryError
	 */
	public static void applyStyle(String xml, URL xsl, String output)
		throws XSLException, SAXException, TransformerException, IOException, OutOfMemoryError
	{
		// Returns without writing anything when there is no stylesheet or the XML text is empty.
		if (xsl == null || xml.length() == 0) return;
		DOMParser parser = new DOMParser();
		// Whitespace-only text between elements is dropped while parsing, before the stylesheet is
		// applied.
		parser.setPreserveWhitespace(false);
		parser.parse(new StringReader(xml));
		XMLDocument xmlDocument = parser.getDocument();
		XSLProcessor	proc	= new XSLProcessor();
		XSLStylesheet style = proc.newXSLStylesheet(xsl);
		// Warnings and errors from the XSL processor are printed to standard error.
		proc.showWarnings(true);
		proc.setErrorStream( System.err );
		XMLDocumentFragment resultDocument = proc.processXSL(style, xmlDocument);
		writeTransformedXml(resultDocument, output);
	}
    
	public static void writeTransformedXml(XMLDocumentFragment xmlDocFrag, String file)
	throws TransformerException, IOException
	{
		// Writes the transformed fragment indented and without an XML declaration.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StreamResult streamResult = new StreamResult(new File(file));
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform( new DOMSource(xmlDocFrag), streamResult);		
	}
	
	public static String setFormName(Row row)
	{
		// The form name is taken from the text before the first "/", else before "RSX", else
		// before "(", with spaces removed. Example: "Purchase Order / Matrix" gives
		// "PurchaseOrder". Text with none of these gives an empty name, so the caller skips the
		// sheet.
		String caretName = row.getCell(0).getStringCellValue();
		String formName = "";
		
		if (caretName.length() > 0)
		{
			if (caretName.contains("/"))
				formName = removeAllWhiteSpaces(caretName.substring(0,caretName.indexOf("/")).trim());
			else
			{
				if (caretName.contains("RSX"))
					formName = removeAllWhiteSpaces(caretName.substring(0,caretName.indexOf("RSX")).trim());
				else if (caretName.contains("("))
					formName = removeAllWhiteSpaces(caretName.substring(0,caretName.indexOf("(")).trim());
			}
		}
		if (formName.length() == 0)
			System.out.println("Unable to extract form name from excel spread sheet.");
		
		return formName;
	}
	
	private static String removeAllWhiteSpaces(String value)
	{
		// Only the space character is removed; tabs and line breaks stay.
		StringBuilder noWhiteSpaces = new StringBuilder();
		
		for (char whiteSpace : value.toCharArray())
			if (whiteSpace != ' ') 
			{
				noWhiteSpaces.append(whiteSpace);
			}
		
		return noWhiteSpaces.toString();
	}
	public static void main(String... ass)
	{
		// Runs the whole import: folder selection, reading, and writing the XML files.
		FilteredXMLFilesProvider fileProvider = new FilteredXMLFilesProvider();
		fileProvider.provideDescriptions();
	}
}
