/*
 * Checks only the root JDocument. Its package property and Java name are joined, and every
 * dot-separated segment must begin with a letter. So "a.b." plus "Order" passes, while "a.1b."
 * plus "Order" fails on the segment "1b". Other entities always pass.
 */
package sps.xd.docdesign.criteria.rules.common;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

/**
 * check if the Map Name starts with non-alpha character. Applies only to root node.
 */
public class MapNameValid implements DesignRule {

	public String getLabel() {
		return "Map Name valid";
	}
	
	public String getDescription() {
		return "Map Name starts with non-alpha character";
	}

	public String getRemedy() {
		return "Check Map Name field on the root node";
	}

	public RuleResult applyTo(JEntity entity) {
		boolean valid = true;
		if (entity instanceof JDocument) {
			// No dot is inserted here, so the name forms a separate segment only when the package
			// value ends with a dot.
			String fullPath = entity.getPropertyString(DGEProperties.javaPackageName.key)+entity.getJavaName();
			String[] parts = fullPath.split("\\.");
			for (String part : parts) {
				if (!Character.isLetter(part.charAt(0))) {
					valid = false;
				}
			}
		}

		return new RuleResultImpl(valid, entity, this);
	}

	@Override
	public boolean isIterative() {
		return false;
	}
}
