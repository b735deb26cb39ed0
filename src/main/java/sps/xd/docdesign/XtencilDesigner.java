/*
 * Builds the menu bar, toolbar, link views and map viewer once, then turns menu commands into work
 * on the selected XtencilFrame or on the open map. linkModel is the map state: non-null means map
 * mode, and only openXnet and closeXnet assign it. Every frame goes through addFrame, which
 * registers FrameWatcher so the menus, the Windows menu and auto-tiling follow frames as they
 * open, close, maximise or are renamed. Compiles go through XDBuilder or XDQueuedBuilder with a
 * listener that returns to the event thread through invokeLater. The static fonts, chooser and
 * undoManager are shared with other classes.
 */
package sps.xd.docdesign;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.io.FileUtils;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.Resources;
import sps.xd.build.BuildCompleteEvent;
import sps.xd.build.CreateJar;
import sps.xd.docdesign.build.XDBuildAdapter;
import sps.xd.docdesign.build.XDBuildException;
import sps.xd.docdesign.build.XDBuildListener;
import sps.xd.docdesign.build.XDBuilder;
import sps.xd.docdesign.build.XDQueuedBuilder;
import sps.xd.docdesign.entitytree.JLinkTree;
import sps.xd.docdesign.entitytree.LinkTreeModel;
import sps.xd.docdesign.fi.XDFIAdapter;
import sps.xd.docdesign.locale.LocalizationWizard;
import sps.xd.docdesign.mapindex.MapCache;
import sps.xd.docdesign.mapindex.MapIndexer;
import sps.xd.docdesign.matrixGenerator.CreateMatrixDialog;
import sps.xd.docdesign.matrixGenerator.GroupMatrixGeneratorDialog;
import sps.xd.docdesign.testDataGenerator.CreateTestFileDialog;
import sps.xd.docdesign.textEditor.IXSEListener;
import sps.xd.docdesign.textEditor.JavaSourceEditor;
import sps.xd.docdesign.textEditor.XDExternalTextEditorAdapter;
import sps.xd.docdesign.textEditor.XSEConfig;
import sps.xd.docdesign.undo.UndoRedo;
import sps.xd.docdesign.undo.XDUndoManager;
import sps.xd.docdesign.wizard.ImportXnetWizard;
import sps.xd.docdesign.wizard.ImportXtencilWizard;
import sps.xd.docdesign.wizard.NewXnetFromSourceWizard;
import sps.xd.docdesign.wizard.OpenXnetWizard;
import sps.xd.docdesign.wizard.ui.OpenXnetUI;
import sps.xd.docdesign.workflow.CustomWorkFrame;
import sps.xd.docdesign.xtencilAuditor.JDocumentInspector;
import sps.xd.docdesign.xtencilLauncher.XtencilLauncher;
import sps.xd.docutils.Documents;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.XtencilMaps;

/**
 * The designer's main window: a desktop of XtencilFrames with the menu bar, the toolbar, and the
 * Links/Console/Trace tabs below. At most one map (a target Xtencil and its sources) is open at a
 * time; other Xtencils are stand-alone frames. Menu commands hand on to the classes doing the work.
 */
@SuppressWarnings("serial")
public class XtencilDesigner extends JFrame implements IXSEListener {

    /** One undo stack for all frames; JLinkTree and LinkModel use it before any designer exists. */
    public static XDUndoManager undoManager = new XDUndoManager();

    /**
     * Defaults; initFonts replaces them from the look and feel and the preferences when a designer
     * is constructed.
     */
    public static Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
    public static Font boldFont = font.deriveFont(Font.BOLD);
    public static Font fixedFont = new Font(Font.MONOSPACED, Font.PLAIN, 13);

    /**
     * Made on the first getChooser call and reused by every open and save dialog, so listeners
     * added to it stay until removed (see openWizard).
     */
    private static JFileChooser chooser;

    public DDMFMenus menu;
    private XDDesktopPane desktop = new XDDesktopPane();
    private LinkViews linkViews;
    private XnetViewer xnetViewer;
    /**
     * One watcher shared by all frames; it holds no per-frame state.
     */
    private FrameWatcher frameWatcher = new FrameWatcher();

    /** The open map, or null. */
    private LinkModel linkModel;
    /**
     * Set through setSaveFlag; cleared when a map is opened, closed or saved.
     */
    private boolean xnetModified = false;
    /**
     * Read from the preferences at start; while true, each frame change re-tiles the desktop.
     */
    private boolean autoTiling;
    /**
     * Created on first use by getMapCache; exit cancels its update only if it was created.
     */
    private MapCache mapCache;

    /**
     * Client property on a frame holding the divider location toggleCodeView saved; its presence
     * means the code view is on.
     */
    private static final String CODE_VIEW_KEY = "codeViewDivider";

    public XtencilDesigner() {
        super("Xtencil Designer " + XDVersion.getVersion());
        // The window never closes by itself, so exit() can stop when the user cancels a save
        // prompt.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        // A second call carries the defaults filled by the first one into the System properties.
        XDProperties.setSystemProperties();
        // The shared undo manager gets this designer before any menu or frame is built.
        undoManager.setXtencilDesigner(this);
        // Runs before any component is created so the editors pick up the configured fonts.
        initFonts();

        menu = new DDMFMenus(this);
        setJMenuBar(menu);
        MenuEnabler.setInitial(menu);
        // Only the exact string "true" turns auto-tiling on; a missing property leaves it off.
        autoTiling = "true".equals(XDProperties.getProperty(XDProperties.WINDOW_AUTOTILE));
        menu.setWindowAutoTile(autoTiling);

        DDMFToolbar toolbar = new DDMFToolbar(menu, XDProperties.getProperty(XDProperties.TOOLBAR_DEF, ""));
        // Vertical is the default: anything but the exact string "false", including a missing
        // property, keeps the toolbar vertical.
        boolean vertical = !"false".equals(XDProperties.getProperty(XDProperties.TOOLBAR_VERTICAL));
        if (!vertical) {
            toolbar.setOrientation(SwingConstants.HORIZONTAL);
        }

        linkViews = new LinkViews();
        linkViews.setMenuBar(menu);
        xnetViewer = new XnetViewer();
        // Hidden until a map opens; updateMenus shows it only in map mode.
        xnetViewer.setVisible(false);

        DocDesignRootPane root = new DocDesignRootPane();
        root.add(desktop, BorderLayout.CENTER);
        root.add(xnetViewer, BorderLayout.EAST);
        // A vertical toolbar sits on the left, a horizontal one at the top.
        root.add(toolbar, vertical ? BorderLayout.WEST : BorderLayout.NORTH);
        root.setLinkViews(linkViews);
        setContentPane(root);

        // Covers the screen area that is left after taskbars and docks.
        setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    }

    /**
     * The look and feel's Tree.font, when it has one, replaces the regular and bold fonts.
     */
    private static void initFonts() {
        Font treeFont = UIManager.getFont("Tree.font");
        if (treeFont != null) {
            font = treeFont;
            boldFont = font.deriveFont(Font.BOLD);
        }
        String name = XDProperties.getProperty(XDProperties.CODE_AREA_FONT, Font.MONOSPACED);
        // The size comes from CODE_AREA_FONT_SIZE, 13 when that property is missing or not a
        // number.
        Font f = new Font(name, Font.PLAIN, intProp(XDProperties.CODE_AREA_FONT_SIZE, 13));
        // An unknown family comes back as Dialog, which is not fixed width.
        if (f.getFamily().equals(Font.DIALOG) && !name.equals(Font.DIALOG)) {
            // E.g. a preference naming a family that isn't installed yields Dialog, so Monospaced
            // at the same size is used instead; naming Dialog on purpose keeps it.
            f = new Font(Font.MONOSPACED, Font.PLAIN, f.getSize());
        }
        fixedFont = f;
    }

    public static void main(final String[] args) {
        // Runs on the launching thread; the window itself is built on the event thread.
        XDApp.init();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    XtencilDesigner xd = new XtencilDesigner();
                    xd.setVisible(true);
                    // The first ';'-separated entry is the one opened.
                    String recent = XDProperties.getProperty(XDProperties.RECENT_FILES);
                    if ("true".equals(XDProperties.getProperty(XDProperties.ALWAYS_OPEN_MOST_RECENT_MAP))
                            && !Strings.isNullOrEmpty(recent)) {
                        xd.openXnet(new File(recent.split(";")[0]));
                    }
                    // Each command-line argument is opened after the recent map; a non-map file
                    // opens stand-alone, and a second map replaces the first only after its save
                    // prompts.
                    for (String arg : args) {
                        xd.openXnet(new File(arg));
                    }
                } catch (Exception e) {
                    // The dialog has no parent because the designer may not have been created.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "Failed to start the designer:\n" + e);
                }
            }
        });
    }

    // ///////////////////////////////////////////////////////////////
    // Shared helpers and the state other classes read
    // ///////////////////////////////////////////////////////////////

    public static JFileChooser getChooser() {
        if (chooser == null) {
            // A missing source-folder property gives JFileChooser's own default directory.
            chooser = new JFileChooser(XDProperties.getProperty(XDProperties.xtlSrcDirKey));
            chooser.setFileView(new XTLFileView());
        }
        return chooser;
    }

    /** The map class name with '.' turned into '_', as FIAdapter names jars by default. */
    public static String buildJarName(XtencilFrame f) {
        // E.g. a document class a.b.Order gives "a_b_Order.jar".
        return Documents.getFullyQualifiedJavaClassName(f.getJDocument()).replace('.', '_') + ".jar";
    }

    /**
     * The deployment path of the preferences put before, after or in place of this program's own
     * class path; without a flag the own class path is used alone.
     */
    public static String makeClassPathFromDeploymentPath() {
        // E.g. with own path "app.jar" and deployment "lib.jar": prepend gives "lib.jar" +
        // separator + "app.jar", append the reverse, replace only "lib.jar".
        String base = System.getProperty("java.class.path");
        String deploy = XDProperties.getProperty(XDProperties.deploymentPathKey);
        if (Strings.isNullOrEmpty(deploy)) {
            return base;
        }
        // The deployment path is only rewritten when it is set.
        deploy = Resources.getAsSessionTemporaryFiles(deploy, false);
        // Replace is checked first, so it wins when several flags are set.
        if (Boolean.parseBoolean(XDProperties.getProperty(XDProperties.deploymentReplaceKey))) {
            return deploy;
        } else if (Boolean.parseBoolean(XDProperties.getProperty(XDProperties.deploymentPrependKey))) {
            return deploy + File.pathSeparator + base;
        } else if (Boolean.parseBoolean(XDProperties.getProperty(XDProperties.deploymentAppendKey))) {
            return base + File.pathSeparator + deploy;
        }
        // Flags set but none true: the deployment path is ignored.
        return base;
    }

    public static boolean getUserConfirmation(String title, String message) {
        // Closing the dialog counts as no.
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private static int intProp(String key, int def) {
        try {
            // A missing property (null) also throws NumberFormatException, so it gives def as
            // well.
            return Integer.parseInt(XDProperties.getProperty(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public XtencilFrame getActiveFrame() {
        // Null when nothing is selected or the selected frame is not an XtencilFrame.
        JInternalFrame f = desktop.getSelectedFrame();
        return f instanceof XtencilFrame ? (XtencilFrame) f : null;
    }

    /** The active frame, or null after telling the user to pick one. */
    private XtencilFrame active() {
        XtencilFrame f = getActiveFrame();
        // Commands that need a frame call this and just return on null, since the user is already
        // told.
        if (f == null) {
            JOptionPane.showMessageDialog(this, "Select an Xtencil first.");
        }
        return f;
    }

    /** A new list each call. */
    public List<XtencilFrame> getXtencilFrames() {
        // Frames in the desktop's order; callers may sort or change the list, as tileOrder does.
        List<XtencilFrame> frames = new ArrayList<>();
        for (JInternalFrame f : desktop.getAllFrames()) {
            if (f instanceof XtencilFrame) {
                frames.add((XtencilFrame) f);
            }
        }
        return frames;
    }

    public Collection<XtencilFrame> getSourceFrames() {
        // Empty, never null, when no map is open.
        return linkModel == null ? Collections.<XtencilFrame>emptyList() : linkModel.getSourceXtencils();
    }

    public XtencilFrame getTargetFrame() {
        return linkModel == null ? null : linkModel.getTargetXtencil();
    }

    public LinkModel getLinkModel() {
        return linkModel;
    }

    /** The target and sources of the open map, target first. */
    private List<XtencilFrame> mapFrames() {
        // Empty without a map, so callers can use it unchecked outside map mode.
        List<XtencilFrame> frames = new ArrayList<>();
        if (linkModel != null) {
            frames.add(linkModel.getTargetXtencil());
            frames.addAll(linkModel.getSourceXtencils());
        }
        return frames;
    }

    public MapCache getMapCache() {
        if (mapCache == null) {
            // The "mapcache" folder is relative to the working directory.
            mapCache = new MapCache(new File("mapcache"), new MapIndexer());
        }
        return mapCache;
    }

    /** The open map, or the active Xtencil as a map target without sources. */
    public XtencilMap toXtencilMap() {
        if (linkModel != null) {
            // In map mode the active frame is ignored.
            return XtencilMaps.fromDocuments(linkModel.getSourceXtencilDocuments(), linkModel.getTargetXtencil().getJDocument());
        }
        XtencilFrame f = getActiveFrame();
        // With no map and no selected frame the target document is null.
        return XtencilMaps.fromDocuments(ImmutableList.<JDocument>of(), f == null ? null : f.getJDocument());
    }

    public boolean isXnetMode() {
        return linkModel != null;
    }

    public boolean isXnetModified() {
        return xnetModified;
    }

    public void setSaveFlag(boolean flag) {
        // Also enables or disables the menu items for saving the map.
        xnetModified = flag;
        menu.setEnabledChangeXnet(flag);
    }

    public String getFileName(int mode, String argumentFileName, XtencilFrame frame) {
        // The shared chooser's buttons are turned on before each use.
        getChooser().setControlButtonsAreShown(true);
        return XtlFileOpener.getFileName(getChooser(), mode, argumentFileName, frame, false);
    }

    public void xnetViewerNameChange() {
        // The Windows menu is rebuilt because its items carry frame titles.
        xnetViewer.updateViewerForDocChange(getActiveFrame());
        buildWindowsMenu();
    }

    private void errMsg(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    // ///////////////////////////////////////////////////////////////
    // Frames on the desktop
    // ///////////////////////////////////////////////////////////////

    /** Sizes, shows and selects a frame whose designer is already set. */
    private void addFrame(XtencilFrame f) {
        // Target and source frames get different preferred sizes.
        f.setSize(preferredSize(f));
        // Staggered by the number of frames already present, modulo 10: the 12th frame (11
        // existing) lands at (24, 24).
        int n = desktop.getAllFrames().length % 10;
        f.setLocation(24 * n, 24 * n);
        // The watcher reacts to closing, maximising and title changes only; opening is handled
        // here.
        f.addInternalFrameListener(frameWatcher);
        f.addPropertyChangeListener(JInternalFrame.IS_MAXIMUM_PROPERTY, frameWatcher);
        f.addPropertyChangeListener(JInternalFrame.TITLE_PROPERTY, frameWatcher);
        desktop.add(f);
        f.setVisible(true);
        // Called after the frame is shown, when it has its size.
        f.fixDividerLocations();
        toFront(f);
        // Updates menus and re-tiles when auto-tiling is on.
        framesChanged();
        // editors may have painted before the frame had its place
        repaint();
    }

    /** The frame size the preferences give a target or a source. */
    private static Dimension preferredSize(XtencilFrame f) {
        // Missing or non-numeric size preferences give 450 by 575.
        boolean target = f.isTarget();
        return new Dimension(intProp(target ? XDProperties.TARGET_FRAME_WIDTH : XDProperties.SOURCE_FRAME_WIDTH, 450),
                intProp(target ? XDProperties.TARGET_FRAME_HEIGHT : XDProperties.SOURCE_FRAME_HEIGHT, 575));
    }

    private void toFront(XtencilFrame f) {
        try {
            // Deiconified before selection; a veto is ignored and the frame is still moved to the
            // front.
            f.setIcon(false);
            f.setSelected(true);
        } catch (PropertyVetoException ignore) {
        }
        f.moveToFront();
    }

    /**
     * Called whenever the set of frames changes: added, closed, disposed or removed.
     */
    private void framesChanged() {
        updateMenus();
        if (autoTiling) {
            tileWindows(0, false);
        }
    }

    private void updateMenus() {
        JInternalFrame[] frames = desktop.getAllFrames();
        JInternalFrame selected = desktop.getSelectedFrame();
        // A maximised selected frame counts as max, which holds back the enabling below.
        boolean max = selected != null && selected.isMaximum();
        menu.setEnabledIndXnet(isXnetMode());
        MenuEnabler.setXnet(menu, frames, max, false, false);
        // These items are only ever enabled here; nothing in this method turns them off.
        if (frames.length > 0 && !max) {
            menu.setEnabledXtencilApp(true);
            menu.setEnabledXnetApp(true);
            menu.setEnabledXDApp(true);
            menu.setEnabledCloseXd(true);
        }
        buildWindowsMenu();
        // The map viewer shows only while a map is open.
        xnetViewer.setVisible(isXnetMode());
        revalidate();
    }

    private void buildWindowsMenu() {
        Vector<JMenuItem> items = new Vector<>();
        // Items are numbered from 1 in desktop order.
        int n = 1;
        for (XtencilFrame f : getXtencilFrames()) {
            JMenuItem item = new JMenuItem(n + " " + f.getTitle());
            // Label and command use the same number before the increment, e.g. "2 Order" and
            // "Window.2 Order"; the menu's listener receives the command.
            item.setActionCommand("Window." + n++ + " " + f.getTitle());
            item.addActionListener(menu.getActionListener());
            items.add(item);
        }
        menu.buildWindowsMenu(items);
    }

    /** Keeps menus and the window list current as frames close, maximise or change title. */
    private class FrameWatcher extends InternalFrameAdapter implements PropertyChangeListener {
        /**
         * Covers frames disposed by closeXnet, deleteXtencil and the frame's own close button.
         */
        public void internalFrameClosed(InternalFrameEvent e) {
            framesChanged();
        }

        public void propertyChange(PropertyChangeEvent e) {
            // Registered only for title and maximum changes, so the else branch handles maximise
            // and restore.
            if (JInternalFrame.TITLE_PROPERTY.equals(e.getPropertyName())) {
                buildWindowsMenu();
            } else {
                updateMenus();
            }
        }
    }

    private void showXtencil(XtencilFrame f) {
        // The designer must be set before initTree and addFrame.
        f.setMdiFrame(this);
        f.initTree();
        addFrame(f);
    }

    public void newBlankXtencil() {
        XtencilFrame f = new XtencilFrame();
        f.setMdiFrame(this);
        // newNorm needs the designer, so it is set first; showXtencil sets it again.
        f.newNorm();
        showXtencil(f);
    }

    public XtencilFrame openXtencilFromFile(File file) {
        XtencilFrame f = new XtencilFrame();
        // Null when reading fails; the frame is never added.
        if (XtlFileOpener.openXtlFromFileInFrame(this, file, f) == null) {
            return null;
        }
        showXtencil(f);
        return f;
    }

    public File openXtencil() {
        getChooser().setControlButtonsAreShown(true);
        // Null when the user cancels the chooser.
        File file = XtlFileOpener.getFile(getChooser(), 0, null, null, true);
        if (file == null || openXtencilFromFile(file) == null) {
            return null;
        }
        return file;
    }

    /**
     * Opens a map: the target, then its sources, in place of any open map. A file that is not a
     * map opens as a stand-alone Xtencil.
     */
    public File openXnet(File file) {
        // A null file does nothing, which lets wizard callers pass their result directly.
        if (file == null) {
            return null;
        }
        try {
            // Read as a target first; cleared again below when the file is not a map.
            XtencilFrame t = new XtencilFrame(file.toURI(), true);
            if (XtlFileOpener.openXtlFromFileInFrame(this, file, t) == null) {
                return null;
            }
            // The check runs after reading, so a non-map file never closes the open map.
            if (!LinkModel.isMap(t)) {
                t.setTargetFlag(false);
                t.setFrameIcon(t.getFrameIcon());
                showXtencil(t);
                return file;
            }
            // An open map is replaced only after closeXnet's save prompts; cancelling keeps the
            // old map and returns null.
            if (isXnetMode() && !closeXnet()) {
                return null;
            }
            t.setXnetFlag(true);
            t.setMdiFrame(this);
            // The sources are opened through this model, so it is built from the target document
            // first.
            LinkModel lm = new LinkModel(t.getJDocument());
            t.setLinkModel(lm);
            t.initTree();
            List<XtencilFrame> sources = XtlFileOpener.openSourceXtencils(lm, null, false);
            for (XtencilFrame s : sources) {
                s.setMdiFrame(this);
            }
            // Link guests are created only after every source is open.
            lm.createLinkGuests();
            // built from the link guests, so only now
            lm.setLinkTreeModel(new LinkTreeModel(t.getJDocument()));
            // Assigned before any frame is added, since addFrame's updateMenus reads isXnetMode to
            // show the viewer and the map items; a failure before here leaves the designer without
            // a map.
            linkModel = lm;
            xnetModified = false;
            linkViews.setLinkModel(lm);
            linkViews.resourceGraph1.getLinkTree().setVisible(true);
            relayoutMap();
            // Sources are added first and the target last, so the target ends up selected and in
            // front.
            for (XtencilFrame s : sources) {
                addFrame(s);
            }
            addFrame(t);
            return file;
        } catch (Exception e) {
            // Every failure while opening is reported there and the method returns null.
            XtlFileOpener.handleOpenXnetException(e, this);
            return null;
        }
    }

    /**
     * Needs an open map; the viewer draws sources around the target.
     */
    private void relayoutMap() {
        xnetViewer.layoutShapes(new ArrayList<>(linkModel.getSourceXtencils()), linkModel.getTargetXtencil());
        xnetViewer.revalidate();
        xnetViewer.repaint();
    }

    /** Closes every frame of the map after asking to save each; false if the user cancels. */
    private boolean closeXnet() {
        // All frames are asked before any is closed; cancelling any prompt leaves the whole map
        // open.
        for (XtencilFrame f : mapFrames()) {
            if (!f.promptUnsaveMsg()) {
                return false;
            }
        }
        // Taken before linkModel is cleared, since mapFrames is empty afterwards.
        List<XtencilFrame> frames = mapFrames();
        linkModel = null;
        xnetModified = false;
        // JLinkTree.setLinkModel(null) would throw, so the tree gets an empty model instead.
        JLinkTree tree = linkViews.resourceGraph1.getLinkTree();
        tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(null)));
        tree.setVisible(false);
        xnetViewer.clearAllShapes();
        // The shared undo history is dropped for all frames, not only the map's.
        undoManager.discardAllEdits();
        for (XtencilFrame f : frames) {
            // Disposing fires internalFrameClosed, so the watcher also updates menus per frame.
            f.dispose();
        }
        framesChanged();
        return true;
    }

    public void close() {
        XtencilFrame f = active();
        if (f == null) {
            return;
        }
        // Closing any map frame closes the whole map.
        if (mapFrames().contains(f)) {
            closeXnet();
        } else if (f.promptUnsaveMsg()) {
            closeXtencil(f);
        }
    }

    /** Closes a frame without asking. */
    public void closeXtencil(XtencilFrame f) {
        // The frame's edits leave the shared undo history before it goes.
        undoManager.killEdits(f);
        f.dispose();
        desktop.remove(f);
        framesChanged();
    }

    public void saveFile(XtencilFrame f) throws IOException {
        f.saveFile(null);
    }

    /**
     * Returns the frame's file even after a failed save, once the error is shown.
     */
    public File saveFile() {
        XtencilFrame f = active();
        if (f == null) {
            return null;
        }
        try {
            f.saveFile(null);
        } catch (IOException e) {
            errMsg("Unable to save " + f.getTitle() + "\n" + e.getLocalizedMessage());
        }
        return f.getFileNull();
    }

    public File saveAs() {
        XtencilFrame f = active();
        if (f == null) {
            return null;
        }
        String name = getFileName(1, f.getFilePathNull(), f);
        if (name == null) {
            return null;
        }
        File file = new File(name);
        // Only a different existing file needs confirmation; saving over the frame's own file asks
        // nothing.
        if (file.exists() && !file.equals(f.getFileNull()) && JOptionPane.showConfirmDialog(this,
                "File " + name + " already exists\nWould you like to overwrite it?", "Alert",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return null;
        }
        try {
            f.saveFile(file);
        } catch (IOException e) {
            errMsg("Unable to save " + name + "\n" + e.getLocalizedMessage());
            return null;
        }
        return file;
    }

    /** Saves the sources, then the target with its source list. */
    public void saveXnet() {
        if (!isXnetMode()) {
            return;
        }
        try {
            // Sources are saved first; if one fails, the target is not saved and the map stays
            // marked modified.
            for (XtencilFrame f : linkModel.getSourceXtencils()) {
                f.saveFile(null);
            }
            // The target's source list is refreshed before the target is written.
            linkModel.setDocumentSource();
            linkModel.getTargetXtencil().saveFile(null);
            setSaveFlag(false);
        } catch (IOException e) {
            errMsg("Unable to save the map.\n" + e.getLocalizedMessage());
        }
    }

    public void saveAll() {
        // The map is saved first; frames still flagged afterwards are saved one by one, and one
        // failure does not stop the rest.
        if (isXnetMode() && xnetModified) {
            saveXnet();
        }
        for (XtencilFrame f : getXtencilFrames()) {
            try {
                if (f.getSaveFlag()) {
                    f.saveFile(null);
                }
            } catch (IOException e) {
                errMsg("Unable to save " + f.getTitle() + "\n" + e.getLocalizedMessage());
            }
        }
    }

    public void exit() {
        // Any cancelled prompt stops exit with all frames left open.
        for (XtencilFrame f : getXtencilFrames()) {
            if (!f.promptUnsaveMsg()) {
                return;
            }
        }
        if (mapCache != null) {
            // Stops the cache update before the JVM exits.
            mapCache.cancelUpdate();
        }
        dispose();
        System.exit(0);
    }

    // ///////////////////////////////////////////////////////////////
    // Wizards and map membership
    // ///////////////////////////////////////////////////////////////

    public void newXnetWizard() {
        NewXnetFromSourceWizard w = new NewXnetFromSourceWizard();
        w.show(this);
        // A null file from the wizard opens nothing.
        openNewMap(w.getXTLFile());
    }

    public void importXnetWizard() {
        ImportXnetWizard w = new ImportXnetWizard();
        w.show(this);
        // Null in "Report Only" mode.
        openNewMap(w.getXTLFile());
    }

    private void openNewMap(File file) {
        // Only a file that actually opened goes to the recent-files menu.
        if (file != null && openXnet(file) != null) {
            menu.addToRecentFileMenu(file);
        }
    }

    public void importXtencilWizard() {
        ImportXtencilWizard w = new ImportXtencilWizard();
        w.show(this);
        File file = w.getXTLFile();
        if (file != null && openXtencilFromFile(file) != null) {
            menu.addToRecentFileMenu(file);
        }
    }

    public File openWizard() {
        OpenXnetWizard w = new OpenXnetWizard(getMapCache());
        w.show(this);
        // The wizard's form listens to the shared chooser; once closed it must not answer the
        // chooser's approvals in the other open and save dialogs.
        for (ActionListener l : getChooser().getActionListeners()) {
            if (l instanceof OpenXnetUI) {
                getChooser().removeActionListener(l);
            }
        }
        // Returns the opened map file, or null when the wizard gave none or opening failed.
        return w.getXTLFile() == null ? null : openXnet(w.getXTLFile());
    }

    public void addNewXtencil() {
        // Outside map mode nothing happens; the new blank Xtencil joins the map as a source.
        if (isXnetMode()) {
            XtencilFrame f = new XtencilFrame();
            f.setMdiFrame(this);
            f.newNorm();
            joinMap(f);
        }
    }

    public void addExistingXtencil() {
        if (!isXnetMode()) {
            return;
        }
        getChooser().setControlButtonsAreShown(true);
        // Null when the chooser is cancelled; nothing is then added.
        File file = XtlFileOpener.getFile(getChooser(), 0, null, null, true);
        XtencilFrame f = new XtencilFrame();
        if (file != null && XtlFileOpener.openXtlFromFileInFrame(this, file, f) != null) {
            // A map file added as a source keeps its map flag.
            f.setXnetFlag(LinkModel.isMap(f));
            joinMap(f);
        }
    }

    /** Adds a frame to the open map as a source. */
    private void joinMap(XtencilFrame f) {
        f.setMdiFrame(this);
        // The link model is set before initTree, and link guests are created after it so the new
        // source is included.
        f.setLinkModel(linkModel);
        f.initTree();
        linkModel.createLinkGuests();
        relayoutMap();
        addFrame(f);
        // The target is marked modified because its source list changed.
        linkModel.getTargetXtencil().setSaveFlag(true);
    }

    /** Removes a source chosen by the user from the map, with the links coming from it. */
    public void deleteXtencil() {
        // Nothing to do without a map or without sources.
        if (!isXnetMode() || linkModel.getSourceXtencils().isEmpty()) {
            return;
        }
        List<XtencilFrame> sources = new ArrayList<>(linkModel.getSourceXtencils());
        String[] titles = new String[sources.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = sources.get(i).getTitle();
        }
        // The active frame is preselected when it is a source; otherwise indexOf gives -1 and the
        // first title is used.
        int pick = sources.indexOf(getActiveFrame());
        Object choice = JOptionPane.showInputDialog(this, "Xtencil to remove from the map:", "Delete Xtencil",
                JOptionPane.QUESTION_MESSAGE, null, titles, titles[Math.max(pick, 0)]);
        if (choice == null) {
            return;
        }
        // The choice is matched by title; with two equal titles the first matching source is
        // taken.
        XtencilFrame f = sources.get(Arrays.asList(titles).indexOf(choice));
        if (!f.promptUnsaveMsg()) {
            return;
        }
        // The model drops the source and its links before the frame is disposed.
        linkModel.deleteXtencil(f);
        f.dispose();
        relayoutMap();
        linkModel.getTargetXtencil().setSaveFlag(true);
    }

    public void showCustomWork() {
        XtencilFrame f = active();
        if (f != null) {
            new CustomWorkFrame(this, f).setVisible(true);
        }
    }

    public void createMatrixDir() {
        new GroupMatrixGeneratorDialog(this).setVisible(true);
    }

    public void properties() {
        new XDProperties(this).editSystemProperties();
    }

    // ///////////////////////////////////////////////////////////////
    // Edit commands
    // ///////////////////////////////////////////////////////////////

    public void undo() {
        // The frame the undo will change is brought to the front before it is applied.
        showEditFrame(UndoRedo.UNDO);
        undoManager.undo();
    }

    public void redo() {
        showEditFrame(UndoRedo.REDO);
        undoManager.redo();
    }

    private void showEditFrame(UndoRedo type) {
        XtencilFrame f = undoManager.getCurrentEditFrame(type);
        // A frame no longer on the desktop is not brought forward.
        if (f != null && f.getParent() != null) {
            toFront(f);
        }
    }

    public void deleteJEntity() {
        XtencilFrame f = active();
        if (f != null) {
            f.deleteJEntities();
        }
    }

    public void cutJEntity() {
        XtencilFrame f = active();
        if (f != null) {
            f.cutJEntity();
        }
    }

    public void copyJEntity() {
        XtencilFrame f = active();
        if (f != null) {
            f.copyJEntity();
        }
    }

    public void pasteJEntity(XtencilFrame.PastePosition position) {
        XtencilFrame f = active();
        if (f != null) {
            f.pasteJEntity(position);
        }
    }

    public void add(XtencilFrame.EntityType type) {
        XtencilFrame f = active();
        if (f != null) {
            f.add(type);
        }
    }

    public void addFields() {
        XtencilFrame f = active();
        if (f != null) {
            f.addFields();
        }
    }

    public void encloseInGroup() {
        XtencilFrame f = active();
        if (f != null) {
            f.encloseInGroup();
        }
    }

    public void sourceAllMatchingSubnodes() {
        // a fresh list, as the frame removes itself from the list it gets
        XtencilFrame f = active();
        if (f != null) {
            f.sourceAllMatchingSubnodes(getXtencilFrames());
        }
    }

    public void deleteLinkAndSubLinks() {
        XtencilFrame f = active();
        if (f != null) {
            f.deleteLinkAndSubLinks();
        }
    }

    public void includeInTestFile() {
        XtencilFrame f = active();
        if (f != null) {
            f.includeInTestFile();
        }
    }

    public void excludeFromTestFile() {
        XtencilFrame f = active();
        if (f != null) {
            f.excludeFromTestFile();
        }
    }

    public void modelImplicitRepetitions() {
        XtencilFrame f = active();
        if (f != null) {
            f.modelImplicitRepetitions();
        }
    }

    public void linkActiveEntities() {
        if (!isXnetMode()) {
            return;
        }
        try {
            // The link is made between the entities active in the map's frames.
            XnetModifier.createLink(linkModel);
        } catch (IOException e) {
            errMsg(e.getLocalizedMessage());
        }
    }

    public void deleteLink() {
        if (isXnetMode()) {
            XnetModifier.deleteLink(linkViews.resourceGraph1.getLinkTree(), menu);
        }
    }

    public void deleteAllLinks() {
        XtencilFrame f = active();
        if (f != null) {
            XnetModifier.deleteAllLinks(this, f);
        }
    }

    public void deleteAllDefaults() {
        XtencilFrame f = active();
        if (f != null) {
            XnetModifier.deleteAllDefaults(this, f);
        }
    }

    public void deleteAllLookups() {
        XtencilFrame f = active();
        if (f != null) {
            XnetModifier.deleteAllLookups(this, f);
        }
    }

    public void removeAllJavaCode() {
        XtencilFrame f = active();
        if (f != null) {
            XnetModifier.removeAllJavaCode(this, f);
        }
    }

    public void relaxMandatoryConstraints() {
        XtencilFrame f = active();
        if (f != null) {
            XnetModifier.relaxMandatoryConstraints(this, f);
        }
    }

    /** Opens the active Xtencil's file in the configured editor; saving there reloads the frame. */
    public void editSource() {
        XtencilFrame f = active();
        // Pending changes must be saved or discarded first, since the external editor works on the
        // file.
        if (f == null || !f.promptUnsaveMsg()) {
            return;
        }
        // An Xtencil never saved has no file for the editor to open.
        if (f.getFileNull() == null) {
            errMsg("Save the Xtencil to a file before editing its source.");
            return;
        }
        XDExternalTextEditorAdapter.edit(this, desktop.getAllFrames());
    }

    public void reloadEditedSource(final File file) {
        // May be called from another thread; the reload runs on the event thread. Every frame
        // showing that file is reread, and its tree rebuilt only when reading succeeds.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (XtencilFrame f : getXtencilFrames()) {
                    if (file.equals(f.getFileNull()) && f.read(file)) {
                        f.initTree();
                    }
                }
            }
        });
    }

    /** Shows the Java source the last compile generated for the active Xtencil. */
    public void editJavaSource() {
        XtencilFrame f = active();
        if (f == null) {
            return;
        }
        JDocument doc = f.getJDocument();
        // E.g. package a.b and javaName Order give the folder a/b below the forms directory and
        // the file Order.java; without a package the file sits directly in that directory.
        String pkg = Strings.nullToEmpty(doc.getPropertyString(DGEProperties.javaPackageName.key));
        File dir = new File(System.getProperty(XDProperties.jFormKey), pkg.replace('.', File.separatorChar));
        new JavaSourceEditor(new XSEConfig()).show(new File(dir, doc.getPropertyString(DGEProperties.javaName.key) + ".java"));
    }

    /** Opens a copy of the active Xtencil (as write side) and asks where to save it. */
    public void duplicateSelectedXtl() {
        XtencilFrame f = active();
        if (f == null) {
            return;
        }
        try {
            XtencilFrame copy = f.duplicate();
            // The copy's trees are built from its own document before it is shown.
            copy.setTreeModels(copy.getJDocument());
            showXtencil(copy);
            // Flagged as changed so the save below writes it.
            copy.setSaveFlag(true);
            copy.saveFile(null);
        } catch (IOException e) {
            errMsg("Unable to save the copy.\n" + e.getLocalizedMessage());
        }
    }

    public void cut(JTextComponent jtc) {
        jtc.cut();
    }

    public void copy(JTextComponent jtc) {
        jtc.copy();
    }

    /** Through the active frame if there is one, which pastes into the text that had the focus. */
    public void paste(JTextComponent jtc) {
        XtencilFrame f = getActiveFrame();
        // Without a selected frame the text component pastes by itself.
        if (f != null) {
            f.paste(jtc);
        } else {
            jtc.paste();
        }
    }

    // ///////////////////////////////////////////////////////////////
    // Scripts and tools
    // ///////////////////////////////////////////////////////////////

    public void buildScript() {
        runScript(XDProperties.buildScriptKey, XDProperties.buildScriptParamsKey);
    }

    public void deployScript() {
        runScript(XDProperties.deployScriptKey, XDProperties.deployScriptParamsKey);
    }

    /** Runs a configured script for the active Xtencil's package; its output goes to the console. */
    private void runScript(String scriptKey, String paramsKey) {
        XtencilFrame f = active();
        if (f == null) {
            return;
        }
        // A missing package gives an empty string in the parameters.
        String pkg = Strings.nullToEmpty(f.getJDocument().getPropertyString(DGEProperties.javaPackageName.key));
        // E.g. script "build.bat" with parameters "-p {javaPackageName}" for package a.b gives
        // "build.bat -p a.b".
        final String cmd = (XDProperties.getProperty(scriptKey) + " "
                + XDProperties.getPropertyString(paramsKey).replace("{javaPackageName}", pkg)).trim();
        // Runs on its own thread so waiting for the script doesn't block the event thread.
        new Thread(new Runnable() {
            public void run() {
                System.out.println(cmd);
                try {
                    // Split on whitespace into program and arguments; the error stream is merged
                    // into the output.
                    Process p = new ProcessBuilder(cmd.split("\\s+")).redirectErrorStream(true).start();
                    InputStream in = p.getInputStream();
                    byte[] buf = new byte[4096];
                    // Copies output to the console until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buf)) > 0;) {
                        System.out.write(buf, 0, n);
                    }
                    // The exit code is printed after all output has been read.
                    System.out.println(cmd + " ended with " + p.waitFor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "Script").start();
    }

    /** Reports build failures and, when the frame to show has compiled, shows its form. */
    private XDBuildListener buildListener(final XtencilFrame show) {
        return new XDBuildAdapter() {
            public void notifyBuildException(XDBuilder builder, final XDBuildException e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The error dialog is shown on the event thread, since the builder calls
                        // from its own thread.
                        errMsg("Build failed.\n" + e.getLocalizedMessage());
                    }
                });
            }

            // once for the whole build, so a failed compile shows no form
            public void notifyBuildComplete(Object key, BuildCompleteEvent evt) {
                // Nothing is shown when no frame was asked for or the build failed.
                if (show == null || !evt.isSuccess()) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // The form is loaded from a fresh jar of everything compiled so far.
                            show.viewInFrame(formsJar().getPath());
                        } catch (Throwable t) {
                            errMsg("Unable to display " + show.getTitle() + "\n" + t);
                        }
                    }
                });
            }
        };
    }

    /** The compiled forms packed into a temporary jar, which is what viewInFrame loads from. */
    private static File formsJar() throws IOException {
        // Every .class file below the forms directory, searched recursively, is packed with its
        // package path, without a manifest and uncompressed.
        File dir = new File(System.getProperty(XDProperties.jFormKey));
        List<File> classes = new ArrayList<File>(FileUtils.listFiles(dir, new String[] {"class"}, true));
        File jar = File.createTempFile("forms", ".jar");
        // A new temporary jar is made each call and removed when the JVM exits.
        jar.deleteOnExit();
        new CreateJar().create(classes, dir, jar, false, false, false);
        return jar;
    }

    private void compile(XtencilFrame f, XtencilFrame show) {
        // No compile when the duplicate check finds a clash among the open frames' directories.
        if (XtlDuplicateChecker.checkForDuplicateCaseInsensitiveDirectory(desktop.getAllFrames())) {
            return;
        }
        autoClearConsole();
        try {
            // Build failures after the start arrive through the listener; this catch covers those
            // thrown at once.
            new XDBuilder(this, buildListener(show)).compile(f);
        } catch (XDBuildException e) {
            errMsg("Build failed.\n" + e.getLocalizedMessage());
        }
    }

    /** The compile preference "Auto-Clear Console" empties the Console tab before a build. */
    private void autoClearConsole() {
        if (Boolean.parseBoolean(XDProperties.getProperty(XDProperties.clearConsoleKey))) {
            linkViews.resourceGraph1.clearConsole();
        }
    }

    /** Compiles the frames one after another; for a jar, the jar dialog follows. */
    private void compileQueued(List<XtencilFrame> frames, XtencilFrame show, boolean forJar) {
        // An empty list or a directory clash stops the build before the console is cleared.
        if (frames.isEmpty() || XtlDuplicateChecker.checkForDuplicateCaseInsensitiveDirectory(desktop.getAllFrames())) {
            return;
        }
        autoClearConsole();
        XDQueuedBuilder builder = new XDQueuedBuilder(this, buildListener(show));
        for (XtencilFrame f : frames) {
            builder.add(f);
        }
        // The builder also learns whether a map is open.
        builder.setBuildForJar(forJar, isXnetMode());
        builder.compileAll();
    }

    public void compileSelectedXtencil() {
        XtencilFrame f = active();
        if (f != null) {
            compile(f, null);
        }
    }

    public void compileXnet(boolean forJar) {
        // Outside map mode mapFrames is empty, so nothing is compiled.
        compileQueued(mapFrames(), null, forJar);
    }

    public void displayGUI() {
        XtencilFrame f = active();
        if (f != null) {
            // The compiled frame is also the one whose form is shown.
            compile(f, f);
        }
    }

    public void displayXnetGUI() {
        // The whole map is compiled and the target's form shown.
        compileQueued(mapFrames(), getTargetFrame(), false);
    }

    public void saveToJar() {
        if (isXnetMode()) {
            compileXnet(true);
        } else {
            XtencilFrame f = active();
            if (f != null) {
                // Outside map mode only the active Xtencil is built for the jar.
                compileQueued(Collections.singletonList(f), null, true);
            }
        }
    }

    public void viewJavaNameTree() {
        XtencilFrame f = active();
        if (f != null) {
            f.viewJavaNameTree();
        }
    }

    public void viewVarAndMethodsTree() {
        XtencilFrame f = active();
        if (f != null) {
            f.viewVarAndMethodsTree();
        }
    }

    public void localizeXtencil() {
        XtencilFrame f = active();
        if (f == null) {
            return;
        }
        // The resources go next to the Xtencil file, so it needs one.
        if (f.getFileNull() == null) {
            errMsg("Save the Xtencil before localizing it.");
            return;
        }
        try {
            // The editor defaults to notepad.exe when no external editor is configured.
            LocalizationWizard.createLocalizationResource(f.getFileNull().getParent(), f.getJDocument(),
                    XDProperties.getProperty(XDProperties.EXTERNAL_EDITOR, "notepad.exe"));
        } catch (IOException e) {
            errMsg("Unable to localize.\n" + e.getLocalizedMessage());
        }
    }

    /**
     * Runs the map (or the active Xtencil) in the FI installation. With remember set, the sender,
     * receiver and input file of the last run are offered again and stored afterwards.
     */
    public void testMap(boolean remember) {
        // Map mode tests the map's frames; otherwise the active Xtencil alone; with neither there
        // is nothing to test.
        List<XtencilFrame> frames = isXnetMode() ? mapFrames() : new ArrayList<XtencilFrame>();
        if (frames.isEmpty() && getActiveFrame() != null) {
            frames.add(getActiveFrame());
        }
        if (frames.isEmpty()) {
            return;
        }
        XDFIAdapter fi = new XDFIAdapter(frames.toArray(new JInternalFrame[frames.size()]));
        fi.setClassPath(makeClassPathFromDeploymentPath());
        String lastFile = XDProperties.getProperty(XDFIAdapter.LAST_FILE_PROP);
        if (remember) {
            // Stored values are passed only when present; the input file only when non-empty.
            if (XDProperties.getProperty(XDFIAdapter.LAST_SENDER_PROP) != null) {
                fi.setSender(XDProperties.getProperty(XDFIAdapter.LAST_SENDER_PROP));
            }
            if (XDProperties.getProperty(XDFIAdapter.LAST_RECEIVER_PROP) != null) {
                fi.setReceiver(XDProperties.getProperty(XDFIAdapter.LAST_RECEIVER_PROP));
            }
            if (!Strings.isNullOrEmpty(lastFile)) {
                fi.setFile(new File(lastFile));
            }
        }
        try {
            fi.testMap();
            if (remember) {
                // Stored only after a successful test; a null sender or receiver is stored as "",
                // which the next run still passes to the adapter.
                XDProperties.setProperty(XDFIAdapter.LAST_SENDER_PROP, Strings.nullToEmpty(fi.getSender()));
                XDProperties.setProperty(XDFIAdapter.LAST_RECEIVER_PROP, Strings.nullToEmpty(fi.getReceiver()));
                XDProperties.setProperty(XDFIAdapter.LAST_FILE_PROP, fi.getFile() == null ? "" : fi.getFile().getPath());
                XDProperties.saveProperties();
            }
        } catch (IOException e) {
            errMsg("Unable to test the map.\n" + e.getLocalizedMessage());
        }
    }

    public void testMapNew() {
        // The launcher needs a map with at least one source.
        if (getSourceFrames().isEmpty()) {
            errMsg("Open a map with at least one source first.");
            return;
        }
        new XtencilLauncher(this).setVisible(true);
    }

    public void createTestFile() {
        XtencilFrame f = active();
        if (f != null) {
            new CreateTestFileDialog(this, f.getJDocument()).setVisible(true);
        }
    }

    public void createMatrix() {
        XtencilFrame f = active();
        if (f != null) {
            new CreateMatrixDialog(this, f.getJDocument()).setVisible(true);
        }
    }

    /** Corrects the source and target properties of the active Xtencil's entities. */
    public void inspectXtencil() {
        XtencilFrame f = active();
        if (f != null) {
            new JDocumentInspector(f).inspect();
        }
    }

    /** Asks for direction, type and anonymity, then writes and opens the forward Xtencil. */
    public void createForward() {
        XtencilFrame f = active();
        if (f == null) {
            return;
        }
        if (f.getFileNull() == null) {
            errMsg("Save the Xtencil before creating a forward.");
            return;
        }
        // Index 1, "Outbound", becomes the true flag passed to createForward.
        JComboBox direction = new JComboBox(new String[] {"Inbound", "Outbound"});
        JTextField type = new JTextField("ID", 6);
        JCheckBox anonymous = new JCheckBox("Anonymous (remove Java code)");
        JPanel panel = new JPanel();
        panel.add(new JLabel("Direction"));
        panel.add(direction);
        panel.add(new JLabel("Type"));
        panel.add(type);
        panel.add(anonymous);
        // Cancel or a blank type stops here.
        if (JOptionPane.showConfirmDialog(this, panel, "Create Forward", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
                || type.getText().trim().isEmpty()) {
            return;
        }
        try {
            Forwards.createForward(this, f, direction.getSelectedIndex() == 1, type.getText().trim(), anonymous.isSelected());
        } catch (IOException e) {
            errMsg("Unable to create the forward.\n" + e.getLocalizedMessage());
        }
    }

    // ///////////////////////////////////////////////////////////////
    // Window arrangement
    // ///////////////////////////////////////////////////////////////

    /** Frames in tiling order: left to right as they sit, the map target at its preferred side. */
    private List<XtencilFrame> tileOrder() {
        List<XtencilFrame> frames = getXtencilFrames();
        // Sorted by x, then y: frames at x 0 and x 24 keep that left-to-right order.
        Collections.sort(frames, new Comparator<Component>() {
            public int compare(Component a, Component b) {
                return a.getX() != b.getX() ? a.getX() - b.getX() : a.getY() - b.getY();
            }
        });
        XtencilFrame target = getTargetFrame();
        // The target goes last, on the right, unless TARGET_ON_RIGHT is exactly "false", which
        // puts it first.
        if (target != null && frames.remove(target)) {
            if ("false".equals(XDProperties.getProperty(XDProperties.TARGET_ON_RIGHT))) {
                frames.add(0, target);
            } else {
                frames.add(target);
            }
        }
        return frames;
    }

    /** Puts the frames side by side (or one above another), gap pixels apart. */
    public void tileWindows(int gap, boolean vertical) {
        List<XtencilFrame> frames = tileOrder();
        Dimension d = desktop.getSize();
        // Nothing to tile without frames or before the desktop has a width.
        if (frames.isEmpty() || d.width == 0) {
            return;
        }
        // E.g. width 1000, 3 frames, gap 4: x at 0, 333 and 666, each 329 wide (1000 / 3 - 4), in
        // integer arithmetic.
        int n = frames.size();
        for (int i = 0; i < n; i++) {
            XtencilFrame f = frames.get(i);
            // A maximised or iconified frame would ignore the new bounds, so it is restored first.
            restore(f);
            if (vertical) {
                f.setBounds(0, i * d.height / n, d.width, d.height / n - gap);
            } else {
                f.setBounds(i * d.width / n, 0, d.width / n - gap, d.height);
            }
            // The inner dividers follow the new size.
            f.fixDividerLocations();
        }
    }

    public void cascadeWindows() {
        // Each frame gets its preferred size, cut to the room left below its offset.
        Dimension d = desktop.getSize();
        int i = 0;
        for (XtencilFrame f : tileOrder()) {
            restore(f);
            Dimension size = preferredSize(f);
            // Offsets repeat every 10 frames: the 11th frame sits at 0 again.
            int offset = 24 * (i++ % 10);
            f.setBounds(offset, offset, Math.min(size.width, d.width - offset), Math.min(size.height, d.height - offset));
            f.fixDividerLocations();
            // Moved to front in tiling order, so the last frame, normally the target, ends on top.
            f.moveToFront();
        }
    }

    private void restore(XtencilFrame f) {
        try {
            // A veto is ignored; the frame keeps its state.
            f.setMaximum(false);
            f.setIcon(false);
        } catch (PropertyVetoException ignore) {
        }
    }

    public void setAutoTiling(boolean on) {
        autoTiling = on;
        // The setting is saved at once; a save failure is only printed.
        XDProperties.setProperty(XDProperties.WINDOW_AUTOTILE, String.valueOf(on));
        try {
            XDProperties.saveProperties();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (on) {
            // Turning it on tiles at once; turning it off leaves frames where they are.
            tileWindows(0, false);
        }
    }

    /** Gives the code pane the whole frame, or gives the tree and properties their room back. */
    public void toggleCodeView() {
        XtencilFrame f = active();
        if (f == null) {
            return;
        }
        // Stored per frame, so each frame toggles on its own.
        Integer saved = (Integer) f.getClientProperty(CODE_VIEW_KEY);
        if (saved == null) {
            // The current divider is kept and 0 gives the code pane the whole frame.
            f.putClientProperty(CODE_VIEW_KEY, f.getDivider());
            f.setDivider(0);
            f.requestCodeFocus();
        } else {
            f.putClientProperty(CODE_VIEW_KEY, null);
            // Restores the saved divider and clears the property, so the next call turns the code
            // view on again.
            f.setDivider(saved);
        }
    }

    public void bringToFront(String title) {
        // The first frame with exactly this title is brought forward; the Windows menu passes
        // titles.
        for (XtencilFrame f : getXtencilFrames()) {
            if (f.getTitle().equals(title)) {
                toFront(f);
                return;
            }
        }
    }

    // ///////////////////////////////////////////////////////////////
    // Help
    // ///////////////////////////////////////////////////////////////

    private void browse(String key) {
        // The URL comes from the preferences; a missing one, a bad URI or no browser support all
        // end in the error dialog.
        String url = XDProperties.getProperty(key);
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            errMsg("Unable to open " + url + "\n" + e);
        }
    }

    public void showUserManual() {
        browse(XDProperties.userManualKey);
    }

    public void showXtencilAPI() {
        browse(XDProperties.xtencilAPIKey);
    }

    public void showBusdocAPI() {
        browse(XDProperties.busdocAPIKey);
    }

    public void showUtilAPI() {
        browse(XDProperties.utilAPIKey);
    }

    public void showMoreDocumentation() {
        browse(XDProperties.moreDocumentationKey);
    }

    public void aboutXD() {
        JOptionPane.showMessageDialog(this, new XDVersion().getXDVersion(), "About",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
