package sps.xd.docdesign.entitytree;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.EntityChangeListener;

/**
 * Implementations listen for entity changes so that edits to entities can be mirrored in the Swing
 * tree.
 */
public interface EntityTreeModel extends EntityChangeListener {
	/**
	 * @return java swing model for tree object
	 */
	public TreeModel getTreeModel();	

	/**
	 * @return display mode of Tree
	 */
	public EntityTreeModelDisplayMode getDisplayMode();
	
	/**
	 * Reconstructs the tree from the given entity using the given filter
	 * @param ent the {@link JEntity} to use
	 * @param includeHidden true if hidden {@link JEntity}s should be included
	 * @param includeExcluded true if excluded {@link JEntity}s should be included
	 */
	public void reconstructTree(JDocument ent, boolean includeHidden, boolean includeExcluded);

	/**
	 * @param jEnt an entity
	 * @return matching {@link TreePath} in tree
	 * @throws IllegalArgumentException - Entity (and in turn the path) must be found, or else this exception is fired
	 */
	public TreePath getPathFromEntity(JEntity jEnt);

	/**
	 * @param entity {@link JEntity} for which {@link EntityTreeNode} has to be returned
	 * @return {@link EntityTreeNode} if {@link JEntity} exists in this tree otherwise, returns <code>null</code>
	 */
	EntityTreeNode getNode(JEntity entity);

  /**
   * Walks the nodes under the root of the current Swing model. The implementation walks them
   * breadth-first, starting with the root.
   */
  public Iterable<EntityTreeNode> getAllNodes();

  /**
   * startNode must belong to this model's tree. The implementation yields startNode first, then
   * its descendants breadth-first.
   */
  public Iterable<EntityTreeNode> getAllNodes(EntityTreeNode startNode);
}
