/*
 * Starts one designer window for the whole class and drives it through its menu commands from the
 * test thread, doing every Swing call on the event thread through on(). A Swing Timer, the dialog
 * driver, answers modal dialogs every 300 ms: file choosers get chooserFile or are cancelled,
 * option panes are recorded in dialogs and answered Yes or with inputAnswer, and the Create Jar
 * dialog is pointed at jarDir. Settings are written to a properties file in the class's temp
 * folder. After each test closeAll discards the open Xtencils and stray windows and resets the
 * driver's answers; the helpers at the end build XTL files and blank Xtencils and search component
 * trees by text, type or predicate.
 */
package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;
import javax.tools.ToolProvider;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.Trace;
import sps.xd.docdesign.XtencilFrame.EntityType;
import sps.xd.docdesign.converter.xsd.NodeMergeSchemaImpl;
import sps.xd.docdesign.converter.xsd.SchemaToJDocImpl;
import sps.xd.docdesign.entitytree.JLinkTree;
import sps.xd.docdesign.entitytree.LinkTreeNode;
import sps.xd.docdesign.fi.FIAdapter;
import sps.xd.docdesign.fi.XDFIAdapter;
import sps.xd.docdesign.util.XTLFileUtils;
import sps.xd.docdesign.wizard.NewXnetFromSourceWizard;
import sps.xd.docdesign.wizard.ui.OpenXnetUI;

/**
 * Starts the designer once and does what a user does through its menu commands, one test per job,
 * with the dialogs answered by a timer (dialogDriver). Needs a display (Xvfb will do).
 */
public class XtencilDesignerTest {

    /**
     * One folder for the whole class, since the designer and its settings file live across all
     * tests; files written by one test remain for the next.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The one designer window, built and shown on the event thread in start.
     */
    private static XtencilDesigner xd;
    /**
     * The dialog driver, running from start to stop.
     */
    private static Timer driver;
    /** Messages of the dialogs the driver answered. */
    private static final List<String> dialogs = new ArrayList<>();
    /**
     * The file the driver approves in any file chooser; xtl() also sets it, so a following open
     * picks up the file just written.
     */
    private static File chooserFile;
    /** True makes the driver cancel a file chooser instead of approving chooserFile. */
    private static boolean cancelChooser;
    /** The answer the driver gives an input dialog; null gives its first choice, UNINITIALIZED_VALUE cancels. */
    private static Object inputAnswer;
    /**
     * The folder the driver types into the Create Jar dialog; one test swaps it for a plain file
     * and restores it.
     */
    private static File jarDir;
    /**
     * Compiled classes land below this folder; tests wait for their class files here.
     */
    private static File jform;

    @BeforeClass
    public static void start() throws Exception {
        // On a headless host the class is skipped; stop then finds xd still null.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // settings the designer saves go to the temp folder, not the working folder
        new XDProperties(null, new File(tmp.getRoot(), "XtencilDesigner.properties").getPath());
        XDApp.init();
        jform = tmp.newFolder("jform");
        XDProperties.setProperty(XDProperties.jFormKey, jform.getPath());
        jarDir = tmp.newFolder("maps");
        // The driver runs from here on, so any dialog the designer shows from now is answered.
        driver = dialogDriver();
        driver.start();
        // The designer window is made and shown on the event thread.
        xd = on(new Callable<XtencilDesigner>() {
            public XtencilDesigner call() throws Exception {
                XtencilDesigner d = new XtencilDesigner();
                d.setVisible(true);
                return d;
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        // xd is null when start was skipped or failed before the window was made, leaving nothing
        // to stop.
        if (xd != null) {
            driver.stop();
            on(new Act() {
                void run() throws Exception {
                    xd.dispose();
                }
            });
        }
    }

    /** Closes whatever a test left open, without saving. */
    @After
    public void closeAll() throws Exception {
        on(new Act() {
            void run() throws Exception {
                // Clearing every save flag first means close finds no unsaved changes and asks
                // nothing.
                for (XtencilFrame f : xd.getXtencilFrames()) {
                    f.setSaveFlag(false);
                }
                // close acts on the selected frame, so each round selects the first one left until
                // none remain.
                while (!xd.getXtencilFrames().isEmpty()) {
                    xd.getXtencilFrames().get(0).setSelected(true);
                    xd.close();
                }
                // Any other showing window left by the test, such as forms, source viewers or tool
                // windows, is disposed.
                for (Window w : Window.getWindows()) {
                    if (w != xd && w.isShowing()) {
                        w.dispose();
                    }
                }
            }
        });
        // Driver answers go back to their defaults: approve choosers, first choice for inputs.
        dialogs.clear();
        inputAnswer = null;
        cancelChooser = false;
    }

    /** New Xtencil with a group and a field, Save As, Close, open again. */
    @Test
    public void newXtencilWithGroupAndFieldIsSavedAndOpenedAgain() throws Exception {
        chooserFile = new File(tmp.getRoot(), "order.xtl");
        // The menu bar has six menus.
        assertEquals(6, (int) on(new Callable<Integer>() {
            public Integer call() throws Exception {
                return xd.getJMenuBar().getMenuCount();
            }
        }));
        blankWithField();
        // Save As with the chooser approved at chooserFile returns that file; the recorded dialogs
        // show in the message if it does not.
        assertEquals("dialogs: " + dialogs, chooserFile, saveAs());
        on(new Act() {
            void run() throws Exception {
                xd.close();
            }
        });
        // Closing the saved Xtencil leaves no frames.
        assertEquals(0, frames());
        String xml = read(chooserFile);
        assertTrue(xml, xml.contains("GROUPDEF") && xml.contains("FIELDDEF"));
        // The chooser is answered with the same chooserFile, so the file just saved is reopened.
        cmd("File.OpenXd");
        JDocument doc = active().getJDocument();
        assertEquals(1, doc.getChildrenCount());
        // New entities are labelled Group 1 and Field 1.
        assertEquals("Group 1", doc.getJChild(0).getLabel());
        assertEquals("Field 1", doc.getJChild(0).getJChild(0).getLabel());
    }

    /** Close of a changed new Xtencil, Yes to saving it, then Cancel in the file chooser: it stays open. */
    @Test
    public void cancellingTheSaveChooserOnCloseKeepsTheXtencil() throws Exception {
        blankWithField();
        // The driver answers Yes to the save question, then cancels the chooser that follows.
        cancelChooser = true;
        on(new Act() {
            void run() throws Exception {
                xd.close();
            }
        });
        // The question about the unsaved Xtencil was shown.
        assertTrue(dialogs.toString(), dialogs.toString().contains("has not been saved"));
        // Cancelling the chooser leaves the frame open.
        assertEquals(1, frames());
    }

    /** Tile puts the frames side by side, Cascade staggers them, Code View hides the tree. */
    @Test
    public void windowsAreTiledCascadedAndCodeViewToggled() throws Exception {
        XtencilFrame a = blank();
        XtencilFrame b = blank();
        on(new Act() {
            void run() throws Exception {
                // Titles A and B give the Window menu an entry named 1 A.
                a.setTitle("A");
                b.setTitle("B");
            }
        });
        cmd("Window.TileXd");
        // The width of the desktop holding the frames.
        int width = on(new Callable<Integer>() {
            public Integer call() throws Exception {
                return a.getParent().getWidth();
            }
        });
        // The bounds are printed on a failure to show how the frames were placed.
        String bounds = a.getBounds() + " " + b.getBounds() + " " + width;
        // Tiled, each of the two frames is half the desktop wide and they sit side by side at one
        // height: a 1000 pixel desktop gives widths of 500 and x positions 500 apart.
        assertEquals(bounds, width / 2, a.getWidth());
        assertEquals(bounds, width / 2, Math.abs(a.getX() - b.getX()));
        assertEquals(bounds, a.getY(), b.getY());
        cmd("Window.CascadeXd");
        // Cascade steps each frame 24 pixels right and down from the one before.
        assertEquals(24, Math.abs(a.getX() - b.getX()));
        assertEquals(24, Math.abs(a.getY() - b.getY()));
        // The Window menu numbers its entries, so 1 A selects frame A.
        cmd("Window.1 A");
        assertTrue(a.isSelected());
        // The divider position before Code View is toggled.
        int divider = divider(a);
        cmd("Window.CodeView");
        // Code View moves the divider almost to zero, hiding the tree; toggling it again puts it
        // back where it was.
        assertTrue(divider(a) < 5);
        cmd("Window.CodeView");
        assertEquals(divider, divider(a));
    }

    /** The build script saved in Preferences runs for the active Xtencil's package. */
    @Test
    public void preferencesSaveTheBuildScriptWhichRuns() throws Exception {
        // The script writes the arguments it is given into built.txt.
        File out = new File(tmp.getRoot(), "built.txt");
        File script = new File(tmp.getRoot(), "build.sh");
        write(script, "#!/bin/sh\necho \"$@\" > " + out + "\n");
        script.setExecutable(true);
        cmd("File.Preferences");
        on(new Act() {
            void run() throws Exception {
                // Fields are found by the label laid out before them; Save writes the settings
                // file.
                Window dialog = showing(titled("Preferences"));
                ((JTextField) after(dialog, "Build Script:")).setText(script.getPath());
                ((JTextField) after(dialog, "Build Script Params:")).setText("all -Dhub={javaPackageName}");
                ((AbstractButton) find(dialog, "Save")).doClick();
            }
        });
        // The settings file set up in start, read as ISO-8859-1 as properties files are stored.
        String saved = new String(Files.readAllBytes(new File(tmp.getRoot(), "XtencilDesigner.properties").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(saved, saved.contains("sps.xd.buildScript=" + script.getPath()));
        on(new Act() {
            void run() throws Exception {
                // A new Xtencil whose package fills the {javaPackageName} placeholder.
                xd.newBlankXtencil();
                DGEProperties.javaPackageName.set(xd.getActiveFrame().getJDocument(), "formats.acme");
            }
        });
        cmd("Scripts.Build");
        // Polls for the script's output file for up to five seconds, 50 times 100 ms.
        for (int i = 0; i < 50 && !out.exists(); i++) {
            Thread.sleep(100);
        }
        // The file can exist before echo has written its line, so the test waits a little longer.
        Thread.sleep(200);
        // The placeholder in the saved parameters is replaced by the active Xtencil's package.
        assertEquals("all -Dhub=formats.acme", read(out).trim());
    }

    @Test
    public void recentFileReopens() throws Exception {
        chooserFile = new File(tmp.getRoot(), "recent.xtl");
        blankWithField();
        on(new Act() {
            void run() throws Exception {
                xd.saveAs();
                // The file is added to the recent list directly before the Xtencil is closed.
                xd.menu.addToRecentFileMenu(chooserFile);
                xd.close();
            }
        });
        on(new Act() {
            void run() throws Exception {
                // Recent Files sits in the first menu; find descends into a JMenu's items.
                JMenu recent = (JMenu) find(xd.getJMenuBar().getMenu(0), "Recent Files");
                // The first item is the file just added.
                recent.getItem(0).doClick();
            }
        });
        assertEquals(chooserFile, active().getFileNull());
        // The saved recent list starts with this file.
        assertTrue(XDProperties.getProperty("sps.xd.files").startsWith(chooserFile.getPath()));
    }

    /** The map wizard writes read.xtl and write.xtl, the write side sourced from the read side. */
    @Test
    public void newMapFromTwoBlankSidesIsWrittenAndOpens() throws Throwable {
        // newMap writes both sides into their own folder below formats/acme.
        File write = newMap("m13");
        File read = new File(write.getParentFile(), "read.xtl");
        String xml = read(write);
        // The write side names the read side's package, which ends in m13.read, and its file
        // read.xtl.
        assertTrue(xml, xml.contains("formats.acme.m13.read") && xml.contains("read.xtl"));
        assertEquals(write, openXnet(write));
        // Opening the map switches the designer into map mode, with the read side as source frame
        // and the write side as target.
        assertTrue(xd.isXnetMode());
        assertEquals(read, on(new Callable<File>() {
            public File call() throws Exception {
                return xd.getSourceFrames().iterator().next().getFileNull();
            }
        }));
        // The wizard sets resolverInsert to Y on the target side.
        assertEquals("Y", xd.getTargetFrame().getJDocument().getPropertyString(DGEProperties.resolverInsert.key));
        // a folder that exists is refused, because the package name must be unique
        String refused = null;
        // A second map into the same folder throws; its message says the folder already exists.
        try {
            newMap("m13");
        } catch (Throwable t) {
            refused = t.getMessage();
        }
        assertTrue(refused, refused != null && refused.contains("already exists"));
    }

    /** A link made between a source and a target field is saved, reopened and deleted. */
    @Test
    public void linkIsMadeSavedReopenedAndDeleted() throws Throwable {
        File write = newMap("m25");
        on(new Act() {
            void run() throws Exception {
                xd.openXnet(write);
                // Each frame, source and target, gets a field under its document root, which
                // field() later takes as the first child.
                for (XtencilFrame f : xd.getXtencilFrames()) {
                    f.setSelected(true);
                    f.selectEntity(f.getJDocument());
                    xd.add(EntityType.FIELD);
                }
                // Edit > Link links the selected source field to the selected target field.
                xd.getSourceFrames().iterator().next().selectEntity(field(xd.getSourceFrames().iterator().next()));
                xd.getTargetFrame().selectEntity(field(xd.getTargetFrame()));
            }
        });
        cmd("Edit.Link");
        // selectLink finds a row holding a link in the Links tab.
        assertTrue("the Links tab shows the new link", on(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return selectLink();
            }
        }));
        on(new Act() {
            void run() throws Exception {
                // Save All writes both sides before the map is closed.
                xd.saveAll();
                xd.close();
            }
        });
        assertEquals(0, frames());
        assertEquals(write, openXnet(write));
        assertEquals(2, frames());
        JEntity target = on(new Callable<JEntity>() {
            public JEntity call() throws Exception {
                return field(xd.getTargetFrame());
            }
        });
        // The target field's source names the read side's Java name and the field's Java name,
        // here read.field 1.
        assertEquals("read.field 1", target.getPropertyString(DGEProperties.source.key));
        assertTrue("the Links tab shows the saved link", on(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return selectLink();
            }
        }));
        cmd("Edit.DeleteLink");
        // Deleting the link leaves the target's source empty or unset.
        assertTrue(Strings.isNullOrEmpty(target.getPropertyString(DGEProperties.source.key)));
    }

    /** Selects the last row of the Links tab holding a link (the first is the document's); false if none. */
    private static boolean selectLink() {
        // The Links tab's tree, found by its type in the designer's content pane.
        JTree links = (JTree) find(xd.getContentPane(), JLinkTree.class);
        // Expanding a row adds rows below it, and the count is read again on each pass, so nested
        // rows are expanded too.
        for (int i = 0; i < links.getRowCount(); i++) {
            links.expandRow(i);
        }
        // The search runs from the bottom, so the document's row at the top is taken last.
        for (int i = links.getRowCount() - 1; i >= 0; i--) {
            if (((LinkTreeNode) links.getPathForRow(i).getLastPathComponent()).hasLink()) {
                links.setSelectionRow(i);
                return true;
            }
        }
        return false;
    }

    @Test
    public void xtencilIsAddedToAndRemovedFromMap() throws Throwable {
        File write = newMap("m19");
        // extra.xtl is saved and closed before the map opens, so the Add Existing chooser is
        // answered with it.
        chooserFile = new File(tmp.getRoot(), "extra.xtl");
        blankWithField();
        on(new Callable<File>() {
            public File call() throws Exception {
                xd.saveAs();
                xd.close();
                // The map is opened in the same event-thread call that closes the extra Xtencil.
                return xd.openXnet(write);
            }
        });
        cmd("File.AddExistingXd");
        // Two sources, read and extra, plus the target, make three frames.
        assertEquals(2, sources());
        assertEquals(3, frames());
        cmd("File.DeleteXd");
        // Deleting one source leaves one source and two frames.
        assertEquals(1, sources());
        assertEquals(2, frames());
    }

    /** Copy, paste, undo, redo, delete and cut/paste on the entity tree. */
    @Test
    public void entityTreeIsEdited() throws Exception {
        XtencilFrame f = blankWithField();
        // blankWithField leaves the field selected, so Copy copies the field.
        JEntity group = f.getJDocument().getJChild(0);
        cmd("Edit.Copy");
        // The copy is pasted after the field, in the same group.
        cmd("Edit.PasteAfter");
        assertEquals(2, group.getChildrenCount());
        cmd("Edit.Undo");
        assertEquals(1, group.getChildrenCount());
        cmd("Edit.Redo");
        assertEquals(2, group.getChildrenCount());
        // The second field, the pasted copy, is the one deleted.
        select(f, group.getJChild(1));
        cmd("Edit.Delete");
        assertEquals(1, group.getChildrenCount());
        select(f, group);
        // Cutting the group leaves the document with no children; pasting on the document brings
        // it back with its label.
        cmd("Edit.Cut");
        assertEquals(0, f.getJDocument().getChildrenCount());
        select(f, f.getJDocument());
        cmd("Edit.Paste");
        assertEquals(1, f.getJDocument().getChildrenCount());
        assertEquals("Group 1", f.getJDocument().getJChild(0).getLabel());
    }

    /** After Save As, selecting entities leaves the document unmodified; a label typed in the property pane reaches the entity and marks it. */
    @Test
    public void selectingEntitiesAfterSaveDoesNotMarkModified() throws Exception {
        chooserFile = new File(tmp.getRoot(), "selected.xtl");
        XtencilFrame f = blankWithField();
        saveAs();
        JEntity group = f.getJDocument().getJChild(0);
        // The document is selected twice, first and last, to cover returning to it.
        for (JEntity e : new JEntity[] {f.getJDocument(), group, group.getJChild(0), f.getJDocument()}) {
            select(f, e);
            // Showing an entity's properties does not mark the frame as changed.
            assertFalse("after selecting " + e.getLabel(), saved(f));
        }
        // The label field showing Group 1 is typed over with Header.
        type(f, group, "Group 1", "Header");
        // The Java name follows the new label: Header gives header.
        assertEquals("header", group.getJavaName());
        // The label edit marks the frame as changed.
        assertTrue(f.getSaveFlag());
    }

    @Test
    public void findSelectsMatchingEntity() throws Exception {
        XtencilFrame f = blankWithField();
        select(f, f.getJDocument());
        cmd("Edit.Find");
        on(new Act() {
            void run() throws Exception {
                // The Find: field and the Find button are matched by exact text, so the label with
                // its colon is not taken for the button.
                Window dialog = showing(titled("Find"));
                ((JTextField) after(dialog, "Find:")).setText("Field 1");
                ((AbstractButton) find(dialog, "Find")).doClick();
            }
        });
        // The selection moves to the entity whose label matched.
        assertEquals("Field 1", on(new Callable<String>() {
            public String call() throws Exception {
                return f.getSelectedJEntity().getLabel();
            }
        }));
    }

    /** The compiled form is shown, and its generated Java source can be viewed. */
    @Test
    public void compiledFormIsShownAndItsSourceViewed() throws Exception {
        blankWithField();
        // Names that compile, giving the class formats.acme.Order.
        javaNames("formats.acme", "Order");
        cmd("Tools.DisplayGuiXd");
        // The compiled form's window title names its class.
        Window form = waitFor(titled("Xtencil Designer-formats.acme.Order"));
        assertNotNull("dialogs: " + dialogs, form);
        on(new Act() {
            void run() throws Exception {
                form.dispose();
            }
        });
        cmd("Edit.EditJavaSource");
        // The source viewer is a JFrame other than the designer that holds a JTextArea.
        Window source = waitFor(new Predicate<Window>() {
            public boolean test(Window w) {
                return w instanceof JFrame && w != xd && find(w, JTextArea.class) != null;
            }
        });
        assertNotNull("dialogs: " + dialogs, source);
        String java = on(new Callable<String>() {
            public String call() throws Exception {
                return ((JTextArea) find(source, JTextArea.class)).getText();
            }
        });
        // The generated source declares the class Order.
        assertTrue(java, java.contains("public class Order"));
    }

    /**
     * NodeMergeSchemaImpl's own main: the folder of two schemas chosen in both of its choosers;
     * the first schema's tree then holds the ERP type entries of both.
     */
    @Test
    public void schemaMergeHoldsTheEntriesOfEveryFile() throws Exception {
        // Two schemas with the same element, differing only in the ERP type attribute and text.
        File dir = tmp.newFolder("schemas");
        String schema = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:spsxs='urn:sps'><xs:element name='Order'>"
                + "<xs:complexType><xs:sequence><xs:element name='PODate'><xs:annotation><xs:appinfo><spsxs:ERP>"
                + "<spsxs:type level='1' referenceNum='373' segmentTag='BEG' position='05' subPos='' spsInternal='N' type='%s'>%s</spsxs:type></spsxs:ERP></xs:appinfo></xs:annotation></xs:element>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema>";
        write(new File(dir, "a.xsd"), String.format(schema, "JDE", "JDE entry"));
        write(new File(dir, "b.xsd"), String.format(schema, "PODate", "PODate entry"));
        // The driver approves this folder in both choosers the merger opens.
        chooserFile = dir;
        NodeMergeSchemaImpl merger = new NodeMergeSchemaImpl();
        // Called from the test thread, so the driver can answer the merger's modal choosers.
        merger.mergeNodes();
        // The merger's confirmation message, recorded by the driver.
        assertTrue(dialogs.toString(), dialogs.contains("Schemas was merged"));
        // Reflection reaches the private master schema and its private getDoc to read the merged
        // DOM.
        Field master = NodeMergeSchemaImpl.class.getDeclaredField("masterSchema");
        master.setAccessible(true);
        Method getDoc = SchemaToJDocImpl.class.getDeclaredMethod("getDoc");
        getDoc.setAccessible(true);
        String merged = ((org.w3c.dom.Document) getDoc.invoke(master.get(merger))).getDocumentElement().getTextContent();
        // The merged document text holds the entry from each file: JDE entry from a.xsd, PODate
        // entry from b.xsd.
        assertTrue(merged, merged.contains("JDE entry") && merged.contains("PODate entry"));
    }

    /** Linking a source Xtencil in code (XTLFileUtils.link) twice names it once in the target's sourceFiles. */
    @Test
    public void linkingTheSameSourceTwiceNamesItOnce() throws Exception {
        // Target in ship/write, source in ship/read, so the link is a path up one folder and down
        // one.
        File target = write(new File(tmp.getRoot(), "ship/write/ShipWrite.xtl"), "<DOCUMENTDEF name='Ship' javaName='ship'/>");
        File source = write(new File(tmp.getRoot(), "ship/read/ShipRead.xtl"), "<DOCUMENTDEF name='Ship Read' javaName='shipRead'/>");
        XTLFileUtils.link(source, target);
        // Linking the same source again adds no second entry.
        XTLFileUtils.link(source, target);
        // The path is relative to the target's folder: from ship/write the source is
        // ../read/ShipRead.xtl.
        assertEquals("../read/ShipRead.xtl", XTLFileUtils.getJDoc(target).getProperty("sourceFiles"));
    }

    /** A source Xtencil deeper than its target, below folders of one name, is named by its path from the target's folder. */
    @Test
    public void linkingADeeperSourceNamesItsPathFromTheTarget() throws Exception {
        // Both sit below deep/deep, so the relative path must not be thrown off by two folders of
        // one name.
        File target = write(new File(tmp.getRoot(), "deep/deep/write/DeepWrite.xtl"), "<DOCUMENTDEF name='Deep' javaName='deep'/>");
        File source = write(new File(tmp.getRoot(), "deep/deep/read/v1/DeepRead.xtl"), "<DOCUMENTDEF name='Deep Read' javaName='deepRead'/>");
        XTLFileUtils.link(source, target);
        // From deep/deep/write, going up one and down read/v1 gives ../read/v1/DeepRead.xtl.
        assertEquals("../read/v1/DeepRead.xtl", XTLFileUtils.getJDoc(target).getProperty("sourceFiles"));
    }

    /** Create Jar File compiles and writes a jar holding the class and the .xtl. */
    @Test
    public void mapJarIsCreated() throws Exception {
        chooserFile = new File(tmp.getRoot(), "jarred.xtl");
        blankWithField();
        // Package formats.jar and class Invoice put the class at formats/jar/Invoice.class below
        // jform.
        javaNames("formats.jar", "Invoice");
        saveAs();
        buildForJar(new File(jform, "formats/jar/Invoice.class"));
        // The jar is named by the package and class joined with underscores: formats.jar.Invoice
        // gives formats_jar_Invoice.jar.
        File jar = new File(jarDir, "formats_jar_Invoice.jar");
        // Polls for the jar for up to ten seconds.
        for (int i = 0; i < 100 && !jar.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue("dialogs: " + dialogs, jar.exists());
        try (JarFile j = new JarFile(jar)) {
            assertNotNull(j.getEntry("formats/jar/Invoice.class"));
            // The Xtencil is stored at the jar's root under its file name.
            assertNotNull(j.getEntry("jarred.xtl"));
        }
    }

    /** Create Jar File into a "folder" that is a plain file: the failed write is shown, the dialog stays open and the Xtencil keeps no jar settings. */
    @Test(timeout = 60000)
    public void jarThatCannotBeWrittenIsReportedAndTheDialogStays() throws Exception {
        chooserFile = new File(tmp.getRoot(), "unwritten.xtl");
        XtencilFrame f = blankWithField();
        javaNames("formats.unwritten", "Order");
        saveAs();
        // The event thread is captured so it can be interrupted in the finally block.
        Thread edt = on(new Callable<Thread>() {
            public Thread call() throws Exception {
                return Thread.currentThread();
            }
        });
        // The real jar folder, restored in the finally block.
        File folder = jarDir;
        // the dialog's location check passes a plain file, but no jar can be written below it
        jarDir = write(new File(tmp.getRoot(), "plain.txt"), "no folder");
        try {
            buildForJar(new File(jform, "formats/unwritten/Order.class"));
            // The failure message is recorded by the driver; it is polled for up to ten seconds.
            Callable<Boolean> reported = new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return dialogs.toString().contains("could not be written");
                }
            };
            for (int i = 0; i < 100 && !on(reported); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored first, so later tests point the jar dialog at a real folder whatever
            // happens here.
            jarDir = folder;
            if (f.getCreateJarSpec() != null) {
                // a save that stored the spec waits on the event thread for the jar; an interrupt ends that wait
                edt.interrupt();
            }
        }
        // After the failed write the Xtencil keeps no jar settings.
        assertNull(f.getCreateJarSpec());
        assertTrue("dialogs: " + dialogs, dialogs.toString().contains("could not be written"));
        // The Create Jar File dialog is still showing.
        assertNotNull(waitFor(titled("Create Jar File")));
    }

    /** Create Jar File packs the class of an Xtencil without a Java package. */
    @Test
    public void jarHoldsTheClassOfAnXtencilWithoutPackage() throws Exception {
        chooserFile = new File(tmp.getRoot(), "unpackaged.xtl");
        blankWithField();
        // With an empty package the class sits at jform's root and the jar is named after the
        // class alone.
        javaNames("", "Receipt");
        saveAs();
        buildForJar(new File(jform, "Receipt.class"));
        File jar = new File(jarDir, "Receipt.jar");
        for (int i = 0; i < 100 && !jar.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue("dialogs: " + dialogs, jar.exists());
        try (JarFile j = new JarFile(jar)) {
            assertNotNull(j.getEntry("Receipt.class"));
        }
    }

    @Test
    public void javaNameTreeShowsJavaNames() throws Exception {
        blankWithField();
        cmd("Tools.JavaNameTree");
        // Waits for the window by title, since the tool opens it apart from the command.
        Window w = waitFor(titled("Java Name Tree"));
        on(new Act() {
            void run() throws Exception {
                JTree tree = (JTree) find(w, JTree.class);
                // Expanding the group row shows the field below it.
                tree.expandRow(1);
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < tree.getRowCount(); i++) {
                    rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
                }
                // new entities have these Java names until their first label change
                assertTrue(rows.toString(), rows.contains("group 1") && rows.contains("field 1"));
                // Disposed inside the event-thread call, so closeAll finds nothing left of it.
                w.dispose();
            }
        });
    }

    /** Inspect Xtencil strips the stray commas of the root's source, and Save All writes the result. */
    @Test
    public void inspectStripsStrayCommasWhichSaveAllWrites() throws Exception {
        chooserFile = new File(tmp.getRoot(), "inspected.xtl");
        XtencilFrame f = blankWithField();
        on(new Callable<File>() {
            public File call() throws Exception {
                // A source with leading, doubled and trailing commas around the one package name.
                DGEProperties.source.set(f.getJDocument(), ",,formats.acme.orderRead,");
                return xd.saveAs();
            }
        });
        // Inspect strips the stray commas and Save All writes the result to the file.
        cmd("Tools.Inspect");
        cmd("File.SaveAll");
        String xml = read(chooserFile);
        assertTrue(xml, xml.contains("source='formats.acme.orderRead'"));
    }

    /**
     * The Variables and Methods tree lists the public static members of the classes in the
     * user library's jars, and a member or class taken from it drops into the code pane as code.
     */
    @Test
    public void varAndMethodsTreeGivesCodeForTheCodePane() throws Exception {
        // The folder util matches the package of the class compiled into it.
        File src = tmp.newFolder("codes", "util");
        File java = new File(src, "Codes.java");
        write(java, "package util; public class Codes { public static int LIMIT = 9;"
                + " public static int max(int a, int b) { return Math.max(a, b); } public int one() { return 1; } }");
        // The system Java compiler returns 0 on success and writes Codes.class beside the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, java.getPath()));
        File lib = tmp.newFolder("userlib");
        // A jar holding just the compiled class, under its package path.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "codes.jar")))) {
            jar.putNextEntry(new JarEntry("util/Codes.class"));
            jar.write(Files.readAllBytes(new File(src, "Codes.class").toPath()));
        }
        // The user library folder is the one holding codes.jar, which the tree lists.
        XDProperties.setProperty(XDProperties.userLibKey, lib.getPath());
        XtencilFrame f = blankWithField();
        cmd("Tools.VarAndMethodsTree");
        Window w = waitFor(titled("Variables and Methods"));
        on(new Act() {
            void run() throws Exception {
                JTree tree = (JTree) find(w, JTree.class);
                // Expanding every row, with the count read again as rows appear, opens the whole
                // tree.
                for (int i = 0; i < tree.getRowCount(); i++) {
                    tree.expandRow(i);
                }
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < tree.getRowCount(); i++) {
                    rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
                }
                // Only the public static members LIMIT and max are listed; the instance method one
                // is left out.
                assertEquals("[Jar List, codes.jar, util.Codes, int LIMIT;, int max(int, int);]", rows.toString());
                assertTrue(tree.getDragEnabled());
                // The code pane is the text area that is showing in the frame's Java code editor.
                JTextArea code = (JTextArea) find(f.getNormJDocJavaCodeEditor().getEditor(), new Predicate<Component>() {
                    public boolean test(Component x) {
                        return x instanceof JTextArea && x.isShowing();
                    }
                });
                // By the list above, row 4 is the max method and row 2 the Codes class.
                for (int row : new int[] {4, 2}) {
                    tree.setSelectionRow(row);
                    Clipboard drag = new Clipboard("drag");
                    // The tree's transfer handler exports the selection to a private clipboard,
                    // and the text area imports its contents as a drop would.
                    tree.getTransferHandler().exportToClipboard(tree, drag, TransferHandler.COPY);
                    code.setText("");
                    code.getTransferHandler().importData(new TransferHandler.TransferSupport(code, drag.getContents(null)));
                    // A method gives a call through its class; a class gives an import statement.
                    assertEquals(row == 4 ? "Codes.max(int, int);" : "import util.Codes;", code.getText());
                }
                w.dispose();
            }
        });
    }

    /** The FI folder picked from sps.xd.fi.dir.set is saved as sps.xd.fi.dir, and FI runs use it. */
    @Test
    public void chosenFiVersionIsSaved() throws Exception {
        String fi5 = new File(tmp.getRoot(), "FI5").getPath();
        // The choices are separated by a semicolon; the input dialog offers both.
        XDProperties.setProperty(XDProperties.fiDirSetKey, "../FI4;" + fi5);
        // The driver answers the input dialog with fi5.
        inputAnswer = fi5;
        cmd("Tools.FiVersion");
        // The chosen folder is set in memory and written to the settings file.
        assertEquals(fi5, XDProperties.getProperty(XDProperties.fiDirKey));
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(new File(tmp.getRoot(), "XtencilDesigner.properties"))) {
            saved.load(in);
        }
        assertEquals(fi5, saved.getProperty(XDProperties.fiDirKey));
        // FIAdapter reads the same setting to find its folder.
        assertEquals(new File(fi5), new FIAdapter().getFiDir());

        // Cancel keeps the chosen folder, in memory and in the saved settings
        inputAnswer = JOptionPane.UNINITIALIZED_VALUE;
        cmd("Tools.FiVersion");
        assertEquals(fi5, XDProperties.getProperty(XDProperties.fiDirKey));
        saved = new Properties();
        try (InputStream in = new FileInputStream(new File(tmp.getRoot(), "XtencilDesigner.properties"))) {
            saved.load(in);
        }
        assertEquals(fi5, saved.getProperty(XDProperties.fiDirKey));
    }

    /**
     * The SVN configuration the revision report asks for on its first run, with an ssh that
     * answers -V at once but hangs on the test host: a key typed in the username field does not
     * wait for the hanging test.
     */
    @Test
    public void svnConfigurationTakesTypingWhileTheSshTestHangs() throws Exception {
        File hanging = new File(tmp.getRoot(), "slowssh/hanging");
        // The ssh script exits at once for -V; for any other call it touches the hanging file and
        // then sleeps 30 seconds.
        File ssh = write(new File(tmp.getRoot(), "slowssh/ssh"), "#!/bin/sh", "case \"$*\" in *-V*) exit 0;; esac",
                "touch '" + hanging + "'", "exec sleep 30");
        ssh.setExecutable(true);
        // Started later on the event thread, so the test thread stays free while the configuration
        // dialog is open.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The default ssh path is replaced by the script above.
                new XDSVNConfig("Implementation Map Repository", "sps.xd.svn.impl", "spsc-cvs") {
                    @Override
                    protected String getDefaultSSHPath() {
                        return ssh.getPath();
                    }
                }.doFirstRunConfig(xd);
            }
        });
        Window w = waitFor(titled("Implementation Map Repository Configuration"));
        // Waits up to ten seconds for the host test to start, seen when the hanging file appears.
        for (int i = 0; i < 100 && !hanging.exists(); i++) {
            Thread.sleep(100);
        }
        long start = System.currentTimeMillis();
        // The key is typed on the event thread; if the ssh test held that thread, this call would
        // wait with it.
        on(new Act() {
            void run() throws Exception {
                ((JTextField) after(w, "Username:")).replaceSelection("x");
            }
        });
        long took = System.currentTimeMillis() - start;
        // Five seconds is well below the script's 30 second sleep.
        assertTrue("the key took " + took + " ms", took < 5000);
    }

    /** Tools > Test Data Entry with an FI whose map writes no output file: the test is reported as failed. */
    @Test
    public void mapTestWithoutOutputIsReported() throws Exception {
        File fi = tmp.newFolder("fi");
        // An FI map script that writes a log but no output file.
        File script = write(new File(fi, "bin/unix/dflt/map.sh"), "#!/bin/sh\nmkdir -p logs\necho ran > logs/fi_log.txt\n");
        script.setExecutable(true);
        XDProperties.setProperty(XDProperties.fiDirKey, fi.getPath());
        // The map script's path inside the FI folder.
        XDProperties.setProperty("sps.xd.docdesign.fi.fiexec", "/bin/unix/dflt/map.sh");
        System.setProperty(XDProperties.fiDirKey, fi.getPath());
        System.setProperty(XDProperties.fiMapDirKey, jarDir.getPath());
        String defs = "<GROUPDEF name='Header' javaName='header'><FIELDDEF name='PO' javaName='po' dataType='JString'/></GROUPDEF>";
        // Read and write sides in one folder, the write side sourced from the read side.
        xtl("fitest/read.xtl", "name='read' javaName='read' javaPackageName='formats.fitest' xtencilType='XML'", defs);
        File map = xtl("fitest/write.xtl", "name='write' javaName='write' javaPackageName='formats.fitest' xtencilType='XML'"
                + " sourceFiles='read.xtl' source='formats.fitest.read'", defs);
        openXnet(map);
        // The input file the driver hands to the test's chooser.
        chooserFile = write(new File(tmp.getRoot(), "fitest/in.xml"), "<Order><PO>1</PO></Order>");
        cmd("Tools.TestDataEntry");
        // The missing output makes the test report that it could not test the map.
        assertTrue(dialogs.toString(), dialogs.toString().contains("Unable to test the map."));
    }

    /**
     * Printed lines show in the Console tab, Trace lines in the Trace tab; with Auto-Clear
     * Console set, a compile empties the console first.
     */
    @Test
    public void outputReachesConsoleAndTraceTabs() throws Exception {
        // The panel holding the Console and Trace tabs.
        ResourceGraph tabs = (ResourceGraph) on(new Callable<Component>() {
            public Component call() throws Exception {
                return find(xd.getContentPane(), ResourceGraph.class);
            }
        });
        // nanoTime makes each text unique, so a line from earlier output cannot match.
        String out = "printed " + System.nanoTime();
        String trace = "traced " + System.nanoTime();
        System.out.println(out);
        Trace.print(trace);
        // shows polls for up to five seconds.
        assertTrue(shows(tabs.jConsole, out));
        assertTrue(shows(tabs.jTrace, trace));
        // With this set, a compile empties the console before it runs.
        XDProperties.setProperty(XDProperties.clearConsoleKey, "true");
        blankWithField();
        javaNames("formats.console", "Log");
        cmd("Tools.CompileXd");
        // The line printed before the compile is gone from the console.
        assertFalse(on(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tabs.jConsole.getText().contains(out);
            }
        }));
        File compiled = new File(jform, "formats/console/Log.class");
        // Waits up to 20 seconds for the class, so the compile finishes before the next test
        // starts.
        for (int i = 0; i < 200 && !compiled.exists(); i++) {
            Thread.sleep(100);
        }
    }

    /** The keys under the icons of File > Import > Xtencil choose the page; the XSD and CSV pages read. */
    @Test
    public void importXtencilKeysChooseReadingPages() throws Exception {
        // Unlike cmd, this does not wait for the command to end, so the test thread can work the
        // New Xtencil window while it is open.
        SwingUtilities.invokeLater(menu("File.ImportXtl"));
        Window w = waitFor(titled("New Xtencil"));
        // Each string is a key followed by a label that the page the key opens must show.
        for (String keyAndLabel : new String[] {"xSave as", "cJava Name"}) {
            // the page just drawn takes the focus
            for (int i = 0; i < 50 && !on(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return w.getFocusOwner() != null && w.getFocusOwner().isShowing();
                }
            }); i++) {
                Thread.sleep(100);
            }
            on(new Act() {
                void run() throws Exception {
                    Component owner = w.getFocusOwner();
                    // The key is typed into whatever component has the focus.
                    owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, keyAndLabel.charAt(0)));
                }
            });
            on(new Act() {
                void run() throws Exception {
                    assertNotNull(find(w, keyAndLabel.substring(1)));
                    // Map Direction reads Read on both pages.
                    assertEquals("Read", ((JComboBox<?>) after(w, "Map Direction")).getSelectedItem());
                }
            });
        }
    }

    /**
     * Polls the text area on the event thread up to 50 times, 100 ms apart.
     */
    private static boolean shows(JTextArea area, String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            if (on(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return area.getText().contains(text);
                }
            })) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Edit Source runs the configured editor on the file, then the frame reloads what it wrote. */
    @Test
    public void sourceEditedByExternalEditorIsReloaded() throws Exception {
        // The editor is a shell script, so the test needs /bin/sh.
        Assume.assumeTrue(new File("/bin/sh").exists());
        chooserFile = new File(tmp.getRoot(), "edited.xtl");
        XtencilFrame f = blankWithField();
        saveAs();
        File script = new File(tmp.getRoot(), "editor.sh");
        // The script replaces Field 1 with Edited in the file named by its first argument.
        write(script, "#!/bin/sh\nsed -i 's/Field 1/Edited/' \"$1\"\n");
        script.setExecutable(true);
        // The editor setting in use, restored in the finally block.
        String editor = XDProperties.getProperty(XDProperties.EXTERNAL_EDITOR);
        XDProperties.setProperty(XDProperties.EXTERNAL_EDITOR, script.getPath());
        try {
            cmd("Edit.EditSource");
            // Polls up to ten seconds for the frame to reload the edited file.
            for (int i = 0; i < 100 && !"Edited".equals(on(new Callable<String>() {
                public String call() throws Exception {
                    // field(f) is the group; its first child is the field.
                    return field(f).getJChild(0).getLabel();
                }
            })); i++) {
                Thread.sleep(100);
            }
        } finally {
            // The old editor is restored so later tests, among them the XML source editor test,
            // see it.
            XDProperties.setProperty(XDProperties.EXTERNAL_EDITOR, editor);
        }
        assertEquals("dialogs: " + dialogs, "Edited", on(new Callable<String>() {
            public String call() throws Exception {
                return field(f).getJChild(0).getLabel();
            }
        }));
    }

    /** About shows the version; User Manual hands the configured URL on to the browser. */
    @Test
    public void aboutShowsVersionAndUserManualUrlIsHandedOn() throws Exception {
        cmd("Help.AboutXD");
        // Exactly one dialog, holding the version with a v before it and the Java version.
        assertTrue(dialogs.toString(), dialogs.size() == 1 && dialogs.get(0).contains("v" + XDVersion.getVersion())
                && dialogs.get(0).contains("Java Version"));
        // without a browser (Xvfb) browse refuses, and the error shows the URL it was handed
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        // A file URL, which the error message must repeat.
        String url = new File(tmp.getRoot(), "manual.html").toURI().toString();
        XDProperties.setProperty(XDProperties.userManualKey, url);
        cmd("Help.UserManual");
        // The second dialog begins with Unable to open followed by the URL handed on.
        assertTrue(dialogs.toString(), dialogs.size() == 2 && dialogs.get(1).startsWith("Unable to open " + url));
    }

    /** Edit > Delete Defaults, Delete All Lookups, Remove Java Code, Relax Mandatory Constraints: each marks the Xtencil for Save All. */
    @Test
    public void editMenuRemovalsAreSavedBySaveAll() throws Exception {
        // The group is mandatory and the field has a default, a partner lookup and validation
        // code, one for each command.
        File file = xtl("removals.xtl", "name='Order' javaName='order'", "<GROUPDEF name='Header' javaName='header' mandatory='Y'>"
                + "<FIELDDEF name='PO' javaName='po' dataType='JString' defaultValue='X' partnerLookup='Y'>"
                + "<VALIDATION>check();</VALIDATION></FIELDDEF></GROUPDEF>");
        cmd("File.OpenXd");
        XtencilFrame f = active();
        // Each command starts from a cleared save flag with the document selected, so the flag
        // shows that command's own change.
        for (String command : new String[] {"DeleteAllDefaults", "DeleteAllLookups", "RemoveAlljavaCode", "RelaxMandatoryConstraints"}) {
            on(new Act() {
                void run() throws Exception {
                    f.selectEntity(f.getJDocument());
                    f.setSaveFlag(false);
                }
            });
            cmd("Edit." + command);
            assertTrue(command, saved(f));
        }
        cmd("File.SaveAll");
        String xml = read(file);
        assertFalse(xml, xml.contains("defaultValue") || xml.contains("partnerLookup") || xml.contains("check()"));
        // Relaxing turns mandatory Y into N.
        assertTrue(xml, xml.contains("mandatory='N'") && !xml.contains("mandatory='Y'"));
    }

    /** Edit > Model Implicit Repetitions wraps a repeating group's children in ItemRep, whose names stay after another selection. */
    @Test
    public void implicitRepetitionIsWrappedInNamedGroup() throws Exception {
        // Item repeats up to five times, which the command models.
        xtl("reps.xtl", "name='Order' javaName='order'", "<GROUPDEF name='Item' javaName='item' max='5'>"
                + "<FIELDDEF name='PO' javaName='po' dataType='JString'/></GROUPDEF>");
        cmd("File.OpenXd");
        XtencilFrame f = active();
        cmd("Edit.ModelImplicitRepetitions");
        // Another selection after the command, so the new group's names are read after the view
        // has changed.
        select(f, f.getJDocument());
        // ItemRep becomes the repeating group's first child and holds PO.
        JEntity rep = f.getJDocument().getJChild(0).getJChild(0);
        assertEquals("ItemRep", rep.getLabel());
        assertEquals("itemRep", rep.getJavaName());
        assertEquals("PO", rep.getJChild(0).getLabel());
    }

    /** A condition edited in the Link Condition tab of a linked repeating target group is saved by Save All. */
    @Test
    public void linkConditionIsSavedBySaveAll() throws Exception {
        // The read side has a repeating Lines group with a lineNo field.
        xtl("cond/read.xtl", "name='read' javaName='read' javaPackageName='formats.cond'",
                "<GROUPDEF name='Lines' javaName='lines' max='99'><FIELDDEF name='No' javaName='lineNo' dataType='JString'/></GROUPDEF>");
        // The target group is linked to read.lines with the condition lineNo > 1, escaped for XML.
        File write = xtl("cond/write.xtl", "name='write' javaName='write' javaPackageName='formats.cond' sourceFiles='read.xtl'"
                + " source='formats.cond.read'", "<GROUPDEF name='Items' javaName='items' max='99' source='read.lines' conditionExp='lineNo &gt; 1'>"
                + "<FIELDDEF name='No' javaName='no' dataType='JString'/></GROUPDEF>");
        XtencilFrame f = on(new Callable<XtencilFrame>() {
            public XtencilFrame call() throws Exception {
                xd.openXnet(write);
                return xd.getTargetFrame();
            }
        });
        on(new Act() {
            void run() throws Exception {
                // The flag is cleared before the group is selected, so any change after it comes
                // from showing or editing the condition.
                f.setSaveFlag(false);
                f.selectEntity(f.getJDocument().getJChild(0));
            }
        });
        // Showing the condition does not mark the frame.
        assertFalse("showing the condition is no edit", saved(f));
        on(new Act() {
            void run() throws Exception {
                ((JConditionDisplayer) find(f.getJdocPropertiesEditor().getEditor(), JConditionDisplayer.class)).cond.setText("lineNo > 0");
            }
        });
        cmd("File.SaveAll");
        String xml = read(write);
        // The new condition is written escaped as &gt;.
        assertTrue(xml, xml.contains("conditionExp='lineNo &gt; 0'"));
    }

    /** Tools > Create Forward on maps.v2/PO850IB.xtl writes PO850ID.xtl beside it. */
    @Test
    public void forwardIsWrittenBesideItsSource() throws Exception {
        // The source sits in the maps.v2 folder.
        File source = xtl("maps.v2/PO850IB.xtl", "name='PO' javaName='po850' javaPackageName='formats.fwd' type='850IB'",
                "<FIELDDEF name='PO' javaName='po' dataType='JString'/>");
        cmd("File.OpenXd");
        cmd("Tools.CreateForward");
        // The forward is written as PO850ID.xtl in the source's folder.
        assertTrue("dialogs: " + dialogs, new File(source.getParentFile(), "PO850ID.xtl").exists());
    }

    /** The XML source editor (Ctrl+E): Find Next selects the match, File > Save writes the file, and the frame reloads it. */
    @Test
    public void xmlSourceEditorFindsAndItsMenuSaveWritesTheFile() throws Exception {
        File file = xtl("xse.xtl", "name='Order' javaName='order'", "<FIELDDEF name='PO' javaName='po' dataType='JString'/>");
        cmd("File.OpenXd");
        XtencilFrame f = active();
        // The old editor is kept; an empty external editor and USE_XML_EDITOR make Edit Source
        // open the built-in XML editor.
        String editor = XDProperties.getProperty(XDProperties.EXTERNAL_EDITOR);
        XDProperties.setProperty(XDProperties.EXTERNAL_EDITOR, "");
        XDProperties.setProperty(XDProperties.USE_XML_EDITOR, "true");
        try {
            cmd("Edit.EditSource");
        } finally {
            XDProperties.setProperty(XDProperties.EXTERNAL_EDITOR, editor);
        }
        // The editor window is a JFrame holding an RSyntaxTextArea.
        Window w = waitFor(new Predicate<Window>() {
            public boolean test(Window x) {
                return x instanceof JFrame && x != xd && find(x, RSyntaxTextArea.class) != null;
            }
        });
        // Find Next selects the text found and nothing after it
        assertEquals("javaName='po'", on(new Callable<String>() {
            public String call() throws Exception {
                ((JTextField) find(w, JTextField.class)).setText("javaName='po'");
                ((AbstractButton) find(w, "Find Next")).doClick();
                // The selection is exactly the text searched for.
                return ((RSyntaxTextArea) find(w, RSyntaxTextArea.class)).getSelectedText();
            }
        }));
        on(new Act() {
            void run() throws Exception {
                RSyntaxTextArea text = (RSyntaxTextArea) find(w, RSyntaxTextArea.class);
                // The name is changed in the text, then the first item of the first menu, File >
                // Save, writes it.
                text.setText(text.getText().replace("name='PO'", "name='Number'"));
                ((JFrame) w).getJMenuBar().getMenu(0).getItem(0).doClick();
            }
        });
        // The file holds the new name, and the frame has reloaded it as the label Number.
        assertTrue(read(file).contains("name='Number'"));
        assertEquals("Number", on(new Callable<String>() {
            public String call() throws Exception {
                return f.getJDocument().getJChild(0).getLabel();
            }
        }));
    }

    /** File > Custom Work... shows its icons; ticked, it lists only the work under the selected entity. */
    @Test
    public void customWorkIsListedUnderTheSelectedEntity() throws Exception {
        // Three work items: PO, marked implemented, under Header; Qty and Price under Lines.
        xtl("work.xtl", "name='Order' javaName='order'", "<GROUPDEF name='Header' javaName='header'>"
                + "<FIELDDEF name='PO' javaName='po' dataType='JString' workDescription='look up' workImplemented='Y'/></GROUPDEF>"
                + "<GROUPDEF name='Lines' javaName='lines'><FIELDDEF name='Qty' javaName='qty' dataType='JString' workDescription='sum'/>"
                + "<FIELDDEF name='Price' javaName='price' dataType='JString' workDescription='round'/></GROUPDEF>");
        cmd("File.OpenXd");
        on(new Act() {
            void run() throws Exception {
                // Header is the selected entity when the list opens.
                xd.getActiveFrame().selectEntity(xd.getActiveFrame().getJDocument().getJChild(0));
            }
        });
        cmd("File.Customwork");
        Window w = waitFor(titled("Custom Work List"));
        on(new Act() {
            void run() throws Exception {
                JTable table = (JTable) find(w, JTable.class);
                // All three work items are listed before filtering.
                assertEquals(3, table.getRowCount());
                // The first two rows' first column holds icons that loaded, shown by a width above
                // zero.
                assertTrue(((ImageIcon) table.getValueAt(0, 0)).getIconWidth() > 0);
                assertTrue(((ImageIcon) table.getValueAt(1, 0)).getIconWidth() > 0);
                ((AbstractButton) find(w, "Display work items only under selected entity")).doClick();
                // Ticked, only PO, under Header, remains.
                assertEquals(1, table.getRowCount());
                assertEquals("PO", table.getValueAt(0, 3));
            }
        });
    }

    /** Tools > Excel Analytics and HTML Multi Stage Report can be chosen with no Xtencil open. */
    @Test
    public void reportsNeedingNoXtencilStayEnabled() throws Exception {
        on(new Act() {
            void run() throws Exception {
                // A new Xtencil closed again leaves none open.
                xd.newBlankXtencil();
                xd.close();
            }
        });
        on(new Act() {
            void run() throws Exception {
                assertTrue(find(xd.getJMenuBar(), "Excel Analytics...").isEnabled());
                assertTrue(find(xd.getJMenuBar(), "HTML Multi Stage Report...").isEnabled());
                // Reports needs an open Xtencil, so it is disabled.
                assertFalse(find(xd.getJMenuBar(), "Reports...").isEnabled());
            }
        });
    }

    /** File > Open > Map, cancelled: its form stops listening to the shared file chooser the other dialogs use. */
    @Test
    public void cancelledOpenMapLeavesTheChooserFree() throws Exception {
        // Queued, so the test thread is free while Open Map is shown.
        SwingUtilities.invokeLater(menu("File.OpenXnet"));
        Window w = waitFor(titled("Open Map"));
        on(new Act() {
            void run() throws Exception {
                ((AbstractButton) find(w, "Cancel")).doClick();
            }
        });
        // True while any of the chooser's action listeners is an OpenXnetUI.
        Callable<Boolean> listening = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (ActionListener l : XtencilDesigner.getChooser().getActionListeners()) {
                    if (l instanceof OpenXnetUI) {
                        return true;
                    }
                }
                return false;
            }
        };
        // the menu command ends after the dialog has closed
        for (int i = 0; i < 50 && on(listening); i++) {
            // Polls up to five seconds for the listener to be removed.
            Thread.sleep(100);
        }
        assertFalse("the closed Open Map form still listens to the chooser", on(listening));
    }

    /** File > Open > Map, Browse for XTL File: its chooser offers Jar Files, as the map may be read from a jar. */
    @Test
    public void openMapBrowsePageOffersJarFiles() throws Exception {
        SwingUtilities.invokeLater(menu("File.OpenXnet"));
        Window w = waitFor(titled("Open Map"));
        on(new Act() {
            void run() throws Exception {
                Component browse = find(w, OpenXnetUI.LBL_XTL);
                // A single click at 1,1 on the Browse label opens its chooser page.
                browse.dispatchEvent(new MouseEvent(browse, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
                List<String> filters = new ArrayList<>();
                for (FileFilter filter : ((JFileChooser) find(w, JFileChooser.class)).getChoosableFileFilters()) {
                    filters.add(filter.getDescription());
                }
                ((AbstractButton) find(w, "Cancel")).doClick();
                // The filters are read before Cancel closes the form.
                assertTrue(filters.toString(), filters.contains("Jar Files (*.jar)"));
            }
        });
    }

    /** Two Xtencils renamed, the later one closed: Edit > Undo still takes back the rename of the first. */
    @Test
    public void closingAnXtencilKeepsTheUndoOfTheOthers() throws Exception {
        XtencilFrame a = blankWithField();
        // a's group becomes Header, then b's becomes Lines.
        type(a, a.getJDocument().getJChild(0), "Group 1", "Header");
        XtencilFrame b = blankWithField();
        type(b, b.getJDocument().getJChild(0), "Group 1", "Lines");
        on(new Act() {
            void run() throws Exception {
                // A cleared flag lets b close without a question.
                b.setSaveFlag(false);
                b.setSelected(true);
                xd.close();
            }
        });
        // Undo stays available after the other Xtencil is closed.
        assertTrue("Edit > Undo is enabled", XtencilDesigner.undoManager.canUndo());
        cmd("Edit.Undo");
        // Undo takes back the rename in a.
        assertEquals("Group 1", a.getJDocument().getJChild(0).getLabel());
    }

    /** Tools > Test Data Entry on a map: Enter in the Sender field takes the chosen file and the sender, and the map runs. */
    @Test
    public void enterInTestDataSenderRunsTheMap() throws Exception {
        File fi = tmp.newFolder("FI");
        File exec = new File(fi, "bin/unix/dflt/map.sh");
        exec.getParentFile().mkdirs();
        // The FI map script is copied from stubs/FI, relative to the working folder.
        Files.copy(new File("stubs/FI/bin/unix/dflt/map.sh").toPath(), exec.toPath());
        exec.setExecutable(true);
        XDProperties.setProperty(XDProperties.fiDirKey, fi.getPath());
        XDProperties.setProperty("sps.xd.docdesign.fi.fiexec", "/bin/unix/dflt/map.sh");
        XDProperties.setProperty(XDProperties.fiMapDirKey, jarDir.getPath());
        File input = write(new File(tmp.getRoot(), "order.txt"), "PO 1\n");
        // The remembered last file, which the dialog offers as its input.
        XDProperties.setProperty(XDFIAdapter.LAST_FILE_PROP, input.getPath());
        xtl("tdata/read.xtl", "name='read' javaName='read' javaPackageName='formats.tdata' xtencilType='XML'",
                "<FIELDDEF name='PO' javaName='po' dataType='JString'/>");
        openXnet(xtl("tdata/write.xtl", "name='write' javaName='write' javaPackageName='formats.tdata' xtencilType='XML'"
                + " sourceFiles='read.xtl' source='formats.tdata.read'", "<FIELDDEF name='PO' javaName='po' dataType='JString' source='read.po'/>"));
        // approving the dialog's chooser would accept the dialog as OK does; the driver's cancel is lost on it
        cancelChooser = true;
        // Queued, so the test thread can work the Test Map dialog while it is open.
        SwingUtilities.invokeLater(menu("Tools.TestDataEntry"));
        Window w = waitFor(titled("Test Map"));
        on(new Act() {
            void run() throws Exception {
                JTextField sender = (JTextField) after(w, "Sender");
                sender.setText("ACME");
                // Enter released in the Sender field starts the run.
                sender.dispatchEvent(new KeyEvent(sender, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        // the command stores the sender when it ends, after the build and the run
        for (int i = 0; i < 300 && XDProperties.getProperty(XDFIAdapter.LAST_SENDER_PROP) == null; i++) {
            // Polls up to 30 seconds for the sender to be stored.
            Thread.sleep(100);
        }
        assertEquals("dialogs: " + dialogs, "ACME", XDProperties.getProperty(XDFIAdapter.LAST_SENDER_PROP));
        // The map's output file in the FI folder holds the input text.
        assertEquals("PO 1\n", read(new File(fi, "output.txt")));
    }

    // ---------------------------------------------------------------------------------------

    /** Writes an Xtencil made by hand (document attributes, definitions) and makes it the file to choose. */
    private static File xtl(String path, String document, String defs) throws Exception {
        // Setting chooserFile here means a following File.OpenXd opens the file just written.
        return chooserFile = write(new File(tmp.getRoot(), path), "<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n"
                + "<DOCUMENTDEF " + document + ">\n" + defs + "\n</DOCUMENTDEF>\n");
    }

    /** A new Xtencil holding Group 1 with Field 1; the field is selected. */
    private static XtencilFrame blankWithField() throws Exception {
        // add puts the group under the document and the field under the group just added, leaving
        // the field selected.
        return on(new Callable<XtencilFrame>() {
            public XtencilFrame call() throws Exception {
                xd.newBlankXtencil();
                xd.add(EntityType.GROUP);
                xd.add(EntityType.FIELD);
                return xd.getActiveFrame();
            }
        });
    }

    /** Gives the active Xtencil, its group and its field Java names a compile accepts. */
    private static void javaNames(final String pkg, final String name) throws Exception {
        on(new Act() {
            void run() throws Exception {
                JDocument doc = xd.getActiveFrame().getJDocument();
                DGEProperties.javaPackageName.set(doc, pkg);
                DGEProperties.javaName.set(doc, name);
            }
        });
        XtencilFrame f = active();
        // The Java name fields are found by the text they show; new entities are named group 1 and
        // field 1, which hold a blank and so are no valid Java identifiers.
        type(f, f.getJDocument().getJChild(0), "group 1", "header");
        type(f, f.getJDocument().getJChild(0).getJChild(0), "field 1", "amount");
    }

    /**
     * Tools > Create Jar File: waits for the compiled class and closes the build window, which stays open when the
     * release check warns; closing it brings the jar dialog, which reads its signing settings from modules/config.xml.
     */
    private static void buildForJar(File compiled) throws Exception {
        // Waits up to 20 seconds for the compiled class, then half a second for the build window.
        cmd("Tools.CreateJarFile");
        for (int i = 0; i < 200 && !compiled.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        on(new Act() {
            void run() throws Exception {
                Window build = showing(titled("Build"));
                // The build window may already be gone; it is disposed only if showing.
                if (build != null) {
                    build.dispose();
                }
            }
        });
    }

    /** Selects the entity and types a new value over the old one in its property pane. */
    private static void type(final XtencilFrame f, final JEntity e, final String old, final String value) throws Exception {
        on(new Act() {
            void run() throws Exception {
                f.selectEntity(e);
                // The field is found by its current text, so old must match the value it shows
                // exactly.
                JTextField field = (JTextField) find(f.getJdocPropertiesEditor().getEditor(), old);
                field.setText(value);
                // Posting the action commits the value as Enter would.
                field.postActionEvent();
            }
        });
    }

    /** A map made by the map wizard from two blank sides; returns write.xtl. */
    private static File newMap(String name) throws Throwable {
        Map<String, String> info = new HashMap<>();
        info.put("source", "");
        info.put("target", "");
        // Both sides start blank; the map is written into its own folder below formats/acme.
        info.put("saveDir", new File(tmp.getRoot(), "formats/acme/" + name).getPath());
        info.put("companyName", "acme");
        info.put("docType", "850");
        info.put("readVersion", "1");
        info.put("writeVersion", "2");
        NewXnetFromSourceWizard w = new NewXnetFromSourceWizard();
        w.doAction(xd, null, info);
        return w.getXTLFile();
    }

    private static JEntity field(XtencilFrame f) {
        // The document's first child, which is a field or a group depending on the Xtencil.
        return f.getJDocument().getJChild(0);
    }

    /** The menu command as the menu bar sends it. */
    private static Runnable menu(final String command) {
        return new Runnable() {
            public void run() {
                // An ActionEvent carrying the command string, as the menu items send it.
                xd.menu.getActionListener().actionPerformed(new ActionEvent(xd.menu, ActionEvent.ACTION_PERFORMED, command));
            }
        };
    }

    private static void cmd(final String command) throws Exception {
        on(new Act() {
            void run() throws Exception {
                menu(command).run();
            }
        });
    }

    /** Runs on the event thread and waits, so later events (invokeLater) are done too. */
    private static <T> T on(final Callable<T> c) throws Exception {
        // Slot 0 holds the result and slot 1 anything thrown, so it can be thrown again on the
        // test thread and fail the test there.
        final Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = c.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        });
        // The second, empty invokeAndWait returns only after anything the callable queued with
        // invokeLater has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // Errors, such as a failed assertion, are thrown again as they are; anything else is
        // thrown as an Exception.
        if (result[1] instanceof Error) {
            throw (Error) result[1];
        } else if (result[1] != null) {
            throw (Exception) result[1];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** What a test does on the event thread. */
    private abstract static class Act {
        abstract void run() throws Exception;
    }

    private static void on(final Act a) throws Exception {
        // Wraps the Act in a Callable that returns null, so it shares the same wait and rethrow.
        on(new Callable<Object>() {
            public Object call() throws Exception {
                a.run();
                return null;
            }
        });
    }

    private static File saveAs() throws Exception {
        return on(new Callable<File>() {
            public File call() throws Exception {
                return xd.saveAs();
            }
        });
    }

    private static XtencilFrame blank() throws Exception {
        on(new Act() {
            void run() throws Exception {
                xd.newBlankXtencil();
            }
        });
        return active();
    }

    private static void select(final XtencilFrame f, final JEntity e) throws Exception {
        on(new Act() {
            void run() throws Exception {
                f.selectEntity(e);
            }
        });
    }

    private static int divider(final XtencilFrame f) throws Exception {
        return on(new Callable<Integer>() {
            public Integer call() throws Exception {
                return f.getDivider();
            }
        });
    }

    private static int sources() throws Exception {
        return on(new Callable<Integer>() {
            public Integer call() throws Exception {
                return xd.getSourceFrames().size();
            }
        });
    }

    private static File openXnet(final File write) throws Exception {
        return on(new Callable<File>() {
            public File call() throws Exception {
                return xd.openXnet(write);
            }
        });
    }

    private static XtencilFrame active() throws Exception {
        return on(new Callable<XtencilFrame>() {
            public XtencilFrame call() throws Exception {
                return xd.getActiveFrame();
            }
        });
    }

    private static int frames() throws Exception {
        return on(new Callable<Integer>() {
            public Integer call() throws Exception {
                return xd.getXtencilFrames().size();
            }
        });
    }

    private static boolean saved(final XtencilFrame f) throws Exception {
        return on(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return f.getSaveFlag();
            }
        });
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Predicate<Window> titled(final String part) {
        return new Predicate<Window>() {
            public boolean test(Window w) {
                // Only Frames and JDialogs have titles here; any other window gets null and never
                // matches.
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : null;
                return t != null && t.contains(part);
            }
        };
    }

    /**
     * Returns the first showing window that passes, in Window.getWindows order, or null.
     */
    private static Window showing(Predicate<Window> p) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && p.test(w)) {
                return w;
            }
        }
        return null;
    }

    private static Window waitFor(Predicate<Window> p) throws Exception {
        // Up to 100 tries 100 ms apart, ten seconds in all; null if nothing matched.
        for (int i = 0; i < 100; i++) {
            Window w = on(new Callable<Window>() {
                public Window call() throws Exception {
                    return showing(p);
                }
            });
            if (w != null) {
                return w;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The component laid out right after the label with the given text. */
    private static Component after(Container c, String label) {
        // The label is matched by exact text; the component after it in the same parent is
        // returned.
        Component l = find(c, label);
        Container p = l.getParent();
        // Stops one short of the end so i + 1 stays in range; a label that is its parent's last
        // component gives null.
        for (int i = 0; i < p.getComponentCount() - 1; i++) {
            if (p.getComponent(i) == l) {
                return p.getComponent(i + 1);
            }
        }
        return null;
    }

    /** A label, button or text field showing the text. */
    private static Component find(Component c, String text) {
        return find(c, new Predicate<Component>() {
            public boolean test(Component x) {
                // Exact match against the text of labels, buttons and text fields; any other
                // component gives null and never matches.
                return text.equals(x instanceof JLabel ? ((JLabel) x).getText() : x instanceof AbstractButton
                        ? ((AbstractButton) x).getText() : x instanceof JTextField ? ((JTextField) x).getText() : null);
            }
        });
    }

    private static Component find(Component c, Class<?> type) {
        return find(c, new Predicate<Component>() {
            public boolean test(Component x) {
                return type.isInstance(x);
            }
        });
    }

    /** The first component under c (menu items included) that passes p. */
    private static Component find(Component c, Predicate<Component> p) {
        // Depth first and pre-order: c itself is tested before its children.
        if (p.test(c)) {
            return c;
        }
        if (c instanceof Container) {
            // A JMenu's items sit in its popup menu, not among its children, so getMenuComponents
            // reaches them.
            for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents()) {
                Component found = find(child, p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers a file chooser with chooserFile, a question with Yes (an input with its first
     * choice), and the jar dialog with Save into jarDir.
     */
    private static Timer dialogDriver() {
        // A Swing Timer fires on the event thread every 300 ms, and does so while a modal dialog
        // is open.
        return new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Window w : Window.getWindows()) {
                    // Only showing JDialogs are answered.
                    if (!(w instanceof JDialog) || !w.isShowing()) {
                        continue;
                    }
                    JFileChooser chooser = (JFileChooser) find(w, JFileChooser.class);
                    JOptionPane pane = (JOptionPane) find(w, JOptionPane.class);
                    // The jar dialog is known by its type; its folder field is found by its
                    // default text, so once replaced the driver skips it on later ticks.
                    if (w instanceof JCreateJarDialog) {
                        JTextField folder = (JTextField) find(w, "../FIMaps");
                        if (folder == null) {
                            continue;
                        }
                        folder.setText(jarDir.getPath());
                        final AbstractButton save = (AbstractButton) find(w, "Save");
                        // later, so the driver is free to answer what Save shows
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                save.doClick();
                            }
                        });
                    } else if (chooser != null && cancelChooser) {
                        // cancelChooser makes every chooser shown be cancelled.
                        chooser.cancelSelection();
                    } else if (chooser != null) {
                        chooser.setSelectedFile(chooserFile);
                        chooser.approveSelection();
                    } else if (pane != null) {
                        // The message is recorded before the pane is answered, so tests can check
                        // what was shown.
                        dialogs.add(String.valueOf(pane.getMessage()));
                        // UNINITIALIZED_VALUE in inputAnswer makes an input dialog be cancelled.
                        if (pane.getWantsInput() && inputAnswer == JOptionPane.UNINITIALIZED_VALUE) {
                            pane.setValue(JOptionPane.CANCEL_OPTION);
                            continue;
                        }
                        if (pane.getWantsInput()) {
                            // An input gets inputAnswer, or its initial selection when inputAnswer
                            // is null.
                            pane.setInputValue(inputAnswer != null ? inputAnswer : pane.getInitialSelectionValue());
                        }
                        // Yes closes any other question.
                        pane.setValue(JOptionPane.YES_OPTION);
                    }
                }
            }
        });
    }
}
