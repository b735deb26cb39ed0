package sps.xd.docdesign.criteria;

import java.util.Iterator;
import java.util.LinkedList;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

/**
 * Passes if any applicable child rule passes. AndDesignRule extends this class and reuses its rule
 * list and root test.
 */
public class OrDesignRule implements DesignRule{

    public OrDesignRule(String label) {
        this.label = label;
    }
    @Override
    public String getLabel() { return label;}
    public void addRule(DesignRule rule){
        rules.add(rule);
    }
	@Override
	public String getDescription() {
		// Built once and cached, so rules added after the first call are not reflected. Child
		// descriptions are joined by |, e.g. A and B give A|B, and no rules give "".
		if(desc == null) {
			StringBuffer descriptionBuff = new StringBuffer();
			for(Iterator dI = rules.iterator();dI.hasNext();) {
					descriptionBuff.append(((DesignRule)dI.next()).getDescription());
				if(dI.hasNext()) {
					descriptionBuff.append("|");
				}
			}
			desc = descriptionBuff.toString();
		}
		return desc;
	}
	@Override
	public String getRemedy() {
		// Cached and joined the same way as the description.
		if(remedy == null) {
			StringBuffer remedyBuff = new StringBuffer();
			for(Iterator dI = rules.iterator();dI.hasNext();) {
				remedyBuff.append(((DesignRule)dI.next()).getRemedy());
				if(dI.hasNext()) {
					remedyBuff.append("|");
				}
			}
			remedy = remedyBuff.toString();
		}
		return remedy;
	}
	/**
	 * {@inheritDoc}
	 * <br><br>
	 * A rule is only applied to the input if it is an {@link DesignRule#isIterative} rule or
	 * the input is the root entity of the map document.
	 * @param jEntity to test for successful or error outcome in the rules of the JEntity
	 * @return the first successful result, or a failure if no rule was met
	 */
	@Override
	public RuleResult applyTo(JEntity jEntity) {
		for (DesignRule rule : (LinkedList<DesignRule>) this.rules) {
			if (isRoot(jEntity) || rule.isIterative()) {
				RuleResult rr = rule.applyTo(jEntity);
				// Returns the first non-error result, so later rules are not evaluated.
				if (!rr.isError()) return rr;
			}
		}
		// Also reached when no rule applies, so an empty rule list fails.
		return new RuleResultImpl(false, jEntity, this);
	}
	protected boolean isRoot(JEntity jEntity) {
		// An entity with no parent counts as the root.
		return jEntity.getJParent()==null;
	}
	/**
	 * {@inheritDoc}
	 * <br><br>
	 * applyTo is only called on each individual JEntity (node).
	 * @return true
	 */
	@Override
	public boolean isIterative() {
		return true;
	}
	/**
	 * Entries must be DesignRule, or the casts in applyTo and the getters fail.
	 */
	LinkedList rules = new LinkedList<DesignRule>();
    
    protected String label;
	protected String desc;
	protected String remedy;
}
