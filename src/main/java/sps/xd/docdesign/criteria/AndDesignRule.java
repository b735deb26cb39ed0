package sps.xd.docdesign.criteria;

import java.util.LinkedList;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

/**
 * Passes only if every applicable child rule passes. The first error result is returned as is.
 */
public class AndDesignRule extends OrDesignRule implements DesignRule{

	public AndDesignRule(String label){
		super(label);
	}
	/**
	 * {@inheritDoc}
	 * <br><br>
	 * A rule is only applied to the input if it is an {@link DesignRule#isIterative} rule or
	 * the input is the root entity of the map document.
	 * @param jEntity to test for successful or error outcome in the rules of the JEntity
	 * @return successful, iff all rules were met
	 */
	@Override
	public RuleResult applyTo(JEntity jEntity) {
		for (DesignRule rule : (LinkedList<DesignRule>) this.rules) {
			// Non-root entities skip non-iterative rules. If no rule applies, including an empty
			// list, the result is success.
			if (isRoot(jEntity) || rule.isIterative()) {
				RuleResult rr = rule.applyTo(jEntity);
				if (rr.isError()) return rr;
			}
		}
		return new RuleResultImpl(true, jEntity, this);
	}
}
