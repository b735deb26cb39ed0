/*
 * Describes one field of the standard report, identified by its path. It holds the field's web
 * form names, an optional EDI identifier, qualifiers, mandatory qualifiers and per-partner
 * entries. Both qualifier sets are sorted and free of duplicates, web form names keep insertion
 * order, and partners keep the order in which they were added.
 */
package sps.xd.docutils.report.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class StandardReportFieldDescriptor {
	
	private Set<String> webFormsNames; 
	private String ediIdentifier;
	private Set<String> qualifiers;
	private List<StandardReportFieldByPartnerDescriptor> partners;

	private Set<String> mandQualif;
	
	/* Path to this sip entity, including its label */
	private final String sipNameWithPath;
	
	public StandardReportFieldDescriptor(String sipNameWithPath) {
		this(sipNameWithPath,null);
	}
	
	public StandardReportFieldDescriptor(String sipNameWithPath, String ediId) {
		this.sipNameWithPath = sipNameWithPath;
		this.ediIdentifier = ediId;
		qualifiers = new TreeSet<String>();
		partners = new ArrayList<StandardReportFieldByPartnerDescriptor>();
		mandQualif = new TreeSet<String>();
	}
	
	/**
	 * Creates the set even when the name is null or empty; such a name is then skipped.
	 */
	public void addWebFormsName(String webFormsName){
		if(webFormsNames==null){
			webFormsNames = new LinkedHashSet<String>();
		}
		if(webFormsName == null || (webFormsName.length()==0 ))
			return;
		webFormsNames.add(webFormsName);
	}
	/**
	 * Creates the set lazily, so this never returns null.
	 */
	public Set<String> getWebFormsNames() {
		if(webFormsNames==null){
			webFormsNames = new LinkedHashSet<String>();
		}
		return webFormsNames;
		}


	public Set<String> getMandQualif() {
		return mandQualif;
	}
	
	public String getEdiIdentifier() {
		return ediIdentifier;
	}
	
	public void setEdiIdentifier(String ediIdentifier) {
		this.ediIdentifier = ediIdentifier;
	}
	
	public List<StandardReportFieldByPartnerDescriptor> getPartners() {
		return partners;
	}
	
	public String getSipNameWithPath() {
		return sipNameWithPath;
	}
	
	public void addQualifiers(String qualifiers) {
		
		if (qualifiers != null)
			Collections.addAll(this.qualifiers, qualifiers.split(","));
	}

	/**
	 * mandQualif must be non-null here, because it is split without a check, unlike in
	 * addQualifiers.
	 */
	public void addmandQualif(String mandQualif) {
		
		Collections.addAll(this.mandQualif, mandQualif.split(","));
	}
	public void addmandQualif(Collection<String> mandQualif) {
		this.mandQualif.addAll(mandQualif);
	}	
	
	/**
	 * Null partners are dropped, so getPartners holds only non-null entries.
	 */
	public void addPartner(StandardReportFieldByPartnerDescriptor partner) {
		if (partner != null)
			partners.add(partner);
	}
	
}
