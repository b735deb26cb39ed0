/*
 * Decides which side of a proposed link between two entities should be referenced, and finds the
 * closest existing link between them. The constructor does all the work: it counts the repeatable
 * groups around the source and the target through EntityLinker, then picks the side with more
 * groups as the solution type and referenced entity. It also searches for the nearest link by
 * walking up both parent chains together. The getters only expose those results.
 */
package sps.xd.docdesign.link;

import java.util.Iterator;

import sps.doc.entity.Entity;
import sps.xd.docutils.Entities;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;
import sps.xd.docutils.LinkType;

public class SolutionBuilder {

  protected Entity sourceXtencilEntity;
  protected Entity targetXtencilEntity;

  private int sourceRepeatableCount;
  private int targetRepeatableCount;

  private Link closestLink;
  /**
   * These stay 0 when no closest link is found.
   */
  private int closestLinkSourceRepeatableCount = 0;
  private int closestLinkTargetRepeatableCount = 0;
  
  private LinkType linkSolutionType;
  private Entity referencedEntity;

  public SolutionBuilder(Entity sourceXtencilEntity, Entity targetXtencilEntity) {

    this.sourceXtencilEntity = sourceXtencilEntity;
    this.targetXtencilEntity = targetXtencilEntity;

    sourceRepeatableCount = EntityLinker.getRepeatableGroupCount(sourceXtencilEntity);
    targetRepeatableCount = EntityLinker.getRepeatableGroupCount(targetXtencilEntity);

    this.closestLink = findClosestLink(sourceXtencilEntity, targetXtencilEntity);
    if (closestLink != null) {
      closestLinkSourceRepeatableCount = EntityLinker
          .getRepeatableGroupCount(closestLink.getSourceXtencilEntity());

      closestLinkTargetRepeatableCount = EntityLinker
          .getRepeatableGroupCount(closestLink.getTargetXtencilEntity());
    }
    // Example: a source inside 2 repeatable groups and a target inside 1 gives SOURCE with the
    // source as referenced entity. Equal counts leave both the solution type and the referenced
    // entity null.
    if (sourceRepeatableCount > targetRepeatableCount) {
      linkSolutionType = LinkType.SOURCE;
      referencedEntity = sourceXtencilEntity;

    } else if (targetRepeatableCount > sourceRepeatableCount) {

      linkSolutionType = LinkType.TARGET;
      referencedEntity = targetXtencilEntity;

    }

  }

  public Entity getSourceXtencilEntity() {
    return sourceXtencilEntity;
  }

  public Entity getTargetXtencilEntity() {
    return targetXtencilEntity;
  }

  public int getSourceRepeatableCount() {
    return sourceRepeatableCount;
  }

  public int getTargetRepeatableCount() {
    return targetRepeatableCount;
  }

  public Link getClosestLink() {
    return closestLink;
  }

  public LinkType getLinkSolutionType() {
    return linkSolutionType;
  }

  public Entity getReferencedEntity() {
    return referencedEntity;
  }

  /**
   * Get the closest link between two entities
   */

  static Link findClosestLink(Entity sourceXtencilEntity, Entity targetXtencilEntity) {

    // The recursion ends here when either parent chain runs out.
    if (sourceXtencilEntity == null || targetXtencilEntity == null)
      return null;

    for (Iterator it = LinkGuests.getLinks(sourceXtencilEntity).iterator(); it.hasNext();) {
      Link link = (Link) it.next();

      // The first link of the source, in list order, whose holder or referenced entity is related
      // to the target through Entities.isAncestorOrSelf wins.
      if (Entities.isAncestorOrSelf(link.getHolderEntity(), targetXtencilEntity)
          || Entities.isAncestorOrSelf(link.getReferencedEntity(), targetXtencilEntity)) {

        return link;
      }
    }

    return findClosestAncestorLink(sourceXtencilEntity, targetXtencilEntity);

  }

  /**
   * Get the closest link between the parents of two entities
   */
  private static Link findClosestAncestorLink(Entity sourceXtencilEntity, Entity targetXtencilEntity) {
    // Both entities climb one level together, so the search fails as soon as the shallower chain
    // reaches its top.
    return findClosestLink(sourceXtencilEntity.getParent(), targetXtencilEntity.getParent());

  }
}
