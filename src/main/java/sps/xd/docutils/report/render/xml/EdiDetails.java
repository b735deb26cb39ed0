/*
 * Builds a DOM report of EDI field usage: a qualifiers root holding one xtlielement per collection
 * entry, each with an rsx child carrying usage counts, its group, a newline-joined qualifier list
 * and one company child per company with that company's mandatory and optional choices.
 * generateQualifierDetailXml drives the walk and calls the private helpers to format attribute
 * text. Those helpers read the descriptor's choice map, looked up first by company name and then
 * by M or O. When data is present the finished document is also written to the intermediate file
 * named edi.xml through XmlUtil.
 */
package sps.xd.docutils.report.render.xml;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sps.xd.docutils.report.model.EdiDetailsDataCollection;
import sps.xd.docutils.report.model.EdiDetailsFieldDescriptor;

public class EdiDetails {
	
	protected static Logger logger = Logger.getLogger(EdiDetails.class.getName());

	/**
	 * Returns the document even when reportData is null (root element only, no file written) or
	 * when building fails part way, since exceptions are only logged; totalCount only feeds the "N
	 * of total" text and is not checked against the data.
	 */
	public static Document generateQualifierDetailXml(EdiDetailsDataCollection reportData, int totalCount) {
		Document document = null;
		
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			Element rootElement = document.createElement("qualifiers");
			document.appendChild(rootElement);
			
			if(reportData != null){
				for (Entry<String, EdiDetailsFieldDescriptor> entry : reportData.entrySet()) {
					EdiDetailsFieldDescriptor fieldDescriptor = entry.getValue(); 
					 Element sipEntityNode = XmlUtil.createNamedElement(document, rootElement, "xtlielement", entry.getKey());
					 
					 Element rsx = XmlUtil.createNamedElement(document,  sipEntityNode, "rsx", fieldDescriptor.getRSXname());
					 
					 // Counts distinct companies in the set, e.g. 3 companies with totalCount 10
					 // gives "3 of 10".
					 XmlUtil.createAttribute(rsx, "total_use",""+fieldDescriptor.getCompany().size() + " of " + totalCount);
					 XmlUtil.createAttribute(rsx, "total_mandatory", getTotalMandatory(fieldDescriptor,totalCount));
					 XmlUtil.createAttribute(rsx, "xtligroup",fieldDescriptor.getXtliGroup());
					 
					 //Getting qualifiers
					 XmlUtil.createAttribute(rsx, "qualif", getAllQualifiers(fieldDescriptor));
					 
					 Set<String> company = fieldDescriptor.getCompany();
					 
					 for (String string : company) {
						 Element companyNode = XmlUtil.createNamedElement(document,  rsx, "company", string);
						 XmlUtil.createAttribute(companyNode, "choices",getChoices(fieldDescriptor,string));
					 }
				}
				// Reached only on the non-null path, so no edi.xml is written when reportData is
				// null.
				XmlUtil.writeIntoXml("edi.xml", document);
			}else{
				logger.info("No data for EdiDetails: "+" reportData="+reportData+" totalCount="+totalCount);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("Error in EdiDetials");
		}
		
		return document;
		
	}
	/**
	 * Joins the qualifiers one per line with a trailing newline, e.g. [A, B] becomes "A\nB\n"; an
	 * empty set yields an empty string, which createAttribute skips, so no qual attribute appears.
	 */
	private static String getAllQualifiers(EdiDetailsFieldDescriptor fieldDescriptor) {
		StringBuilder allQualifiers = new StringBuilder();
		
		if(fieldDescriptor.getQualifiers().size()>0)
		for (String qualifer : fieldDescriptor.getQualifiers()) {
			allQualifiers.append(qualifer).append("\n");			
		}
		else allQualifiers.append("");
		return allQualifiers.toString();
	}
	/**
	 * Counts inner entries whose key is M and whose value is empty or a lone comma, across all
	 * companies, e.g. two companies each mapping M to "" give "2 of totalCount". Once any M or O
	 * entry holds another value the count is locked at -1 and is never incremented again, and the
	 * result becomes a single space; that space is non-empty, so the attribute is still written.
	 */
	private static String getTotalMandatory(EdiDetailsFieldDescriptor fieldDescriptor, int totalCount) {
		int mandTotal = 0;
		
		fieldDescriptor.getXtliGroup();
		Map<String, Map<String, String>> choiceMap = fieldDescriptor.getChoiceWithMandatory();
		
		for (Entry<String, Map<String, String>> entryMap : choiceMap.entrySet()) {
				for(Entry<String,String> qual : entryMap.getValue().entrySet()){
					if(mandTotal != -1 && qual.getKey().equals("M") && qual.getValue().equals("")|qual.getValue().equals(",")){
						mandTotal++;
					}
					if((qual.getKey().equals("M")| qual.getKey().equals("O")) && !(qual.getValue().equals("")|qual.getValue().equals(","))){
						mandTotal = -1;
					}
				}
			
		}
		if(mandTotal ==-1){
			return " ";
		}
		return String.valueOf(mandTotal) + " of " + totalCount;
	}
	/**
	 * Builds one company's choices text: an M line followed by its unique choices, then an O line
	 * followed by its unique choices, e.g. M="B,A,B" with no O gives "M\nA\nB\n"; a company
	 * missing from the choice map gets an empty string and therefore no attribute.
	 */
	private static String getChoices(EdiDetailsFieldDescriptor fieldDescriptor,String choice) {
		Map<String, Map<String, String>> fullChoiceMap = fieldDescriptor.getChoiceWithMandatory();
		String mand = "M";
		String opt = "O";
		if(fullChoiceMap.containsKey(choice)){
			Map<String, String> choiceMap = fullChoiceMap.get(choice);
			StringBuilder mandatory = new StringBuilder();
			StringBuilder optional = new StringBuilder();
			if(choiceMap.containsKey("M")) {
				mandatory = mandatory.append(mand+"\n").append(getUniqueChoices(choiceMap.get("M")));
			}
			if(choiceMap.containsKey("O")) {
				optional = optional.append(opt+"\n").append(getUniqueChoices(choiceMap.get("O")));   
			}
			return mandatory.append(optional.toString()).toString();
		}
		return "";
	}
	/**
	 * Splits on commas and lets the TreeSet drop duplicates and sort tokens lexicographically;
	 * null input returns an empty string.
	 */
	static private String getUniqueChoices(String data){
		if(data!=null) {
			Set<String> uniqueTokens = new TreeSet<String>();
			StringBuilder sb = new StringBuilder();
			// An inner empty token survives the split and sorts first, e.g. "A,,B" gives
			// "\nA\nB\n".
			Collections.addAll(uniqueTokens, data.split(","));
			for(String token : uniqueTokens){
				sb = sb.append(token).append("\n");
			}
			return sb.toString();
		}
		return "";
	}
	
}
