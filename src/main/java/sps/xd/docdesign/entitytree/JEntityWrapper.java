/*
 * Tree node wrapping one JEntity that registers itself on the entity as a guest, under a GuestKey
 * created per EntityTreeModel. Separate models get separate keys, so a model can find its own node
 * for an entity. The key map is weak on the model, so an entry can be dropped once its model is no
 * longer strongly reachable. toString supplies node text from the owner's display mode.
 */
package sps.xd.docdesign.entitytree;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import sps.doc.entity.GuestKey;
import sps.editdoc.jdoc.JEntity;

class JEntityWrapper extends DefaultMutableTreeNode implements EntityTreeNode {
	private JEntity entity;
	private EntityTreeModel owner = null;

	private static Map<EntityTreeModel, GuestKey<JEntityWrapper>> treeModelGuestKeys = new WeakHashMap<EntityTreeModel, GuestKey<JEntityWrapper>>();

	/** Constructor: Wrap given entity 'ent' */
	public JEntityWrapper(EntityTreeModel owner, JEntity ent) {
		this.entity = ent;
		this.owner = owner;
		// The first wrapper built for a model creates that model's key.
		ent.putGuest(getGuestKey(owner, true), this);
	}

	private static GuestKey<JEntityWrapper> getGuestKey(EntityTreeModel model, boolean createIfNotFound) {
		GuestKey<JEntityWrapper> gk = treeModelGuestKeys.get(model);
		if (gk == null && createIfNotFound) {
			gk = new GuestKey<JEntityWrapper>("JEntityWrapper for TreeModel "+model);
			treeModelGuestKeys.put(model, gk);
		}
		return gk;
	}

	public static JEntityWrapper getWrapper(EntityTreeModel model, JEntity ent) {
		// Passes createIfNotFound false, so the key is null for a model that has never wrapped an
		// entity.
		return ent.getGuest(getGuestKey(model, false));
	}

	public JEntity getEntity() {
		return entity;
	}

	public EntityTreeModel getOwner() {
		return owner;
	}

	public boolean isNodeChild(EntityTreeNode aNode) {
		return super.isNodeChild(aNode);
	}

	/** Displayed node-title could be label or some other JEntity property */
	public String toString() {
		// Both markers are empty, so an unlabeled entity with java name "amount" shows as
		// "<amount>".
		final String STAR = "", END_STAR = "";

		if (owner.getDisplayMode() == EntityTreeModelDisplayMode.SHOW_NAME) {
			if (getEntity().getLabel() == null || getEntity().getLabel().length() <= 0)
				return "<" + STAR + getEntity().getJavaName() + END_STAR + ">";
			else
				return getEntity().getLabel();
		} else if (owner.getDisplayMode() == EntityTreeModelDisplayMode.SHOW_JAVANAME) {
			return getEntity().getJavaName();
		}
		// Reached only when the owner's display mode is neither value, for example null.
		return null;
	}

	//============= OPERATIONS TO ACCESS/MANIPULATE CONTAINED JENTITY

	public void setLabel(String name) {		
		getEntity().setLabel(name); 
	}
}
