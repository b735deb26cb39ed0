package sps.xd.docdesign.criteria;

import java.util.List;

import sps.editdoc.jdoc.JDocument;

/**
 * A Design Criteria represents desired characteristics for the structure of a map document. It can be associated
 * with a particular type (or types),  or with a specific map or schema document. The DesignCriteria also holds the
 * application requirements that the structure of the map document must adhere to in order to be acceptable for release
 * for a particular application.
 * 
 * @see RuleResult
 * @see DesignRule
 * 
 * 
 */
public interface DesignCriteria {

	/**
	 * Get the label for the DesignCriteria.
	 * 
	 * @return the label, or the name of the rule set.
	 */
	public String getLabel();

	/**
	 * Set the rule set label.
	 * 
	 * @param label The name of the rule set to set.
	 */
	public void setLabel(String label);

	/**
	 * Add the rule to the list of tests that this rule set will execute.
	 * 
	 * @param rule The rule to add.
	 */
	public void add(DesignRule rule);

	/**
	 * Check if all of the rules in this set are met.
	 * 
	 * @param jDoc the JDocument under test.
	 * 
	 * @return true iff for all DesignRule(in)DesignCriteria.areMet returns true, otherwise, returns false. All of the
	 * failures will be added to the failures CriteriaResults.
	 */
	boolean areMet(JDocument jDoc);

	/**
	 * @return the successful rule executions found by areMet
	 */
	CriteriaResults getSuccesses();

	/**
	 * @return the Failed rule executions found by areMet
	 */
	CriteriaResults getFailures();

	/**
	 * @return every rule execution found by areMet
	 */
	CriteriaResults getSuccessesAndFailures();

	/**
	 * @return all rules in this design rule set
	 */
	List<DesignRule> getDesignRules();

}
