package sps.xd.docdesign.criteria;

import sps.xd.build.EventResult;

/**
 * RuleResult contains the success or fail status as well as the results associated with a particular rule
 * and a specified node under test within that rule. The success/fail status must always
 * be set. The results should be set or be null: Never leave the results uninitialized.
 * 
 * 
 */
public interface RuleResult extends EventResult{
	/**
	 * @return the design rule corresponding to this rule result
	 */
	public DesignRule getRule();
}
