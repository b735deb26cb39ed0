// Small working replacement of an absent outside library (sps.gui.util), written from its callers.
package sps.gui.util;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public final class PositionHelper {

    private PositionHelper() {}

    /** Centres w on its owner when that is showing, else on the usable part of the screen. */
    public static void center(Window w) {
        Window owner = w.getOwner();
        Rectangle r;
        if (owner != null && owner.isShowing()) {
            r = owner.getBounds();
        } else {
            r = w.getGraphicsConfiguration().getBounds();
            Insets i = Toolkit.getDefaultToolkit().getScreenInsets(w.getGraphicsConfiguration());
            r = new Rectangle(r.x + i.left, r.y + i.top, r.width - i.left - i.right, r.height - i.top - i.bottom);
        }
        w.setLocation(r.x + (r.width - w.getWidth()) / 2, r.y + (r.height - w.getHeight()) / 2);
    }
}
