// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

/**
 * Shows a document or group as tabs: its own fields in a first tab, then one tab per child
 * group. With a null layout the tabbed pane keeps the bounds given to it, stretched to the
 * panel (less the border) when auto resize is on.
 */
public class TabPanel extends EntityDisplayer {
    private static boolean autoResize;
    private final JTabbedPane tabs = new JTabbedPane();
    private int border;
    private Dimension minTabs;

    public TabPanel() {
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    public static void setAutoResize(boolean on) {
        autoResize = on;
    }

    public void setBorderSize(int size) {
        border = size;
        setBorder(BorderFactory.createEmptyBorder(size, size, size, size));
    }

    public JTabbedPane getJTabbedPane() {
        return tabs;
    }

    private Dimension minTabs() {
        if (minTabs == null)
            minTabs = tabs.getSize();
        return minTabs;
    }

    public Dimension getPreferredSize() {
        if (getLayout() != null || isPreferredSizeSet())
            return super.getPreferredSize();
        Rectangle b = tabs.getBounds();
        return new Dimension(b.x + minTabs().width + border, b.y + minTabs().height + border);
    }

    public void doLayout() {
        if (getLayout() != null || !autoResize) {
            super.doLayout();
            return;
        }
        Rectangle b = tabs.getBounds();
        tabs.setSize(Math.max(minTabs().width, getWidth() - b.x - border), Math.max(minTabs().height, getHeight() - b.y - border));
    }
}
