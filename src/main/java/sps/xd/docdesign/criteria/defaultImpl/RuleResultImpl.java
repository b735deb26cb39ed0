package sps.xd.docdesign.criteria.defaultImpl;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;

public class RuleResultImpl implements RuleResult {

	/**
	 * Constructs the rule result with the JEntity and rule attached thereto.  This constructor may be used with a null
	 * entity, but the rule must be provided.
	 * <p>
	 * Note that the cause and remedy methods of the rule are used as the default values for the provided RuleResult.
	 * If there is a better available text cause or remedy, it may be set using the set methods.
	 * @param met whether the rule is met =true or not = false
	 * @param entity JEntity tested against
	 * @param rule DesignRule that was tested
	 */
	public RuleResultImpl(final boolean met, final JEntity entity, final DesignRule rule) {
		this.met = met;
		this.entity = entity;
		if (entity != null) {
			entityName = entity.getFullyQualifiedJavaName();
		}
		this.rule = rule;
		setCause(rule.getDescription());
		setRemedy(rule.getRemedy());
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#isError()
	 */
	public boolean isError() {
		return !met;
	}

	public void setError(final Throwable error) {
		this.error = error;
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#getError()
	 */
	public Throwable getError() { return error; }

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#getLabel()
	 */
	public String getLabel() { return null; }

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#getEntity()
	 */
	public JEntity getEntity() { return entity; }

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#getEntityName()
	 */
	public String getEntityName() {
		if (entity != null) {
			return entity.getFullyQualifiedJavaName();
		} else {
			return entityName;
		}
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#getRule()
	 */
	public DesignRule getRule() { return rule; }

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#getCause()
	 */
	public String getCause() { return cause; }
	public void setCause(final String cause) {
		this.cause = cause;
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.RuleResult#getRemedy()
	 */
	public String getRemedy() { return remedy; }
	public void setRemedy(final String remedy) {
		this.remedy = remedy;
	}

	public String toString() {
		if (toStr == null) {
			final StringBuffer buf = new StringBuffer();
			buf.append(rule.getLabel());
			buf.append(":");
			buf.append((isError()) ? "failed" : "passed");
			buf.append("[");
			buf.append((entity != null) ? entity.getJavaName() : entityName);
			buf.append("|");
			buf.append(getCause());
			buf.append("");
			buf.append(getRemedy());
			buf.append("]");
			toStr = buf.toString();
		}
		return toStr;
	}

	//
	// Members
	//
	private boolean met;
	private JEntity entity;
	protected String entityName;
	private DesignRule rule;
	private String cause;
	private String remedy;
	private String toStr;
	protected Throwable error;
}
