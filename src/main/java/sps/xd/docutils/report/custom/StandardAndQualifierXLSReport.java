/*
 * Builds the data for a multi-sheet spreadsheet report from a list of map descriptors. For each
 * descriptor, gatherDataForReport loads an optional file map and web map and walks their document
 * entity trees with visitors. The visitors fill three shared collections: standard fields,
 * qualifiers and EDI details. Each non-empty collection, plus a trading-partner sheet, is then
 * rendered to an XML Document keyed by sheet name. The sourceRSX field is set in
 * gatherDataFromMaps just before each document traversal and read inside that traversal's visitor,
 * so the two must run in that order.
 */
package sps.xd.docutils.report.custom;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.jasperreports.engine.JRException;

import org.w3c.dom.Document;

import sps.doc.entity.Entity;
import sps.doc.entity.Visitor;
import sps.editdoc.jdoc.JElement;
import sps.jformsgen.java.JavaFormCreationException;
import sps.xd.docutils.Entities;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.XtencilMaps;
import sps.xd.docutils.multistage.MapStage;
import sps.xd.docutils.report.model.EdiDetailsDataCollection;
import sps.xd.docutils.report.model.EdiDetailsFieldDescriptor;
import sps.xd.docutils.report.model.MapDescriptor;
import sps.xd.docutils.report.model.QualifiersDataCollection;
import sps.xd.docutils.report.model.StandardDataCollection;
import sps.xd.docutils.report.model.StandardReportFieldByPartnerDescriptor;
import sps.xd.docutils.report.model.StandardReportFieldDescriptor;
import sps.xd.docutils.report.render.xml.EdiDetails;
import sps.xd.docutils.report.render.xml.General;
import sps.xd.docutils.report.render.xml.Qualifiers;
import sps.xd.docutils.report.render.xml.TradingPartnersLink;

public class StandardAndQualifierXLSReport{

	/**
	 * Injected helper that does all entity inspection and all collection updates.
	 */
	private final DataUtil dataUtil;
	
	
	protected static Logger logger = Logger
			.getLogger(StandardAndQualifierXLSReport.class.getName());

	/**
	 * True while a SIP source document is being traversed and false while the map's target
	 * document is used instead; it decides whether the traversal also follows linked entities.
	 */
	protected boolean sourceRSX;

	@Inject
	public StandardAndQualifierXLSReport(DataUtil dataUtil) {
		this.dataUtil = dataUtil;
		
	}



	
	/**
	 * Gathers the Standard and Qualifier report data and builds one XML document per report sheet.
	 * Descriptors whose maps cannot be loaded are removed from the list.
	 * 
	 * @param webMapList
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws JavaFormCreationException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 * @throws JRException
	 */
	public Map<String,Document> gatherDataForReport(List<MapDescriptor> webMapList)
			throws IOException, URISyntaxException,
			JavaFormCreationException, ParserConfigurationException,
			TransformerException, JRException {
		
		// These collections are shared by every descriptor in the list, so entries from all
		// retailers merge under the same keys.
		StandardDataCollection standardDataCollection = new StandardDataCollection();
		QualifiersDataCollection qualifiersDataCollection = new QualifiersDataCollection();
		EdiDetailsDataCollection qualifierDetailDataCollection = new EdiDetailsDataCollection();

		logger.info("Gathering data for report...");
		// validCompanyCount counts distinct retailer names and validWebmapsCount counts web maps
		// that loaded; both are passed to the renderers.
		int validCompanyCount=0;
		int validWebmapsCount=0;
		List<String> companyNames = new ArrayList<String>();

		// An index loop is used because failing descriptors are removed from the caller's list in
		// place. After remove(i--), the loop increment lands on the element that shifted into the
		// removed slot: a failure at i=2 sets i to 1, and the next pass reads the former third
		// element at index 2.
		for (int i = 0; i < webMapList.size(); i++){
			MapDescriptor mapDescriptor = webMapList.get(i);
			XtencilMap webMap = null;
			XtencilMap fileMap = null;
			logger.info("Analysing maps ");

			// A null or empty name leaves fileMap null, and the descriptor is still processed with
			// only its web map.
			if (null != mapDescriptor.getFileMapName()
					&& mapDescriptor.getFileMapName().length() > 0){
				try{
					logger.info(mapDescriptor.getFileMapName() + " ");
					fileMap = XtencilMaps.loadFromName(mapDescriptor
							.getFileMapName());
				} catch (Exception e){
					logger.info("Unable to analyse map name="
							+ mapDescriptor.getFileMapName());
					e.printStackTrace();
					// The descriptor is dropped before its web map is tried, so validWebmapsCount
					// is not touched.
					webMapList.remove(i--);
					continue;
				}
			}

			if (null != mapDescriptor.getWebMapName()
					&& mapDescriptor.getWebMapName().length() > 0){
				try{
					logger.info(" " + mapDescriptor.getWebMapName());
					webMap = XtencilMaps.loadFromName(mapDescriptor
							.getWebMapName());
					validWebmapsCount++;
				} catch (Exception e){
					logger.info("Unable to analyse map name="
							+ mapDescriptor.getWebMapName());
					e.printStackTrace();
					// The increment comes after the load, so a failed web map is never counted,
					// even if its file map loaded.
					webMapList.remove(i--);
					continue;
				}
			}
			
			// count each distinct company only once
			if(!companyNames.contains(dataUtil.getRetailerName(fileMap, webMap)))
				validCompanyCount++;

			// Names are added even when already present; the contains check above is what keeps
			// the count distinct. For names A, B, A the count is 2.
			companyNames.add(dataUtil.getRetailerName(fileMap, webMap));
			
			logger.info("...");
			
			// The name is stored on the descriptor, which stays in webMapList and later goes to
			// the trading-partner sheet.
			mapDescriptor.setCompanyName(dataUtil.getRetailerName(fileMap, webMap));
			// Descriptions come from the web map first because the file-map traversal looks
			// qualifiers up in them; with no web map the lookup map is empty.
			Map<String, Set<String>> possibleQualifierDescriptions = gatherQualifierDescriptionsFromWebMap(webMap);
			gatherDataFromMaps(fileMap, mapDescriptor.getCompanyName(), webMap, possibleQualifierDescriptions, qualifiersDataCollection, qualifierDetailDataCollection, standardDataCollection);
		}
		
		// A sheet is added only when its collection has data, so the result can hold zero to four
		// entries.
		Map<String,Document> results = new HashMap<String, Document>();
		if (!standardDataCollection.isEmpty()){
			logger.info("Start General.generateStandardXml");
			results.put("Standard", General.generateStandardXml(standardDataCollection,validCompanyCount));
		}

		if (!qualifiersDataCollection.isEmpty()){
			logger.info("Start Qualifiers.generateQualifierXml");
			results.put("Qualifiers", Qualifiers.generateQualifierXml(qualifiersDataCollection));
		}

		if (!qualifierDetailDataCollection.isEmpty()){
			logger.info("Start EdiDetails.generateQualifierDetailXml");
			results.put("EdiDetails", EdiDetails.generateQualifierDetailXml(qualifierDetailDataCollection,validWebmapsCount));
		}
		// Create Trading Partner Links tab
		if(webMapList.size()!=0){
			logger.info("Start TradingPartnersLink.generateTradingPartnerLinkXml");
			results.put("TradingPartner", TradingPartnersLink.generateTradingPartnerLinkXml(webMapList));
		}
		return results;
	}


	private void gatherDataFromMaps(XtencilMap fileMap, final String companyName, XtencilMap webMap,
			final Map<String, Set<String>> possibleQualifierDescriptions,
			final QualifiersDataCollection qualifiersDataCollection,
			EdiDetailsDataCollection qualifierDetailDataCollection,
			final StandardDataCollection standardDataCollection) {

		// Each stage holds the one loaded map or an empty list, so a missing map gives a stage
		// with nothing to link.
		final MapStage mapStage = new MapStage("unique", fileMap != null ? Lists.newArrayList(fileMap) : ImmutableList.<XtencilMap>of());
		
		
		final MapStage webStageLoc = new MapStage("web", webMap != null ? ImmutableList.<XtencilMap>of(webMap) : ImmutableList.<XtencilMap>of());
		
		if(fileMap != null ){
			// This counter lets the target document be traversed at most once per file map. With
			// two non-SIP sources and a SIP target, the target is walked once, while every SIP
			// source is walked each time it appears.
			int indexofTargetDocument = 0;
			for(sps.doc.entity.Document doc : fileMap.getSourceDocuments()){
				if(dataUtil.isSIPDocument(doc)){
					// This must be set before the traversal, because the visitor reads it for
					// every entity.
					setSourceRSX(true);
					fillQualifierReportDataWithDocumentData(doc, companyName, mapStage,webStageLoc,qualifiersDataCollection,standardDataCollection,possibleQualifierDescriptions);
				}
				else if (dataUtil.isSIPDocument(fileMap.getTargetDocument()) && indexofTargetDocument==0) { // source is not a SIP document, use the SIP target document instead
					setSourceRSX(false);
					fillQualifierReportDataWithDocumentData(fileMap.getTargetDocument(), companyName, mapStage,webStageLoc,qualifiersDataCollection,standardDataCollection,possibleQualifierDescriptions);
					indexofTargetDocument++;
				}				
			}
		}
		// EDI details come only from the web map's target document; the file-map stage lets each
		// element be traced back to its SIP entity.
		if(webMap!=null)
		fillEdiDetails(webMap.getTargetDocument(),companyName,qualifierDetailDataCollection,mapStage);
	}
	
	
	/**
	 * Maps each qualifier code to its possible descriptions. Only entries containing ':' count, so
	 * an entry "X:text" gives key X; the stored description comes from getStandardDescription, not
	 * from the text after the colon. The set removes duplicate descriptions.
	 */
	private Map<String, Set<String>> gatherQualifierDescriptionsFromWebMap(XtencilMap webMap) {
		final Map<String, Set<String>> qualifierToPossibleDescriptionsMap = new HashMap<String, Set<String>>();
		
		if(null != webMap){
			webMap.getTargetDocument().traverse(new Visitor() {
				@Override
				public boolean visit(Entity e) {
					if (dataUtil.hasQualifiersWithDescriptions(e)) {
						String[] qualifiers = dataUtil.getQualifiersFromEntity(e);
						for (String qualifiersWithDescription : qualifiers) {
							String[] qualifierWithDescription = qualifiersWithDescription.split(":");
							if (qualifierWithDescription.length > 1) {
								String qualifier = qualifierWithDescription[0];
								if(!qualifierToPossibleDescriptionsMap.containsKey(qualifier)) {
									qualifierToPossibleDescriptionsMap.put(qualifier, new HashSet<String>());
								}
								qualifierToPossibleDescriptionsMap.get(qualifier).add(dataUtil.getStandardDescription(e, qualifier));

							}
						}
					}
					// Delegating to the base visit keeps the traversal going into child entities.
					return super.visit(e);
				}
			});
		}

		return qualifierToPossibleDescriptionsMap;
	}
	
	
	private void fillQualifierReportDataWithDocumentData(sps.doc.entity.Document doc, final String retailerName, final MapStage fileMapStage, final MapStage webMapStage,
			final QualifiersDataCollection qualifiersDataCollection,
			final StandardDataCollection standardDataCollection,
			final Map<String, Set<String>> possibleQualifierDescriptions) {


		doc.traverse(new Visitor() {

			@Override
			public boolean visit(Entity entity) {
				// The original entity is kept because entity may be swapped for a linked sibling
				// below, and both the web-forms step and the traversal continuation need the
				// original.
				Entity parentEntity = entity;
				// This name keys both the qualifier and the standard collections; entities without
				// one, or that are not JElements, are skipped.
				String xmlNode = Entities.getXMLNodeNameWithRootName(entity);

				if (entity instanceof JElement && xmlNode != null) {
					if (dataUtil.hasQualifiers(entity)) {
						String[] qualifiers = dataUtil.getQualifiersFromEntity(entity);
						for (String qualifier : qualifiers) {
							dataUtil.putQualifierToMap(xmlNode, dataUtil.qualifierWithDescription(qualifier, possibleQualifierDescriptions), retailerName, qualifiersDataCollection);

						}
					}

					// When the target document is walked, qualifiers of the first linked entity
					// are also filed under the same node. Reassigning entity makes the descriptor
					// below use the linked entity's mandatory and length values.
					if(!isSourceRSX()){
						List<Entity> siblings = fileMapStage.getLinkedTo(entity);
						if(siblings.size()>0){
							entity = siblings.get(0);
							if (dataUtil.hasQualifiers(entity)) {
								String[] qualifiers = dataUtil.getQualifiersFromEntity(entity);
								for (String qualifier : qualifiers) {
									dataUtil.putQualifierToMap(xmlNode, dataUtil.qualifierWithDescription(qualifier, possibleQualifierDescriptions), retailerName, qualifiersDataCollection);
								}
							}
						}
					}
					// maxLength is preferred and "max" is the fallback; either is cast to String.
					StandardReportFieldByPartnerDescriptor standardReportFieldByPartnerDescriptor = new StandardReportFieldByPartnerDescriptor(
							retailerName,
							dataUtil.getMandatoryHierarchically(entity), 
							(String) (entity.getProperty("maxLength") != null ? entity.getProperty("maxLength"): entity.getProperty("max")));
							

					// One field descriptor exists per XML node and is shared by all retailers; the
					// per-partner descriptor carries the retailer-specific values into
					// processQualifiers.
					StandardReportFieldDescriptor standardReportFieldDescriptor = standardDataCollection
							.get(xmlNode);

					if (standardReportFieldDescriptor == null) {
						standardDataCollection.put(xmlNode,standardReportFieldDescriptor = new StandardReportFieldDescriptor(xmlNode));
					}

					dataUtil.processQualifiers(entity, standardReportFieldByPartnerDescriptor, fileMapStage, standardReportFieldDescriptor,possibleQualifierDescriptions, webMapStage);
					
					dataUtil.setWebFormsData(parentEntity, fileMapStage, webMapStage, standardReportFieldDescriptor);
					
				}
				return super.visit(parentEntity);
			}
		});

	}
	private void fillEdiDetails( sps.doc.entity.Document webDoc, final String retailerName, final EdiDetailsDataCollection qualifierDetailDataCollection, final MapStage fileMapStage) {
		webDoc.traverse(new Visitor() {
			
			@Override
			public boolean visit(Entity e) {
				// Only JElements whose edi property equals "Y" become EDI detail rows.
				if (e != null && e instanceof JElement && e.getProperty("edi") != null && e.getProperty("edi").equals("Y")) {
					
		           
					Map.Entry<String, String> xtlElement = dataUtil.getXtlElement(e);
					String key = xtlElement.getKey();
					// The subPos value is appended to the key so each sub-position gets its own
					// row: a key "K" with subPos 2 becomes "K2".
					String posNode ="";
					if (e.getProperty("subPos")!= null){
						posNode= String.valueOf(e.getProperty("subPos"));
						key =key+posNode;
					}
					EdiDetailsFieldDescriptor qualifierDetailDataCollectionDescriptor = qualifierDetailDataCollection.get(key);
					// The descriptor is created on first sight of a key, and later web maps add
					// their company to the same row.
					if (qualifierDetailDataCollectionDescriptor == null) {
						qualifierDetailDataCollection.put(key, qualifierDetailDataCollectionDescriptor = new EdiDetailsFieldDescriptor(xtlElement.getValue(),key));
					 }
					qualifierDetailDataCollectionDescriptor.addCompany(retailerName);
					// mandatoryChoices is preferred over choices for this retailer; the mandatory
					// property is cast to String.
					qualifierDetailDataCollectionDescriptor.setChoiceWithMandatory(retailerName, 
							((JElement) e).getPropertyString("mandatoryChoices")!=null? ((JElement) e).getPropertyString("mandatoryChoices"):((JElement) e).getPropertyString("choices"),
									(String)(e.getProperty("mandatory")));
					// Qualifiers are added only when choices exists, and specChoices takes
					// precedence when present.
					if(e.getProperty("choices")!=null){
						qualifierDetailDataCollectionDescriptor.addQualifiers(((JElement) e).getPropertyString("specChoices")!=null?((JElement) e).getPropertyString("specChoices"):((JElement) e).getPropertyString("choices"));
					}
					// The SIP entity name is resolved through the file-map stage passed in from
					// gatherDataFromMaps.
					qualifierDetailDataCollectionDescriptor.setRsxName(dataUtil.getSIPEntityFromFI(e,fileMapStage)); 
				}
				return super.visit(e);
			}

			
		});
	}

	public boolean isSourceRSX() {
		return sourceRSX;
	}

	/**
	 * gatherDataFromMaps overwrites this before each traversal, so a value set from outside lasts
	 * only until the next document is processed.
	 */
	public void setSourceRSX(boolean sourceRSX) {
		this.sourceRSX = sourceRSX;
	}
}
