/*
 * Root panel with a border layout whose south region shows one swappable link-views panel.
 */
package sps.xd.docdesign;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DocDesignRootPane extends JPanel {
    
    protected JPanel linkViews = null;
    
    public DocDesignRootPane() {
        this.setLayout(new BorderLayout());
    }

    /**
     * Removes the previously shown panel first, so only one link-views panel stays in the
     * container.
     */
    public void setLinkViews(JPanel views) {
        if(currentLinkViews != null) {
            this.remove(currentLinkViews);
        }
        currentLinkViews = views;
        this.add(currentLinkViews,BorderLayout.SOUTH);
    }
    
    JPanel currentLinkViews = null;
}
