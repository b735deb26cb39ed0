package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;

/**
 * Starts the designer and does what a user does through its menu commands: a new Xtencil, a group
 * and a field, Save As, Close and opening the file again. Needs a display (Xvfb will do).
 */
public class XtencilDesignerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Messages of the dialogs the driver answered. */
    private final List<String> dialogs = new ArrayList<>();

    @Test
    public void newXtencilWithGroupAndFieldIsSavedAndOpenedAgain() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // settings the designer saves go to the temp folder, not the working folder
        new XDProperties(null, new File(tmp.getRoot(), "XtencilDesigner.properties").getPath());
        XDApp.init();
        final File file = new File(tmp.getRoot(), "order.xtl");
        final Object[] result = new Object[4];
        Timer driver = dialogDriver(file);
        driver.start();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    XtencilDesigner xd = new XtencilDesigner();
                    xd.setVisible(true);
                    try {
                        result[0] = xd.getJMenuBar().getMenuCount();
                        xd.newBlankXtencil();
                        xd.add(XtencilFrame.EntityType.GROUP);
                        xd.add(XtencilFrame.EntityType.FIELD);
                        result[1] = xd.saveAs();
                        xd.close();
                        result[2] = xd.getXtencilFrames().size();
                        xd.openXnet(file);
                        result[3] = xd.getActiveFrame() == null ? null : xd.getActiveFrame().getJDocument();
                    } finally {
                        xd.dispose();
                    }
                }
            });
        } finally {
            driver.stop();
        }
        assertEquals(6, result[0]);
        assertEquals("dialogs: " + dialogs, file, result[1]);
        assertEquals(0, result[2]);
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("GROUPDEF") && xml.contains("FIELDDEF"));
        JDocument doc = (JDocument) result[3];
        assertNotNull("dialogs: " + dialogs, doc);
        assertEquals(1, doc.getChildrenCount());
        JEntity group = doc.getJChild(0);
        assertEquals("Group 1", group.getLabel());
        assertEquals("Field 1", group.getJChild(0).getLabel());
    }

    /** Answers the file chooser with the given file and any message or question with Yes. */
    private Timer dialogDriver(final File file) {
        return new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Window w : Window.getWindows()) {
                    if (!(w instanceof JDialog) || !w.isShowing()) {
                        continue;
                    }
                    JFileChooser chooser = find(w, JFileChooser.class);
                    JOptionPane pane = find(w, JOptionPane.class);
                    if (chooser != null) {
                        chooser.setSelectedFile(file);
                        chooser.approveSelection();
                    } else if (pane != null) {
                        dialogs.add(String.valueOf(pane.getMessage()));
                        pane.setValue(JOptionPane.YES_OPTION);
                    }
                }
            }
        });
    }

    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
