/*
 * Declares the helpers the custom report code uses to trace entities across map stages (web forms,
 * EDI forms, flat-file forms), to build segment and mandatory-indicator paths for a tag item, and
 * to collect and describe qualifier codes. Linked entities come from the lookup methods. The path
 * readers and the qualifier helpers then turn them into the strings and sets stored on the report
 * field descriptors.
 */
package sps.xd.docutils.report.custom;

import java.util.List;
import java.util.Map;
import java.util.Set;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.multistage.MapStage;
import sps.xd.docutils.report.model.QualifiersDataCollection;
import sps.xd.docutils.report.model.StandardReportFieldByPartnerDescriptor;
import sps.xd.docutils.report.model.StandardReportFieldDescriptor;

public interface DataUtil {
    
    List<Entity> getEDIEntityFromWeb(Entity entityFromMap, MapStage webForms, MapStage ediForms);

    List<Entity> getEDIEntityFromWeb(List<Entity> entitysFromMap, MapStage forms);

    List<Entity> getSIPEntityFromFI(Entity entityFromMap, MapStage ffForms);
    
    String getRetailerName(XtencilMap map,XtencilMap sipMap);

    Map.Entry<String, String> getXtlElement(Entity tagItem);

    /**
     * Fills the caller's map in place instead of returning one. getXtlElement passes an ordered
     * map, so insertion order becomes path order, and readMandatoryHierarchically is used the same
     * way by getMandatoryHierarchically.
     */
    void readXtlElement(Entity tagItem, Map<String, String> xtlElementMap);
    
    String getMandatoryHierarchically(Entity tagItem);
    
    void readMandatoryHierarchically(Entity tagItem, Map<String, Boolean> mandatoryPath);
    
    String qualifierWithDescription(String qualifier, Map<String, Set<String>> qualifierDescriptionMap);

    public void processQualifiers(Entity tagItem, StandardReportFieldByPartnerDescriptor partnerSpecificFieldDescriptor, MapStage ediForms, 
            StandardReportFieldDescriptor reportFieldDescriptor, Map<String,Set<String>> qualifierDescriptionMap, MapStage webForms);
    
    public String getStandardDescription(Entity tagItem, String qualifier);

    public void setWebFormsData(Entity tagItem, MapStage webForms, MapStage ediForms, StandardReportFieldDescriptor fieldDescriptor);
    
    public boolean isSIPDocument(Document map);

    public String formatPossibleQualifierDescriptions(Set<String> describedQualifiers);

    public Set<String> getMandatoryQualifiersFromEDIEntity(Entity tagItem, MapStage ediForms, MapStage webForms);

    public void putQualifierToMap(String recursiveRootChildName, String qualifier, String qualifierDescription, QualifiersDataCollection qualifiers);

    public String[] getQualifiersFromEntity(Entity elementEntity);

    public boolean hasQualifiers(Entity elementEntity);

    boolean hasQualifiersWithDescriptions(Entity elementEntity);

}
