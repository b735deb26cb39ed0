package sps.xd.docutils;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;

/**
 * One link between an entity of a source Xtencil and one of the target Xtencil. The holder keeps
 * the expression in its "source" (SOURCE) or "target" (TARGET) property; the referenced entity
 * is the one the expression points to, null when it cannot be resolved (a broken link).
 * <p>
 * The expression is recomputed from the referenced entity, so after a move getExpression() gives
 * the new path while the holder property still holds the old text until updateProperties().
 * Two links are equal when they have the same holder, type and referenced entity (or, broken,
 * the same text).
 */
public class Link {
	private final Entity holder;
	private final LinkType type;
	private final Entity referenced;
	/** The expression as it stands in the holder property; null until written. */
	private String text;
	/** Qualifier (bracket content, e.g. qual='ST') per repetition level of the referenced side. */
	private final Map<Entity, String> qualifiers = new IdentityHashMap<Entity, String>();
	/** For a link broken because its entity was taken out: the resolved link it replaced. */
	Link previous;

	Link(Entity holder, Entity referenced, LinkType type, String text) {
		this.holder = holder;
		this.referenced = referenced;
		this.type = type;
		this.text = text;
	}

	/** An in-memory link from holder to referenced; nothing is written. */
	public static Link create(Entity holder, Entity referenced, LinkType type) {
		return new Link(holder, referenced, type, null);
	}

	/** A link given by its source-side and target-side ends; the type decides which one holds it. */
	public static Link createByXtencilOrigin(Entity sourceXtencilEntity, Entity targetXtencilEntity, LinkType type) {
		return createByXtencilOrigin(sourceXtencilEntity, targetXtencilEntity, null, type);
	}

	/**
	 * As above, with qualifier rules ("key=value") for repetition levels of the referenced side,
	 * written as level[key='value'] into the expression.
	 */
	public static Link createByXtencilOrigin(Entity sourceXtencilEntity, Entity targetXtencilEntity,
			Map<Entity, String> qualifierRules, LinkType type) {
		boolean sourcing = type == LinkType.SOURCE;
		Link link = new Link(sourcing ? targetXtencilEntity : sourceXtencilEntity,
				sourcing ? sourceXtencilEntity : targetXtencilEntity, type, null);
		if (qualifierRules != null)
			for (Map.Entry<Entity, String> rule : qualifierRules.entrySet())
				link.qualifiers.put(rule.getKey(), quoteRule(rule.getValue()));
		return link;
	}

	/** "qual=ST" becomes "qual='ST'"; quoted values and rules without '=' stay as they are. */
	private static String quoteRule(String rule) {
		int eq = rule.indexOf('=');
		if (eq < 0)
			return rule;
		String value = rule.substring(eq + 1).trim();
		if (value.startsWith("'") || value.startsWith("\""))
			return rule;
		return rule.substring(0, eq).trim() + "='" + value + "'";
	}

	void putQualifier(Entity level, String qualifier) {
		qualifiers.put(level, qualifier);
	}

	LinkType getType() {
		return type;
	}

	String getText() {
		return text;
	}

	/**
	 * The expression for the holder property, from the referenced entity's current place: the
	 * package-qualified name for a document, else the Java names from the root document down with
	 * the qualifiers. A broken link gives its stored text.
	 */
	public String getExpression() {
		if (referenced == null)
			return text;
		if (referenced instanceof Document)
			return Documents.getFullyQualifiedJavaClassName(referenced);
		List<String> segments = Lists.newArrayList();
		for (Entity e = referenced; e != null; e = e.getParent()) {
			String q = qualifiers.get(e);
			segments.add(0, Entities.getJavaName(e) + (q != null ? "[" + q + "]" : ""));
		}
		return Joiner.on('.').join(segments);
	}

	/**
	 * Writes the expression into the holder property, in place of this link's old text. A new
	 * sourcing link replaces the holder's other sources (an entity reads from one place); a new
	 * targeting link is added as a further line. The link is then a guest of both ends.
	 */
	public void updateProperties() {
		String expr = getExpression();
		if (expr == null)
			return;
		List<String> lines = Links.lines(holder.getProperty(type.propertyKey()));
		int i = text == null ? -1 : lines.indexOf(text);
		if (i >= 0) {
			lines.set(i, expr);
		} else if (type == LinkType.SOURCE) {
			lines.clear();
			lines.add(expr);
			for (Link other : LinkGuests.getLinks(holder))
				if (other.isHolder(holder) && other.type == type && !other.equals(this))
					LinkGuests.removeLinkGuest(other);
		} else if (!lines.contains(expr)) {
			lines.add(expr);
		}
		holder.setProperty(type.propertyKey(), Joiner.on('\n').join(lines));
		text = expr;
		LinkGuests.addLinkGuest(this);
	}

	/** Adds a removed link back (undo of a delete). */
	public void create() {
		updateProperties();
	}

	/** Removes this link's expression from the holder property and the link from both ends. */
	public void remove() {
		List<String> lines = Links.lines(holder.getProperty(type.propertyKey()));
		lines.remove(text != null ? text : getExpression());
		if (lines.isEmpty())
			holder.removeProperty(type.propertyKey());
		else
			holder.setProperty(type.propertyKey(), Joiner.on('\n').join(lines));
		LinkGuests.removeLinkGuest(this);
	}

	public Entity getHolderEntity() {
		return holder;
	}

	/** The entity the expression points to, null for a broken link. */
	public Entity getReferencedEntity() {
		return referenced;
	}

	/** The other end of the link (null if e is neither end). */
	public Entity getOppositeEntity(Entity e) {
		if (e == holder)
			return referenced;
		return e == referenced ? holder : null;
	}

	/** The end in the source (read) Xtencil. */
	public Entity getSourceXtencilEntity() {
		return type == LinkType.SOURCE ? referenced : holder;
	}

	/** The end in the target (write) Xtencil. */
	public Entity getTargetXtencilEntity() {
		return type == LinkType.SOURCE ? holder : referenced;
	}

	public boolean isSourcing() {
		return type == LinkType.SOURCE;
	}

	public boolean isTargeting() {
		return type == LinkType.TARGET;
	}

	public boolean isHolder(Entity e) {
		return e == holder;
	}

	public boolean isBroken() {
		return referenced == null;
	}

	/** The expression that could not be resolved (set whenever the link is broken). */
	public String getBrokenReference() {
		return Strings.nullToEmpty(text);
	}

	/** The holder has a link condition (conditionExp). */
	public boolean isConditional() {
		Object cond = holder.getProperty("conditionExp");
		return cond != null && !cond.toString().trim().isEmpty();
	}

	/** Qualifiers of the referenced side, from the root down: level path -> bracket content. */
	public Map<String, String> getReferencedEntityQualifiers() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		List<Entity> chain = Lists.newArrayList();
		for (Entity e = referenced; e != null; e = e.getParent())
			chain.add(0, e);
		for (Entity e : chain)
			if (qualifiers.containsKey(e))
				result.put(Entities.getFullyQualifiedJavaName(e), qualifiers.get(e));
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Link))
			return false;
		Link other = (Link) o;
		return holder == other.holder && type == other.type && referenced == other.referenced
				&& (referenced != null || Objects.equal(text, other.text));
	}

	@Override
	public int hashCode() {
		return 31 * (31 * System.identityHashCode(holder) + type.hashCode())
				+ (referenced != null ? System.identityHashCode(referenced) : Objects.hashCode(text));
	}

	@Override
	public String toString() {
		return Entities.getFullyQualifiedJavaName(holder) + " -" + type.propertyKey() + "-> " + getExpression();
	}
}
