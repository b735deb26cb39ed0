/*
 * Builds the general report DOM: an sps root with one sip_entity per field descriptor, carrying
 * its rsx name, web form names and a trading_partners child. That child summarises the EDI
 * identifier, the mandatory qualifiers, the partner count and the per-partner mandatory and
 * max-length lists, and holds a company child with the partner names. generateStandardXml emits
 * entries in three passes: keys containing Header first, then the other non-Summary keys, then
 * Summary keys, each group in the iteration order of StandardDataCollection. createXmlDocument
 * emits one entry using getPartners, whose five results come back in a positional Object array.
 */
package sps.xd.docutils.report.render.xml;

import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sps.xd.docutils.report.model.StandardDataCollection;
import sps.xd.docutils.report.model.StandardReportFieldByPartnerDescriptor;
import sps.xd.docutils.report.model.StandardReportFieldDescriptor;

public class General {
	protected static Logger logger = Logger.getLogger(General.class.getName());

	/**
	 * A null reportData still yields the bare sps root, because the later passes then run over
	 * empty collections; exceptions are logged and the partial document is returned.
	 */
	public static Document generateStandardXml(StandardDataCollection reportData,int totalCount) {
		Document document = null;
		
		
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			Element rootElement = document.createElement("sps");
			document.appendChild(rootElement);
			
			//sort General Report: headers first, summaries last
			Map<String,StandardReportFieldDescriptor> other =   new StandardDataCollection(); 
			if(reportData!=null){
				for (Entry<String, StandardReportFieldDescriptor> entry : reportData.entrySet()) {
					// A key containing both Header and Summary is emitted here, in the first pass.
					if(entry.getKey().contains("Header")){
						createXmlDocument(totalCount, document, rootElement, entry);						
					}else{
					other.put(entry.getKey(), entry.getValue());
					}
				}
			}
			
			Map<String,StandardReportFieldDescriptor> summary =   new StandardDataCollection(); 
			for (Entry<String, StandardReportFieldDescriptor> entry : other.entrySet()) {
				if(entry.getKey().contains("Summary")){
					summary.put(entry.getKey(), entry.getValue());
				}else{
				createXmlDocument(totalCount, document, rootElement, entry);
				}
			}
			
			for (Entry<String, StandardReportFieldDescriptor> entry : summary.entrySet()) {
				
				createXmlDocument(totalCount, document, rootElement, entry);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("Error in General");
		}
		

		 return document;
	}

	/**
	 * Appends one sip_entity under rootElement; attributes whose value is null or empty are
	 * omitted because XmlUtil.createAttribute skips them.
	 */
	private static void createXmlDocument(int totalCount, Document document,
			Element rootElement, Entry<String, StandardReportFieldDescriptor> entry) {
		StandardReportFieldDescriptor fieldDescriptor = entry.getValue(); 
		Element sipEntityNode = XmlUtil.createNamedElement(document,rootElement, "sip_entity",
				 fieldDescriptor.getSipNameWithPath());
		 XmlUtil.createAttribute(sipEntityNode, "rsx", getRsxName(entry.getKey()));
		 StringBuilder webNames = new StringBuilder();
		for(String wF : fieldDescriptor.getWebFormsNames()){
			webNames.append(wF).append("-");
		}
		// Web form names are joined with hyphens and the trailing one is cut, e.g. [A, B] gives
		// "A-B-" and then "A-B".
		String str = webNames.toString().trim();
		if(str.endsWith("-"))
			str = str.substring(0,str.length()-1);
		XmlUtil.createAttribute(sipEntityNode, "web", str);
		 
		 StringBuilder mandQualifier = new StringBuilder();
		 int k=0;
		 if(fieldDescriptor.getMandQualif().size()>0)
		 {
			 
		 // Items are separated by a hyphen and a newline, with none after the last, e.g. [X, Y]
		 // gives "X-\nY"; k counts emitted items so the last separator is skipped.
		 for (String value : fieldDescriptor.getMandQualif()) {
			 mandQualifier.append(value);
			 ++k;
				if(k<fieldDescriptor.getMandQualif().size()) {
					mandQualifier.append("-");
					mandQualifier.append("\n");
				}
				
		}
		 
		 }
		 else mandQualifier.append("");
		 
		 Element tradingPartners = XmlUtil.createElement(document,sipEntityNode, "trading_partners");
		 XmlUtil.createAttribute(tradingPartners, "edi", fieldDescriptor.getEdiIdentifier()!=null?fieldDescriptor.getEdiIdentifier():"");
		 XmlUtil.createAttribute(tradingPartners, "qualifier",mandQualifier.toString());
		 // Reports the number of partner entries out of totalCount, e.g. 4 partners and totalCount
		 // 12 give "4 of 12".
		 XmlUtil.createAttribute(tradingPartners, "sum",""+fieldDescriptor.getPartners().size() + " of " + totalCount);
		 Element company = XmlUtil.createElement(document,tradingPartners, "company");
		 // Positions 0 to 4 hold the name list, the name-mandatory lines, the name-max-length
		 // lines, the shared max length and the M or O usage flag.
		 Object[] partnerAttributes = getPartners(fieldDescriptor);
		 XmlUtil.createAttribute(company, "name", partnerAttributes[0].toString());
		 XmlUtil.createAttribute(tradingPartners, "trading_mandatory",partnerAttributes[1].toString());
		 XmlUtil.createAttribute(tradingPartners, "trading_max",partnerAttributes[2].toString());
		 
		 //max
		 XmlUtil.createAttribute(sipEntityNode, "max", (String) partnerAttributes[3]);
		 //uses 
		 XmlUtil.createAttribute(sipEntityNode, "uses", partnerAttributes[4].toString());
		
	}

	/**
	 * Returns the text after the last dot, e.g. "a.b.Field" gives "Field"; a key without dots is
	 * returned whole.
	 */
	private static String getRsxName(String key) {
		
		String[] split = key.split("[.]");
		
		return split[split.length-1];
	}

	/**
	 * Walks the partners once, building three newline-terminated lists. maxLength keeps the first
	 * partner's value only while every partner matches it, and otherwise becomes empty. The flag
	 * becomes M when a partner's mandatory text ends with M. With no partners the lists and
	 * maxLength are empty and the flag is O.
	 */
	private static Object[] getPartners(StandardReportFieldDescriptor fieldDescriptor) {

		StringBuilder company = new StringBuilder();
		StringBuilder description = new StringBuilder();
		StringBuilder name = new StringBuilder();
		String maxLength = "";
		Boolean mandatoryNew = false;
		if(fieldDescriptor.getPartners().size()>0) {
			maxLength = fieldDescriptor.getPartners().get(0).getMaxLength();
			for (StandardReportFieldByPartnerDescriptor partner : fieldDescriptor.getPartners()) {
				name.append(partner.getName()).append("\n");
				description.append(partner.getName()).append(" - ")
						.append(partner.getMandatory()).append("\n");
				company.append(partner.getName()).append(" - ")
				.append((partner.getMaxLength() != null ? partner.getMaxLength() : "--")).append("\n");
				// A differing value clears it, e.g. lengths 35, 35, 10 end with an empty max;
				// after that it changes only if a later partner's max length is itself empty.
				if (maxLength!=null && !maxLength.equals(partner.getMaxLength()))
					maxLength = "";
				
				// Once an M is found the flag is not re-evaluated, so later partners cannot turn
				// it back to O.
				if(!mandatoryNew && partner.getMandatory()!=null ){
					mandatoryNew=partner.getMandatory().endsWith("M")?true:false;
				}
				
				
			}				
		} else
			name = name.append("");
		return new Object[]{name,description,company,maxLength,mandatoryNew?"M":"O"};
		}
	
}
