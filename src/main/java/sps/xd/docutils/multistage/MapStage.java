package sps.xd.docutils.multistage;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;
import sps.xd.docutils.MapSide;
import sps.xd.docutils.XtencilMap;

/**
 * A named set of maps that play the same part in a chain of maps (e.g. all sender maps).
 */
public class MapStage {
	private final ImmutableList<XtencilMap> maps;

	public MapStage(String name, Collection<? extends XtencilMap> maps) {
		this.maps = ImmutableList.copyOf(maps);
	}

	public List<XtencilMap> getMaps() {
		return maps;
	}

	/** The documents of the given side of all maps of this stage. */
	List<Document> getDocuments(MapSide side) {
		List<Document> docs = new ArrayList<Document>();
		for (XtencilMap map : maps)
			docs.addAll(map.getDocuments(side));
		return docs;
	}

	boolean contains(Document doc) {
		return getDocuments(MapSide.SOURCE).contains(doc) || getDocuments(MapSide.TARGET).contains(doc);
	}

	/** The links on e if e belongs to a document of this stage, else none. */
	public Collection<Link> getLinks(Entity e) {
		return contains(e.getRoot()) ? LinkGuests.getLinks(e) : ImmutableList.<Link>of();
	}

	/** The other ends of the resolved links on e within this stage. */
	public List<Entity> getLinkedTo(Entity e) {
		return contains(e.getRoot()) ? new ArrayList<Entity>(LinkGuests.getLinkedTo(e)) : new ArrayList<Entity>();
	}
}
