package sps.xd.docdesign.criteria.defaultImpl;

import com.google.common.base.Splitter;

import java.util.Collection;
import java.util.Iterator;

import sps.app.FactoryReflect;
import sps.app.NotFoundException;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.reflect.DesignRuleFinder;

public class DesignCriteriaSpecifiedImpl extends DesignCriteriaImpl {

	private static final String RULE_SEPARATOR = ";";

	/**
	 * Creates the criteria from the common rules plus the rules named in the property sps.xd.designCriterion
	 */
	public DesignCriteriaSpecifiedImpl() {
		init();
		initFromProperties();
	}
	/**
	 * Initializes the criteria based on the parameter
	 * @param init true to load the rules named in the property sps.xd.designCriterion, false to load the common rules
	 */
	public DesignCriteriaSpecifiedImpl(final boolean init) {
		if (init) {
			initFromProperties();
		} else {
			init();
		}
	}
	private void initFromProperties() {
		final String paddedSplitRules = XDProperties.getProperty("sps.xd.designCriterion", "");
		final Splitter splitter = Splitter.on(RULE_SEPARATOR).trimResults().omitEmptyStrings();
		// Split into discrete rule class names
		for (final String splitRule : splitter.split(paddedSplitRules)) {
			try {
				final DesignRule designRule = (DesignRule)
					FactoryReflect.defaultConstructor(String.valueOf(splitRule));
				add(designRule);
			} catch (NotFoundException nfe) {
				nfe.printStackTrace();
			}
		}
	}
	private void init() {
		for (final DesignRule rule : DesignRuleFinder.construct("sps.xd.docdesign.criteria.rules.common")) {
			add(rule);
		}
	}
	public void toProperties() {
		final Collection rules = getDesignRules();
		if (rules != null) {
			final StringBuilder sb = new StringBuilder();
			for (Iterator it = rules.iterator(); it.hasNext();) {
				final Class<?> designRule = it.next().getClass();
				if (sb.length() > 0) {
					sb.append(RULE_SEPARATOR);
				}
				sb.append(designRule.getName());
			}
			XDProperties.setProperty("sps.xd.designCriterion", sb.toString());
		}
	}
}
