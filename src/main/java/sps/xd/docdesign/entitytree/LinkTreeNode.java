/*
 * Tree node that exposes its link and whether it has one.
 */
package sps.xd.docdesign.entitytree;

import sps.xd.docutils.Link;

public interface LinkTreeNode extends EntityTreeNode
{
  public Link getLink();
  public boolean hasLink();
}
