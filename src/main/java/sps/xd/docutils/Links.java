package sps.xd.docutils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;

/**
 * Parses the link expressions of an entity: its "source" property (when it lies in the target
 * document) into sourcing links resolved against the source documents, its "target" property
 * (when it lies in a source document) into targeting links resolved against the target document.
 * Each line of the property is one expression, e.g. order.header.address[qual='ST'].city; the
 * first name is the document's Java name, a whole document is named package.javaName.
 */
public class Links {

	private Links() {
	}

	/** The links held by holder, resolved now; unresolvable ones are broken. Nothing is registered. */
	public static List<Link> createLinks(Entity holder, Collection<? extends Document> sourceDocs, Document targetDoc) {
		return createLinks(holder, sourceDocs, targetDoc, Collections.<Link>emptyList());
	}

	/**
	 * As above, but a known link whose text is still in the property and whose referenced entity
	 * is (again) in one of the documents is kept as it is: a link follows its entity when that is
	 * moved (taken out and put back elsewhere) until updateProperties writes the new path.
	 */
	static List<Link> createLinks(Entity holder, Collection<? extends Document> sourceDocs, Document targetDoc,
			Collection<Link> known) {
		List<Link> links = new ArrayList<Link>();
		Document root = holder.getRoot();
		if (root == null)
			return links;
		if (root == targetDoc) {
			parse(holder, LinkType.SOURCE, sourceDocs, known, links);
		} else if (sourceDocs.contains(root)) {
			List<Document> targets = targetDoc == null ? Collections.<Document>emptyList()
					: Collections.singletonList(targetDoc);
			parse(holder, LinkType.TARGET, targets, known, links);
		}
		return links;
	}

	private static void parse(Entity holder, LinkType type, Collection<? extends Document> docs,
			Collection<Link> known, List<Link> links) {
		for (String line : lines(holder.getProperty(type.propertyKey()))) {
			Link link = null;
			Link last = null;
			for (Link k : known) {
				// a link broken by a move keeps the link it replaced, so that one comes back
				Link origin = k.previous != null ? k.previous : k;
				if (!k.isHolder(holder) || k.getType() != type || !line.equals(k.getText()) || origin.isBroken())
					continue;
				last = origin;
				if (docs.contains(origin.getReferencedEntity().getRoot()))
					link = origin;
			}
			if (link == null) {
				link = resolve(holder, type, line, docs);
				if (link.isBroken())
					link.previous = last;
			}
			if (!links.contains(link))
				links.add(link);
		}
	}

	private static Link resolve(Entity holder, LinkType type, String expr, Collection<? extends Document> docs) {
		for (Document doc : docs)
			if (expr.equals(Documents.getFullyQualifiedJavaClassName(doc)))
				return new Link(holder, doc, type, expr);
		List<String> segments = splitPath(expr);
		if (segments.isEmpty())
			return new Link(holder, null, type, expr);
		for (Document doc : docs) {
			if (!segmentName(segments.get(0)).equals(Entities.getJavaName(doc)))
				continue;
			Entity e = doc;
			List<Entity> levels = new ArrayList<Entity>();
			levels.add(doc);
			for (String seg : segments.subList(1, segments.size())) {
				e = Entities.child(e, segmentName(seg));
				if (e == null)
					break;
				levels.add(e);
			}
			if (e == null)
				continue;
			Link link = new Link(holder, e, type, expr);
			for (int i = 0; i < levels.size(); i++) {
				String q = segmentQualifier(segments.get(i));
				if (q != null)
					link.putQualifier(levels.get(i), q);
			}
			return link;
		}
		return new Link(holder, null, type, expr);
	}

	/** The non-blank lines of a property value, trimmed (a modifiable list). */
	static List<String> lines(Object value) {
		List<String> lines = new ArrayList<String>();
		if (value != null)
			for (String line : value.toString().split("[\r\n]+"))
				if (!line.trim().isEmpty())
					lines.add(line.trim());
		return lines;
	}

	/** Splits a path at the dots that are not inside a [qualifier]. */
	static List<String> splitPath(String path) {
		List<String> segments = new ArrayList<String>();
		int depth = 0;
		StringBuilder cur = new StringBuilder();
		for (char c : path.toCharArray()) {
			if (c == '[')
				depth++;
			else if (c == ']' && depth > 0)
				depth--;
			if (c == '.' && depth == 0) {
				segments.add(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		segments.add(cur.toString().trim());
		segments.removeAll(Collections.singleton(""));
		return segments;
	}

	/** The Java name of a path segment (without its qualifier). */
	static String segmentName(String segment) {
		int b = segment.indexOf('[');
		return (b < 0 ? segment : segment.substring(0, b)).trim();
	}

	/** The qualifier of a path segment, e.g. qual='ST' for address[qual='ST'], or null. */
	static String segmentQualifier(String segment) {
		int b = segment.indexOf('[');
		int e = segment.lastIndexOf(']');
		return b < 0 || e < b ? null : segment.substring(b + 1, e).trim();
	}

	public static Predicate<Link> isNotBroken() {
		return new Predicate<Link>() {
			@Override
			public boolean apply(Link link) {
				return !link.isBroken();
			}
		};
	}

	public static Function<Link, Entity> getOppositeEntity(final Entity oneEnd) {
		return new Function<Link, Entity>() {
			@Override
			public Entity apply(Link link) {
				return link.getOppositeEntity(oneEnd);
			}
		};
	}
}
