package sps.xd.docdesign.criteria.defaultImpl;

import java.io.IOException;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.criteria.CriteriaResults;
import sps.xd.docdesign.criteria.DesignCriteria;
import sps.xd.docdesign.criteria.DesignCriteriaStoreFactory;
import sps.xd.docdesign.criteria.ReleaseCheck;

/**
 * Release check that applies design criteria to a document
 */
public class ReleaseCheckImpl implements ReleaseCheck {

	/**
	 * Checks the <code>JDocument</code> against the design criteria held in its document property, given either
	 * directly or as the id of stored criteria. The criteria are looked up only once.
	 * 
	 * @param jDocument JDocument to check
	 * @return true if the document passes the check, false if it fails.
	 */
	public boolean check(final JDocument jDocument) {
		// Test against design criteria (if supplied)
		boolean designCriteriaMet = true;
		try {
			if (criteria == null) {
				final Object dcHolder = jDocument.getProperty("sps.xd.docdesign.criteria.ReleaseCheckImpl.DesignCriteria");
				if (dcHolder instanceof DesignCriteria) {
					criteria = (DesignCriteria) dcHolder;
				} else if (dcHolder instanceof String) {
					final String storeId = (String) dcHolder;
					criteria = DesignCriteriaStoreFactory.getInstance().getStore().load(storeId);
				}
			}
			if (criteria != null) {
				designCriteriaMet = criteria.areMet(jDocument);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			designCriteriaMet = false;
		}

		return designCriteriaMet;
		}

	public CriteriaResults getFailures() {
		return criteria.getFailures();
	}

	public CriteriaResults getSuccesses() {
		return criteria.getSuccesses();
	}

	public CriteriaResults getSuccessesAndFailures() {
		return criteria.getSuccessesAndFailures();
	}

	private DesignCriteria criteria = null;
}
