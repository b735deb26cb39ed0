package sps.xd.docutils.multistage.related;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;

/**
 * Relates entities by label (trimmed, case ignored); documents are all related to each other, so
 * with the parents checked two entities are related when their label paths below the root match.
 */
public class LabelRelatedEntityResolver extends RelatedEntityResolver {

	@Override
	protected boolean doEquivalent(Entity a, Entity b) {
		if (a instanceof Document || b instanceof Document)
			return a instanceof Document && b instanceof Document;
		return key(a).equals(key(b));
	}

	@Override
	protected int doHash(Entity e) {
		return e instanceof Document ? 0 : key(e).hashCode();
	}

	private static String key(Entity e) {
		String label = e.getLabel();
		return label == null ? "" : label.trim().toLowerCase();
	}
}
