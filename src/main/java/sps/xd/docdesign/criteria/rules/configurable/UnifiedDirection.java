package sps.xd.docdesign.criteria.rules.configurable;

import sps.doc.util.NoSuchPropertyException;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

/**
 * When the node has a source, the direction property must be
 * unified with the source. Unified means the source and
 * target have the same direction.
 * 
 * Rule ignores nodes w/o source.
 */
public class UnifiedDirection implements DesignRule {

	public String getLabel() {
		return "Unified Direction";
	}
	
	public String getConfigKey() {
		return "unified_direction";
	}

	public String getDescription() {
		return "Xtencil and its source have differing direction (non-unidirectional mapping)";
	}

	public String getRemedy() {
		return "Ensure the root node direction property on the target and source match.";
	}

	@Override
	public RuleResult applyTo(JEntity entity) {
		RuleResultImpl impl = new RuleResultImpl(true,entity,this);
		try {
			// Resolves the source named by the entity's source property. With no source, the
			// entity passes.
			JEntity source = entity.getSource(DGEProperties.source.get(entity));


			if (source != null) {
				// Fails when the direction strings differ. The comparison is exact, so case or
				// spacing differences count.
				if (!DGEProperties.direction.get(entity).equals(DGEProperties.direction.get(source))) {
					impl = new RuleResultImpl(false,entity,this);
				}
			}
		} catch (NoSuchPropertyException e) {
		}
		// A missing property leaves the passing result.
		return impl;
	}

	@Override
	public boolean isIterative() {
		return false;
	}

}
