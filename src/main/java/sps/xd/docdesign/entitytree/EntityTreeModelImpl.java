/*
 * Keeps a Swing DefaultTreeModel in step with a JEntity hierarchy by wrapping each template child
 * in a JEntityWrapper node. Each wrapper registers itself on its entity under a key tied to this
 * model. Label, java-name and child insert/delete callbacks use that key through
 * JEntityWrapper.getWrapper to find the node and fire node events. The hide, exclude, link,
 * java-code and property callbacks do nothing.
 */
package sps.xd.docdesign.entitytree;

import com.google.common.collect.Iterators;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.XDApp;
import sps.xd.docdesign.XtencilFrame;

public class EntityTreeModelImpl implements EntityTreeModel {
  private static final Logger logger = LoggerFactory.getLogger(EntityTreeModelImpl.class);

  private JEntity root; 
  protected DefaultTreeModel treeModel;
  private EntityTreeModelDisplayMode displayMode = EntityTreeModelDisplayMode.SHOW_NAME;

  /**
   * Leaves root and treeModel null; a subclass using this constructor must set treeModel before
   * the getters are called.
   */
  protected EntityTreeModelImpl(EntityTreeModelDisplayMode mode) {
    this.displayMode = mode;
  }

  public EntityTreeModelImpl(JEntity ent) {
    this(ent, EntityTreeModelDisplayMode.SHOW_NAME);
  }

  public EntityTreeModelImpl(JEntity ent, EntityTreeModelDisplayMode dispMode) {
    this(dispMode);
    this.root = ent;
    // asksAllowsChildren false makes a node a leaf exactly when it has no children.
    treeModel = new DefaultTreeModel(constructTree(ent), false);
  }

  @Override
  public TreeModel getTreeModel() {
    return treeModel;
  }

  @Override
  public EntityTreeModelDisplayMode getDisplayMode() {
    return displayMode;
  }

  @Override
  public EntityTreeNode getNode(JEntity ent) {
    return JEntityWrapper.getWrapper(this, ent);
  }

  public void labelChanged(JEntity ent) {
    JEntityWrapper nent = JEntityWrapper.getWrapper(this, ent); // fetch from ent against self's path
    treeModel.nodeChanged(nent);
  }

  public void hideChanged(JEntity ent) {
    // Hide/show work is ideally must be done
    // while for optimization it is ignored for now
  }

  public void excludeChanged(JEntity ent) {
    // Exclude/include work is ideally must be done
    // while for optimization it is ignored for now
  }

  public void javaNameChanged(JEntity ent) {
    JEntityWrapper nent = JEntityWrapper.getWrapper(this, ent); // fetch from ent against self's path
    treeModel.nodeChanged(nent);
  }

  public void linkChanged(JEntity ent) {
  }

  public void javaCodeChanged(JEntity ent) {
  }

  public void childDeleted(JEntity parent, JEntity child, boolean formatSensitive) {
    JEntityWrapper nChild = JEntityWrapper.getWrapper(this, child);
    // Removing the node fires the removal event and takes the node's whole subtree with it.
    treeModel.removeNodeFromParent(nChild);
  }

  public void childInserted(JEntity parent, JEntity child, int pos,
      boolean formatSensitive) {
    boolean reconstruct = false;

    JEntityWrapper nParent = JEntityWrapper.getWrapper(this, parent);
    // The inserted subtree is built with hidden and excluded entities included, whatever filters
    // built the rest of the tree.
    MutableTreeNode ptn = constructTree(child);
    try {
    // Any RuntimeException here, such as a pos beyond the parent's node count, is logged and
    // reported, and the tree is then rebuilt from root.
    treeModel.insertNodeInto(ptn,nParent,pos);
    } catch (RuntimeException e) {
      logger.warn("failed to insert {} into {} at {}", new Object[]{ptn, nParent, pos});
      logger.info("parentWrap: {}", TreeNodes.toString(nParent));
      logger.info("parent: {}", parent.getTreeString());
      XDApp.reportError("failed to handle entity tree #childInserted", e);
      reconstruct = true;
    }
    if (reconstruct) {
      // rebuild the whole tree when the incremental insert failed
      MutableTreeNode tree = constructTree(root);
      treeModel.setRoot(tree);
    }
  }

  private MutableTreeNode constructTree(JEntity current) {
    return constructTree(current, true, true);
  }

  /**
   * Depth-first: the wrapper for current is created before its children, then each kept child
   * subtree is appended in template order. A child is dropped only when its filter flag is false
   * and its property is present and true, and dropping it drops its whole subtree.
   */
  private EntityTreeNode constructTree(JEntity current, boolean includeHiddenEntities, boolean includeExcludedEntities) {
    if(current == null)
      throw new IllegalArgumentException("Null Entity given");
    JEntityWrapper currentWrap = new JEntityWrapper(this, current);
    int numchild = current.getTemplateChildrenCount();
    for(int i=0; i<numchild; i++) {
      boolean addEntityToTree = true;
      JEntity child = (JEntity)current.getTemplateChild(i);
      if(!includeHiddenEntities) {
        if(child.getProperty(DGEProperties.hide.key) != null && DGEProperties.hide.isTrue(child))
          addEntityToTree = false;
      }

      if(!includeExcludedEntities) {
        if(addEntityToTree)
          if(child.getProperty(DGEProperties.exclude.key) != null && DGEProperties.exclude.isTrue(child))
            addEntityToTree = false;
      }

      if(addEntityToTree) {
        EntityTreeNode childWrap = constructTree(child, includeHiddenEntities, includeExcludedEntities);
        currentWrap.add(childWrap);
      }
    }
    return currentWrap;
  }

  public void reconstructTree(JDocument ent, boolean hideFilter, boolean excludeFilter) {
    MutableTreeNode tree = constructTree(ent, hideFilter, excludeFilter);
    // A new DefaultTreeModel object replaces the old one without any event, so a view must fetch
    // getTreeModel again to show the result.
    treeModel = new DefaultTreeModel(tree, false);
  }

  public TreePath getPathFromEntity(JEntity jEnt) {
    EntityTreeNode node = getNode(jEnt);
    if(node == null) {
      // Thrown when no wrapper is registered for the entity in this model.
      throw new IllegalArgumentException("Entity "+jEnt+" is not in tree "+this);
    }
    // getPathToRoot follows parent links, so the path runs from the root node down to node.
    return new TreePath(treeModel.getPathToRoot(node));
  }

  public void propertyChanged(final XtencilFrame frame, JEntity jEnt, String propertyKey, String oldStringValue, Object oldObjValue, Object newValue) {
  }

  @Override
  public Iterable<EntityTreeNode> getAllNodes() {
    return getAllNodes((EntityTreeNode) treeModel.getRoot());
  }

  @Override
  public Iterable<EntityTreeNode> getAllNodes(final EntityTreeNode start) {
    return new Iterable<EntityTreeNode>() {
      public Iterator<EntityTreeNode> iterator() {
        // Each iterator() call starts a fresh breadth-first enumeration from start, with start
        // itself first, so the Iterable can be walked repeatedly. The cast through Enumeration<?>
        // assumes every node below start is an EntityTreeNode.
        return Iterators.forEnumeration((Enumeration<EntityTreeNode>) (Enumeration<?>) ((DefaultMutableTreeNode) start).breadthFirstEnumeration());
      }
    };
  }
}
