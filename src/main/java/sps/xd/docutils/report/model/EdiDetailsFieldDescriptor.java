/*
 * Collects, for one element of a group, the qualifiers, company names, mandatory and choice data,
 * and related entity labels gathered while building a report. Qualifiers arrive as comma-separated
 * strings and are kept in a sorted set. Labels accumulate into one comma-separated string without
 * repeats. Choices are grouped under a key into mandatory (M) and optional (O) comma-joined lists.
 * Getters return the live collections, so callers that fill them change this descriptor.
 */
package sps.xd.docutils.report.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sps.doc.entity.Entity;

public class EdiDetailsFieldDescriptor {
	private final String xtliElement;
	private final String xtliGroup;
	private Set<String> qualifiers;
	private Set<String> company;
	private Map<String,Set<String>> mandatory;
	private Map<String,Set<String>> choices;
	private Map<String,Map<String,String>> choiceWithMandatory;
	

	public Map<String,Map<String,String>> getChoiceWithMandatory() {
		return choiceWithMandatory;
	}

	/**
	 * Merges the choice into the M/O map already held for key, or starts a new one; mandatoryFlag
	 * must be non-null.
	 */
	public void setChoiceWithMandatory(String key,String choice, String mandatoryFlag) {
		
		
		if(choiceWithMandatory.containsKey(key)){
		this.choiceWithMandatory.put(key,prepareChoices(choice,mandatoryFlag,choiceWithMandatory.get(key)));
		}else {
		this.choiceWithMandatory.put(key,prepareChoices(choice,mandatoryFlag,null));
		}
	}

	private String rsxName;
	
	public EdiDetailsFieldDescriptor(String xtliGroup, String xtliElement) {
		this.xtliElement = xtliElement;
		this.xtliGroup = xtliGroup;
		qualifiers= new TreeSet<String>();
		company = new HashSet<String>();
		mandatory = new HashMap<String, Set<String>>();
		choices =  new HashMap<String, Set<String>>();
		choiceWithMandatory = new HashMap<String, Map<String,String>>();
	}

	
	/**
	 * With no existing map, any flag other than Y files the choice under O. With an existing map,
	 * only Y or N adds the choice, appending it after a comma. For example, {M=A} with choice B
	 * and flag Y gives {M=A,B}, and a null choice adds an empty entry.
	 */
	private Map<String,String> prepareChoices(String choice, String mandatoryFlag, Map<String,String> map){
		String mandatory ="";
		String optional = "";
		Map<String,String> newMap = new HashMap<String, String>();
		if(map==null){
			if(mandatoryFlag.equals("Y"))
				newMap.put("M", choice!=null?choice:"");
			else newMap.put("O", choice!=null?choice:"");
				return newMap;
			
		}else{
			if(map.containsKey("M")){
				mandatory = map.get("M").concat(",");
			}
			if(map.containsKey("O")){
				optional = map.get("O").concat(",");
			}
			if(mandatoryFlag.equals("Y")) {
				
				map.put("M",mandatory.concat(choice!=null?choice:""));
				
			}
			if(mandatoryFlag.equals("N")){
			
				map.put("O",optional.concat(choice!=null?choice:""));
				
			}
			
		}
		
		return map;
	}
	
	/**
	 * Keeps rsxName as a comma-separated list of distinct labels: null or empty input is ignored,
	 * and adding X, then Y, then X again leaves X,Y.
	 */
	public void setRsxName(String rsxName) {
		if(rsxName == null || rsxName.length()==0){
			return;
		}
		if(this.rsxName == null || (this.rsxName.length()==0 ))
			this.rsxName = rsxName;
		else{
			String[] names = this.rsxName.split(",");
			for(String name : names){
				if(name.equals(rsxName))
					return;
			}
			this.rsxName = this.rsxName + "," + rsxName;
		}
			
	}
	
	public void setRsxName(List<Entity> rsxList) {
		for (Entity entity : rsxList) {
			setRsxName(entity.getLabel());
		}
	}
	
	
	public String getXtliGroup() {
		return xtliGroup;
	}
	

	public Map<String,Set<String>> getMandatory() {
		return mandatory;
	}

	/**
	 * Splits on commas into the sorted set, so B,A,B stores A and B.
	 */
	public void addQualifiers(String qualifires) {
		
		if (qualifires != null){
			String[] myQuals = qualifires.split(",");
			Collections.addAll(qualifiers, myQuals);
			}
	}
	
	public void addCompany(String companyName) {
		company.add(companyName);
		
	}
	
	
	public Set<String> getQualifiers() {
		return qualifiers;
	}

	public Set<String> getCompany() {
		return company;
	}

	
	public String getRSXname(){
		return rsxName;
	}

	
	}
