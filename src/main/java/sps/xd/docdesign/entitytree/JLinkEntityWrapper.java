/*
 * An entity tree node that also carries one Link. Its text is the entity's java name, then an
 * arrow whose direction follows whether the link is sourcing. The arrow is followed by the other
 * end's fully qualified explicit java name, or by the broken reference. A static hasLink helper
 * checks an entity, and optionally its template descendants, for link guests.
 */
package sps.xd.docdesign.entitytree;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docutils.Entities;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;

/**
 * Wraps a JEntity and produces a node displaying that Entity
 */
class JLinkEntityWrapper extends JEntityWrapper implements LinkTreeNode {
	private final Link link;
	private static final String DELIM = " --> ";
	private static final String REVERSE_DELIM = " <-- ";
	
	public JLinkEntityWrapper(EntityTreeModel model, JEntity ent, Link link) {
		super(model, ent);
		this.link = link;
	}
	
	@Override
	public boolean hasLink() {
		return link != null;
	}

	/**
	 * Depth-first and returns at the first linked entity; with checkChild true each child also
	 * recurses with true, so the whole template subtree is searched.
	 */
	public static boolean hasLink(JEntity je, boolean checkChild) {
		if (!LinkGuests.getLinks(je).isEmpty())
			return true;
		if (checkChild) {
			int count = je.getTemplateChildrenCount();
			for (int x=0;x < count;x++) {
				if (hasLink((JEntity) je.getTemplateChild(x), true))
					return true;
			}
		}
		return false;
	}
	
	// javaname, arrow by link direction, then the opposite entity's qualified name or the broken reference
	@Override
	public String toString() {
    if (link != null) {
    	// A sourcing link on java name "a" gives "a --> " followed by the other end; a
    	// non-sourcing one gives "a <-- ".
    	String delim = link.isSourcing() ? DELIM : REVERSE_DELIM;
    	if (!link.isBroken())
    		return getEntity().getJavaName() + delim + Entities.getFullyQualifiedExplicitJavaName(link.getOppositeEntity(getEntity()));
      else
      	return getEntity().getJavaName() + delim + link.getBrokenReference();
    }
    // Without a link only the java name is shown, with no label fallback as in JEntityWrapper's
    // SHOW_NAME mode.
    return getEntity().getJavaName();
	}

	@Override
	public Link getLink() {
		return link;
	}
}
