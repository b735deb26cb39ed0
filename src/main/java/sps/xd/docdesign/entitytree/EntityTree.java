/*
 * Displays document entities in a JTree and draws each node from the entity's state. The font is
 * bold when the entity has Java code, and the text takes the link color when it has link guests.
 * The icon is one of the statically loaded images, chosen from the linked, conditional, code,
 * lookup and empty-group flags. The Swing model comes from an EntityTreeModel. The tree removes
 * copy, cut and paste from its action map chain and installs NameTreeCellRender for every row.
 */
package sps.xd.docdesign.entitytree;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import sps.doc.entity.EntityList;
import sps.editdoc.factory.Lookup;
import sps.editdoc.jdoc.JEntity;
import sps.xd.Resources;
import sps.xd.docdesign.EntityModifier;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;

public class EntityTree extends JTree {
  private XtencilFrame xtencilFrame = null;
  protected EntityTreeModel entityTreeModel = null;
  
  /**
   * All start null and are filled by the static block below; an icon left null makes the renderer
   * draw that case with no icon.
   */
  private static ImageIcon doc = null, grp = null, fld = null, linkedIcon = null, linkedCodeIcon = null, lookupIcon = null,
      lookupCodeIcon = null, linkedLookupIcon = null, linkedCodeLookupIcon = null, linkedCondIcon = null,
      linkedCondCodeIcon = null, linkedCondLookupIcon = null, linkedCondCodeLookupIcon = null, codeIcon = null,
      grpLinkedIcon = null, grpLinkedCodeIcon = null, grpLookupIcon = null, grpCodeIcon = null;
  /**
   * DOC_ICON and NODE_ICON name the same image, so document roots and plain field nodes look
   * alike.
   */
  private static final String DOC_ICON = "images/node.png",
          GRP_ICON = "images/groupnode.png",
  GRP_LOOKUP_ICON = "images/grouplookupnode.png",
          GRP_CODE_ICON = "images/groupcodenode.png",
          GRP_LINK_ICON =  "images/grouplinkednode.png",
          GRP_LINKEDCODE_ICON = "images/grouplinkedcodenode.png",
          NODE_ICON = "images/node.png",
          LNK_LOOKUP_ICON = "images/linkedlookupnode.png",
          LOOKUP_ICON = "images/lookupnode.png",
          LOOKUP_CODE_ICON = "images/lookupcodenode.png",
          LNK_ICON = "images/linkednode.png",
          LNK_COND_ICON = "images/linkedcondnode.png",
          LNK_COND_LOOKUP_ICON = "images/linkedcondlookupnode.png",
          LNK_COND_CODE_ICON = "images/linkedcondcodenode.png",
          LNK_COND_CODE_LOOKUP_ICON = "images/linkedcondcodelookupnode.png",
          LNK_CODE_ICON = "images/linkedcodenode.png",
          LNK_CODE_LOOKUP_ICON = "images/linkedcodelookupnode.png",
          CODE_ICON = "images/codenode.png";
  static {
    // One try covers every load, so the first read that throws stops the rest and leaves that icon
    // and all later ones null; the error is only printed.
    try {
      doc = new ImageIcon(ImageIO.read(Resources.get(DOC_ICON)));
      grp = new ImageIcon(ImageIO.read(Resources.get(GRP_ICON)));
      fld = new ImageIcon(ImageIO.read(Resources.get(NODE_ICON)));
      linkedIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_ICON)));
      linkedCodeIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_CODE_ICON)));
      lookupIcon = new ImageIcon(ImageIO.read(Resources.get(LOOKUP_ICON)));
      lookupCodeIcon = new ImageIcon(ImageIO.read(Resources.get(LOOKUP_CODE_ICON)));
      linkedLookupIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_LOOKUP_ICON)));
      linkedCodeLookupIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_CODE_LOOKUP_ICON)));
      linkedCondIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_COND_ICON)));
      linkedCondLookupIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_COND_LOOKUP_ICON)));
      linkedCondCodeIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_COND_CODE_ICON)));
      linkedCondCodeLookupIcon = new ImageIcon(ImageIO.read(Resources.get(LNK_COND_CODE_LOOKUP_ICON)));
      codeIcon = new ImageIcon(ImageIO.read(Resources.get(CODE_ICON)));
      grpLinkedIcon = new ImageIcon(ImageIO.read(Resources.get(GRP_LINK_ICON)));
      grpLookupIcon = new ImageIcon(ImageIO.read(Resources.get(GRP_LOOKUP_ICON)));
      grpLinkedCodeIcon = new ImageIcon(ImageIO.read(Resources.get(GRP_LINKEDCODE_ICON)));
      grpCodeIcon = new ImageIcon(ImageIO.read(Resources.get(GRP_CODE_ICON)));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /** Creates an empty tree w/o any model (call setModel for that) */
  public EntityTree() {
    // xtencilFrame and entityTreeModel stay null with this constructor.
    this.init();
  }

  /** Creates a Tree backed by specified TreeModel */
  public EntityTree(XtencilFrame xfrm, EntityTreeModel model) {
    this.xtencilFrame  = xfrm;
    this.entityTreeModel = model;
    if (model != null) {
      // entityTreeModel is not updated when the tree's TreeModel is replaced;
      // it has to be kept in sync wherever the model of the tree is replaced
      super.setModel(model.getTreeModel());
    }
    this.init();
  }

  private void init() {
    this.setBackground(Color.WHITE);
    removeHandledActions();
    this.setCellRenderer(new NameTreeCellRender());
  }

  /**
   * The tree handles no copy, cut or paste key binding of its own once these keys are removed.
   */
  private void removeHandledActions() {
    ActionMap am = getActionMap();
    removeAction("copy", am);
    removeAction("cut", am);
    removeAction("paste", am);
  }

  /**
   * ActionMap lookups fall through to parent maps, so the key is removed from this map and from
   * each ancestor in turn; removing it only here would leave it resolvable.
   */
  private void removeAction(Object actionKey, ActionMap am) {
    am.remove(actionKey);
    if (am.getParent() != null)
      removeAction(actionKey, am.getParent());
  }

  public class NameTreeCellRender extends DefaultTreeCellRenderer {
    /**
     * RGB 0,83,149, applied only to unselected linked nodes so the selection's own foreground is
     * kept.
     */
    private final Color linkColor = new Color(0, 83, 149);
    private boolean selected;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
        int row, boolean hasFocus) {
      // The super call returns this same renderer with text, colors and default icon set for the
      // row; the code below then overrides font, foreground and icon.
      final JLabel lbl = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      this.setText(lbl.getText());
      this.setOpaque(false);
      this.selected = sel;
      JEntity jEnt = null;
      // Values that are not EntityTreeNode keep the text, colors and icon chosen by the super
      // call.
      if (value instanceof EntityTreeNode) {
        jEnt = ((EntityTreeNode) value).getEntity();
        boolean isCode = EntityModifier.hasJavaCode(jEnt);
        if (isCode)
          setFont(XtencilDesigner.boldFont);
        else
          setFont(XtencilDesigner.font);
        boolean isLinked = hasLink(jEnt);
        // Example: a non-empty field with a conditional link, Java code and a lookup gets
        // linkedCondCodeLookupIcon; the same field with only unconditional links gets
        // linkedCodeLookupIcon.
        if (isLinked) {
          if (!selected)
            setForeground(linkColor);
          // A conditional link changes the icon only for entities that are not empty groups; an
          // empty group gets the same group icon it would get with a plain link.
          if (hasConditionalLink(jEnt)) {
            if (isCode) {
              if (isEmptyGrp(jEnt)) {
                setIcon(grpLinkedCodeIcon);
              } else {
                if (hasLookup(jEnt))
                  setIcon(EntityTree.linkedCondCodeLookupIcon);
                else
                  setIcon(EntityTree.linkedCondCodeIcon);
              }
            } else {
              if (isEmptyGrp(jEnt))
                setIcon(grpLinkedIcon);
              else {
                if (hasLookup(jEnt))
                  setIcon(EntityTree.linkedCondLookupIcon);
                else
                  setIcon(EntityTree.linkedCondIcon);
              }
            }
          } else {
            if (isCode) {
              if (isEmptyGrp(jEnt))
                setIcon(grpLinkedCodeIcon);
              else if (hasLookup(jEnt))
                setIcon(EntityTree.linkedCodeLookupIcon);
              else
                setIcon(linkedCodeIcon);
            } else {
              if (isEmptyGrp(jEnt))
                setIcon(grpLinkedIcon);
              else if (hasLookup(jEnt))
                setIcon(EntityTree.linkedLookupIcon);
              else
                setIcon(linkedIcon);
            }
          }
        } else if (isCode) {
          if (isEmptyGrp(jEnt))
            setIcon(grpCodeIcon);
          else if (hasLookup(jEnt))
            setIcon(EntityTree.lookupCodeIcon);
          else
            setIcon(EntityTree.codeIcon);
        } else
          if (jEnt.getJRoot() == null)
            setIcon(doc);
          else {
            // Reached only when the entity has a JRoot, since a null JRoot is drawn with the doc
            // icon. Only here, for unlinked code-free empty groups, does a lookup have its own
            // group icon; the linked and code branches ignore lookup for empty groups.
            if (isEmptyGrp(jEnt)) {
              if (hasLookup(jEnt))
                setIcon(EntityTree.grpLookupIcon);
              else
                setIcon(grp);
            } else {
              if (hasLookup(jEnt))
                setIcon(EntityTree.lookupIcon);
              else
                setIcon(fld);
            }
          }
      }
      // The renderer is one shared component for all rows, so every varying property must be set
      // on each call: the super call resets text and foreground, and each EntityTreeNode branch
      // sets both font and icon.
      return this;
    }

    private boolean isEmptyGrp(JEntity jEnt) {
      // Only an EntityList with zero children counts; a non-empty list falls through to the field
      // icons.
      return jEnt instanceof EntityList && (jEnt.getChildrenCount() == 0);
    }

    private boolean hasLookup(JEntity jEnt) {
      return Lookup.hasLookup(jEnt);
    }

    private boolean hasLink(JEntity jEnt) {
      // Looks only at the entity's own link guests; children are not consulted, unlike
      // JLinkEntityWrapper.hasLink with checkChild.
      return !LinkGuests.getLinks(jEnt).isEmpty();
    }

    private boolean hasConditionalLink(JEntity jEnt) {
      // Scans the same link list and stops at the first conditional link.
      for (Link l:LinkGuests.getLinks(jEnt)) {
        if (l.isConditional())
          return true;
      }
      return false;
    }
  }
}
