// Small working replacement of an absent outside library (sps.gui.swing), written from its callers.
package sps.gui.swing;

import javax.swing.JInternalFrame;

/** Base of the designer's document frames: resizable, maximizable and iconifiable; the desktop closes them. */
public class SPSInternalFrame extends JInternalFrame {

    public SPSInternalFrame() {
        super("", true, false, true, true);
    }
}
