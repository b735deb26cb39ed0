/*
 * Verifies that the keys property holds at least one comma-separated path and that each path
 * resolves, from the entity's root, to a JElement. Each dotted segment is looked up as a child of
 * the current node. Repeatable groups are stepped into through their sample, and optional groups
 * met on the way are activated.
 */
package sps.xd.docdesign.criteria.rules.configurable;

import java.util.StringTokenizer;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JOptionalGroup;
import sps.editdoc.jdoc.JRepeatableGroup;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

public class AppKeysMarked implements DesignRule {

	public String getLabel() {
		return "Keys Marked";
	}
	
	public String getConfigKey() {
		return "keys_marked";
	}

	public String getDescription() {
		return "Document-identifying keys not marked";
	}

	public String getRemedy() {
		return "Check the keys marked on root node.";
	}

	public RuleResult applyTo(JEntity entity) {
		boolean valid = false;

		String keys = (String) entity.getProperty(DGEProperties.keys.key);
		// couldExist runs only when keys is non-empty, because the && short-circuits.
		valid = areMarked(keys) && couldExist(entity, keys);

		return new RuleResultImpl(valid, entity, this);
	}

	public boolean isIterative() {
		return false;
	}

	/**
	 * determine if any of the document-identifying keys have been marked
	 * 
	 * @param keys comma-separated key paths
	 * @return true if at least one key is set
	 */
	private boolean areMarked(String keys) {
		return keys != null && keys.length() > 0;
	}

	private boolean couldExist(JEntity entity, String keys) {
		boolean valid = false;

		if (keys != null) {
			valid = true;
			Object jRoot = entity.getJRoot();
			StringTokenizer tokenizer = new StringTokenizer(keys, ",");
			while (tokenizer.hasMoreTokens() && jRoot != null) {
				// Each key path restarts its walk from the root.
				jRoot = entity.getJRoot();
				String token = tokenizer.nextToken();
				StringTokenizer tokenizer1 = new StringTokenizer(token, ".");
				while (tokenizer1.hasMoreTokens()) {
					String part = tokenizer1.nextToken();
					// Optional groups passed through are set activated, so running this check
					// changes the document.
					if (jRoot instanceof JOptionalGroup) {
						((JOptionalGroup) jRoot).setActivated(true);
					}

					jRoot = jRoot instanceof JRepeatableGroup ? ((JRepeatableGroup) jRoot)
							.getJSample()
							: jRoot;

					if (jRoot != null) {
						jRoot = ((JEntity) jRoot).getJChild(part);
					}

					// Once a segment fails to resolve, jRoot stays null, valid stays false, and
					// the outer loop stops. For example, "header.id" walks root to header to id
					// and passes only if id is a JElement.
					valid &= jRoot != null;
				}

				valid &= jRoot instanceof JElement;
			}
		}

		return valid;
	}
}
