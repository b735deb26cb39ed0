package sps.xd.swing;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Simple dialog abstraction - uses modality types rather than the setModal methods,
 * and cancels the dialog when Escape is pressed.
 * 
 * TODO: Could maybe just stop using JDialog and use the JRE dialog classes or other helper classes instead?
 */
public class XDDialog extends JDialog {

    /**
     * Key under which Escape is bound in the root pane's action map.
     */
    public static String CANCEL_ACTION = "cancel";

    public XDDialog(Window owner, String title) {
        this(owner, title, false);
    }

    public XDDialog(Window owner, String title, boolean modal) {
        // Modal means the default modality type, application modal; otherwise the dialog is
        // modeless.
        super(owner, title, (modal) ? Dialog.DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        init();
    }
    
    private void init() {
        
        KeyStroke escape = KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0);
        // This input map is used so that Escape works whichever child has focus.
        InputMap inputMap = this.getRootPane().getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        AbstractAction escapeAction = new AbstractAction(CANCEL_ACTION) {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };

        inputMap.put(escape, CANCEL_ACTION);
        this.getRootPane().getActionMap().put(CANCEL_ACTION, escapeAction);

    }

    /**
     * Override this to change what Escape does; by default it disposes the dialog.
     */
    public void cancel() {
        dispose();
    }
}
