package sps.xd.docdesign.criteria.defaultImpl;

import java.util.ArrayList;
import java.util.List;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.CriteriaResults;
import sps.xd.docdesign.criteria.DesignCriteria;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;

/**
 * Base collection of rules that may be applied to classes
 */
public class DesignCriteriaImpl implements DesignCriteria {

	public DesignCriteriaImpl() {}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.DesignCriteria#getLabel()
	 */
	public String getLabel() { return label; }

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.DesignCriteria#setLabel(java.lang.String)
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.DesignCriteria#add(sps.xd.docdesign.criteria.DesignRule)
	 */
	public void add(final DesignRule designRule) {
		designRules.add(designRule);
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.DesignCriteria#areMet(sps.editdoc.jdoc.JDocument)
	 */
	public boolean areMet(final JDocument jDocument) {
		boolean areTrue = true;
		// If no design criteria or no design rules, then all done.
		if (designRules != null && designRules.size() != 0) {
			// 1. Initialize rule results
			successes.clear();
			failures.clear();
			areTrue = allEntitiesMeetCriteria(jDocument);		// and calculate
		}
		return areTrue;
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.DesignCriteria#getFailures()
	 */
	public CriteriaResults getFailures() {
	return failures;
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.DesignCriteria#getSuccesses()
	 */
	public CriteriaResults getSuccesses() {
	return successes;
	}

	public CriteriaResults getSuccessesAndFailures() {
		final CriteriaResults combined = new CriteriaResultsImpl();
		combined.addAll(successes);
		combined.addAll(failures);
		return combined;
	}

	/**
	 * Nested property used for automatic java bean property methods
	 * @see java.beans.XMLEncoder
	 */
	public void setDesignRules(final List<DesignRule> designRules) {
		this.designRules = designRules;
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.DesignCriteria#getDesignRules()
	 */
	public List<DesignRule> getDesignRules() {
		return designRules;
	}
	//
	// Internal workings
	//
	private boolean allEntitiesMeetCriteria(final JDocument jDocument) {
		// All rules are tested against the root level.  Only iterative rules are applied to children
		boolean allEntitiesMet = true;
		allEntitiesMet = thisAndAllChildrenMeetCriteria(jDocument);
		return allEntitiesMet;
	}
	private boolean thisAndAllChildrenMeetCriteria(final JEntity jEntity) {
		// All rules are tested against the root level.  Only iterative rules are applied to children
		boolean allEntitiesMet = meetsCriteria(jEntity);
		for (int i = 0; i < jEntity.getChildrenCount(); i++) {
			allEntitiesMet &= thisAndAllChildrenMeetCriteria(jEntity.getJChild(i));
		}
		return allEntitiesMet;
	}
	/**
	 * Test rules against an entity
	 * @param jEntity JEntity to apply rules to
	 * @return true if all applicable rules are met
	 */
	private boolean meetsCriteria(final JEntity jEntity) {
		boolean meetsCriteria = true;
		for (DesignRule rule : designRules) {
			if (rule.isIterative() || isRoot(jEntity)) {
				RuleResult result = rule.applyTo(jEntity);
				if (result.isError()) {
					failures.add(result);
				}
				meetsCriteria &= !result.isError();
			}
		}
		return meetsCriteria;
	}
	private static boolean isRoot(final JEntity jEntity) {
		return jEntity.getJParent() == null;
	}

	//
	// Members
	//
	protected List<DesignRule> designRules = new ArrayList<DesignRule>();	// Default to empty
	private CriteriaResults failures = new FailedCriteriaImpl();
	private CriteriaResults successes = new SucceededCriteriaImpl();

	private String label;
}
