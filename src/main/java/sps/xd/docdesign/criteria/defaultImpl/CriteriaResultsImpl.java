package sps.xd.docdesign.criteria.defaultImpl;

import java.util.Iterator;

import sps.xd.build.BuildResultsImpl;
import sps.xd.build.EventResult;
import sps.xd.docdesign.criteria.CriteriaResults;

public class CriteriaResultsImpl extends BuildResultsImpl implements CriteriaResults {

	protected String toStr;

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.CriteriaResults#arePresent()
	 */
	public boolean arePresent() {
		return getAll().size() > 0;
	}

	/**
	 * Adds a ruleResult to the list, but only if it remains true to the definition of this subclass
	 * @param ruleResult RuleResult to add, may be ignored
	 */
	public void add(final EventResult ruleResult) {
		if (resultBelongs(ruleResult)) {
			toStr = null;
			super.add(ruleResult);
		}
	}

	/**
	 * By default, all RuleResults belong here
	 * @param ruleResult RuleResult to test against definition of this subclass
	 * @return true if the result belongs
	 */
	public boolean resultBelongs(final EventResult ruleResult) {
		return (ruleResult != null);
	}

	public String toString() {
		if (toStr == null || getAll().isEmpty()) {
			final StringBuffer buf = new StringBuffer();
			for (final Iterator it = getAll().iterator(); it.hasNext(); ) {
				buf.append(it.next());
			}
			toStr = buf.toString();
		}
		return toStr;
	}
}
