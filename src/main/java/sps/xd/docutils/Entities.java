package sps.xd.docutils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.lang.model.SourceVersion;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.Group;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.XtencilFrame;

/**
 * Static helpers on single entities. Names are read through properties, so they also work on
 * entities that are not JEntities (e.g. the DOM views of EntityDiff).
 */
public class Entities {

	private Entities() {
	}

	/** The javaName property, null if absent. */
	public static String getJavaName(Entity e) {
		return e == null ? null : DGEProperties.javaName.get(e, null);
	}

	/** Java names joined by dots from the root document down, e.g. Order.header.poNumber. */
	public static String getFullyQualifiedJavaName(Entity e) {
		if (e == null)
			return null;
		Entity parent = e.getParent();
		return parent == null ? getJavaName(e) : getFullyQualifiedJavaName(parent) + "." + getJavaName(e);
	}

	/**
	 * The name shown for an entity in link lists and reports. Repetitions are always written out as
	 * groups in this model, so it is the fully qualified Java name.
	 */
	public static String getFullyQualifiedExplicitJavaName(Entity e) {
		return getFullyQualifiedJavaName(e);
	}

	/** A Java name made from the label, the way the designer names new entities. */
	public static String getJavaNameFromLabel(Entity e) {
		String label = e.getLabel();
		return label == null ? null : XtencilFrame.createJavaNameby(label);
	}

	/**
	 * Turns a name into a legal Java identifier: illegal characters become '_', a leading digit
	 * gets a '_' in front and keywords get a trailing '_'. With keepDots, dots separate identifiers
	 * that are each made legal.
	 */
	public static String sanitizeJavaName(String name, boolean keepDots) {
		if (name == null || name.isEmpty())
			return name;
		if (keepDots) {
			StringBuilder sb = new StringBuilder();
			for (String part : name.split("\\.", -1))
				sb.append(sb.length() > 0 ? "." : "").append(sanitizeJavaName(part, false));
			return sb.toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		if (!Character.isJavaIdentifierStart(sb.charAt(0)))
			sb.insert(0, '_');
		if (SourceVersion.isKeyword(sb))
			sb.append('_');
		return sb.toString();
	}

	public static String startLowerCase(String s) {
		if (s == null || s.isEmpty())
			return s;
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Generated code nests one class per group, and a nested class may not share its name with an
	 * enclosing one: a number (2, 3, ...) is appended until no ancestor has the name.
	 */
	public static String differentJavaNameFromAncestors(JEntity parent, String javaName) {
		Set<String> taken = new HashSet<String>();
		for (Entity e = parent; e != null; e = e.getParent())
			taken.add(getJavaName(e));
		String result = javaName;
		for (int i = 2; taken.contains(result); i++)
			result = javaName + i;
		return result;
	}

	/** A group (not a document) whose max repetitions exceed 1; "unbounded" and "*" count. */
	public static boolean isRepeatableGroup(Entity e) {
		if (!(e instanceof Group) || e instanceof Document)
			return false;
		Object max = e.getProperty(DGEProperties.maxRepetitions.key);
		if (max == null)
			return false;
		String s = max.toString().trim();
		if (s.equalsIgnoreCase("unbounded") || s.equals("*"))
			return true;
		try {
			return Long.parseLong(s) > 1;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * The entity that holds one repetition of its repeatable parent: the parent's only child, either
	 * a group repeating at most once or named "<parent>Rep" (as the designer and converters do).
	 */
	public static boolean isExplicitRep(Entity e) {
		Entity parent = e.getParent();
		if (!isRepeatableGroup(parent) || parent.getChildrenCount() != 1 || parent.getChild(0) != e)
			return false;
		return (e instanceof Group && !isRepeatableGroup(e)) || (getJavaName(parent) + "Rep").equals(getJavaName(e));
	}

	/** A repeatable group whose children are not wrapped in an explicit repetition group. */
	public static boolean hasImplicitRep(Entity e) {
		return isRepeatableGroup(e) && e.getChildrenCount() > 0 && !isExplicitRep(e.getChild(0));
	}

	/** A repetition without a named wrapper: qualifiers then attach to the group itself. */
	public static boolean hasAnonymousRep(Entity e) {
		return hasImplicitRep(e);
	}

	/** The Java name, followed by repSuffix when the repetition is anonymous, and by a dot if asked. */
	public static String getJavaNameWithAnonymousRep(Entity e, String repSuffix, boolean dot) {
		return getJavaName(e) + (hasAnonymousRep(e) ? repSuffix : "") + (dot ? "." : "");
	}

	public static boolean isAncestorOrSelf(Entity ancestor, Entity e) {
		if (ancestor == null)
			return false;
		for (; e != null; e = e.getParent())
			if (e == ancestor)
				return true;
		return false;
	}

	/**
	 * Resolves a dotted Java name path ("[...]" qualifiers are ignored): from the root when the
	 * first name is the root document's, else below start, else below each ancestor of start.
	 * Null when nothing matches.
	 */
	public static Entity locateEntity(Entity start, String path) {
		List<String> names = new ArrayList<String>();
		for (String seg : Links.splitPath(path))
			names.add(Links.segmentName(seg));
		if (names.isEmpty())
			return null;
		Entity root = start.getRoot();
		if (root != null && names.get(0).equals(getJavaName(root))) {
			Entity found = walk(root, names.subList(1, names.size()));
			if (found != null)
				return found;
		}
		for (Entity e = start; e != null; e = e.getParent()) {
			Entity found = walk(e, names);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Follows the names down the children, first match at each level. */
	static Entity walk(Entity from, List<String> names) {
		Entity e = from;
		for (String name : names) {
			e = child(e, name);
			if (e == null)
				return null;
		}
		return e;
	}

	static Entity child(Entity parent, String javaName) {
		for (int i = 0; i < parent.getChildrenCount(); i++)
			if (javaName.equals(getJavaName(parent.getChild(i))))
				return parent.getChild(i);
		return null;
	}

	/**
	 * Labels (the XML node names) joined by dots from the root down, e.g. Invoice.Header.PODate;
	 * null when a label on the way is blank.
	 */
	public static String getXMLNodeNameWithRootName(Entity e) {
		String label = e.getLabel();
		if (label == null || label.trim().isEmpty())
			return null;
		Entity parent = e.getParent();
		if (parent == null)
			return label;
		String prefix = getXMLNodeNameWithRootName(parent);
		return prefix == null ? null : prefix + "." + label;
	}
}
