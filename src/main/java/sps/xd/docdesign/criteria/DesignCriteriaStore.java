package sps.xd.docdesign.criteria;

import java.io.IOException;

/**
 * Saves and loads DesignCriteria by path. Stores with the same compatibility key can read what
 * each other writes.
 */
public interface DesignCriteriaStore {
	/**
	 * Store the DesignCriteria
	 * @param designCriteria the criteria to save
	 * @param path a Location where the DesignCriteria should be saved
	 */
	public void save(DesignCriteria designCriteria, String path) throws IOException;
	
	/**
	 * Load an instance of a DesignCritera from a store.
	 * @param path the location to load from
	 * @return the loaded DesignCriteria
	 */
	public DesignCriteria load(String path)throws IOException;			
	
	/**
	 * Compatability Key is a property the defines a specific type of designCritera store. Two
	 * stores with the same CompatibilityKey indicates that two stores will be able to read 
	 * and write designRules from each other. 
	 * @return the compatibility key of this store
	 */
	public String getCompatibilityKey();

	/**
	 * Set the location of the store.
	 * @param path the store location
	 */
	public void setPath(String path);
}
