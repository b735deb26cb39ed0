/*
 * Lazily created singleton that holds a single DesignCriteriaStoreImpl. Its synchronized
 * getInstance stops concurrent first calls from building two factories.
 */
package sps.xd.docdesign.criteria;

import sps.xd.docdesign.criteria.defaultImpl.DesignCriteriaStoreImpl;

public class DesignCriteriaStoreFactory {
	private DesignCriteriaStoreFactory(){}
	private static DesignCriteriaStoreFactory ourInstance;
	public synchronized static DesignCriteriaStoreFactory getInstance(){
		if(ourInstance == null){
			ourInstance = new DesignCriteriaStoreFactory();	
		}
		return ourInstance;
	}
	private DesignCriteriaStore store = new DesignCriteriaStoreImpl();
	/**
	 * Every call returns the same store.
	 */
	public DesignCriteriaStore getStore() {
		return store;
	}
}
