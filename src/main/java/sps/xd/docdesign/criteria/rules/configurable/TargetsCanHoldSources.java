/*
 * Fails a mapped JElement whose source node allows a longer value than it does, comparing the two
 * maxLength properties as integers. Visiting the root JDocument stores its source document in
 * srcDoc. Each later element resolves its source path, minus the leading type, in that document
 * and takes the first match. Groups are not checked.
 */
package sps.xd.docdesign.criteria.rules.configurable;

import sps.doc.util.NoSuchPropertyException;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.EntityFinder;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JEntityFinderPath;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

public class TargetsCanHoldSources implements DesignRule {

	@Override
	public String getLabel() {
		return "Targets Can Hold Sources";
	}
	
	public String getConfigKey() {
		return "targets_can_hold_sources";
	}

	public String getDescription() {
		return "Source field's max is larger than its target's max";
	}

	public String getRemedy() {
		return "Ensure the source fields max is no larger than the target's.";
	}

	@Override
	public RuleResult applyTo(JEntity entity) {
		
		RuleResultImpl impl = new RuleResultImpl(true,entity,this);
		try {
			String source = DGEProperties.source.get(entity);
			if (entity instanceof JDocument) {
				srcDoc = (JDocument) entity.getSource(source);
			} else if (entity instanceof JElement) {
				// A null source, or no srcDoc stored yet, leaves the element passing.
				if (srcDoc != null && source != null) {
					JEntity[] entities = null;
					String path = EntityFinder.stripFirstType(source);
					if (!path.isEmpty()) {
						entities = new JEntityFinderPath(srcDoc).path(path).findDescendents();
					}
					if (entities != null) {
						JEntity sourceEntity = entities[0];
						if (sourceEntity != null) {
							String sourceMax = DGEProperties.maxLength.get(sourceEntity);
							String targetMax = DGEProperties.maxLength.get(entity);
							try {
								// For example, a source max of "40" against a target max of "30"
								// fails. "30" against "40" passes, as do equal values.
								if (Integer.parseInt(sourceMax) > Integer.parseInt(targetMax)) {
									impl = new RuleResultImpl(false,entity,this);
								}
							} catch (NumberFormatException nfe) {
								// non-numeric max lengths are not checked
							}
						}
					}
				}
			}
		} catch (NoSuchPropertyException e) {
		}

		// A null or non-numeric maxLength on either side makes parseInt throw
		// NumberFormatException, so that pair is skipped and the element passes.
		return impl;
	}
	
	@Override
	public boolean isIterative() {
		return true;
	}

	/**
	 * Holds the source document between calls and is set on each document visit.
	 */
	private JDocument srcDoc = null;
}
