package sps.xd.docutils.multistage.related;

import com.google.common.base.Equivalence;

import sps.doc.entity.Entity;

/**
 * Decides which entities of different documents stand for the same thing (e.g. the same element
 * of the common document in two maps).
 */
public abstract class RelatedEntityResolver extends Equivalence<Entity> {

	/** Whether the parents must be related too for two entities to be related. */
	public boolean recursive() {
		return true;
	}

	/** Equivalent, and when recursive() also with related parents up to the roots. */
	public boolean related(Entity a, Entity b) {
		if (!equivalent(a, b))
			return false;
		if (a == null || b == null || !recursive())
			return true;
		return related(a.getParent(), b.getParent());
	}
}
