package sps.xd.docutils.multistage;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sps.doc.entity.Entity;
import sps.xd.docutils.multistage.related.RelatedEntityResolver;

/**
 * One node of several documents merged into a single tree: the related entities of all documents
 * at this place. The root is the documents themselves; the children are the children of all of
 * them grouped by the resolver, in first-seen order.
 */
public class ConsolidatedEntity implements Iterable<ConsolidatedEntity> {
	private final ImmutableList<Entity> entities;
	private final RelatedEntityResolver resolver;

	public ConsolidatedEntity(List<? extends Entity> entities, RelatedEntityResolver resolver) {
		this.entities = ImmutableList.copyOf(entities);
		this.resolver = resolver;
	}

	/** The merged entities, in document order. */
	public List<Entity> getEntities() {
		return entities;
	}

	@Override
	public Iterator<ConsolidatedEntity> iterator() {
		Map<Equivalence.Wrapper<Entity>, List<Entity>> groups = new LinkedHashMap<Equivalence.Wrapper<Entity>, List<Entity>>();
		for (Entity e : entities)
			for (int i = 0; i < e.getChildrenCount(); i++) {
				Equivalence.Wrapper<Entity> key = resolver.wrap(e.getChild(i));
				if (!groups.containsKey(key))
					groups.put(key, new ArrayList<Entity>());
				groups.get(key).add(e.getChild(i));
			}
		List<ConsolidatedEntity> children = new ArrayList<ConsolidatedEntity>();
		for (List<Entity> group : groups.values())
			children.add(new ConsolidatedEntity(group, resolver));
		return children.iterator();
	}
}
