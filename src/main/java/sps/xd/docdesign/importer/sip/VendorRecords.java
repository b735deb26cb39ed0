/*
 * Keeps one VendorRecord per document type for a vendor, in first-seen order, and loads and saves
 * them through a single report file. setReportFileName must come first. Reading runs openReader,
 * readContents, closeReader, and writing runs openWriter, writeContents, closeWriter, where
 * writeContents prints toString. readContents turns each report line into calls on the current
 * VendorRecord, whose toString emits the same kinds of line, so a written file can be read back
 * and merged.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VendorRecords {
	private Map<String, VendorRecord>  records;
	private String vendor;
	private String vendorFileName = "QualifiersAndValues.txt";
	private File reportFile;
	private BufferedReader bufferedReader;
	private PrintStream writer;
	private static final String SIP_NAME = "SIP NAME:";
	private static final String RECORD_ = "RECORD--";
	private static final String TRADING_PARTNER = "TRADING PARTNER:";
	
	VendorRecords(String vendor) {
		this.vendor = vendor;		
		records = new LinkedHashMap<String, VendorRecord>();
	}
	
	public String getVendor() {
		return vendor;
	}		
	
	public File getReportFile() {
		return reportFile;
	}
	
	public Map getRecords() {	
		return records;
	}
	
	public String getRecordKeys() {
		// Each key is followed by one space; for example, A and B give "A B ".
		StringBuilder docTypes = new StringBuilder();
		Iterator iterator = records.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String docType = (String) entry.getKey();
			docTypes.append(docType);
			docTypes.append(" ");
		}
		return docTypes.toString();
	}
	
	public VendorRecord getRecord(String docType) {
		return records.get(docType);		
	}
	
	public PrintStream getSipWriter() {
		return writer;
	}
	
	public void setReportFileName(File path, String bundleName) {
		// bundleName is a prefix joined directly to the name, so X_ gives
		// X_QualifiersAndValues.txt. With no path, the file resolves against the working
		// directory.
		if (path != null) {
			reportFile = new File(path, new StringBuilder()
			.append(bundleName)
			.append(vendorFileName).toString()); 
		} else {
			reportFile = new File(new StringBuilder()
			.append(bundleName)
			.append(vendorFileName).toString());
		}
	}	
	
	public void putRecord(String docType, VendorRecord vs) {
		if (records == null) {					
			records = new LinkedHashMap<String, VendorRecord>();	
		}
		// Keeps the first record stored for a type; a later one for the same key is dropped.
		if (getRecord(docType) == null) {
			records.put(docType, vs);		
		}		
	}	
	
	public String printError() {
		StringBuilder contents = new StringBuilder(); 
		Iterator iterator = records.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			VendorRecord vendorRecord = (VendorRecord) entry.getValue(); 
			contents.append(vendorRecord.printError());				
		}
		return contents.toString();
	}
		
	@Override
	public String toString() {
		StringBuilder contents = new StringBuilder();
		contents.append("QUALIFIERS AND DEFINITIONS for ");
		contents.append(vendor);
																
		contents.append(Util.LINE_SEPARATOR);
		
		Iterator iterator = records.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			VendorRecord vendorRecord = (VendorRecord) entry.getValue(); 
			contents.append(vendorRecord);			
		}
		return contents.toString();
	}
	
	public void writeContents() {		
		writer.print(this);
	}
	
	void openReader() {	
		// A missing or unopenable file leaves the reader null, and readContents then logs that
		// there is nothing to read.
		if (reportFile.exists()) {
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(reportFile) ));
			} catch (FileNotFoundException fnfe) {
				LogUtil.err("Error reading sip records in VendorRecords(" + reportFile + ")");					
				bufferedReader = null;
			}
		} else {
			bufferedReader = null;
		}
		
	}
	
	void closeReader() {
		Closeables.closeQuietly(bufferedReader);	
	}
	
	void openWriter() {
		try {
			// FileOutputStream truncates any existing report. On failure, writer is left null.
			writer = new PrintStream(new FileOutputStream(reportFile) );				
		} catch(FileNotFoundException fnfe) {
			LogUtil.err("Error writing sip records in VendorRecords(" + reportFile + ")");
			writer = null;
		}
	}
	
	void closeWriter() {
		if (writer != null) {
			writer.close();
		}
	}
	
	public void readContents() throws IOException {
		String line = "";
		String documentType = "";
		String cRecordKey = "";
		String ediKey = "";
		String stringValue = "";
		VendorRecord docTypeX = null;
		SipQualifier sq = null;
		SipRow sipRow = null;
		if (bufferedReader != null) {
			// Branch order matters. RECORD and SIP NAME lines also contain '-', so they must be
			// matched before the qualifier test, which skips "*" user lines. The file must start
			// with a "~" header, since every other branch uses docTypeX.
			while ((line = bufferedReader.readLine()) != null) {
				if (line.indexOf('~') != -1) {
					// The text before ~ names the document type. An existing record is reused, so
					// several files merge into it.
					documentType = line.substring(0,line.indexOf('~')).trim();
					docTypeX = getRecord(documentType);
					if (docTypeX == null) {
						docTypeX = new VendorRecord(documentType);
						putRecord(documentType, docTypeX);
					}
				} else if (line.contains(TRADING_PARTNER)) {					
					// The partner name is the text after the last colon.
					String partnerName = line.substring(line.lastIndexOf(':') + 1).trim();
					docTypeX.setTradingPartnerName(partnerName);
				} else if (line.contains(RECORD_)) {
					// Cleared so that qualifier lines are not attached until a SIP NAME line of
					// this record has been read.
					ediKey = "";
					cRecordKey = docTypeX.setRecordLineInfo(line, docTypeX);
				} else if (line.contains(SIP_NAME)) {
					sipRow = new SipRow();
					sipRow.setFileName(vendorFileName);
					stringValue = docTypeX.setSipNameLineInfo(line, cRecordKey, sipRow, docTypeX);
					// ediKey is record-ediName; setEdiInformation appends -fieldName, matching the
					// key VendorRecord.toString looks up.
					ediKey = new StringBuilder()
					.append(cRecordKey)
					.append("-")
					.append(stringValue).toString();
					docTypeX.setEdiInformation(ediKey, stringValue, sipRow);
				} else if (!line.contains(RECORD_) && (line.indexOf('-') != -1) && !line.trim().startsWith("*") && !Strings.isNullOrEmpty(cRecordKey) && !Strings.isNullOrEmpty(ediKey)) {				
					// A qualifier line goes to the latest SIP NAME row; sq is kept for the * user
					// lines that follow it.
					sq = new SipQualifier(line.trim());
					docTypeX.setEdiInformation(ediKey, stringValue, sipRow, sq, null);
				} else if (line.contains("*")) {
					// The text after * is a document type, recorded as a user of the latest
					// qualifier.
					docTypeX.setEdiInformation(ediKey, stringValue, sipRow, sq, line.substring(line.indexOf('*') + 1));
				}
			}
		} else {
			LogUtil.out("No file available to read file named(" + reportFile + ")");
		}
	}
}
