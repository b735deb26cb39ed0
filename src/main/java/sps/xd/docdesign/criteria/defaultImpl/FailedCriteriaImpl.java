/*
 * Counts a result as belonging only when it is non-null and marked as an error.
 */
package sps.xd.docdesign.criteria.defaultImpl;

import sps.xd.docdesign.criteria.RuleResult;

public class FailedCriteriaImpl extends CriteriaResultsImpl {
	public boolean resultBelongs(final RuleResult ruleResult) {
		return (ruleResult != null) && ruleResult.isError();
	}
}
