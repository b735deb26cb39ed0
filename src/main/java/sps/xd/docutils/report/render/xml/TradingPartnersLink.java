/*
 * Builds an sps document with one trading_partner element per map descriptor, named by its company
 * and carrying the file map and web map names as fi_map and web_map. Attributes with null or empty
 * values are left out by XmlUtil.createAttribute. A null iterable yields only the root plus a log
 * entry, and exceptions are logged with the partial document returned.
 */
package sps.xd.docutils.report.render.xml;

import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sps.xd.docutils.report.model.MapDescriptor;

public class TradingPartnersLink {
	
	protected static Logger logger = Logger.getLogger(TradingPartnersLink.class.getName());

	
	public static Document generateTradingPartnerLinkXml(Iterable<MapDescriptor> maps) {
		
		Document document = null;
		
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			Element rootElement = document.createElement("sps");
			document.appendChild(rootElement);
			
			if(maps!=null){
				for (MapDescriptor mapDescriptor : maps) {
				
					Element tradingPartnerNode = XmlUtil.createNamedElement(document, rootElement, "trading_partner", mapDescriptor.getCompanyName());
					XmlUtil.createAttribute(tradingPartnerNode, "fi_map", mapDescriptor.getFileMapName());
					XmlUtil.createAttribute(tradingPartnerNode, "web_map", mapDescriptor.getWebMapName());
				}
			}else{
				logger.info("No data for TradingPartnersLink: "+" maps="+maps);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			logger.info("Error in TradingPartnersLink");
		}		
		
		return document;
	}
}
