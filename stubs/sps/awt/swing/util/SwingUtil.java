// Small working replacement of an absent outside library (sps.awt.swing.util), written from its callers.
package sps.awt.swing.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** Menu builders and window placement. */
public final class SwingUtil {

    private SwingUtil() {}

    public static JMenuItem createEnabledJMI(String label, int mnemonic, String actionCommand, ActionListener l) {
        return init(new JMenuItem(label), mnemonic, actionCommand, l);
    }

    public static JMenuItem createEnabledJMI(String label, int mnemonic, String actionCommand) {
        return init(new JMenuItem(label), mnemonic, actionCommand, null);
    }

    public static JMenu createEnabledJM(String label, int mnemonic) {
        return init(new JMenu(label), mnemonic, null, null);
    }

    public static JCheckBoxMenuItem createEnabledJCMI(String label, int mnemonic, String actionCommand, ActionListener l) {
        return init(new JCheckBoxMenuItem(label), mnemonic, actionCommand, l);
    }

    /** Mirrors source's enabled, selected and visible state on target; nothing if either is null. */
    public static void boundJMI1ToJMI2(JMenuItem target, JMenuItem source) {
        if (target == null || source == null)
            return;
        target.setEnabled(source.isEnabled());
        target.setSelected(source.isSelected());
        target.setVisible(source.isVisible());
    }

    public static void centerFrameInScreen(Window w) {
        Rectangle screen = w.getGraphicsConfiguration().getBounds();
        Dimension d = w.getSize();
        w.setLocation(screen.x + (screen.width - d.width) / 2, screen.y + (screen.height - d.height) / 2);
    }

    // a mnemonic > 0 is set as a key code; 'a'..'z' are key codes only in upper case
    private static <B extends AbstractButton> B init(B b, int mnemonic, String actionCommand, ActionListener l) {
        b.setEnabled(true);
        if (mnemonic > 0)
            b.setMnemonic(mnemonic >= 'a' && mnemonic <= 'z' ? Character.toUpperCase((char) mnemonic) : mnemonic);
        if (actionCommand != null)
            b.setActionCommand(actionCommand);
        if (l != null)
            b.addActionListener(l);
        return b;
    }
}
