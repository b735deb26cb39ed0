// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.Component;
import java.awt.Container;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sps.editdoc.jdoc.JEntity;

/** The Swing view of an entity. */
public abstract class EntityDisplayer extends JPanel {
    protected Logger logger = Logger.getLogger(getClass().getName());
    protected JEntity entity;

    public JEntity getEntity() {
        return entity;
    }

    /** Shows another entity: registers this view under it and runs postEntitySwap when it changed. */
    public void setEntity(JEntity e) {
        JEntity old = entity;
        entity = e;
        DisplayLoader.register(this, old, e);
        if (e != old)
            postEntitySwap(e);
    }

    /** Hook run after the entity changed. */
    protected void postEntitySwap(JEntity newEnt) {
    }

    /** Re-reads the values; a container refreshes the displayers inside it. */
    public void refresh() {
        refreshInside(this);
    }

    private static void refreshInside(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof EntityDisplayer)
                ((EntityDisplayer) k).refresh();
            else if (k instanceof Container)
                refreshInside((Container) k);
        }
    }

    public Component getComponent() {
        return this;
    }
}
