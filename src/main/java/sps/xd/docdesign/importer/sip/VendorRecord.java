/*
 * Collects, for one document type, the records and SIP field rows read from fixed-width report
 * lines, merges repeated rows and statuses, and writes them back out in the same column layout.
 * Record keys map in insertion order to row lists, and previouslandMarkKey and currentNode
 * remember the last record and row touched, so a new record or row is inserted right after it
 * rather than appended. EDI segment details live in ediContainer under keys of the form
 * record-ediName-fieldName, and record statuses in groupRecordContainer; toString joins both back
 * to the rows. setSipNameLineInfo and setRecordLineInfo parse the layout that sipNameLineToString
 * and recordLineToString produce.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class VendorRecord implements Values {
	/**
	 * Record key to its rows in output order. It is a LinkedHashMap, so orderSipContent can splice
	 * a new record after a given one by rebuilding the map.
	 */
	private Map<String, List<SipRow>> formContent;
	private String formName;	
	/**
	 * A sorted set, so partners print alphabetically. It is created only by setTradingPartnerName,
	 * which must run before toString iterates it.
	 */
	private Set<String> tradingPartners;
	/**
	 * Keyed record-ediName-fieldName; toString rebuilds the same key from each row to find that
	 * row's qualifiers.
	 */
	private Map<String, EdiSegmentElement> ediContainer = new HashMap<String, EdiSegmentElement>();
	/**
	 * Record key most recently created or revisited; the next new record is placed after it. It is
	 * set whenever formContent gains an entry, so it is non-null whenever orderSipContent walks a
	 * non-empty map.
	 */
	private String previouslandMarkKey = null;
	/**
	 * Row most recently added or matched in the current record; new rows go directly after it. It
	 * is reset to null when a new record is created.
	 */
	private SipRow currentNode;
	/**
	 * Column widths of the report. A SIP NAME line is a 4-space indent, then label plus value
	 * padded to 40, data type to 30, EDI to 12 and status to 8, which is 94 characters in all. A
	 * RECORD line is 56 wide, then 8 for the status.
	 */
	private final int PREFIX_LENGTH = 4;
	private final int NAME_FIELD_LENGTH = 40;
	private final int DATATYPE_FIELD_LENGTH = 30;
	private final int RECORD_FIELD_LENGTH = 56;
	private final int STATUS_FIELD_LENGTH = 8;
	private final int EDI_FIELD_LENGTH = 12;
	private final String SIP_NAME = "SIP NAME:";
	private final String DATATYPE_ = "DATA TYPE:";
	private final String EDI_ = "EDI:";
	private final String STATUS_ = "STATUS:";
	private final String RECORD_NAME = "RECORD--";
	
	private Map<String, GroupDef> groupRecordContainer = new HashMap<String, GroupDef>();
	/**
	 * Maps a type code to its display name for sipNameLineToString; the constructor fills it once.
	 */
	private Map<String, String> sipDataTypeConversion = new HashMap<String, String>();
	
	VendorRecord(String formName) {								
		this.formName = formName;
		setFormContent();
		setDataTypeConversion();
	}
	
	private void setDataTypeConversion() {
		sipDataTypeConversion.put("N", "Integer");		
		sipDataTypeConversion.put("R", "Decimal");
		sipDataTypeConversion.put("A", "Alphanumeric");		
		sipDataTypeConversion.put("D", "Date");
		sipDataTypeConversion.put("T", "Time");
		// HashMap accepts a null key, so a row with no type renders as NULL(null) instead of
		// missing the lookup.
		sipDataTypeConversion.put(null, "NULL");		
	}
		
	String getFormName() {
		return formName;	
	}
	
	
	Map<String, GroupDef> getGroupRecordContainer() {
		return groupRecordContainer;
	}
	
	void setGroupRecordContainer() {
		if (groupRecordContainer == null) {
			groupRecordContainer = new HashMap<String, GroupDef>();
		}
	}
	
	/**
	 * If there is no mandatory or conditional edi qualifier and value available with an edi segment element name,
	 * then the requirements for the field have been set	 	 
	 */
	void setGroupInfo(String recordKey, GroupDef groupDef) {
		// Merges a record's status. A new key stores groupDef.copy(), a missing status is filled,
		// and an existing O is raised only to M, while C and M are kept. A groupDef with no status
		// is ignored.
		if (groupDef != null && groupDef.getRequired() != null) {
			if (groupRecordContainer == null) {
				setGroupRecordContainer();
			}
			GroupDef currentGroup = groupRecordContainer.get(recordKey);
			if (currentGroup == null) {				
				groupRecordContainer.put(recordKey, groupDef.copy());
																				
			} else if (currentGroup.getRequired() == null) {		
				
				currentGroup.setRequired(groupDef.getRequired());
				
			} else if (currentGroup.getRequired().equalsIgnoreCase("O") ) {
				if (groupDef.getRequired().equalsIgnoreCase("M") ) {		
					currentGroup.setRequired("M");
				}
			}
		}
	}	

	/**
	 * If there is no mandatory or conditional edi qualifier and value available with an edi segment element name,
	 * then the requirements for the field have been set	 	 
	 */
	void setGroupInfo(String recordKey, String requirements) {
		// Applies the same merge as the GroupDef overload to the status text parsed from a RECORD
		// line. For example, an existing O with M becomes M, and an existing C with M stays C.
		if (groupRecordContainer == null) {
			setGroupRecordContainer();
		}
		GroupDef currentGroup = groupRecordContainer.get(recordKey);
		if (currentGroup == null) {
			GroupDef cGroupDef = new GroupDef(recordKey);
			cGroupDef.setRequired(requirements);
			groupRecordContainer.put(recordKey, cGroupDef);										
		} else if (currentGroup.getRequired() == null) {		
			
			currentGroup.setRequired(requirements);
			
		} else if (currentGroup.getRequired().equalsIgnoreCase("O") ) {
			if (requirements.equalsIgnoreCase("M") ) {		
				currentGroup.setRequired("M");
			}
		}
	}

	void setTradingPartnerName (String tradingPartner) {
		if (tradingPartners == null) {
			tradingPartners = new TreeSet<String>();
		}
		
		// A null or empty name is stored as a placeholder entry, so the output still shows a
		// partner line.
		if (Strings.isNullOrEmpty(tradingPartner) ) {
			tradingPartners.add("NAME NOT EXTRACTED FROM FILE NAME");
		} else if (!tradingPartners.contains(tradingPartner)){
			tradingPartners.add(tradingPartner);
		}
	}
	
	Map<String, List<SipRow>> getFormContent() {
		return formContent;
	}
	
	void setFormContent() {								
		if (formContent == null) {
			formContent = new LinkedHashMap<String, List<SipRow>>();
		}				
	}
	List getSipContent(String recordKey) {
		return formContent.get(recordKey);			
	}
	
	/**
	 * Orders data elements in outputed record as they appear in the original record 
	 * 
	 */
	
	Map<String, List<SipRow>> orderSipContent(String key) {		
		// Rebuilds the map with key inserted right after previouslandMarkKey. For example, keys A,
		// B, C with landmark B and new key X give A, B, X, C. On an empty map, key becomes the
		// only entry. createSipContent then moves the landmark to the new key and clears
		// currentNode.
		Map<String, List<SipRow>> newFormContent = new LinkedHashMap<String, List<SipRow>>();
		Iterator iterator = formContent.entrySet().iterator();	
		if (iterator.hasNext()) {
			while (iterator.hasNext()) {				
				Map.Entry entry = (Map.Entry) iterator.next();
				String auKey = (String) entry.getKey();
				if (previouslandMarkKey.equals(auKey)) {
					newFormContent.put(auKey, (List) entry.getValue());
					createSipContent(key, newFormContent);
				} else {
					newFormContent.put(auKey, (List) entry.getValue());			
				}
			}
		} else {
			createSipContent(key, newFormContent);			
		}
		return newFormContent;
	}
	
	/**
	 * Returns the row list for key and creates it in position when absent. An existing key only
	 * becomes the new landmark and currentNode is left as it was; setSipRow appends when that node
	 * is not found in this list.
	 */
	List<SipRow> checkSipContent(String key) {
		if (formContent.get(key) == null) {
			// The reordered map holds the same list objects as the old one, so rows already placed
			// keep their lists.
			formContent = orderSipContent(key);
			
		} else {
			previouslandMarkKey = key;	
		}
		return formContent.get(key);
	}
	
	void createSipContent(String key,Map<String, List<SipRow>> newFormContent) {
		previouslandMarkKey = key;			
		newFormContent.put(key, new ArrayList<SipRow>());
		currentNode = null;			
	}
	
	Map<String, EdiSegmentElement> getEdiContainer() {
		return ediContainer;
	}
	
	
	/**
	 * Orders data elements in the outputed record as they appear in the original record 
	 * 
	 */
	
	void setSipRow(List<SipRow> sc, SipRow sipRow) {	
		
		// Rows match by SipRow.equals. A match is merged into the stored instance (EDI names,
		// users, status) and becomes currentNode. An unmatched row is inserted just after
		// currentNode; for example, list a, b, c with currentNode a and new row x becomes a, x, b,
		// c.
		if (sc.contains(sipRow)) {
			
			// findNode returns the element held in the list, not the argument, so merges land on
			// the row that is kept.
			currentNode = findNode(sc, sipRow);
			if (currentNode != null) {
				currentNode.setEdiSegmentElement(sipRow.getEdiSegmentElements());			
				currentNode.setUsers(sipRow.getType(), sipRow.getFileName());
				setSipRowStatus(currentNode, sipRow);
			}
		} else {
			sipRow.setUsers(sipRow.getType(), sipRow.getFileName());
			if (currentNode == null) {
				sc.add(sipRow);				
				currentNode = sipRow;
			} else {
				int index = sc.indexOf(currentNode);
				// Appends when currentNode is not in this list or is already last.
				if (index == -1 || index == sc.size() - 1) {				
					sc.add(sipRow);
					currentNode = sipRow;
				} else {
					sc.add(index + 1, sipRow);
					currentNode = sipRow;
				}
			}					
		}
	}
	
	/**
	 * If there is no mandatory or conditional edi qualifier and value available with an edi segment element name,
	 * then the requirements for the field have been set	 
	 */
	void setSipRowStatus(SipRow currentNode, SipRow sipRow) {
		
		// Null or O takes the incoming status as it is, C is replaced only by M, and any other
		// current status is kept. A null incoming status changes nothing.
		if (sipRow.getRequired() != null) {
			String currentNodeStatus = currentNode.getRequired();
			String sipRowStatus = sipRow.getRequired();
			if (currentNodeStatus == null) {
				currentNode.setRequired(sipRowStatus);
			} else if (currentNodeStatus.equals("O") ){ 
				currentNode.setRequired(sipRowStatus);
			} else if (currentNodeStatus.equals("C") ){
				if (sipRowStatus.equals("M")) {
					currentNode.setRequired(sipRowStatus);
				}
			}
		}
		
	}
	
	SipRow findNode(List<SipRow> sc, SipRow sipRow) {
		SipRow sipR = null;
		Iterator i = sc.iterator();
		while (i.hasNext()) {	
			sipR = (SipRow) i.next();
			if (sipR.equals(sipRow)) return sipR;
		}				
		return null;
	}
	
	
	boolean thereBeSipRowStatus(SipRow sipRow) {
		
		// Only M, C and O count; toString skips rows with any other or empty status.
		String status = sipRow.getRequired();
		if (!Strings.isNullOrEmpty(status) ) {
			if (status.equals("M")) {
				return true;
			} else if (status.equals("C") ) {
				return true;
			} else if (status.equals("O") ) {
				return true;
			}
		}
			
		return false;
	}
		
	void setRecordValue(String recordKey, SipRow sipRow) {
		if (formContent == null) {									
			setFormContent();	
		}
		// Ensures the record's list exists in position before the row is placed in it.
		List<SipRow> sc = checkSipContent(recordKey);	
		setSipRow(sc, sipRow);
	}
	
	void setRecordValue(String recordKey, SipRow sipRow, String ediName, SipQualifier sq, String docType) {
		setRecordValue(recordKey, sipRow);
		// setEdiInformation appends -fieldName, so the stored key is record-ediName-fieldName, the
		// same key toString builds.
		String ediRecordKey = recordKey + "-" + ediName;
		if (sq == null) {
			setEdiInformation(ediRecordKey, ediName, sipRow);
		} else {
			setEdiInformation(ediRecordKey, ediName, sipRow, sq, docType);
		}
	}
	
	void setEdiInformation(String recordKey, List<String> ediNames, SipRow sipRow, Map<String, String> qe, String status) {		
		if (ediNames != null) {
			for (String ediName : ediNames) {
				setEdiInformation(recordKey, ediName, sipRow, qe, status);
				
			}
		}				
	}
	
	void setEdiInformation(String recordKey, String ediName, SipRow sipRow, Map<String, String> qe, String status) {
		
		// A new element takes the row's status. An existing one merges the qualifier map and takes
		// the row's non-null status unless it is already M; for example, a stored C with an
		// incoming O gives O.
		String addRecordKey = addAdditionalKey(recordKey, sipRow);
		EdiSegmentElement ess =  ediContainer.get(addRecordKey);				
		
		if (ess == null) {
			EdiSegmentElement es = (new EdiSegmentElement(ediName) );
			ediContainer.put(addRecordKey, es);
			es.setRequired(sipRow.getRequired());                
			es.setValuesAndDefinitions(qe, status);
		} else {
			ess.setValuesAndDefinitions(qe, status);
			if (!ess.getRequired().equals("M")) {
				if (sipRow.getRequired() != null) {
					ess.setRequired(sipRow.getRequired());
				}
			}
		}
		
	}
	
	void setEdiInformation(String recordKey, String ediName, SipRow sipRow, SipQualifier sq, String docType) {
		String addRecordKey = addAdditionalKey(recordKey, sipRow);
		EdiSegmentElement ess = ediContainer.get(addRecordKey);		
		if (ess == null) {			
			EdiSegmentElement es = (new EdiSegmentElement(ediName) );			
			ediContainer.put(addRecordKey, es);
			// The document type is recorded on the qualifier before it is stored, so toString can
			// list it as a * user line.
			sq.setUsers(docType);
			es.setRequired(sipRow.getRequired());
			es.setQualAndDefinition(sq);
		} else {
			sq.setUsers(docType);
			ess.setQualAndDefinition(sq);
			if (!ess.getRequired().equals("M")) {
				if (sipRow.getRequired() != null) {
					ess.setRequired(sipRow.getRequired());
				}
			}
		}
		
	}
	
	void setEdiInformation(String recordKey, String ediName, SipRow sipRow) {
		String addRecordKey = addAdditionalKey(recordKey, sipRow);				
		EdiSegmentElement ess = ediContainer.get(addRecordKey);		
		if (ess == null) {
			EdiSegmentElement es = (new EdiSegmentElement(ediName));
			ediContainer.put(addRecordKey, es);
			es.setRequired(sipRow.getRequired());						
		} else {
			// Unlike the qualifier overloads, this copies the row's status even when it is null.
			if (!ess.getRequired().equals("M")) {
				ess.setRequired(sipRow.getRequired());	
			}
		}	
	}
	
	
	/**
	 * For example, firstKey REC-E1 and field NAME give REC-E1-NAME.
	 */
	String addAdditionalKey(String firstKey, SipRow sipRow) {
		return new StringBuilder()
		.append(firstKey)
		.append("-")
		.append(sipRow.getFieldName())
		.toString();				
	}
	
	/**
	 * Parses a SIP NAME line of the report and returns the edi segment element name
	 */
	String setSipNameLineInfo(String contents, String recordKey, SipRow sipRow, VendorRecord vr) {
		// Reads the fields at fixed offsets, fills sipRow and adds it to vr's record. The returned
		// EDI name is blank when that column is empty.
		String tmp = "";
		String edi = "";
		String value = "";
		
		// The name value starts after the indent and label at 4 + 9 = 13 and ends at 13 + 40 - 9 =
		// 44.
		int sIndex = PREFIX_LENGTH + SIP_NAME.length();				
		if (sIndex != -1) {				
			int eIndex = sIndex + NAME_FIELD_LENGTH - SIP_NAME.length();					
			value = contents.substring(sIndex,eIndex).trim();				
		} else {
			return value;
		}
					
		// A DATA TYPE column shifts EDI and status right by 30. Data type spans 54-74, EDI 78-86
		// and status 93-94, so the status is one character and the line must be at least 94 long.
		if (contents.contains(DATATYPE_)) {
			tmp = value;			
			sIndex = PREFIX_LENGTH + NAME_FIELD_LENGTH + DATATYPE_.length();
			int eIndex = sIndex + DATATYPE_FIELD_LENGTH - DATATYPE_.length();
			value = contents.substring(sIndex,eIndex).trim();					
			// Keeps only the code inside the parentheses; for example, Integer(N2)* gives N2,
			// which undoes sipNameLineToString.
			sipRow.setType(value.substring(value.indexOf("(")+1, value.indexOf(")")) );
			
			sIndex = PREFIX_LENGTH + NAME_FIELD_LENGTH + DATATYPE_FIELD_LENGTH + EDI_.length();
			eIndex = sIndex + EDI_FIELD_LENGTH - EDI_.length();
			edi = contents.substring(sIndex,eIndex).trim();															
			
			sIndex = PREFIX_LENGTH + NAME_FIELD_LENGTH + DATATYPE_FIELD_LENGTH + EDI_FIELD_LENGTH + STATUS_.length();			
			eIndex = sIndex + STATUS_FIELD_LENGTH - STATUS_.length();
			value = contents.substring(sIndex,eIndex).trim();											
										
		} else {						
			// Without a data type column, EDI spans 48-56 and status 63-64.
			sIndex = PREFIX_LENGTH + NAME_FIELD_LENGTH + EDI_.length();		
			int eIndex = sIndex + EDI_FIELD_LENGTH - EDI_.length();
			tmp = value;
			edi = contents.substring(sIndex,eIndex).trim();								
			
			sIndex = PREFIX_LENGTH + NAME_FIELD_LENGTH + EDI_FIELD_LENGTH + STATUS_.length();
			eIndex = sIndex + STATUS_FIELD_LENGTH -  STATUS_.length();			
			value = contents.substring(sIndex,eIndex).trim();
		}						
	
		sipRow.setFieldName(tmp);
		sipRow.setRequired(value);
		sipRow.setEdiSegmentElement(edi);
		// The row is placed only after its fields are filled, so a merge into an existing row
		// carries the parsed EDI name and status.
		vr.setRecordValue(recordKey, sipRow);
		return edi;
	}
	
	String setRecordLineInfo(String contents, VendorRecord vr) {			
		String value = "";
		// The key spans 8-56 after RECORD-- and the status spans 63-64. The status is registered
		// through setGroupInfo, and the key is returned for the SIP NAME lines that follow.
		int sIndex = RECORD_NAME.length();
		if (sIndex != -1) {
			int eIndex = sIndex + this.RECORD_FIELD_LENGTH - RECORD_NAME.length();
			value = contents.substring(sIndex,eIndex).trim();				
		} else {
			return value;
		}
		
		sIndex = RECORD_FIELD_LENGTH + STATUS_.length();			
		int eIndex = sIndex + STATUS_FIELD_LENGTH -STATUS_.length();
		vr.setGroupInfo(value, contents.substring(sIndex,eIndex).trim());
		return value;
	}	
	
	private String recordLineToString(String key) {		
		StringBuilder contents = new StringBuilder();
		// A RECORD line is written only for a key with a status in groupRecordContainer; otherwise
		// that record's rows print with no heading.
		if (Strings.isNullOrEmpty(key)) {
			return "";
		}
		GroupDef gd = groupRecordContainer.get(key);
		if (gd != null) {
			if (gd.getRequired() != null) {
				contents.append(setLineContent(RECORD_NAME,key,RECORD_FIELD_LENGTH));				
				contents.append(setLineContent(STATUS_, gd.getRequired(),STATUS_FIELD_LENGTH));
				contents.append(Util.LINE_SEPARATOR);
				return contents.toString();
			} else {
				return "";
			}
		} else {
			return "";
		}				
	}
	
	private String sipNameLineToString(SipRow sipRow, String value) {
		StringBuilder contents = new StringBuilder();			
		contents.append("    ");
		contents.append(setLineContent(SIP_NAME, sipRow.getFieldName(),NAME_FIELD_LENGTH));
				
		String addendum = "";
				
		// An asterisk marks a row seen with more than one type.
		if (sipRow.getTypes().getTypeSize() > 1 ){				
			addendum = "*";
		}
		
		String type = sipRow.getType();
		if (type != null) {
			// A code containing N is looked up by its first letter, so N2 gives Integer(N2). Any
			// other code is looked up whole; for example, R gives Decimal(R).
			if (type.contains("N")) {
				type = type.substring(0, 1);	
				type = new StringBuilder()
					.append(sipDataTypeConversion.get(type))
					.append("(")
					.append(sipRow.getType())
					.append(")")
					.append(addendum).toString();							
				contents.append(setLineContent(DATATYPE_, type, DATATYPE_FIELD_LENGTH));
			} else {	
				type = new StringBuilder()
					.append(sipDataTypeConversion.get(type))
					.append("(")
					.append(sipRow.getType())
					.append(")")
					.append(addendum).toString();								
				contents.append(setLineContent(DATATYPE_, type, DATATYPE_FIELD_LENGTH));				
			}
		} else {
			// A null type hits the null key and gives NULL(null).
			type = new StringBuilder()
				.append(sipDataTypeConversion.get(type))
				.append("(")
				.append(sipRow.getType())
				.append(")")
				.append(addendum).toString();								
			contents.append(setLineContent(DATATYPE_, type, DATATYPE_FIELD_LENGTH));				
		}					
		
		contents.append(setLineContent(EDI_, value,EDI_FIELD_LENGTH));
		contents.append(setLineContent(STATUS_, sipRow.getRequired(),STATUS_FIELD_LENGTH));	
		
		return contents.toString();
	}
	
	/**
	 * An empty value drops the label too and leaves a blank field. Text longer than length is not
	 * cut, so it shifts the columns after it.
	 */
	private String setLineContent(String name, String value, int length) {
		StringBuilder str = new StringBuilder();
		if (!Strings.isNullOrEmpty(value)) {
			str.append(name);
			str.append(value);
		}
		
		int sLength = str.length();
		for (int i = sLength; i < length; i++) {
			str.append(" ");
		}
		return str.toString();
	}
	
	/**
	 * Concatenates each row's errors in record order, then row order.
	 */
	public String printError() {
		StringBuilder contents = new StringBuilder();
		Iterator iterator = formContent.entrySet().iterator();	
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Iterator v = ((ArrayList) entry.getValue()).iterator();
			while (v.hasNext()) {
				SipRow sipRow = (SipRow) v.next();
				contents.append(sipRow.printError());
			}
		}
		return contents.toString();
	}
	@Override
	public String toString() {
		// Writes the form header ending in ~, one TRADING PARTNER line per partner, then each
		// record line and its rows. This is the layout VendorRecords.readContents reads back.
		StringBuilder contents = new StringBuilder();
		
		contents.append(Util.LINE_SEPARATOR);
		contents.append(formName);
		contents.append("~");
		
		contents.append(Util.LINE_SEPARATOR);
		Iterator<String> i = tradingPartners.iterator();
		while (i.hasNext()) {
			contents.append("TRADING PARTNER:");
			contents.append(i.next());
			contents.append(Util.LINE_SEPARATOR);
		}		
		contents.append(Util.LINE_SEPARATOR);
		
		Iterator iterator = formContent.entrySet().iterator();	
		while (iterator.hasNext()) {
		
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey(); 
			
			String kLine = recordLineToString(key);
			contents.append(kLine);
					
			Iterator v = ((ArrayList) entry.getValue()).iterator();
			while (v.hasNext()) {
				SipRow sipRow = (SipRow) v.next(); 								
				if (thereBeSipRowStatus(sipRow)) {				
					ArrayList<String> edis = (ArrayList) sipRow.getEdiSegmentElements();
					
					// A row with no EDI names gets one line with an empty EDI column.
					if (edis.size() == 0) {
						String line = sipNameLineToString(sipRow, "");
						contents.append(line);
						contents.append(Util.LINE_SEPARATOR);						
					} else {						
						for (String str : edis) {
							Map qandd = null;
							String edisKey = new StringBuilder()
								.append(key)
								.append("-")
								.append(str)
								.append("-")
								.append(sipRow.getFieldName())
								.toString();
							// An EDI name with no stored element is not printed at all.
							EdiSegmentElement es = ediContainer.get(edisKey);
							if (es != null) {
								qandd = (TreeMap) es.getQualAndDefinitions();
								String line = sipNameLineToString(sipRow, str);
								contents.append(line);
								contents.append(Util.LINE_SEPARATOR);
								
								// Qualifiers come from a TreeMap, so they print in key order as
								// name-definition. Each is followed by its users as * lines
								// indented 12 spaces.
								Iterator it = qandd.entrySet().iterator();					
								while (it.hasNext()) {									
									Map.Entry entry1 = (Map.Entry) it.next();									
									SipQualifier value = (SipQualifier) entry1.getValue();								
									contents.append("        ");
									contents.append(value.getName());
									contents.append("-");
									contents.append(value.getDefinition());
									contents.append(Util.LINE_SEPARATOR);
									Iterator<String> docs = value.getUsers().iterator();
									while (docs.hasNext()) {
										String doc = docs.next();
										contents.append("            *");
										contents.append(doc);
										contents.append(Util.LINE_SEPARATOR);
									}
								}
								
							}
						}
					}
				}
			}		
		}
		
		return contents.toString();	
	}
}
