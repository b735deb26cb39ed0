/*
 * Passes a node exactly when LinkGuests.holdsInvalidLink reports no invalid link for it, so all
 * link checking lives in that helper.
 */
package sps.xd.docdesign.criteria.rules.configurable;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;
import sps.xd.docutils.LinkGuests;

public class LinksValid implements DesignRule {

	public String getLabel() {
		return "Links Valid";
	}

	public String getConfigKey() {
		return "links_valid";
	}
	
	public String getDescription() {
		return "An Xtencil source link is invalid";
	}

	public String getRemedy() {
		return "Check the source statements in the external tab of the node.";
	}

	public RuleResult applyTo(JEntity entity) {
		// The helper's answer is negated, because true marks an invalid link and thus a failure.
		return new RuleResultImpl(!LinkGuests.holdsInvalidLink(entity), entity, this);
	}

	public boolean isIterative() {
		return true;
	}

}
