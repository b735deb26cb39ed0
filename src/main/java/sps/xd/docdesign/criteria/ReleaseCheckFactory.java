/*
 * Lazily created singleton whose getInstance is synchronized.
 */
package sps.xd.docdesign.criteria;

import sps.xd.docdesign.criteria.defaultImpl.ReleaseCheckImpl;

public class ReleaseCheckFactory {
	private ReleaseCheckFactory() {}

    private static ReleaseCheckFactory ourInstance;
    public synchronized static ReleaseCheckFactory getInstance() {
        if ( ourInstance == null) {
            ourInstance = new ReleaseCheckFactory();
        }
        return ourInstance;
    }

    /**
     * Unlike the store factory, this builds a new ReleaseCheckImpl on each call, so every caller
     * gets its own instance.
     */
    public ReleaseCheck getReleaseCheck(){
        return new ReleaseCheckImpl();
    }


}
