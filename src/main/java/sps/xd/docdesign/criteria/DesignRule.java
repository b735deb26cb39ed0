package sps.xd.docdesign.criteria;

import sps.editdoc.jdoc.JEntity;

/**
 * A single check on a JEntity. OrDesignRule and AndDesignRule apply a child rule to a non-root
 * entity only when its isIterative returns true.
 */
public interface DesignRule {
	/**
	 * Get the label for this rule.
	 * @return the label as set in a DesignRule implementation.
	 */
	public String getLabel();
	/**
	 * @return the description as set in a DesignRule implementation. 
	 */
	public String getDescription();
	/**
	 * @return the remedy to a rule failure as set in a DesignRule implementation
	 */
	public String getRemedy();
	/**
	 * Test jEntity for successful or error result conditions
	 * defined in the ruleset.
	 * @param jEntity A node in the tree under test to check the rules on.
	 * @return the result telling whether the jEntity meets the success criterea as defined in the DesignRule implementation. 
	 */
	public RuleResult applyTo(JEntity jEntity);
	/**
	 * isIterative() needs to return true if the invocation of this rule should
	 * be applied to every JEntity in the JDocument. 
	 * @return true if the applyTo method should apply to every node in the JDoc	
	 */
	public boolean isIterative();
}
