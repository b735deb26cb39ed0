package sps.xd.docutils;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.IVisitor;
import sps.doc.entity.GuestKey;
import sps.editdoc.jdoc.JEntity;

/**
 * Keeps the parsed links of an entity on it as a guest: every link the entity holds (first) or
 * is referenced by. Lists are immutable snapshots, so callers may delete links while iterating.
 */
public class LinkGuests {
	private static final GuestKey<ImmutableList<Link>> LINKS = new GuestKey<ImmutableList<Link>>("links");

	private LinkGuests() {
	}

	/** The links on e, never null. */
	public static ImmutableList<Link> getLinks(Entity e) {
		ImmutableList<Link> links = e instanceof JEntity ? ((JEntity) e).getGuest(LINKS) : null;
		return links != null ? links : ImmutableList.<Link>of();
	}

	private static void setLinks(Entity e, List<Link> links) {
		if (!(e instanceof JEntity))
			return;
		if (links.isEmpty())
			((JEntity) e).removeGuest(LINKS);
		else
			((JEntity) e).putGuest(LINKS, ImmutableList.copyOf(links));
	}

	/** Adds the link to e, replacing an equal one; held links stay in front. */
	private static void attach(Entity e, Link link) {
		if (e == null)
			return;
		List<Link> links = new ArrayList<Link>(getLinks(e));
		links.remove(link);
		int at = links.size();
		if (link.isHolder(e))
			for (at = 0; at < links.size() && links.get(at).isHolder(e); at++)
				;
		links.add(at, link);
		setLinks(e, links);
	}

	private static void detach(Entity e, Link link) {
		if (e == null)
			return;
		List<Link> links = new ArrayList<Link>(getLinks(e));
		if (links.remove(link))
			setLinks(e, links);
	}

	/** Registers the link on its holder and, if resolved, its referenced entity. */
	public static void addLinkGuest(Link link) {
		attach(link.getHolderEntity(), link);
		attach(link.getReferencedEntity(), link);
	}

	static void removeLinkGuest(Link link) {
		detach(link.getHolderEntity(), link);
		detach(link.getReferencedEntity(), link);
	}

	/** Re-parses the links e holds and puts them on both ends in place of the old ones. */
	public static void createLinkGuests(Entity e, List<? extends Document> sourceDocs, Document targetDoc) {
		List<Link> held = new ArrayList<Link>();
		for (Link link : getLinks(e))
			if (link.isHolder(e))
				held.add(link);
		List<Link> fresh = Links.createLinks(e, sourceDocs, targetDoc, held);
		for (Link old : held)
			if (!fresh.contains(old) || fresh.get(fresh.indexOf(old)) != old)
				removeLinkGuest(old);
		for (Link link : fresh)
			addLinkGuest(link);
	}

	/** createLinkGuests for e and all its descendants. */
	public static void createLinkGuestsRecursive(Entity e, final List<? extends Document> sourceDocs,
			final Document targetDoc) {
		e.traverse(new IVisitor() {
			@Override
			public boolean visit(Entity entity) {
				createLinkGuests(entity, sourceDocs, targetDoc);
				return true;
			}
		});
	}

	/** The referenced entity of the first resolved sourcing link e holds, or null. */
	public static Entity getFirstSource(Entity e) {
		for (Link link : getLinks(e))
			if (link.isHolder(e) && link.isSourcing() && !link.isBroken())
				return link.getReferencedEntity();
		return null;
	}

	/** The other ends of the resolved links on e. */
	public static Collection<Entity> getLinkedTo(Entity e) {
		Collection<Entity> linked = new LinkedHashSet<Entity>();
		for (Link link : getLinks(e))
			if (!link.isBroken())
				linked.add(link.getOppositeEntity(e));
		return linked;
	}

	/** True if e holds a link whose expression cannot be resolved. */
	public static boolean holdsInvalidLink(Entity e) {
		for (Link link : getLinks(e))
			if (link.isHolder(e) && link.isBroken())
				return true;
		return false;
	}

	/** Rewrites the expressions of all links on e and its descendants (after moves or renames). */
	public static void updatePropertiesRecursive(Entity e) {
		e.traverse(new IVisitor() {
			@Override
			public boolean visit(Entity entity) {
				for (Link link : getLinks(entity))
					link.updateProperties();
				return true;
			}
		});
	}
}
