/*
 * Turns DDMFMenus item groups on and off for an application state. setInitial sets the startup
 * state. setXnet chooses from whether a frame is maximized, whether it is an Xnet command document
 * and, inside those branches, emptiness or the open frame count. Any group a branch doesn't name
 * keeps its previous setting. Move and paste are always disabled at the end.
 */
package sps.xd.docdesign;

import javax.swing.JInternalFrame;

public class MenuEnabler {

    /**
     * Sets the menus for the initial application state.
     * @param menuBar
     */
    public static void setInitial(DDMFMenus menuBar) {
        // Of the twelve groups set here, only XD, Xtencil application and Xnet application start
        // enabled. Empty and non-empty Xnet, move and paste are left untouched.
        menuBar.setEnabledXD(true);
        menuBar.setEnabledXDApp(false);
        menuBar.setEnabledXtencilApp(true);
        menuBar.setEnabledXnetApp(true);
        menuBar.setEnabledXtencilXnet(false);
        menuBar.setEnabledIndXtencil(false);
        menuBar.setEnabledIndXnet(false);
        menuBar.setEnabledChangeXtencil(false);
        menuBar.setEnabledChangeXnet(false);
        menuBar.setEnabledCloseXd(false);
        menuBar.setEnabledAddXd(false);
        menuBar.setEnabledDeleteLink(false);
    }


    /**
     * bEmpty is read only when bIsXnet is true, and frames only for its length in the
     * non-maximized, non-Xnet case.
     */
    public static void setXnet(DDMFMenus menuBar,
            JInternalFrame[] frames,
            boolean bMax,
            boolean bIsXnet,
            boolean bEmpty) {

        // The maximized branch only enables groups. For example, a maximized empty Xnet document
        // enables just the empty-Xnet group and leaves non-empty Xnet and XD application as they
        // were.
        if (bMax) { // frame is maximized
            if (bIsXnet) { // XnetCommandDocument
                menuBar.setEnabledXtencilApp(false);
                menuBar.setEnabledXnetApp(true);
                if (bEmpty) {
                    menuBar.setEnabledEmptyXnet(true);
                } else {
                    menuBar.setEnabledEmptyXnet(true);
                    menuBar.setEnabledNonEmptyXnet(true);
                    menuBar.setEnabledXDApp(true);
                }
            } else { // some TargetXtencil or SourceXtencils
                menuBar.setEnabledXtencilApp(true);
                menuBar.setEnabledXnetApp(false);

                menuBar.setEnabledCloseXd(true);
                menuBar.setEnabledXDApp(true);

            }
        } else { // no frame is maximized
            if (bIsXnet) { // XnetCommandDocument
                menuBar.setEnabledXDApp(false);

                menuBar.setEnabledXtencilApp(true);
                menuBar.setEnabledXnetApp(true);

                menuBar.setEnabledXtencilXnet(false);
                menuBar.setEnabledIndXtencil(false);

                if (bEmpty)
                    menuBar.setEnabledEmptyXnet(false);

                menuBar.setEnabledNonEmptyXnet(false);
                menuBar.setEnabledEmptyXnet(false);
                menuBar.setEnabledChangeXtencil(false);
                menuBar.setEnabledChangeXnet(false);

                menuBar.setEnabledCloseXd(false);

                menuBar.setEnabledAddXd(false);
                menuBar.setEnabledDeleteLink(false);
            } else {
                // With open frames, a non-maximized non-Xnet state changes nothing here apart from
                // the move and paste items below.
                if (frames.length == 0) { // no open frames
                    menuBar.setEnabledXDApp(false);

                    menuBar.setEnabledXtencilApp(true);
                    menuBar.setEnabledXnetApp(true);

                    menuBar.setEnabledXtencilXnet(false);
                    menuBar.setEnabledIndXtencil(false);
                    menuBar.setEnabledIndXnet(false);
                    menuBar.setEnabledChangeXtencil(false);
                    menuBar.setEnabledChangeXnet(false);

                    menuBar.setEnabledCloseXd(false);
                    menuBar.setEnabledAddXd(false);
                    menuBar.setEnabledDeleteLink(false);
                }
            }
        } // end setting menus

        // disabled in every state:
        menuBar.setMoveMIEnable(false);
        menuBar.setPasteMIEnable(false);
    }

}
