package sps.xd.docdesign.criteria;

import sps.editdoc.jdoc.JDocument;

/**
 * Gives a whole map document a pass or fail for release. The result getters report the rule
 * executions found by check.
 */
public interface ReleaseCheck {
    /**
     * The check giving this files xtl a pass or fail for release
     * @param jDoc The map document to be evaluated for release
     * @return true if ready for release, false otherwise
     */
    public boolean check(JDocument jDoc);

    /**
     * @return the successful rule executions found by this Release Check.
     */
    CriteriaResults getSuccesses();

    /**
     * @return the failed rule executions found by this Release Check.
     */
    CriteriaResults getFailures();

    /**
     * @return every rule execution found by this Release Check.
     */
    CriteriaResults getSuccessesAndFailures();

    /**
     * Property key for the DesignCriteria used by ReleaseCheckImpl.
     */
    public static final String propertyName = "sps.xd.docdesign.criteria.ReleaseCheckImpl.DesignCriteria";
}
