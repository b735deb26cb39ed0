/*
 * Reads a spreadsheet specification, converted to CSV, that describes hierarchical records and
 * their EDI segment elements. It builds three insertion-ordered maps: rows per landmark record,
 * EDI segment elements keyed "landmark-element", and group definitions taken from the hierarchical
 * diagram. Each constructor converts a file, makes a first pass with diagramFound to get the form
 * name, then closes and reopens the reader so readSipMatrix can parse groups through setGroups and
 * then record rows. Parsing state (landMarkIdentifier, startRecord, foundLandMarkRecord, groupDef)
 * is shared between calls and depends on lines arriving in file order, while every result is also
 * pushed into a VendorRecord that VendorRecords reads and writes back.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class SipRecords implements SipFields, Values, Elements {
	/**
	 * Reader over the current CSV, reassigned by each openSipMatrix call; diagramFound,
	 * readSipMatrix and setGroups all consume lines from it, and setGroups reads ahead on its own.
	 */
	private BufferedReader sipMatrix;
	/**
	 * Key of the record being parsed, set by findLandMarkRecord from the text between the "--"
	 * markers with dashes and spaces removed; it prefixes every ediContainer key and tags every
	 * SipRow.
	 */
	private String landMarkIdentifier;
	/**
	 * Rows grouped by landmark identifier in first-seen order; getRecordList always stores an
	 * ArrayList, which is why callers can cast the lists to ArrayList.
	 */
	private LinkedHashMap<String, List<SipRow>> records = new LinkedHashMap<String, List<SipRow>>();
	/**
	 * EDI elements keyed "landmark-elementName"; most paths store an element only when thereBeEdi
	 * finds no entry and otherwise merge values into the stored one.
	 */
	private LinkedHashMap<String, EdiSegmentElement> ediContainer = new LinkedHashMap<String, EdiSegmentElement>();
	/**
	 * Groups parsed from the diagram, keyed by group name; startRecord only processes a record
	 * whose landmark identifier is a key here.
	 */
	private LinkedHashMap<String, GroupDef> groupContainer = new LinkedHashMap<String, GroupDef>();
	/**
	 * Becomes true only when diagramFound sees both the diagram line and the "END HL" line.
	 */
	private boolean sipFileOK = false;
	private String vendor;
	private String tradingPartnerName;
	/**
	 * Upper-cased text after the first '-' of the diagram line, commas removed; it keys the
	 * VendorRecord for this form.
	 */
	private String formName;
	/**
	 * Element names whose qualifier values are combined by processSpecialQualifierCase instead of
	 * being stored as listed.
	 */
	private final String[] specialCase1 = { "TD101" };
	private boolean deleteUnusedNodes;
	/**
	 * Group of the current record, looked up in startRecord; when it is not mandatory, row parsing
	 * stops right after the size column.
	 */
	private GroupDef groupDef;
	/**
	 * Per-form record that receives groups, rows and EDI elements; it must be assigned before
	 * readSipMatrix, because setGroups and the row methods call it.
	 */
	private VendorRecord vendorRecord;
	private boolean startRecord = false; // start processing when we find record
	/**
	 * Set when a line matches the record pattern; cleared again by startRecord when that landmark
	 * has no group.
	 */
	private boolean foundLandMarkRecord = false;
	/**
	 * Loaded once per instance on the first readSipMatrix call; maps a field name to the field
	 * name of the row expected just before it, as used by setPreviousSipRecord.
	 */
	private Properties properties;
	private File reportFile = null;
	private FileConverter fileConverter = new FileConverter();
	/**
	 * Path of the CSV currently parsed, also stamped on each SipRow created.
	 */
	private String csvFileName;

	/**
	 * Handles one file; sipFile must be a String path to the spreadsheet. If conversion yields
	 * nothing or the CSV cannot be opened, only an error is logged and the vendor records are
	 * neither read nor written.
	 */
	SipRecords(String mapVendor, boolean deleteUnused, Object sipFile, File relationshipReportFile) throws IOException {
		this.deleteUnusedNodes = deleteUnused;
		this.vendor = mapVendor;

		// The cast throws ClassCastException when the argument is not a String.
		csvFileName = fileConverter.convertFromExcelToCSV((String) sipFile);
		LogUtil.err("START ****************** " + csvFileName + " ******************");
		VendorRecords vendorRecords = new VendorRecords(vendor);

		vendorRecords.setReportFileName(relationshipReportFile, vendorRecords.getVendor());
		reportFile = vendorRecords.getReportFile();

		if (Strings.isNullOrEmpty(csvFileName) || !openSipMatrix(csvFileName)) // not able to
																					// open the files
		{
			LogUtil.err("Error opening files in SipRecords.  Check error and debug files");
		} else {
			try {
				// The first pass reads up to the "END HL" line, so the reader is closed here and
				// reopened below, letting setGroups find the diagram line again from the top.
				if (diagramFound(sipMatrix, csvFileName)) {
					// Here the trading partner name is taken from the converted CSV path, whereas
					// the multi-file constructor uses the bare spreadsheet name.
					this.tradingPartnerName = extractTradingPartnerName(csvFileName);
					Util.CloseReaderFile(sipMatrix, csvFileName);

					// One VendorRecord per form name; an existing one is reused, so data from
					// several files for the same form lands in one record.
					vendorRecord = vendorRecords.getRecord(formName);
					if (vendorRecord == null) {
						vendorRecord = new VendorRecord(formName);
						vendorRecords.putRecord(formName, vendorRecord);
					}
					vendorRecord.setTradingPartnerName(this.tradingPartnerName);

					openSipMatrix(csvFileName);
					if (sipMatrix != null) {
						LogUtil.out("START SIP RECORDS****************** " + csvFileName + " ******************");
						readSipMatrix(deleteUnusedNodes);
						printSipInformation();
						LogUtil.out("END SIP RECORDS****************** " + csvFileName + " ******************");
					} else {
						LogUtil.out("sipMatrix, errorFile or qualifiersAndValues is null");
					}
				}
			} catch (IOException ioe) {
				LogUtil.err("Error reading .css file contents.");
			}

			finally {
				// Runs even after an IOException: the reader is closed and the vendor records are
				// re-read and rewritten whether or not the diagram check passed.
				Util.CloseReaderFile(sipMatrix, csvFileName);
				// Do following steps even if something weird happens with
				// an individual SIP file.

				vendorRecords.openReader();
				vendorRecords.readContents();
				vendorRecords.closeReader();

				vendorRecords.openWriter();
				vendorRecords.writeContents();
				vendorRecords.closeWriter();
			}

		}

		LogUtil.err("END ****************** " + csvFileName + " ******************");

		// A non-empty error text from VendorRecords lists duplicated data types gathered while
		// filling the records.
		if (vendorRecords.printError().length() > 0) {
			LogUtil.err(Util.LINE_SEPARATOR + "******************DUPLICATE DATA TYPES FOR FOLLOWING******************");
			LogUtil.err(vendorRecords.printError());
		}

	}

	/**
	 * Handles several files, each name appended directly to path, so path must end with a
	 * separator. One VendorRecords and one set of containers serve all files, and properties is
	 * loaded only once.
	 */
	SipRecords(String mapVendor, boolean deleteUnused, Object[] sipFile, File relationshipReportFile, String path)
			throws IOException {
		this.deleteUnusedNodes = deleteUnused;
		this.vendor = mapVendor;

		VendorRecords vendorRecords = new VendorRecords(vendor);

		vendorRecords.setReportFileName(relationshipReportFile, vendorRecords.getVendor());
		reportFile = vendorRecords.getReportFile();

		for (int s = 0; s < sipFile.length; s++) {
			String sipFileName = (String) sipFile[s];
			csvFileName = fileConverter.convertFromExcelToCSV(path + sipFileName);
			LogUtil.err("START ****************** " + csvFileName + " ******************");

			if (Strings.isNullOrEmpty(csvFileName) || !openSipMatrix(csvFileName)) // not able to
																						// open the files
			{
				LogUtil.err("Error opening files in SipRecords.  Check error and debug files");
			} else {
				try {
					if (diagramFound(sipMatrix, csvFileName)) {
						// The name comes from sipFileName, the text before its first digit, e.g.
						// "Acme 810.xls" gives "Acme".
						this.tradingPartnerName = extractTradingPartnerName(sipFileName);
						Util.CloseReaderFile(sipMatrix, csvFileName);

						vendorRecord = vendorRecords.getRecord(formName);
						if (vendorRecord == null) {
							vendorRecord = new VendorRecord(formName);
							vendorRecords.putRecord(formName, vendorRecord);
						}
						vendorRecord.setTradingPartnerName(this.tradingPartnerName);

						openSipMatrix(csvFileName);
						if (sipMatrix != null) {
							LogUtil.out("START SIP RECORDS****************** " + csvFileName + " ******************");
							readSipMatrix(deleteUnusedNodes);
							printSipInformation();
							// With more than one file, each file's rows, elements and groups are
							// cleared once printed, so the getters do not keep earlier files'
							// data; a single file keeps its data for the getters.
							if (sipFile.length > 1) {
								clearSipInformation();
							}
							LogUtil.out("END SIP RECORDS****************** " + csvFileName + " ******************");
						} else {
							LogUtil.err("sipMatrix, errorFile or qualifiersAndValues is null");
						}
					}
				} catch (IOException ioe) {
					LogUtil.err("Error reading .xls file contents.");
				} finally {
					Util.CloseReaderFile(sipMatrix, csvFileName);
					// Do following steps even if something weird happens
					// with
					// an individual SIP file.
					if (s == 0) {
						vendorRecords.openReader();
						vendorRecords.readContents();
						vendorRecords.closeReader();
					}
					vendorRecords.openWriter();
					vendorRecords.writeContents();
					vendorRecords.closeWriter();

				}

			}
			LogUtil.err("END ****************** " + csvFileName + " ******************");
		}

		// vendorRecords is never null at this point, so only the error text decides whether
		// anything is logged.
		if (vendorRecords != null && vendorRecords.printError().length() > 0) {
			LogUtil.err(Util.LINE_SEPARATOR + "******************DUPLICATE DATA TYPES FOR FOLLOWING******************");
			LogUtil.err(vendorRecords.printError());
		}
	}
	/*
	 * Inform caller if there is a continue in processing rows.
	 */

	public boolean continueToProcess() {
		// Stays false if no file passed diagramFound; once true it is not reset for later files.
		return sipFileOK;
	}

	/**
	 * Scans upper-cased lines until both markers are seen. For "Hierarchical Diagram - Invoice,"
	 * the split on '-' gives " INVOICE," as the second part, which becomes formName "INVOICE". A
	 * diagram line without '-' stops processing at once.
	 */
	private boolean diagramFound(BufferedReader sipMatrix, String file) throws IOException {
		int diagramFound = 0, endFound = 0;

		String line;
		while (((line = sipMatrix.readLine()) != null) && (diagramFound == 0 || endFound == 0)) {
			line = line.toUpperCase();

			if (line.contains("DIAGRAM")) {
				String[] values = line.split("-");
				if (values.length < 2) {
					LogUtil.err(file + " needs a '-' seperator between 'Hierachical Diagram' and form name");
					return false;
				}
				String str = values[1];
				if (!Strings.isNullOrEmpty(str)) {
					formName = str.replaceAll(",", "");
					formName = formName.trim();
					diagramFound = 1;
				}
			} else if (line.contains("END HL")) {
				endFound = 1;
			}
		}
		if (diagramFound == 0 || endFound == 0) {
			LogUtil.err("PROCESSING STOPPED!!  NO 'Diagram' and 'End HL Loop/End HL Structure' found in Hierarchical Diagram. "
					+ Util.LINE_SEPARATOR + "File:" + file);
			return false;
		}
		sipFileOK = true;
		return true;
	}

	/**
	 * Until setGroups returns true, each line goes to it; after that, findLandMarkRecord checks
	 * each line for a new record, the next header line starts the record, and later lines are
	 * parsed as rows.
	 */
	private void readSipMatrix(boolean deleteUnused) throws IOException {
		// set table columns
		String line;
		boolean set = false;
		int posClm = 0, noPosClm = 0;

		// Only the first file processed by this instance loads the properties; a missing
		// properties file leaves it null and setPreviousSipRecord then annotates rows directly.
		if (properties == null) {
			// processing of properties file, read once per collection of SIP files.
			RelationalRecords relationalRecords = new RelationalRecords();
			properties = relationalRecords.getProperties();
			if (properties == null)
				LogUtil.err("Properties file named 'relationalRecords.properties' was not read properly.  Functionality will be limited");
		}

		while (((line = sipMatrix.readLine()) != null)) {
			line = line.trim();
			if (!set) {
				set = setGroups(line, groupContainer, deleteUnused);
				continue;
			} else {
				findLandMarkRecord(line);
				if (!startRecord) {
					startRecord(line);
					if (startRecord) {
						// A header containing "POS" selects the layout with a position column. The
						// two flags are never reset within a file, and posClm is tested first, so
						// once it is set the position layout is used for the rest of the file.
						if (isLongRecord(line)) {
							posClm = 1;
						} else
							noPosClm = 1;
					}
					continue;
				} // Record started
				if (foundLandMarkRecord && startRecord) {
					// Splitting on plain commas means a quoted cell that contains a comma spreads
					// over extra columns and shifts every later column.
					String[] valueColumns = line.split(",");
					LogUtil.out(line);
					if (posClm == 1)
						processRecordRowsPositionCol(valueColumns);
					else if (noPosClm == 1)
						processRecordRowsNoPositionCol(valueColumns);
					else
						LogUtil.out("******TYPE OF COLUMN NOT SET:" + line + "*****");
				}
			} // End Record started

		} // processing SIP line

	}

	/**
	 * Parses one row where column 1 is the name, 2 the type, 3 the size, 5 the required text, 6
	 * the element with 7 as its reference numbers, 8 used, 9 the code and 10 the EDI information;
	 * column 4 is not read. Any break still leaves the row added to records at the end.
	 */
	private void processRecordRowsPositionCol(String[] valueColumns) throws IOException {
		int col = 0;
		int len = 0;
		SipRow row = null;

		List<String> valuesDefinitions = null;
		List<String> valuesRefNumbers = null;
		EdiSegmentElement ediSegEle = null;
		boolean found = false;
		Map<String, String> edi = null;
		// DEFSC="5;10;15;20" usedValue="Table-1" refNumber="BIG04"
		// processing each terminal element
		boolean multipleValue = false;
		len = valueColumns.length;
		// NOTE: Ignore Column names in SIP file. Set col determines use of
		// columns.
		for (col = 1; col < len; col++) {
			if (col == 0) {
				// evaluate or ignore the line
				if (!Util.IsNumeric(valueColumns[col].trim()))
					break;
			} else if (col == 1) // terminological name
			{
				row = addSipRow(valueColumns[col]);
			} else if (col == 2) // Type
			{
				row.setType(valueColumns[col].trim());
			} else if (col == 3) // Size
			{
				// For a non-mandatory group the row keeps only its name, type and size.
				row.setSize(valueColumns[col].trim());
				if (groupDef != null)
					if (!groupDef.getMandatory()) // Nothing
					{
						break;
					}
			} else if (col == 5) // requires
			{
				// An empty required cell ends parsing of this row.
				if (!requiredPresent(row, valueColumns[col].trim()))
					break;
			} else if (col == 6) // Element Row
			{
				String element = removeDoubleQuotes(valueColumns[col].trim());
				element = element.trim();
				// a row whose cells end at the element has no reference numbers column
				String refNumbers = col + 1 < len ? valueColumns[col + 1] : "";
				if (!Strings.isNullOrEmpty(element)) {
					// Plain element such as "BIG04": the row gets the element and reference
					// numbers, and the element waits for the EDI column or the end of the row.
					if (!element.contains("(") && !element.contains("/")) {
						// this should only happen for simple TD data types
						setSipRecord(row, element, refNumbers);
						ediSegEle = new EdiSegmentElement(element);
						ediSegEle.setLandMarkIdentifier(landMarkIdentifier);
						ediSegEle.setRequired(row.getRequired());
					} else if (!element.contains("(") && element.contains("/")) {
						valuesDefinitions = processElements(element);
						// Check if we have a reference numbers string ..
						// (TD101-TD104)
						valuesRefNumbers = processElements(refNumbers);
						multipleValue = true;
					} else if (element.contains("(") && element.contains(")") && element.contains("=")) {
						element = element.replaceAll(" ", "");
						// process SE: Following is the sentence that
						// deals
						// with the values.
						// B/O "(BG01/02)" DEFSC="10;16"
						// usedValue="BRGTable219-2"
						// check of multiple elements for reference
						// number
						// (BG01/02)
						String ediElement = element.substring(0, element.indexOf('('));
						String value = element.substring(element.indexOf('('), element.length());
						if (!Strings.isNullOrEmpty(ediElement)) {
							setSipRecord(row, ediElement, refNumbers);
							ediSegEle = new EdiSegmentElement(ediElement);
							ediSegEle.setLandMarkIdentifier(landMarkIdentifier);
							ediSegEle.setRequired(row.getRequired());
							vendorRecord.setEdiInformation(landMarkIdentifier + "-" + ediSegEle.getName(),
									ediSegEle.getName(), row);
						}
						processSegElementWithEqual(value, row);
					} else if (element.contains("(") && element.contains(")") && !element.contains("=")) {
						// process SE: Following is the sentence
						// that
						// deals with the values.
						element = element.replaceAll(" ", "");
						String ediElement = element.substring(0, element.indexOf('('));
						String value = element.substring(element.indexOf('('), element.length());
						processSegElementsValue(ediElement, value, row, refNumbers);
					} // SE -> TD101 : processing terminal element
						// value
				} // process elements lengths > 0
			} // processed element column
			else if (col == 8) // Used
			{
				// An empty used cell ends the row; only "Y", in any case, marks the row as used.
				String used = valueColumns[col].trim();
				if (Strings.isNullOrEmpty(used)) {
					break;
				}
				if (used.equalsIgnoreCase("Y")) {
					found = true;
				}
			} else if (col == 9) // Code
			{
				row.setCode(valueColumns[col].trim());
			} else if (col == 10) // EDI Information
			{
				// EDI information is read only for slash lists or when the row holds reference
				// numbers.
				if (multipleValue || row.getReferenceNumbers().size() > 0) {
					String info = valueColumns[col].trim();
					// Text up to the first '-' is dropped; e.g. "Table-A-Alpha-B-Beta" leaves
					// "A-Alpha-B-Beta", which processEdiInformation turns into values [A, B] and
					// map A→Alpha, B→Beta.
					if (info.indexOf("-") != -1) {
						info = info.substring(info.indexOf("-") + 1);
						List<String> values = new ArrayList<String>();
						edi = new TreeMap<String, String>();
						processEdiInformation(info, values, edi);
						if (multipleValue) {
							setMultipleEdiElements(valuesDefinitions, valuesRefNumbers, values, row, edi);
						} else {
							if (ediSegEle != null) {
								String segEleIdentifier = landMarkIdentifier + "-" + ediSegEle.getName();
								Iterator<String> it = values.iterator();
								if (isSpecialCase(specialCase1, ediSegEle.getName())) {
									processSpecialQualifierCase(segEleIdentifier, it, ediSegEle, row, edi,
											tradingPartnerName);
								} else {
									ediSegEle.setValues(values);
									if (!thereBeEdi(segEleIdentifier)) {
										putDataIntoEdiContainer(segEleIdentifier, ediSegEle, row);
										vendorRecord.setEdiInformation(segEleIdentifier, ediSegEle.getName(), row, edi,
												tradingPartnerName);
									} else {
										addValuesToElement(segEleIdentifier, values);
										vendorRecord.setEdiInformation(segEleIdentifier, values, row, edi,
												tradingPartnerName);
									}
								}
							}
						}
						// Clearing ediSegEle keeps the end-of-row step from storing the same
						// element a second time.
						ediSegEle = null;
						multipleValue = false;
					}
				}

			} // end processing EDI information.

		}

		// A used element that the EDI column did not consume, e.g. a row with no EDI text, is
		// stored here with edi, which is null when column 10 was not parsed.
		if (found) {
			if (ediSegEle != null) {
				String segEleIdentifier = landMarkIdentifier + "-" + ediSegEle.getName();

				if (!thereBeEdi(segEleIdentifier)) {
					putDataIntoEdiContainer(segEleIdentifier, ediSegEle, row);
					vendorRecord.setEdiInformation(segEleIdentifier, ediSegEle.getName(), row, edi, tradingPartnerName);
				}
			}
		} else if (!found && row != null) {
			if (!Strings.isNullOrEmpty(row.getRequired())) {
				LogUtil.err("*****" + landMarkIdentifier + " " + row.getFieldName() + " Used ? set incorrectly*****");
			}
		}

		if (row != null) {
			// add to sip records
			List<SipRow> list = getRecordList(landMarkIdentifier, records);
			list.add(row);
			vendorRecord.setRecordValue(landMarkIdentifier, row);

		}
	}

	/**
	 * Same parsing as processRecordRowsPositionCol with every column shifted left by one: 4
	 * required, 5 element with 6 as its reference numbers, 7 used, 8 code and 9 EDI information.
	 */
	private void processRecordRowsNoPositionCol(String[] valueColumns) throws IOException {
		int col = 0;
		int len = 0;
		SipRow row = null;

		List<String> valuesDefinitions = null;
		List<String> valuesRefNumbers = null;
		EdiSegmentElement ediSegEle = null;
		boolean found = false;
		Map<String, String> edi = null;
		// DEFSC="5;10;15;20" usedValue="Table-1" refNumber="BIG04"
		// processing each terminal element
		boolean multipleValue = false;
		len = valueColumns.length;
		// NOTE: Ignore Column names in SIP file. Set col determines use of
		// columns.
		for (col = 1; col < len; col++) {
			if (col == 0) {
				// evaluate or ignore the line
				if (!Util.IsNumeric(valueColumns[col].trim()))
					break;
			} else if (col == 1) // terminological name
			{
				row = addSipRow(valueColumns[col]);
			} else if (col == 2) // Type
			{
				row.setType(valueColumns[col].trim());
			} else if (col == 3) // Size
			{
				row.setSize(valueColumns[col].trim());
				if (groupDef != null)
					if (!groupDef.getMandatory()) // Nothing
					{
						break;
					}
			} else if (col == 4) // Required
			{
				// requiredPresent trims the cell itself, so the untrimmed value here gives the
				// same result.
				if (!requiredPresent(row, valueColumns[col]))
					break;
			} else if (col == 5) // Element Row
			{
				String element = removeDoubleQuotes(valueColumns[col].trim());
				element = element.trim();
				// a row whose cells end at the element has no reference numbers column
				String refNumbers = col + 1 < len ? valueColumns[col + 1] : "";
				if (!Strings.isNullOrEmpty(element)) {
					if (!element.contains("(") && !element.contains("/")) {
						// this should only happen for simple TD data types
						setSipRecord(row, element, refNumbers);
						ediSegEle = new EdiSegmentElement(element);
						ediSegEle.setLandMarkIdentifier(landMarkIdentifier);
						ediSegEle.setRequired(row.getRequired());
					} else if (!element.contains("(") && element.contains("/")) {
						valuesDefinitions = processElements(element);
						// Check if we have a reference numbers string ..
						// (TD101-TD104)
						valuesRefNumbers = processElements(refNumbers);
						multipleValue = true;
					} else if (element.contains("(") && element.contains(")") && element.contains("=")) // paranthesis
					{
						element = element.replaceAll(" ", "");
						// process SE: Following is the sentence that
						// deals
						// with the values.
						// B/O "(BG01/02)" DEFSC="10;16"
						// usedValue="BRGTable219-2"
						// check of multiple elements for reference
						// number
						// (BG01/02)
						String ediElement = element.substring(0, element.indexOf('('));
						String value = element.substring(element.indexOf('('), element.length());
						if (!Strings.isNullOrEmpty(ediElement)) {
							setSipRecord(row, ediElement, refNumbers);
							ediSegEle = new EdiSegmentElement(ediElement);
							ediSegEle.setLandMarkIdentifier(landMarkIdentifier);
							ediSegEle.setRequired(row.getRequired());
							vendorRecord.setEdiInformation(landMarkIdentifier + "-" + ediSegEle.getName(),
									ediSegEle.getName(), row);
						}
						processSegElementWithEqual(value, row);
					} else if (element.contains("(") && element.contains(")") && !element.contains("=")) {
						// process SE: Following is the
						// sentence that
						// deals with the values.
						element = element.replaceAll(" ", "");
						String ediElement = element.substring(0, element.indexOf('('));
						String value = element.substring(element.indexOf('('), element.length());
						processSegElementsValue(ediElement, value, row, refNumbers);
					} // SE -> TD101 : processing terminal element
						// value
				} // process elements lengths > 0
			} // processed element column
			else if (col == 7) // Used
			{
				String used = valueColumns[col].trim();
				if (Strings.isNullOrEmpty(used)) {
					break;
				}
				if (used.equalsIgnoreCase("Y")) {
					found = true;
				}
			} else if (col == 8) // Code
			{
				row.setCode(valueColumns[col].trim());
			} else if (col == 9) // EDI Information
			{
				// Same rule as the position layout: only slash lists or rows with reference
				// numbers read the EDI column.
				if (multipleValue || row.getReferenceNumbers().size() > 0) {
					String info = valueColumns[col].trim();
					if (info.indexOf("-") != -1) {
						info = info.substring(info.indexOf("-") + 1);
						List<String> values = new ArrayList<String>();
						edi = new TreeMap<String, String>();
						processEdiInformation(info, values, edi);
						if (multipleValue) {
							setMultipleEdiElements(valuesDefinitions, valuesRefNumbers, values, row, edi);
						} else {
							if (ediSegEle != null) {
								String segEleIdentifier = landMarkIdentifier + "-" + ediSegEle.getName();
								Iterator<String> it = values.iterator();
								if (isSpecialCase(specialCase1, ediSegEle.getName())) {
									processSpecialQualifierCase(segEleIdentifier, it, ediSegEle, row, edi,
											tradingPartnerName);
								} else {
									ediSegEle.setValues(values);
									if (!thereBeEdi(segEleIdentifier)) {
										putDataIntoEdiContainer(segEleIdentifier, ediSegEle, row);
										vendorRecord.setEdiInformation(segEleIdentifier, ediSegEle.getName(), row, edi,
												tradingPartnerName);
									} else {
										addValuesToElement(segEleIdentifier, values);
										vendorRecord.setEdiInformation(segEleIdentifier, values, row, edi,
												tradingPartnerName);
									}
								}
							}
						}
						// Reset so the end-of-row block does not store this element again.
						ediSegEle = null;
						multipleValue = false;

					}
				}

			} // end processing EDI information.

		}

		// Stores a used element not consumed by the EDI column, as in the position layout.
		if (found) {
			if (ediSegEle != null) {
				String segEleIdentifier = landMarkIdentifier + "-" + ediSegEle.getName();
				if (!thereBeEdi(segEleIdentifier)) {
					putDataIntoEdiContainer(segEleIdentifier, ediSegEle, row);
					vendorRecord.setEdiInformation(segEleIdentifier, ediSegEle.getName(), row, edi, tradingPartnerName);
				}
			}
		} else if (!found && row != null) {
			if (!Strings.isNullOrEmpty(row.getRequired())) {
				LogUtil.err("*****" + landMarkIdentifier + " " + row.getFieldName() + " Used ? set incorrectly*****");
			}
		}

		// Every row that was started is kept, even one cut short by a break.
		if (row != null) {
			// add to sip records
			List<SipRow> list = getRecordList(landMarkIdentifier, records);
			list.add(row);
			vendorRecord.setRecordValue(landMarkIdentifier, row);

		}
	}

	/**
	 * Whitespace is stripped from the name cell via Util.RemoveWhiteSpaces; the row is tagged with
	 * the current landmark and file.
	 */
	private SipRow addSipRow(String parts) {
		SipRow row = new SipRow(Util.RemoveWhiteSpaces(parts), csvFileName);
		row.setLandMarkIdentifier(landMarkIdentifier);
		return row;
	}

	/**
	 * Does nothing for a null row. A new element gets the value and values with parentheses
	 * stripped and is attached to a derived "<field>Created" row; an element already stored gets
	 * both merged unstripped.
	 */
	private void addEdiSegmentElement(String value, List<String> values, SipRow row, String name) {
		if (row != null) {
			String segEleIdentifier = landMarkIdentifier + "-" + name;
			// The name is registered with the vendor record before the container check, so this
			// happens for new and existing elements alike.
			vendorRecord.setEdiInformation(segEleIdentifier, name, row);
			if (!thereBeEdi(segEleIdentifier)) {
				EdiSegmentElement ediSegEle = new EdiSegmentElement(name);
				ediSegEle.setLandMarkIdentifier(landMarkIdentifier);
				ediSegEle.setValue(removeParenthesis(value));
				ediSegEle.setValues(removeParenthesis(values));
				ediSegEle.setRequired(row.getRequired());
				SipRow createdRow = createSipRow(row, row.getFieldName(), "Created");
				putDataIntoEdiContainer(segEleIdentifier, ediSegEle, createdRow);

			} else {
				addValuesToElement(segEleIdentifier, values);
				addValueToElement(segEleIdentifier, value);
			}
		}
	}

	/**
	 * Returns false for an empty cell, which makes the caller stop reading the row; otherwise the
	 * trimmed text becomes the row's required value.
	 */
	private boolean requiredPresent(SipRow row, String attributes) {
		String requires = attributes.trim();
		if (Strings.isNullOrEmpty(requires)) {
			return false;
		}
		row.setRequired(requires);
		return true;
	}

	/**
	 * "(X01=A/X02=B)" becomes elements X01 with value A and X02 with value B. A part without '='
	 * keeps the name from the part before it, so "(X01=A/B)" adds B under X01, and a first part
	 * without '=' uses an empty name.
	 */
	private void processSegElementWithEqual(String segName, SipRow row) {
		String segname = "", value;
		segName = removeParenthesis(segName);
		String[] values = segName.split("/");
		for (String str : values) {
			int pos = 0;
			str = str.trim();
			pos = str.indexOf('=');

			if (pos != -1) {
				segname = str.substring(0, pos).trim();
				value = str.substring(pos + 1).trim();
				addEdiSegmentElement(value, null, row, segname);

			} else {
				value = str;
				addEdiSegmentElement(value, null, row, segname);
			}
		}
	}

	/**
	 * segElements is the text before '('. "TD101/02" yields TD101, then "02" is shorter so it
	 * takes the prefix "TD1" and becomes TD102. A same-length name replaces the prefix source,
	 * while a longer one is logged and used unchanged.
	 */
	private void processSegElementsValue(String segElements, String strValues, SipRow row, String values) {
		String[] elements = removeParenthesis(segElements).split("/");
		List<String> valuesList = Element.ProcessValues(removeParenthesis(strValues));
		String segName = "";
		for (int j = 0; j < elements.length; j++) {
			String elName = elements[j];
			if (j == 0)
				segName = elName;
			else if (segName.length() == elName.length())
				segName = elName;

			if (segName.length() != elName.length()) {
				if (segName.length() < elName.length()) {
					LogUtil.err("Error processing " + segElements + " Segment appears to be missing");
				} else {
					int pos = segName.length() - elName.length();
					String end = segName.substring(0, pos);
					elName = end + elName;
				}
			}
			// The same row is updated for every name, so after the loop it carries the last name;
			// the container entry is replaced even when one already exists.
			setSipRecord(row, elName, values);
			EdiSegmentElement ediSegEle = new EdiSegmentElement(elName);
			ediSegEle.setLandMarkIdentifier(landMarkIdentifier);
			ediSegEle.setRequired(row.getRequired());
			String segEleIdentifier = landMarkIdentifier + "-" + ediSegEle.getName();
			putDataIntoEdiContainer(segEleIdentifier, ediSegEle, row);
			vendorRecord.setEdiInformation(segEleIdentifier, ediSegEle.getName(), row);
			// Each element also creates its preceding element (TD102 leads to TD101), which gets
			// the values parsed from the parenthesised text.
			String previousSegEle = generatePreviousEdiSegmentElement(elName);
			SipRow useRow = setPreviousSipRecord(row, previousSegEle, values);
			addEdiSegmentElement(null, valuesList, useRow, previousSegEle);
		}
	}

	/**
	 * If the field name is a key in properties, the last row already recorded for this landmark is
	 * checked; when its name equals the mapped field, that row takes the required value, element
	 * and reference numbers and is returned. Otherwise row is returned unchanged. Without the key,
	 * or without properties, row itself is annotated.
	 */
	private SipRow setPreviousSipRecord(SipRow row, String ediSegEle, String values) {
		String fieldName = row.getFieldName();

		if (properties == null) {
			LogUtil.err("Properties file is " + properties);
		} else if (properties.containsKey(fieldName)) {
			ArrayList<SipRow> list = (ArrayList<SipRow>) getRecordList(landMarkIdentifier, records);
			int size = list.size();
			SipRow previousRow = list.get(size - 1);
			String prevField = previousRow.getFieldName();
			String dependent = (String) properties.get(fieldName);
			if (!Strings.isNullOrEmpty(dependent) && prevField.equals(dependent)) {
				previousRow.setRequired(row.getRequired());
				previousRow.setEdiSegmentElement(ediSegEle);
				previousRow.setReferenceNumber(values);
				return previousRow;
			}
			return row;

		}
		row.setReferenceNumber(values);
		row.setEdiSegmentElement(ediSegEle);
		return row;
	}

	/**
	 * Both setters receive the values as given; the row is returned so the call can be chained.
	 */
	private SipRow setSipRecord(SipRow row, String segElements, String values) {
		row.setReferenceNumber(values);
		row.setEdiSegmentElement(segElements);
		return row;
	}

	/**
	 * The last two characters must be digits; they are parsed, decremented and passed to
	 * Util.EnsureLeadingZeros with width 2, e.g. "TD103" becomes "TD1" plus the padded form of 2.
	 * A non-numeric ending throws NumberFormatException, and a name under two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private String generatePreviousEdiSegmentElement(String elName) {
		String end = elName.substring(0, elName.length() - 2);
		String osStr = elName.substring(elName.length() - 2, elName.length());
		int pos = Integer.parseInt(osStr);
		pos--;
		String newOs = Integer.toString(pos);
		newOs = Util.EnsureLeadingZeros(newOs, 2);
		elName = end + newOs;
		return elName;
	}

	/**
	 * The derived row copies required and landmark from row, records row as its parent and always
	 * gets type "A".
	 */
	private SipRow createSipRow(SipRow row, String fieldName, String suffix) {
		SipRow newRow = addSipRow(fieldName + suffix);
		newRow.setRequired(row.getRequired());
		newRow.setLandMarkIdentifier(row.getLandMarkIdentifier());
		newRow.setParentSipRow(row, csvFileName);
		newRow.setType("A");
		return newRow;
	}

	/**
	 * Every parenthesis, inner ones included, becomes a space before trimming, so "(A(B))" becomes
	 * "A B"; null and empty input are returned unchanged.
	 */
	private String removeParenthesis(String value) {
		if (!Strings.isNullOrEmpty(value)) {
			value = value.replace('(', ' ');
			value = value.replace(')', ' ');
			value = value.trim();
		}
		return value;
	}

	/**
	 * Returns a new list only when there is something to strip; null or empty lists come back as
	 * they were.
	 */
	private List<String> removeParenthesis(List<String> segNames) {
		if (segNames != null && segNames.size() > 0) {
			List<String> noParenthesis = new ArrayList<String>(segNames.size());
			for (String str : segNames) {
				str = removeParenthesis(str);
				noParenthesis.add(str);
			}
			segNames = noParenthesis;
		}
		return segNames;
	}

	/**
	 * Inner quotes also become spaces; null input throws NullPointerException.
	 */
	private String removeDoubleQuotes(String str) {
		str = str.replace('"', ' ');
		str = str.trim();
		return str;
	}

	/**
	 * When the name and reference counts match they are paired by index; otherwise every element
	 * takes the first reference number. processElements on an empty string still gives one entry,
	 * so index 0 exists.
	 */
	private void setMultipleEdiElements(List<String> valuesDefinitions, List<String> valuesRefNumbers,
			List<String> values, SipRow row, Map<String, String> map) {
		EdiSegmentElement ediSegEle;
		int multipleElements = valuesDefinitions.size();
		int multipleRefNumbers = valuesRefNumbers.size();
		boolean matchingValues = false;
		if (multipleElements == multipleRefNumbers)
			matchingValues = true;

		for (int e = 0; e < multipleElements; e++) {
			ediSegEle = new EdiSegmentElement(valuesDefinitions.get(e));
			String segEleIdentifier = landMarkIdentifier + "-" + ediSegEle.getName();
			ediSegEle.setLandMarkIdentifier(landMarkIdentifier);
			if (matchingValues)
				row.setReferenceNumber(valuesRefNumbers.get(e));
			else
				row.setReferenceNumber(valuesRefNumbers.get(0));

			// The one shared row is overwritten per element and ends up naming the last one.
			row.setEdiSegmentElement(valuesDefinitions.get(e));

			if (isSpecialCase(specialCase1, ediSegEle.getName())) {
				Iterator<String> it = values.iterator();
				processSpecialQualifierCase(segEleIdentifier, it, ediSegEle, row, map, tradingPartnerName);
			} else {
				if (!thereBeEdi(segEleIdentifier)) {
					// A new element receives the values one at a time through setValue; an
					// existing one gets the whole list merged.
					Iterator<String> it = values.iterator();
					while (it.hasNext()) {
						ediSegEle.setValue(it.next());
					}
					putDataIntoEdiContainer(segEleIdentifier, ediSegEle, row);
					vendorRecord.setEdiInformation(segEleIdentifier, ediSegEle.getName(), row, map, tradingPartnerName);
				} else {
					addValuesToElement(segEleIdentifier, values);
					vendorRecord.setEdiInformation(segEleIdentifier, values, row, map, tradingPartnerName);
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match against the listed names.
	 */
	private boolean isSpecialCase(String[] specialCases, String elementName) {
		for (String specialCase : specialCases) {
			if (specialCase.equals(elementName))
				return true;
		}
		return false;
	}

	/**
	 * String.split drops trailing empty parts, so "A/B/" gives [A, B] while "" gives [""].
	 */
	private List<String> processElements(String element) {
		List<String> elements = new ArrayList<String>();
		String[] el = element.split("/");
		Collections.addAll(elements, el);
		return elements;
	}

	/**
	 * Even positions are values and odd positions their descriptions. Values are trimmed and
	 * stripped of parentheses, but map keys use the raw preceding part, so " A " stays the key " A
	 * " while the value is "A". A trailing value without a description gets no map entry.
	 */
	private void processEdiInformation(String info, List<String> values, Map<String, String> map) {
		String[] data = info.split("-");
		int len = data.length;
		for (int i = 0; i < len; i++) {
			String str = data[i].trim();
			str = removeParenthesis(str);
			if (i % 2 == 0)
				values.add(str);
			else
				map.put(data[i - 1], str);
		}
	}

	/**
	 * Five-character qualifiers are kept with their descriptions, three-character ones are kept
	 * and also combined, two-character ones are used only as suffixes, and other lengths are
	 * dropped. For [ABC, 12, XYZQR] with ABC→Alpha and 12→One, the set becomes {ABC, ABC12,
	 * XYZQR}, where ABC12 maps to "One Alpha".
	 */
	private void processSpecialQualifierCase(String segEleIdentifier, Iterator<String> it, EdiSegmentElement ediSegEle,
			SipRow row, Map<String, String> map, String tradingPartnerName) {
		Set<String> set = new TreeSet<String>();
		Map<String, String> newMap = new TreeMap<String, String>();
		Set<String> combined = new TreeSet<String>();
		Set<String> other = new TreeSet<String>();
		String newStr;
		while (it.hasNext()) {
			newStr = it.next().trim();
			if (newStr.length() == 5) {
				// add these values unchanged to the set.
				set.add(newStr);
				newMap.put(newStr, map.get(newStr));
			} else if (newStr.length() == 3) // add this to combined which
			{ // we add on to the other element
				// to create a new set. we will also add
				// this value to queue to set ( for now)
				set.add(newStr);
				combined.add(newStr);
				newMap.put(newStr, map.get(newStr));
			} else if (newStr.length() == 2) {
				other.add(newStr);
			}
		}
		// combine each 3-character qualifier with each 2-character qualifier
		Object[] combinedArray = combined.toArray();
		Object[] otherArray = other.toArray();
		for (Object str : combinedArray) {
			String otherStr = (String) str;
			for (Object qual : otherArray) {
				String key = (String) qual;
				String newKey = otherStr + key;
				set.add(newKey);
				newMap.put(newKey, map.get(key) + " " + map.get(otherStr));
			}
		}
		// The caller's map is rewritten in place, so callers that pass it on afterwards see the
		// combined keys.
		map.clear();
		map.putAll(newMap);
		// done creating new map and set
		List<String> newValue = new ArrayList<String>(set);
		ediSegEle.setValues(newValue);
		if (!thereBeEdi(segEleIdentifier)) {
			putDataIntoEdiContainer(segEleIdentifier, ediSegEle, row);
			vendorRecord.setEdiInformation(segEleIdentifier, ediSegEle.getName(), row, map, tradingPartnerName);
		} else {
			addValuesToElement(segEleIdentifier, newValue);
			vendorRecord.setEdiInformation(segEleIdentifier, newValue, row, map, tradingPartnerName);
		}
	}

	/**
	 * For "--AB12-- HEADER RECORD" followed by nine commas, the text between the first and last
	 * "--" gives "AB12". Resetting startRecord makes the next header line start the new record.
	 */
	private void findLandMarkRecord(String line) {
		line = line.toUpperCase();
		if (matchRecordPattern(line)) {
			int stPos = line.indexOf("--");
			int enPos = line.lastIndexOf("--");
			landMarkIdentifier = line.substring(stPos + 2, enPos);
			landMarkIdentifier = landMarkIdentifier.replaceAll("-", "");
			landMarkIdentifier = landMarkIdentifier.replaceAll(" ", "");
			foundLandMarkRecord = true;
			startRecord = false;

		}
	}

	/**
	 * Only a header line that follows a landmark starts a record. A landmark with no matching
	 * group is dropped until the next landmark, and a matched group is marked as found for
	 * printGroupElements.
	 */
	private void startRecord(String line) {
		line = line.toUpperCase();
		if (foundLandMarkRecord && !startRecord
				&& ((line.contains("SEGMENT/ELEMENT,DICT")) || (line.contains("SEG/ELEMENT,DICT")))) {

			groupDef = groupContainer.get(landMarkIdentifier);
			if (groupDef == null) {
				foundLandMarkRecord = false;
				startRecord = false;
				LogUtil.out("DON'T PROCESS:" + landMarkIdentifier);
			} else {
				groupDef.setFoundInSip();
				LogUtil.out("STARTING TO PROCESS :" + landMarkIdentifier);
				startRecord = true;
			}
		}
	}

	/**
	 * "POS" also matches "POSITION"; any header text holding those letters selects the position
	 * layout.
	 */
	private boolean isLongRecord(String line) {
		line = line.toUpperCase();

		if (foundLandMarkRecord && startRecord && (line.contains("POS") || line.contains("POSITION"))) {
			return true;
		}
		return false;
	}

	/**
	 * Needs "--", at least two letters or digits, "--", then "RECORD" followed by at least nine
	 * commas; the reluctant {9,10}? makes nine enough. Callers upper-case the line first.
	 */
	private boolean matchRecordPattern(String line) {
		Pattern pattern = Pattern.compile("-{2}\\p{Alnum}{2,}-{2}.*RECORD,{9,10}?");
		java.util.regex.Matcher matcher = pattern.matcher(line);
		return matcher.find();
	}

	/**
	 * Returns false until a line contains "DIAGRAM", then reads its own lines up to "END HL". For
	 * "1,HEADER RECORD,(M),1,1" the name is "HEADER", the required text "M", the min "1" and the
	 * max "1". A group is processed later only when its name equals a landmark identifier.
	 */
	private boolean setGroups(String line, LinkedHashMap<String, GroupDef> groupContainer, boolean deleteUnused)
			throws IOException {
		line = line.toUpperCase();

		if (line.contains("DIAGRAM")) {

			while ((line = sipMatrix.readLine()) != null) {
				line = line.toUpperCase();
				if (line.contains("END HL")) {
					break;
				}
				// only lines naming a record define a group
				if (!line.contains("RECORD"))
					continue;

				GroupDef group = null;
				String groupName = "";
				String[] names = line.split(",");
				for (int i = 0, len = names.length; i < len; i++) {
					if (i == 0)
						continue;
					if (i == 1) {
						groupName = names[i];
						// The minus one drops the character just before "RECORD", normally the
						// space that separates it from the name.
						int pos = groupName.indexOf("RECORD") - 1;
						groupName = groupName.substring(0, pos).trim();
					}

					int openPos = line.indexOf("(");
					int closePos = line.indexOf(")");
					if (openPos != -1 && closePos != -1) {
						if (i == 2) {
							if (Strings.isNullOrEmpty(groupName)) {
								break;
							}
							group = new GroupDef(groupName);
							group.setRequired(line.substring(openPos + 1, closePos));
							group.setMin(names[i]);
							group.setMandatory();

							continue;
						}
						if (i == 3) {
							group.setMax(names[i]);
							continue;
						}
						// Column 4 is passed over and column 5 ends the line, so only min and max
						// are read.
						if (i > 4) // Only process 2 set of numbers ... if there are repeats, give up on processing
						{
							break;
						}

					} else if (!deleteUnused) {
						if (!Strings.isNullOrEmpty(groupName)) {
							group = new GroupDef(groupName);
							break;
						}

					}
				}

				// save group
				if (group != null) {
					LogUtil.out("Key=" + groupName + " Inserting value--" + group);
					groupContainer.put(groupName, group);
					// vendorRecord must already be set, which is why the constructors assign it
					// before readSipMatrix.
					vendorRecord.setGroupInfo(groupName, group);
					if (group.getMandatory()) {
						String min = group.getMin();
						String max = group.getMax();
						if (Strings.isNullOrEmpty(min)) {
							LogUtil.err("LINE" + line);
							LogUtil.err("Group " + group.getName() + " has no 'min' value in matrix.");
						}
						if (Strings.isNullOrEmpty(max)) {
							LogUtil.err("LINE" + line);
							LogUtil.err("Group " + group.getName() + " has no 'max' value in matrix.");
						}
					}
				}

			}
			// A diagram without any group lines returns false, so readSipMatrix keeps offering the
			// following lines to this method.
			return groupContainer.size() > 0;
		}
		return false;
	}

	/**
	 * Returns the live map, not a copy; callers see later changes and clears.
	 */
	public LinkedHashMap getSipRecords() {
		return records;
	}

	public LinkedHashMap<String, EdiSegmentElement> getEdiInformation() {
		return ediContainer;
	}

	public LinkedHashMap<String, GroupDef> getGroupInformation() {
		return groupContainer;
	}

	/**
	 * Logs rows, then elements, then groups, all in insertion order.
	 */
	private void printSipInformation() {
		Iterator<Map.Entry<String, List<SipRow>>> entries = records.entrySet().iterator();
		printSipRecords(entries);
		Iterator<Map.Entry<String, EdiSegmentElement>> entryValues = ediContainer.entrySet().iterator();
		printSipEdiSegmentElements(entryValues);
		Iterator<Map.Entry<String, GroupDef>> groupValues = groupContainer.entrySet().iterator();
		printGroupElements(groupValues);

	}

	/**
	 * Only the three maps are emptied; landmark, flags, groupDef and properties keep their values
	 * into the next file.
	 */
	private void clearSipInformation() {
		records.clear();
		ediContainer.clear();
		groupContainer.clear();

	}

	/**
	 * Rows whose required value is null, such as rows cut off at the size column, are counted but
	 * not printed.
	 */
	private void printSipRecords(Iterator entries) {
		while (entries.hasNext()) {
			Map.Entry thisEntry = (Map.Entry) entries.next();
			LogUtil.out(Util.LINE_SEPARATOR + "KEY:" + thisEntry.getKey());
			ArrayList<SipRow> rows = (ArrayList<SipRow>) thisEntry.getValue();
			LogUtil.out("Size of sipRows:" + rows.size());
			for (SipRow row : rows) {
				if (row.getRequired() != null) {
					LogUtil.out(row);
				}
			}
		}
	}

	private void printSipEdiSegmentElements(Iterator<Map.Entry<String, EdiSegmentElement>> entries) {
		while (entries.hasNext()) {
			Map.Entry<String, EdiSegmentElement> thisEntry = entries.next();
			LogUtil.out(Util.LINE_SEPARATOR + "KEY:" + (String) thisEntry.getKey());
			EdiSegmentElement ediSegEle = thisEntry.getValue();
			LogUtil.out(ediSegEle);
		}
	}

	/**
	 * Groups that no record header matched are reported on the error log as well as printed.
	 */
	private void printGroupElements(Iterator<Map.Entry<String, GroupDef>> entries) {
		LogUtil.out("GROUP INFORMATION");
		while (entries.hasNext()) {
			Map.Entry<String, GroupDef> thisEntry = entries.next();
			GroupDef group = thisEntry.getValue();
			if (group.getFoundInSip() == false) {
				LogUtil.err("*****" + group.printFoundSipInfo());
			}
			LogUtil.out(group);
		}
	}

	/**
	 * On failure the old reader stays in sipMatrix and false is returned; the reader decodes with
	 * the platform default charset.
	 */
	private boolean openSipMatrix(String sipFile) {
		boolean filesOpen = true;
		try {
			sipMatrix = new BufferedReader(new InputStreamReader(new FileInputStream(sipFile)));

		} catch (IOException ex) {
			filesOpen = false;
			LogUtil.out("Error opening file named " + sipFile + Util.LINE_SEPARATOR);
		}
		return filesOpen;
	}

	/**
	 * Drops any directory part, then keeps the characters before the first digit, trimmed. For
	 * "Acme 810.xls" that gives "Acme"; a name that starts with a digit is returned whole.
	 */
	private String extractTradingPartnerName(String file) {
		int pos = file.lastIndexOf(File.separator);
		if (pos != -1)
			file = file.substring(pos + 1);
		StringBuilder builder = new StringBuilder();
		char[] chars = file.toCharArray();
		for (char ch : chars) {
			if (Character.isDigit(ch)) {
				break;
			}
			builder.append(ch);
		}

		String str = builder.toString().trim();
		if (Strings.isNullOrEmpty(str)) {
			return file;
		}
		return str;
	}

	private boolean thereBeEdi(String segmentElementName) {
		EdiSegmentElement ediSegmentElement = ediContainer.get(segmentElementName);

		if (ediSegmentElement != null)
			return true;
		return false;
	}

	/**
	 * Expects the key to be present, which callers check with thereBeEdi first; a missing key
	 * throws NullPointerException.
	 */
	private void addValuesToElement(String segmentElementName, List<String> values) {
		ediContainer.get(segmentElementName).setValues(values);
	}

	/**
	 * Same precondition as addValuesToElement: the element must already be stored.
	 */
	private void addValueToElement(String segmentElementName, String value) {
		ediContainer.get(segmentElementName).setValue(value);
	}

	/**
	 * The row is attached before storing, and any element already under the key is replaced.
	 */
	private void putDataIntoEdiContainer(String segmentElementName, EdiSegmentElement ediSegmentElement, SipRow row) {
		ediSegmentElement.setSipRow(row);
		ediContainer.put(segmentElementName, ediSegmentElement);
	}

	/**
	 * Creates and registers an empty ArrayList on first use of a key, so the returned list is
	 * always the stored one and additions go straight into the map.
	 */
	private List<SipRow> getRecordList(String key, LinkedHashMap<String, List<SipRow>> records) {
		List<SipRow> sipList = records.get(key);
		if (sipList == null) {
			sipList = new ArrayList<SipRow>();
			records.put(key, sipList);
			LogUtil.out("                     ADDING SIP RECORD " + key);
		}
		return sipList;
	}

	/**
	 * Set in the constructor from VendorRecords.getReportFile.
	 */
	public File getReportFile() {
		return reportFile;
	}

}
