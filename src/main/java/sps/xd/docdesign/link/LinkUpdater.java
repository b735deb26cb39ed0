/*
 * Captures the expression of every link held by a set of entities and their descendants before a
 * move, then lists the links whose expression differs afterwards. compoundEditMaintainLinks
 * records that state and wraps the updater in an edit option. updateLinks has LinkGuests refresh
 * link properties under each changing entity, and showLinkChangeDialog shows the changed links
 * with their old and new expressions. changingEntities and preChangeState are shared by these
 * steps, so recording has to happen before the entities change, or every link reads as changed.
 */
package sps.xd.docdesign.link;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.doc.entity.Entity;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.undo.AddWithCompoundEditOption;
import sps.xd.docutils.Entities;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;
import sps.xd.swing.JPanelListCellRenderer;

/** 
 * Records the link expressions of entities before they change and reports the links whose expression changed.
 */
public class LinkUpdater {

    public class LinkState {
        /**
         * Holds the link's expression as captured by getLinkState, not a separately computed
         * entity path.
         */
        public final String referencedEntityPath;

        public LinkState(String referencedEntityPath) {   
            this.referencedEntityPath = referencedEntityPath;
        }
    }

    protected Set<Entity> changingEntities = new HashSet<>();
    /**
     * Keyed by Link, so later lookups in hasChanged and in the renderer depend on Link's own
     * equality.
     */
    protected Map<Link, LinkState> preChangeState= new HashMap<>();


    /** Records the link state of the given entities before they are moved. */
    public static AddWithCompoundEditOption compoundEditMaintainLinks(List<JEntity> compoundSelection) {
        LinkUpdater lu = new LinkUpdater();
        
        for (JEntity entity : compoundSelection) {
            lu.recordPreChangeState(entity);
        }
        return new LinkUpdaterEditDecorator.LinkUpdaterCompoundEditOption(lu);
    }
    
    /**
     * Only the entity passed in is added to changingEntities, while recording walks its whole
     * subtree. Later update and comparison passes recurse from these roots.
     */
    public void recordPreChangeState(Entity entity) {
        changingEntities.add(entity);
        recordPreChangeStateRecursive(entity);
    }
    
    private void recordPreChangeStateRecursive(Entity entity) {
        Iterator<?> linkItr = LinkGuests.getLinks(entity).iterator();
        while (linkItr.hasNext()) {
            Link link = (Link) linkItr.next();
            preChangeState.put(link, getLinkState(link));
        }
        Iterator<?> itr = ((JEntity) entity).iterator();
        while (itr.hasNext()) {
            JEntity subentity = (JEntity) itr.next();
            recordPreChangeStateRecursive(subentity);
        }
    }
    
    /**
     * Returns null for a null entity instead of asking Entities for a name.
     */
    private static String getFullExplicitJavaName(Entity entity) {
        if (null!=entity) {
            return Entities.getFullyQualifiedExplicitJavaName(entity);
        }
        return null;
    }

    public LinkState getLinkState(Link link) {
        return new LinkState(link.getExpression());
    }

    public boolean hasChanged(Link link) {
        LinkState state = preChangeState.get(link);
        // A link with no recorded state counts as changed. Objects.equal treats two nulls as
        // equal. Example: recorded "a.b" and current "a.c" count as changed.
        return (state == null) || !Objects.equal(state.referencedEntityPath, link.getExpression());
    }

    /**
     * Collects changed links held by the entity itself, then those under each entity its iterator
     * yields, depth first.
     */
    protected List<Link> getChanged(Entity entity) {
        List<Link> changed = new LinkedList<>();
        
        Iterables.addAll(changed, getChanged(LinkGuests.getLinks(entity)));
        
        Iterator<?> itr = ((JEntity) entity).iterator();
        while (itr.hasNext()) {
            JEntity subentity = (JEntity) itr.next();
            changed.addAll(getChanged(subentity));
        }
        return changed;
    }
    
    public Iterable<Link> getChanged(Iterable<Link> links) {
        // Returns a lazy filtered view, so hasChanged runs when the result is iterated and sees
        // expressions as they are at that moment.
        return Iterables.filter(links, new Predicate<Link>() {
            @Override
            public boolean apply(Link link) {
                return hasChanged(link);
            }
        });
    }
    
    
    public void updateLinks() {
        for (Entity entity : changingEntities) {
            LinkGuests.updatePropertiesRecursive(entity);
        }
    }
    
    


    public void showLinkChangeDialog(Window owner) {
        //find all links whose path has changed with respect to record
        List<Link> links = Lists.newArrayList(Iterables.concat(Iterables.transform(changingEntities, new Function<Entity, Iterable<Link>>(){

            @Override
            public Iterable<Link> apply(Entity entity) {
                return getChanged(entity);
            }
            
        })));
        //tell user the dropped items contain links and here are the changed link paths
        int linkCount = links.size();

        // Returns without showing anything when no recorded link changed.
        if (0 == linkCount) {
            return;
        }

        final JDialog dlg = new JDialog(owner, "Retaining Links",
                JDialog.DEFAULT_MODALITY_TYPE);

        dlg.setLayout(new MigLayout());

        dlg.add(
                new JLabel("This move will update $links links."
                        .replace("$links", String.valueOf(linkCount))),
                new CC().wrap());

        final JList list = new JList(links.toArray());
        list.setVisibleRowCount(5);
        list.setCellRenderer(new LinkChangeListCellRenderer());

        dlg.add(new JScrollPane(list), new CC().grow().push().wrap());

        final JButton bUpdate = new JButton("Update");
        dlg.add(bUpdate, new CC().split().span().tag("ok"));
        bUpdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Disposing the modal dialog releases the setVisible call at the end of
                // showLinkChangeDialog.
                dlg.dispose();
            }
        });

        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        dlg.setVisible(true);
    }
   
    /**
     * One panel is reused for every cell, and updatePanel refills its labels. The noCache layout
     * recalculates sizes each time the label text changes.
     */
    public class LinkChangeListCellRenderer extends JPanelListCellRenderer
            implements ListCellRenderer {
        private JLabel linkType = new JLabel();
        private JLabel holderPath = new JLabel();
        private JLabel originalPath = new JLabel();
        private JLabel newPath = new JLabel();

        public LinkChangeListCellRenderer() {
            super();
            setLayout(new MigLayout(new LC().noCache()));

            add(linkType, new CC().skip().split().span());
            add(new JLabel("in"));
            add(holderPath, new CC().wrap());

            JLabel before;
            add(before = new JLabel("before"));
            add(originalPath, new CC().wrap());
            JLabel after;
            add(after = new JLabel("after"));
            add(newPath, new CC().wrap());
            Font font = holderPath.getFont();
            font = font.deriveFont(Font.BOLD);
            linkType.setFont(font);
            holderPath.setFont(font);
            Font italic = before.getFont();
            italic = italic.deriveFont(Font.ITALIC);
            Color color = before.getForeground();
            color = color.brighter().brighter();
            before.setFont(italic);
            before.setForeground(color);
            after.setFont(italic);
            after.setForeground(color);
        }

        @Override
        public void updatePanel(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            if (value instanceof Link) {
                Link link = (Link) value;
                LinkState state = preChangeState.get(link);
                linkType.setText(link.isSourcing() ? "source expression"
                        : "target expression");
                holderPath.setText(
                        LinkUpdater.getFullExplicitJavaName(link.getHolderEntity()));

                // Shows "<empty>" when the link had no recorded state, which hasChanged treats as
                // changed.
                originalPath
                        .setText((null != state) ? state.referencedEntityPath : "<empty>");
                newPath.setText(link.getExpression());
            } else {
                originalPath.setText("??");
                newPath.setText("??");
            }
        }
    }

}
