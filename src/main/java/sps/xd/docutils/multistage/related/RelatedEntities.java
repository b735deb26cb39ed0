package sps.xd.docutils.multistage.related;

import java.util.List;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.IVisitor;

/**
 * Searches documents for related entities.
 */
public class RelatedEntities {

	private RelatedEntities() {
	}

	/**
	 * Appends to out every entity of doc equivalent to entity whose parent, when the resolver is
	 * recursive, is related to the given parent. Nothing is cleared, so repeated calls may add
	 * the same entity again. A null doc adds nothing.
	 */
	public static void findEDIRelated(Document doc, final Entity entity, final Entity parent,
			final RelatedEntityResolver rer, final List<Entity> out) {
		if (doc == null)
			return;
		doc.traverse(new IVisitor() {
			@Override
			public boolean visit(Entity e) {
				if (rer.equivalent(e, entity) && (!rer.recursive() || rer.related(e.getParent(), parent)))
					out.add(e);
				return true;
			}
		});
	}
}
