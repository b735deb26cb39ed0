/*
 * Builds the qualifier report DOM: a qualifiers root with one sip_entity per SIP name, one
 * qualifier child per inner key and one company child per company in that key's set. Each inner
 * key is split on hyphens: the first piece names the qualifier and the rest form its description.
 * A null collection leaves only the root, and exceptions are logged with the partial document
 * still returned.
 */
package sps.xd.docutils.report.render.xml;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sps.xd.docutils.report.model.QualifiersDataCollection;

public class Qualifiers {

	protected static Logger logger = Logger.getLogger(Qualifiers.class.getName());
	
	public static Document generateQualifierXml(QualifiersDataCollection reportData) {
		Document document = null;
		
		
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			Element rootElement = document.createElement("qualifiers");
			document.appendChild(rootElement);
			
			if(reportData != null){
				for (Entry<String, Map<String, Set<String>>> entry : reportData.entrySet()) {
					
					String sipName = entry.getKey(); 
					Element sipEntityNode = XmlUtil.createNamedElement(document, rootElement, "sip_entity", sipName);
					// Set directly, so an empty rsx value still produces the attribute, unlike
					// XmlUtil.createAttribute.
					sipEntityNode.setAttribute("rsx", getRSXName(sipName));
					
					Map<String, Set<String>> qualifierMap = entry.getValue();
					
					for (Entry<String, Set<String>> qualifierEntry : qualifierMap.entrySet()) {
						
						// For example, "ZZ-Mutually-Defined" yields the name ZZ and the
						// description " Mutually Defined".
						String[] qualifierArray = qualifierEntry.getKey().split("-");
						
						Element qualifierElement = XmlUtil.createNamedElement(document, sipEntityNode, "qualifier", qualifierArray[0]);
						qualifierElement.setAttribute("description", getDescription(qualifierArray));
						
						Set<String> companyList = qualifierEntry.getValue();
						
						for (String company : companyList) {
							
							XmlUtil.createNamedElement(document, qualifierElement, "company", company);
							
						}
					}
				}
			}else{
				logger.info("No data for Qualifiers: "+" reportData="+reportData);
			}			
		} catch (Exception e) {
			
			e.printStackTrace();
			logger.info("Error in Qualifiers");
		}
		

		 return document;
	}

	private static String getRSXName(String sipName) {
		
		String[] split = sipName.split("[.]");
		
		return split[split.length - 1];
	}

	/**
	 * Joins the pieces after the first, each preceded by a space, so a non-empty result starts
	 * with a space; a key without hyphens gives an empty description.
	 */
	private static String getDescription(String[] qualifierArray) {
		
		String description = "";
		
		if (qualifierArray.length > 1) {
			
			for (int i = 1; i < qualifierArray.length; i++) {
				
				description += "".concat(" " + qualifierArray[i]);
			}
		}
		
		return description;
	}
	
	
}
