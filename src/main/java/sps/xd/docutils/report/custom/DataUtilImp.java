/*
 * Implements DataUtil with stateless helpers that read entity properties and walk map stages.
 * Linked entities are found with RelatedEntities.findEDIRelated and a fresh
 * EdiRelatedEntityResolver per call, and each match is appended to a local list. Path strings come
 * from recursive readers that visit ancestors before the item, so a LinkedHashMap keeps outer
 * levels first. Qualifier codes come from the comma-separated "choices" property and are described
 * from a collected map or from the in-memory EDI code table.
 */
package sps.xd.docutils.report.custom;

import com.google.common.base.Joiner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sps.busdoc.edi.jdoc.qual.EdiCodeTableInMemory;
import sps.busdoc.xtlType.XTLTypeHelper;
import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Lookup;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.types.ChoiceSet;
import sps.util.Str;
import sps.xd.docutils.Entities;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.multistage.MapStage;
import sps.xd.docutils.multistage.related.RelatedEntities;
import sps.xd.docutils.report.model.QualifiersDataCollection;
import sps.xd.docutils.report.model.StandardReportFieldByPartnerDescriptor;
import sps.xd.docutils.report.model.StandardReportFieldDescriptor;
import sps.xd.docutils.report.render.jasper.EdiRelatedEntityResolver;

public class DataUtilImp implements DataUtil {

    /**
     * Two hops: the map item is resolved to its linked items in webForms, then each of those is
     * matched inside the target document of every ediForms map. Matches accumulate without
     * de-duplication, and no linked web items gives an empty list.
     */
    @Override
    public List<Entity> getEDIEntityFromWeb(Entity entityFromMap, MapStage webForms, MapStage ediForms) {
        List<Entity> linkedFormItem = new ArrayList<>();
        List<Entity> webFormItemsLinkedtoMapItem = webForms.getLinkedTo(entityFromMap);
        EdiRelatedEntityResolver rer = new EdiRelatedEntityResolver();

        for (XtencilMap ediFormsMap : ediForms.getMaps()) {
            
            for (Entity webFormItem : webFormItemsLinkedtoMapItem) {
                RelatedEntities.findEDIRelated(ediFormsMap.getTargetDocument(), webFormItem, webFormItem.getParent(),
                        rer, linkedFormItem);
            }  
        }
        return linkedFormItem;
    }

    /**
     * Same matching as the three-argument overload, but it starts from given entities and searches
     * the stage's target documents directly, with no getLinkedTo hop first.
     */
    @Override
    public List<Entity> getEDIEntityFromWeb(List<Entity> entitysFromMap, MapStage webForms) {
        List<Entity> linkedFormItem = new ArrayList<>();
        EdiRelatedEntityResolver rer = new EdiRelatedEntityResolver();

        for (XtencilMap webFormsMap : webForms.getMaps()) {
            
            for (Entity webFormItem : entitysFromMap) {
                RelatedEntities.findEDIRelated(webFormsMap.getTargetDocument(), webFormItem, webFormItem.getParent(),
                        rer, linkedFormItem);
            }  
        }
        return linkedFormItem;
    }

    /**
     * Finds flat-file stage entities linked to whatever the given entity matches. Each map's
     * target document is searched first and its source documents only as a fallback.
     */
    @Override
    public List<Entity> getSIPEntityFromFI(Entity entityFromMap, MapStage ffMapStage) {
        List<Entity> eMap = new ArrayList<Entity>();
        List<Entity> edifactEntities = new ArrayList<Entity>();
        
        EdiRelatedEntityResolver rer = new EdiRelatedEntityResolver();
        
        for (XtencilMap fiMap : ffMapStage.getMaps()) {
            Document flatformMap = fiMap.getTargetDocument();
            RelatedEntities.findEDIRelated(flatformMap, entityFromMap, entityFromMap.getParent(),rer, edifactEntities);
            // The match list is shared across maps, so the source-document fallback runs only
            // while nothing has been matched in this or an earlier map.
            if (edifactEntities.size() == 0) {
                for (Document webformsMap : fiMap.getSourceDocuments()) {
                    RelatedEntities.findEDIRelated(webformsMap , entityFromMap, entityFromMap.getParent(),rer, edifactEntities);
                }
            }
            
            if(edifactEntities.size() > 0){
                for (Entity entity : edifactEntities) {
                    eMap.addAll(ffMapStage.getLinkedTo(entity));
                }
            }
        }
        return eMap;
    }
    
    /**
     * Reads the owner property of the FI map's target document and falls back to the SIP map when
     * mapToFi is null. In that case sipMap must be non-null or a NullPointerException follows.
     */
    @Override
    public String getRetailerName(XtencilMap mapToFi, XtencilMap sipMap){
        String retailerName;
        if(mapToFi != null){
            retailerName = (String) mapToFi.getTargetDocument().getProperty(DGEProperties.owner.key);
        }else{
            retailerName = (String) sipMap.getTargetDocument().getProperty(DGEProperties.owner.key);
        }
        return retailerName;
    }
    
    /**
     * Builds a segment path key plus the outermost group's segment tag. Example: readXtlElement
     * yields {Header=BEG, Line=PO1} and the item has segmentTag PO1 and position 02, giving key
     * BEG-PO1~PO102 and value BEG. With only {Header=BEG}, segmentTag BEG and position 03, it
     * gives BEG-BEG03.
     */
    @Override
    public Map.Entry<String,String> getXtlElement(Entity tagItem){
        Map<String,String> xtlElementMap = new LinkedHashMap<>();
        readXtlElement(tagItem, xtlElementMap);
        StringBuilder xtlPath = new StringBuilder();
        
        Iterator<Map.Entry<String,String>> itComponent = xtlElementMap.entrySet().iterator();

        if(itComponent.hasNext()){
            xtlPath.append(itComponent.next().getValue());
            xtlPath.append('-');
        }
        String xtlElement;
        if(xtlElementMap.size() > 1){
            xtlElement =  xtlPath.toString() + tagItem.getProperty("segmentTag") + "~" + 
                    tagItem.getProperty("segmentTag")+ tagItem.getProperty("position");
        }else {
            xtlElement = xtlPath.toString() + tagItem.getProperty("segmentTag")+ tagItem.getProperty("position");
        }
        String dataElementsCount = "";
        if(xtlElementMap.size() != 0){
            dataElementsCount = xtlElementMap.entrySet().iterator().next().getValue();
        }       
        
        return new AbstractMap.SimpleEntry<String, String>(xtlElement, dataElementsCount);
    }

    /**
     * Recurses to the parent before handling this item, so ancestors are inserted first and the
     * map runs from the root down.
     */
    @Override
    public void readXtlElement(Entity tagItem, Map<String,String> xtlElementMap){
        if(tagItem.getParent() != null){
            readXtlElement(tagItem.getParent(), xtlElementMap);
        }     
        if(tagItem instanceof JGroup){
            JGroup tagGroup = (JGroup) tagItem;
            String recursiveRootChildName = (String)tagGroup.getProperty("javaName");
            // A javaName already present keeps its first value, so a repeated group name along the
            // path adds no entry.
            if(!xtlElementMap.containsKey(recursiveRootChildName)){
                Enumeration <JEntity>children = tagGroup.getChildren();
                while (children.hasMoreElements()) {
                    Object nextElement = children.nextElement();
                    if(nextElement instanceof JElement){
                        JElement tagElement = (JElement)nextElement;
                        String segmentTag = (String)tagElement.getProperty("segmentTag");
                        // Only the first child element that carries a segment tag counts. A group
                        // with none adds nothing, which shortens the path built by getXtlElement.
                        if(segmentTag != null){
                            xtlElementMap.put(recursiveRootChildName, segmentTag);
                            break;
                        }
                    }
                }
            }   
        }
    }

    /**
     * Renders one M or O per distinct node name, from the top level down to the item, joined by |.
     * For a mandatory group holding an element with min 0 the result is M|O, and an empty map
     * gives an empty string.
     */
    @Override
    public String getMandatoryHierarchically(Entity tagItem) {
        
        Map<String,Boolean> mandatoryIndicatorHierarchy = new LinkedHashMap<>();
        readMandatoryHierarchically(tagItem,mandatoryIndicatorHierarchy);
        StringBuilder mandatoryHierarchicalPath = new StringBuilder();
            
            Iterator<Map.Entry<String,Boolean>> itMainElement = mandatoryIndicatorHierarchy.entrySet().iterator();
            while(itMainElement.hasNext()){
                Map.Entry<String,Boolean> mainEntrySet = itMainElement.next();
                boolean mandatoryAsBoolean = mainEntrySet.getValue();
                mandatoryHierarchicalPath.append(mandatoryAsBoolean ? "M" : "O");
                if(itMainElement.hasNext()){
                    mandatoryHierarchicalPath.append('|');
                }
            }
            
        return mandatoryHierarchicalPath.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readMandatoryHierarchically(Entity tagItem, Map<String, Boolean> mandatoryIndicatorHierarchy) {
        Entity tagParent = tagItem.getParent();
        // Recursion stops below the root, so the root entity is recorded only when it is the item
        // passed in.
        if(tagParent != null && tagParent != tagParent.getRoot()){
            readMandatoryHierarchically(tagParent, mandatoryIndicatorHierarchy);
        }   
        Boolean mandatoryAsBoolean;
        String recursiveRootChildName = Entities.getXMLNodeNameWithRootName(tagItem);
        String mandatoryIndicator = (String)tagItem.getProperty("mandatory");
        // An explicit mandatory flag wins, and only Y counts. Without it, any non-null min other
        // than 0 marks the node mandatory, and a missing min means optional.
        if(mandatoryIndicator != null){
            mandatoryAsBoolean = mandatoryIndicator.equals("Y");
        }else {
            String minIndicator = (String)tagItem.getProperty("min");
            mandatoryAsBoolean = minIndicator != null && !minIndicator.equals("0");  //false indicates optional(O) element
        }
        
        // Names can repeat along the path. Values are OR-combined, so one mandatory occurrence
        // makes the name M.
        if(mandatoryIndicatorHierarchy.containsKey(recursiveRootChildName)){
            Boolean m = mandatoryIndicatorHierarchy.get(recursiveRootChildName);
            mandatoryIndicatorHierarchy.put(recursiveRootChildName, m || mandatoryAsBoolean);
        }else {
            mandatoryIndicatorHierarchy.put(recursiveRootChildName, mandatoryAsBoolean);
        }   
    }
    
    /**
     * Returns the bare code when no description was collected. Otherwise it appends all known
     * descriptions, e.g. code 01 with {Buyer, Ship To} becomes 01 - Buyer or Ship To, in the set's
     * iteration order.
     */
    @Override
    public String qualifierWithDescription(String qualifier, Map<String,Set<String>> qualifierDescriptionMap){
        StringBuilder qualifierAppender = new StringBuilder();
        String fQualifierWithValue;
        if(qualifierDescriptionMap.containsKey(qualifier)){    
            fQualifierWithValue = qualifierAppender.append(qualifier).
                    append(" - ").append(formatPossibleQualifierDescriptions(qualifierDescriptionMap.get(qualifier))).toString();
        }else{
            fQualifierWithValue = qualifierAppender.append(qualifier).toString();
        }
        return fQualifierWithValue;
    }

    /**
     * Adds one labelled qualifier per comma-separated choice, preferring collected descriptions
     * and falling back to the code table. The partner descriptor is recorded whether or not the
     * item had choices.
     */
    @Override
    public void processQualifiers(Entity tagItem, 
            StandardReportFieldByPartnerDescriptor partnerSpecificFieldDescriptor, MapStage ediForms, 
            StandardReportFieldDescriptor reportFieldDescriptor, Map<String,Set<String>> qualifierDescriptionMap, MapStage webForms){
        if(tagItem.getProperty("choices") != null){
            for (String qualifier : ((String) tagItem.getProperty("choices")).split(",")) {
                String fQualifierWithDescription;
                if(qualifierDescriptionMap.containsKey(qualifier)){
                    fQualifierWithDescription = qualifier + " - " + formatPossibleQualifierDescriptions(qualifierDescriptionMap.get(qualifier));
                }else{
                    fQualifierWithDescription = qualifier + " - " + getStandardDescription(tagItem, qualifier);
                }
                reportFieldDescriptor.addQualifiers(fQualifierWithDescription);
                Set<String> mandQualif = getMandatoryQualifiersFromEDIEntity(tagItem, ediForms, webForms);
                reportFieldDescriptor.addmandQualif(mandQualif);
            }
        }
        reportFieldDescriptor.addPartner(partnerSpecificFieldDescriptor);
    }

    /**
     * Looks up a code's description in EdiCodeTableInMemory, keyed by the item's elementId. The NO
     * VALUE FOUND default stays when Str.HasData rejects either value. An unknown element id or
     * code yields a text naming what was missing.
     */
    @Override
    public String getStandardDescription(Entity m, String qualifier) {
        String qualifierDescription = "NO VALUE FOUND";
        String elementId = (String)m.getProperty(DGEProperties.elementId.key);
        if(Str.HasData(elementId) && Str.HasData(qualifier)){
            EdiCodeTableInMemory codeTable = new EdiCodeTableInMemory();
            ChoiceSet choiceSet = codeTable.getParsed(elementId);
            if (choiceSet != null) {
                ChoiceSet.Choice choice = choiceSet.getChoiceById(qualifier);
                qualifierDescription = (choice==null)?Entities.getXMLNodeNameWithRootName(m) + " no value found for qualifierCode=" + qualifier:choice.getDescription();
            } else {
                qualifierDescription = " no value found for elementId=" + elementId;
            }
        }
        return qualifierDescription;
    }

    /**
     * Copies details of the EDI entities reached from tagItem through webForms. Every name is
     * added, while the EDI identifier is overwritten per entity, so the last entity with both
     * segmentTag and position wins, e.g. N1 and 01 give N101.
     */
    @Override
    public void setWebFormsData(Entity tagItem, MapStage webForms, MapStage ediForms,
            StandardReportFieldDescriptor reportFieldDescriptor) {
        List<Entity> linkedeEntitiesFromWeb = getEDIEntityFromWeb(tagItem, webForms, ediForms);
        if(linkedeEntitiesFromWeb.size() > 0) {
            for (Entity webFormItem : linkedeEntitiesFromWeb) {
                String webFormsName = (String) webFormItem.getProperty("name");
                reportFieldDescriptor.addWebFormsName(webFormsName);
                if (webFormItem.getProperty("segmentTag") != null && webFormItem.getProperty("position") != null) {
                    String ediIdendifier = webFormItem.getProperty("segmentTag").toString() + webFormItem.getProperty("position");
                    reportFieldDescriptor.setEdiIdentifier(ediIdendifier);
                }           
            }
        }
    }

    /**
     * The cast needs the document to be a JEntity; any other Document type throws
     * ClassCastException.
     */
    @Override
    public boolean isSIPDocument(Document map){
        XTLTypeHelper mapSP = XTLTypeHelper.getInstance();
        return mapSP.isSip((JEntity) map);
    }
    
    /**
     * Joins in the set's iteration order; Guava's Joiner throws NullPointerException on a null
     * element.
     */
    @Override
    public String formatPossibleQualifierDescriptions(Set<String> describedQualifiers) {
        return Joiner.on(" or ").join(describedQualifiers);
    }
    
    /**
     * Collects the whole choices string, not split into codes, of each mandatory qualifier entity
     * linked from rootItem in ediForms. It then does the same for the entities those link to
     * through webForms, and the HashSet drops repeated choice lists.
     */
    @Override
    public Set<String> getMandatoryQualifiersFromEDIEntity(Entity rootItem, MapStage ediForms, MapStage webForms){
        List<Entity> tagItems = ediForms.getLinkedTo(rootItem);
        Set<String> mandQualifiers = new HashSet<>();
        for (Entity tagItem : tagItems) {
            if(hasQualifiers(tagItem)){
                if(Lookup.booleanPropVal(tagItem.getProperty(DGEProperties.mandatory.key))) {
                    mandQualifiers.add(tagItem.getProperty("choices").toString());
                }
            }
        }
        
        List<Entity> tagItemsFromWeb = getEDIEntityFromWeb(tagItems, webForms);
        for (Entity tagItemFromWeb : tagItemsFromWeb) {
            if(hasQualifiers(tagItemFromWeb)){
                if(Lookup.booleanPropVal(tagItemFromWeb.getProperty(DGEProperties.mandatory.key))) {
                    mandQualifiers.add(tagItemFromWeb.getProperty("choices").toString());
                }
            }
        }
        return mandQualifiers;
    }
    
    /**
     * Two-level get-or-create from node name to qualifier to its set of descriptions. Repeated
     * calls for one pair gather distinct descriptions, and an identical description is stored
     * once.
     */
    @Override
    public void putQualifierToMap(String recursiveRootChildName, String qualifier,
            String qualifierDescription, QualifiersDataCollection qualifiers) {
        if(!qualifiers.containsKey(recursiveRootChildName)){
            qualifiers.put(recursiveRootChildName, new HashMap<String, Set<String>>());
        }
        Map<String, Set<String>> qualifierDescriptionMap = qualifiers.get(recursiveRootChildName);  
        if(!qualifierDescriptionMap.containsKey(qualifier)){
            qualifierDescriptionMap.put(qualifier,new HashSet<String>());
        }
        Set<String> qDescriptions = qualifierDescriptionMap.get(qualifier);
        qDescriptions.add(qualifierDescription);
        
    }

    @Override
    public String[] getQualifiersFromEntity(Entity elementEntity) {
        
        return (elementEntity.getProperty("choices")!=null)?
                ((String) elementEntity.getProperty(DGEProperties.choices.key)).split(","):new String[]{};
    }

    /**
     * Qualifier fields are recognised by the JStringSet data type together with a choices list.
     * hasQualifiersWithDescriptions does the same with JMappedSet, so at most one of the two is
     * true for an entity.
     */
    @Override
    public boolean hasQualifiers(Entity elementEntity) {
        return "JStringSet".equals(elementEntity.getProperty(DGEProperties.dataType.key)) && elementEntity.getProperty(DGEProperties.choices.key)!=null;
    }
    
    @Override
    public boolean hasQualifiersWithDescriptions(Entity elementEntity) {
        return "JMappedSet".equals(elementEntity.getProperty(DGEProperties.dataType.key)) && elementEntity.getProperty(DGEProperties.choices.key)!=null;
    }
}
