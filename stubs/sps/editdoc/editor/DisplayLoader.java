// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.jtypes.JStringSet;
import sps.types.BooleanI;

/**
 * Builds the form of an entity. The document's DisplayerFactory is asked first; otherwise the
 * "displayer" property and the entity class choose: TabPanel or a vertical form for documents
 * and groups; for fields a text area (MultiLineEditbox, JavaEditbox or multiLineDisplayer),
 * a check box (booleans), a combo box (choice sets, Selectbox) or a text field.
 */
public class DisplayLoader {
    /** The live displayers of each entity. */
    private static final Map<JEntity, List<WeakReference<EntityDisplayer>>> registry =
        new WeakHashMap<JEntity, List<WeakReference<EntityDisplayer>>>();

    /** The displayer tree of the entity; the caller adds it to its container. */
    public static EntityDisplayer getDisplayer(Component parent, JEntity entity) {
        JDocument root = entity.getJRoot();
        Object f = root == null ? null : root.getProperty(DGEProperties.displayerFactory.key);
        if (f instanceof DisplayerFactory) {
            EntityDisplayer d = ((DisplayerFactory) f).getDisplayer(parent, entity);
            if (d != null)
                return d;
        }
        String kind = entity.getPropertyString(DGEProperties.displayer.key, "");
        kind = kind.substring(kind.lastIndexOf('.') + 1);
        if (entity instanceof JElement) {
            int k = kind.equals("MultiLineEditbox") || kind.equals("JavaEditbox") || Property.toBoolean(entity.getProperty("multiLineDisplayer"))
                ? FieldDisplayer.AREA : (Object) entity instanceof BooleanI ? FieldDisplayer.CHECK
                : entity instanceof JStringSet || kind.equals("Selectbox") ? FieldDisplayer.CHOICE : FieldDisplayer.TEXT;
            FieldDisplayer d = new FieldDisplayer(k);
            Object drop = root == null ? null : root.getProperty(DGEProperties.entityDragAndDropFactory.key);
            if (d.editor instanceof JTextComponent && drop instanceof DropTargetHandlerFactory)
                ((DropTargetHandlerFactory) drop).getDropTargetHandler().enableDrop((JTextComponent) d.editor);
            d.setEntity(entity);
            return d;
        }
        if (kind.equals("TabPanel")) {
            TabPanel t = new TabPanel();
            t.setEntity(entity);
            GenericPanel own = new GenericPanel();
            for (Iterator<JEntity> i = entity.iterator(); i.hasNext();) {
                JEntity c = i.next();
                if (shown(c) && c instanceof JElement)
                    addRow(own, c);
            }
            if (own.getComponentCount() > 0) {
                own.finish();
                t.getJTabbedPane().addTab(entity.getLabel(), new JScrollPane(own));
            }
            for (Iterator<JEntity> i = entity.iterator(); i.hasNext();) {
                JEntity c = i.next();
                if (shown(c) && !(c instanceof JElement))
                    t.getJTabbedPane().addTab(c.getLabel(), new JScrollPane(getDisplayer(t, c)));
            }
            return t;
        }
        GenericPanel g = new GenericPanel();
        g.setEntity(entity);
        for (Iterator<JEntity> i = entity.iterator(); i.hasNext();) {
            JEntity c = i.next();
            if (shown(c))
                addRow(g, c);
        }
        g.finish();
        return g;
    }

    private static boolean shown(JEntity e) {
        Object d = e.getProperty("display");
        return d == null || Property.toBoolean(d);
    }

    /**
     * A field: label and editor, sized by percentWidth/adjustWidth (pixels, 20 to 999) and
     * percentHeight; text areas and code editors fill. A group: its form in a titled border.
     */
    private static void addRow(GenericPanel panel, JEntity c) {
        EntityDisplayer d = getDisplayer(panel, c);
        if (!(c instanceof JElement)) {
            d.setBorder(BorderFactory.createTitledBorder(c.getLabel()));
            panel.addRow(null, d, GridBagConstraints.HORIZONTAL);
            return;
        }
        String help = null;
        JDocument root = c.getJRoot();
        if (root != null && Property.toBoolean(root.getProperty(DGEProperties.helpPresentation.key)))
            help = c.getPropertyString(DGEProperties.helpText.key);
        JLabel label = c.getLabel() == null || c.getLabel().length() == 0 ? null : new JLabel(c.getLabel());
        JComponent tip = d instanceof FieldDisplayer ? ((FieldDisplayer) d).editor : d;
        if (help != null) {
            tip.setToolTipText(help);
            if (label != null)
                label.setToolTipText(help);
        }
        int width = size(c, "percentWidth", size(c, "adjustWidth", 0));
        boolean area = !(d instanceof FieldDisplayer) || ((FieldDisplayer) d).kind == FieldDisplayer.AREA;
        if (area) {
            int height = size(c, "percentHeight", 0);
            if (height > 0 && d instanceof FieldDisplayer)
                d.setPreferredSize(new Dimension(width > 0 ? width : 200, height));
            panel.addRow(label, d, GridBagConstraints.BOTH);
        } else if (width > 0) {
            Dimension s = new Dimension(width, d.getPreferredSize().height);
            d.setPreferredSize(s);
            d.setMinimumSize(s);
            panel.addRow(label, d, GridBagConstraints.NONE);
        } else {
            panel.addRow(label, d, GridBagConstraints.HORIZONTAL);
        }
    }

    /** A size property between 20 and 999, else dflt. */
    private static int size(JEntity e, String key, int dflt) {
        try {
            int v = Integer.parseInt(e.getPropertyString(key, "").trim());
            return v >= 20 && v < 1000 ? v : dflt;
        } catch (NumberFormatException ex) {
            return dflt;
        }
    }

    static void register(EntityDisplayer d, JEntity old, JEntity e) {
        if (old != null && registry.containsKey(old))
            for (Iterator<WeakReference<EntityDisplayer>> i = registry.get(old).iterator(); i.hasNext();)
                if (i.next().get() == d)
                    i.remove();
        if (e == null)
            return;
        List<WeakReference<EntityDisplayer>> l = registry.get(e);
        if (l == null)
            registry.put(e, l = new ArrayList<WeakReference<EntityDisplayer>>());
        for (WeakReference<EntityDisplayer> r : l)
            if (r.get() == d)
                return;
        l.add(new WeakReference<EntityDisplayer>(d));
    }

    /** The live displayers of the entity (empty for null). */
    public static Collection getDisplayerList(JEntity entity) {
        List<EntityDisplayer> l = new ArrayList<EntityDisplayer>();
        if (entity != null && registry.containsKey(entity))
            for (WeakReference<EntityDisplayer> r : registry.get(entity))
                if (r.get() != null && r.get().getEntity() == entity)
                    l.add(r.get());
        return l;
    }

    /** Refreshes the field displayers of every entity under root. */
    public static void refresh(JEntity root) {
        List<EntityDisplayer> all = new ArrayList<EntityDisplayer>();
        for (Map.Entry<JEntity, List<WeakReference<EntityDisplayer>>> en : new ArrayList<Map.Entry<JEntity, List<WeakReference<EntityDisplayer>>>>(registry.entrySet()))
            if (en.getKey() == root || en.getKey().getJRoot() == root)
                for (WeakReference<EntityDisplayer> r : en.getValue())
                    if (r.get() instanceof ElementDisplayer)
                        all.add(r.get());
        for (EntityDisplayer d : all)
            d.refresh();
    }

    /** Commits the value of the focused field of the document, as if it had lost the focus. */
    public static void focusLostKludge(JDocument doc) {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        for (Component c = owner; c != null; c = c.getParent())
            if (c instanceof ElementDisplayer) {
                ElementDisplayer d = (ElementDisplayer) c;
                if (d.element != null && d.element.getJRoot() == doc)
                    d.focusLostImpl(new FocusEvent(owner, FocusEvent.FOCUS_LOST));
                return;
            }
    }
}
