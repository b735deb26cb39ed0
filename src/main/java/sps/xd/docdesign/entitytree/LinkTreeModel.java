/*
 * Builds a Swing tree of wrapper nodes for the entities of a document that pass hasLink(entity,
 * true), nested as in their template children, and keeps it current. updateTree maps an entity
 * from another document to its target entity through its first sourcing link. It then climbs to an
 * update point, removes that point's node and inserts a rebuilt subtree at the node's
 * linked-sibling index. It falls back to rebuilding the whole tree when there is no usable parent
 * wrapper or the insertion throws.
 */
package sps.xd.docdesign.entitytree;

import com.google.common.collect.ImmutableList;

import javax.swing.tree.DefaultTreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.doc.entity.Entity;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.XDApp;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;

public class LinkTreeModel extends EntityTreeModelImpl {

  private static final Logger logger = LoggerFactory.getLogger(LinkTreeModel.class);

  private JDocument root = null;
  
  public LinkTreeModel(JDocument root) {
    super(EntityTreeModelDisplayMode.SHOW_NAME);
    this.root = root;
    if (root != null) {
      LinkTreeNode rootTreeNode = constructTree(root);
      // A root without links yields a null root node, so the tree is empty.
      treeModel = new DefaultTreeModel(rootTreeNode, false); 
    } else {
      treeModel = new DefaultTreeModel(null);
    }
  }

  private LinkTreeNode constructTree(JEntity rootEntity) {
    if (rootEntity == null) {
      throw new IllegalArgumentException("Null Entity given");
    }
    // Returning null leaves this entity and its whole subtree out of the parent node.
    if (!JLinkEntityWrapper.hasLink(rootEntity, true)) {
      return null;
    }
    final Link link = getFirstLink(rootEntity, true);
    JLinkEntityWrapper rootNode = new JLinkEntityWrapper(this, rootEntity, link);
    int cntChildren = rootEntity.getTemplateChildrenCount();
    for (int i = 0; i < cntChildren; i++) {
      LinkTreeNode childNode = constructTree((JEntity) rootEntity.getTemplateChild(i));
      if (childNode != null) {
        rootNode.add(childNode);
      }
    }
    return (rootNode);
  }

  public static Link getFirstSourcingLink(Entity e, boolean checkHolder) {
    ImmutableList<Link> links = LinkGuests.getLinks(e);
    Link firstlink = null;
    for (Link link : links) {
      // With checkHolder false, the first sourcing link is taken whether or not this entity holds
      // it.
      if (link.isSourcing() && (link.isHolder(e) || !checkHolder)) {
        firstlink = link;
        break;
      }
    }
    return (firstlink);
  }

  public static Link getFirstLink(JEntity entity, boolean checkHolder) {
    ImmutableList<Link> links = LinkGuests.getLinks(entity);
    if (links.size() > 0) {
      return links.get(0);
    }
    return null;
  }

  /**
   * Counts the earlier siblings that have links, which is the node's position among its parent
   * wrapper's children; with siblings A (link), B (none), C (link) before it, the result is 2. The
   * entity must have a parent.
   */
  public static int getLinkedIndex(JEntity wrapperEntity) {
    int index = 0;
    Entity parent = wrapperEntity.getParent();
    int cnt = parent.getTemplateChildrenCount();
    for (int i = 0; i < cnt; i++) {
      JEntity curr = (JEntity) parent.getTemplateChild(i);
      if (curr == wrapperEntity) {
        break;
      }
      if (JLinkEntityWrapper.hasLink(curr, true)) {
        index++;
      }
    }
    return (index);
  }
  
  public static boolean isSingleChild(LinkTreeNode node, LinkTreeNode child) {
    return (node.getChildCount() == 1 && node.isNodeChild(child));
  }

  protected JEntity getUpdatePoint(JEntity entity) {
    JEntity parent = entity.getJParent();
    if (parent == null) return null;
    JLinkEntityWrapper node = (JLinkEntityWrapper) JLinkEntityWrapper.getWrapper(this, entity);
    JLinkEntityWrapper parentNode = (JLinkEntityWrapper) JLinkEntityWrapper.getWrapper(this, parent);
    // Climbs while the parent has no wrapper, or while the current node is its parent wrapper's
    // only child, so the rebuild also covers such a parent; it stops at the top entity, whose
    // parent is null.
    while (parent != null && (parentNode == null || (node != null && isSingleChild(parentNode, node)))) {
      entity = parent;  // new update point is parent
      node = parentNode;
      parent = parent.getJParent();
      parentNode = parent != null ? (JLinkEntityWrapper) JLinkEntityWrapper.getWrapper(this, parent) : null;
    }
    return entity;
  }

  public void updateTree(JEntity entity) {
    // An entity from another document is swapped for the target entity of its first sourcing link;
    // without such a link it is kept as is.
    if (entity.getRoot() != root) {
      Link link = getFirstSourcingLink(entity, false);
      if (link != null) {
        entity = (JEntity) link.getTargetXtencilEntity();
      }
    }

    // A link without a target entity gives null here, and the whole tree is rebuilt.
    if (entity == null) {
      treeModel.setRoot(constructTree(root));
      return;
    }

    JEntity updatePoint = getUpdatePoint(entity);
    if (updatePoint == null) {
      treeModel.setRoot(constructTree(root));  // entity has no parent -> update whole tree
    } else {
      JLinkEntityWrapper linkedNode = (JLinkEntityWrapper) JLinkEntityWrapper.getWrapper(this, updatePoint);
      JEntity parent = updatePoint.getJParent();
  
      if (parent != null) {
        JLinkEntityWrapper wrapperParent = (JLinkEntityWrapper) JLinkEntityWrapper.getWrapper(this, parent);
        if (wrapperParent != null) {
          // The index is computed from entities before the old node is removed, so the removal
          // does not shift it.
          int index = getLinkedIndex(updatePoint);
          if (linkedNode != null && linkedNode.getParent() != null) {
            treeModel.removeNodeFromParent(linkedNode);
          }
          LinkTreeNode childNode = constructTree(updatePoint);
          try {
            // A null subtree means the update point no longer has a link, and its node simply
            // stays removed.
            if (childNode != null) {
              treeModel.insertNodeInto(childNode, wrapperParent, index);
            }
            // Success returns early; a thrown insertion falls through to the full rebuild below.
            return;
          } catch (RuntimeException e) {
            logger.warn("failed to insert {} into {} at {}", childNode, wrapperParent, index);
            logger.warn("parentWrapper: {}", TreeNodes.toString(wrapperParent));
            logger.warn("update entity: {}", updatePoint.getTreeString());
            XDApp.reportError("failed to update link tree", e);
          }
        }
      }
      treeModel.setRoot(constructTree(root));
    }
  }
  
}
