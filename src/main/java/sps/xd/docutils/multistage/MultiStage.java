package sps.xd.docutils.multistage;

import java.util.ArrayList;
import java.util.List;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.IVisitor;
import sps.xd.docutils.Link;
import sps.xd.docutils.MapSide;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.multistage.related.RelatedEntityResolver;

/**
 * A chain of map stages, e.g. sender maps (partner format to a common document) and receiver maps
 * (common document to partner format). The common document is a separate copy in every map, so
 * its entities are matched across maps by the resolver and links are followed within a stage.
 */
public class MultiStage {
	private final RelatedEntityResolver resolver;
	private final List<MapStage> stages = new ArrayList<MapStage>();

	public MultiStage(RelatedEntityResolver resolver) {
		this.resolver = resolver;
	}

	public MapStage addStage(String name, List<XtencilMap> maps) {
		MapStage stage = new MapStage(name, maps);
		stages.add(stage);
		return stage;
	}

	/** Entities of the other documents of all stages that are related to e. */
	public Iterable<Entity> getRelatedEntities(Entity e) {
		List<Document> docs = new ArrayList<Document>();
		for (MapStage stage : stages)
			for (MapSide side : MapSide.values())
				for (Document doc : stage.getDocuments(side))
					if (doc != e.getRoot() && !docs.contains(doc))
						docs.add(doc);
		return related(e, docs);
	}

	private List<Entity> related(final Entity e, List<Document> docs) {
		final List<Entity> found = new ArrayList<Entity>();
		for (Document doc : docs)
			doc.traverse(new IVisitor() {
				@Override
				public boolean visit(Entity x) {
					if (resolver.related(x, e))
						found.add(x);
					return true;
				}
			});
		return found;
	}

	public List<Entity> getMultistageRelatedLinkedEntities(Entity e, MapStage stage, MapSide side) {
		return getMultistageRelatedLinkedEntities(e, stage, side, null);
	}

	/**
	 * The entities on the given side of the stage's maps that are linked to e or to an entity
	 * related to e on the other side of the stage, in order and without repeats. The link used is
	 * recorded in details (may be null) for each result.
	 */
	public List<Entity> getMultistageRelatedLinkedEntities(Entity e, MapStage stage, MapSide side,
			TransitionEntityDetails details) {
		List<Document> ends = stage.getDocuments(side);
		List<Document> starts = new ArrayList<Document>();
		List<Entity> candidates = new ArrayList<Entity>();
		for (Document doc : stage.getDocuments(side.opposite())) {
			if (doc == e.getRoot())
				candidates.add(e);
			else
				starts.add(doc);
		}
		candidates.addAll(related(e, starts));
		List<Entity> result = new ArrayList<Entity>();
		for (Entity candidate : candidates)
			for (Link link : stage.getLinks(candidate)) {
				Entity other = link.getOppositeEntity(candidate);
				if (other == null || !ends.contains(other.getRoot()) || result.contains(other))
					continue;
				result.add(other);
				if (details != null)
					details.put(other, link);
			}
		return result;
	}
}
