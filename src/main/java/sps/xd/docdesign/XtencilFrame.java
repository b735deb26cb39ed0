package sps.xd.docdesign;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.google.common.io.Files;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.xml.stream.XMLStreamException;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;

import sps.doc.entity.Element;
import sps.doc.entity.Entity;
import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.JDocViewer;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.JVisitor;
import sps.editdoc.jdoc.ValidationListener;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.source.export.SourceStatementHelper;
import sps.gui.swing.SPSInternalFrame;
import sps.jformsgen.XMLFileInfo;
import sps.jformsgen.XTLReader;
import sps.jformsgen.XTLWriter;
import sps.jformsgen.java.JavaCodeProperties;
import sps.jformsgen.java.JavaFormCreationException;
import sps.util.Str;
import sps.util.TempClassLoader;
import sps.xd.Resources;
import sps.xd.docdesign.build.CreateJarSpec;
import sps.xd.docdesign.entitytree.EntityTree;
import sps.xd.docdesign.entitytree.EntityTreeModel;
import sps.xd.docdesign.entitytree.EntityTreeModelDisplayMode;
import sps.xd.docdesign.entitytree.EntityTreeModelImpl;
import sps.xd.docdesign.entitytree.EntityTreeNode;
import sps.xd.docdesign.java.JavaEditbox;
import sps.xd.docdesign.java.NormJDocJavaCodeEditor;
import sps.xd.docdesign.link.LinkUpdater;
import sps.xd.docdesign.report.ReportGenerator;
import sps.xd.docdesign.undo.XDCompoundEdit;
import sps.xd.docdesign.undo.XDUndoManager;
import sps.xd.docdesign.undo.XDUndoableEditImpl;
import sps.xd.docutils.Documents;
import sps.xd.docutils.Entities;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;
import sps.xd.docutils.LinkType;
import sps.xd.swing.XDJTree;
import sps.xml.helpers.FileFormatException;

/**
 * Contains the Xtencil Designer main editing GUI panel.
 */
@SuppressWarnings("serial")
public class XtencilFrame extends SPSInternalFrame {

       // default encoding for Xtencils
    public static String DEFAULT_ENCODING = "UTF-8";

    private EntityTree jtree;  // the main JTree
    private EntityTreeModel entityTreeModel = null;  // the TreeModel for jtree

    private TreePath lastSelectedPath = null;
    JDocument jdoc;
    private NormJDocPropertiesEditor jdocPropertiesEditor = null;
    private NormJDocJavaCodeEditor jdocJavaCodeEditor = null;
    private JTextComponent lastFocusedJTC = null;

    private JSplitPane rootP;
    private JTree javaNameTree = null;
    private JFrame jntFrame = null;
    private JTree jarTree = null;
    private JFrame jarFrame = null;

    /**
     * May be a URI that is not a file URI, in which case getFile throws.
     */
    private URI file = null;
    private File futureFile;
    /**
     * Shared by all frames.
     */
    private static File tempDir;
    private static final String TEMP_FILENAME = "inProgress";
    private File tempFile;
    boolean panelAdded = false;

    /** true if the document has been modified by the user and not saved yet */
    protected boolean hasBeenModified = false; // true if the editing content has been modified by the user

    /**
     * Entries leave on their first label change, on an explicit Java name change or on deletion.
     */
    private Vector<JEntity> newEntities;  // a collection of JEntity's which have labels
                                          // which haven't been reflected in the JavaNames yet

    private JarTreeModel jarTreeModel = null;

    private EntityTreeModel javaNameTM = null;
    private LinkModel linkModel = null;

    private XDEntityChangeListener entityChangeListener;

    private boolean xnetFlag = false;
    private boolean targetFlag = false;
    private Collection<XtencilFrame> linkedXtencilFrames = new LinkedList<>();

    protected SaveValidationListener saveValidationListener;
    private XtencilDesigner mdiFrame;

    private static ImageIcon sourceIcon = null;
    private static ImageIcon targetIcon = null;
    private static final String ICON_SRC_FILENAME = "images/xtlsrc-icon.gif";
    private static final String ICON_TGT_FILENAME = "images/xtltgt-icon.gif";

    CreateJarSpec jarSpec = null; // jar spec set by GUI

    public enum EntityType {
        GROUP("Group"),
        FIELD("Field");

        private String name;

        EntityType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        /**
         * Element instances are fields; every other entity, including the document, counts as a
         * group.
         */
        public static EntityType ofEntity(Entity entity) {
            if (entity instanceof Element) {
                return FIELD;
            }
            return GROUP;
        }
    }

    /**
     * empty constructor
     */
    public XtencilFrame() {
        super();
        initFrame();
    }

    /**
     * construct frame from a URI argument
     * @param source
     */
    public XtencilFrame(URI source) {
        // this() runs initFrame first, which creates newEntities that initFile needs.
        this();
        initFile(source);
    }

    /**
     * this() is not called so the target flag is set before initFrame, where getFrameIcon reads
     * isTarget().
     */
    public XtencilFrame(URI source, boolean target) {
        this.targetFlag = target;
        initFrame();
        initFile(source);
    }

    public void setLinkedXtencilFrames(Collection<XtencilFrame> linkedXtencilFrames) {
        this.linkedXtencilFrames = linkedXtencilFrames;
    }

    public Collection<XtencilFrame> getLinkedXtencilFrames() {
        return this.linkedXtencilFrames;
    }

    public boolean isXnet() {
        return xnetFlag;
    }

    public boolean isTarget() {
        return targetFlag;
    }

    public boolean isStandAlone() {
        return !isXnet() && !isTarget();
    }

    public URI getFileURI() {
        return file;
    }

    public File getFile() throws IOException {
       try {
          // new File(URI) rejects URIs that are not absolute hierarchical file URIs with
          // IllegalArgumentException; it is rethrown as IOException so callers handle one checked
          // type.
          return (file == null) ? null : new File(file);
       } catch (IllegalArgumentException e) {
          throw new IOException("Xtencil does not come from a file");
       }
    }

    /**
     * Returns null both when there is no URI and when the URI does not name a file.
     */
    public File getFileNull() {
        try {
            return getFile();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Create a temporary file and assign it to tempFile.
     * @return the created temporary file
     */
    public File createTempFile() {
       File currentXtencil = null;

       try {
          // create a temporary folder if one hasn't been created already
          if (tempDir == null || !tempDir.exists()) {
             tempDir = Files.createTempDir();
          }

          // if the current Xtencil is associated with an existing file,
          // create a temporary file of the same name
          if (getFilePath() == null || !getFilePath().contains(File.separator)) {
             currentXtencil = File.createTempFile(TEMP_FILENAME, ".xtl", tempDir);
          }
          else {
             // File.separator is a regex for split; on Windows it is a backslash and must be
             // escaped as "\\\\". Example: "C:\\data\\order.xtl" gives "order.xtl", so the temp
             // copy is tempDir\\order.xtl.
             String[] split = getFilePath().split((File.separator.equals("\\") ? "\\\\" : File.separator));
             if (split.length > 0) {
                String fileName = split[split.length - 1];
                // Unlike File.createTempFile, new File does not create anything on disk, and two
                // frames whose files share a name get the same temp path.
                currentXtencil = new File(tempDir + File.separator + fileName);
             }
             else {
                currentXtencil = File.createTempFile(TEMP_FILENAME, ".xtl", tempDir);
             }
          }

          tempFile = currentXtencil;
       }
       catch (IOException e) {
          logger.fine("Unable to get current xtencil file "
                + (currentXtencil != null ? currentXtencil.getAbsolutePath() : ""));
          e.printStackTrace();
       }

       return currentXtencil;
    }

    /**
     * Retrieve the temporary file associated with this frame.
     * @return the temporary file associated with this frame, or null if there isn't one
     */
    public File getTempFile() {
       return hasTempFile() ? tempFile : null;
    }

    public boolean hasTempFile() {
       return tempFile != null;
    }

    public String getFilePath() throws IOException {
        return getFile() == null ? null : getFile().getPath();
    }

    public String getFilePathNull() {
        try {
            return getFilePath();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Make a copy of this frame and return the copy.
     * The resolverInsert value is set to "Y" and resolverFetch is
     * set to "N". The "source" property of the newly created frame is also set,
     * and the javaName is modified if "Read" is in the name.
     * @return XtencilFrame a copy of this frame
     * @throws IOException if the copy cannot be written
     */
    public XtencilFrame duplicate() throws IOException {
        // The copy reads a document of its own from a temporary copy of this one, so the
        // properties set below leave this frame's document alone; it has no file until saved.
        XtencilFrame newFrame = new XtencilFrame();
        File copy = createTempFile();
        writeCopy(copy);
        newFrame.read(copy);
        newFrame.file = null;
        newFrame.jdoc.setProperty("resolverInsert", "Y");
        newFrame.jdoc.setProperty("resolverFetch", "N");
        // source is set to the fully qualified Java name of the current Xtencil
        newFrame.jdoc.setProperty("source", Documents.getFullyQualifiedJavaClassName(this.jdoc));
        String oldName = newFrame.jdoc.getJavaName();
        // getJavaName must not return null. replaceAll changes every occurrence: "ReadOrderRead"
        // becomes "WriteOrderWrite".
        if(oldName.contains("Read")){  
            String newName = oldName.replaceAll("Read","Write");
            newFrame.jdoc.setProperty("javaName",newName);
        }
        if(this.getFilePathNull() != null && this.getFilePathNull().contains(File.separator)){
            // Only the file name after the last separator is stored; "/data/x/order.xtl" gives
            // "order.xtl".
            newFrame.jdoc.setProperty("sourceFiles", this.getFilePathNull().substring(this.getFilePathNull().lastIndexOf(File.separator) + 1, this.getFilePathNull().length())); 	
        }
        return newFrame;
    }

    /**
     * The icons are static and loaded once for all frames, under the lock; if reading fails,
     * sourceIcon stays null, the load is tried again next call, and the frame may get no icon.
     */
    @Override
    synchronized public ImageIcon getFrameIcon() {
        if (sourceIcon == null) {
            try {
                sourceIcon = new ImageIcon(ImageIO.read(Resources.get(ICON_SRC_FILENAME)));
                targetIcon = new ImageIcon(ImageIO.read(Resources.get(ICON_TGT_FILENAME)));
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return isTarget() ? targetIcon : sourceIcon;
    }

    public void setFutureFileName(File fileName) {
        this.futureFile = fileName;
    }

    public File getFutureFileName() {
        return futureFile;
    }

    /**
     * The editors and listeners are created here before any tree model exists, because
     * setTreeModels and initTree use them.
     */
    private void initFrame() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        addInternalFrameListener(new XDInternalFrameListener());
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        final ImageIcon icon = getFrameIcon();
        if (icon != null) {
            setFrameIcon(icon);
        }

        jdocPropertiesEditor = new NormJDocPropertiesEditor(this);
        jdocJavaCodeEditor = new NormJDocJavaCodeEditor(this);

        entityChangeListener = new XDEntityChangeListener();
        newEntities = new Vector<>();
        saveValidationListener = new SaveValidationListener();

        getContentPane().setLayout(new BorderLayout());
        rootP = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        getContentPane().add("Center", rootP);
        rootP.setDividerSize(8);
        setCursor(Cursor.getDefaultCursor());
    }

    private static InputStream openStream(URI file) throws IOException {
        return file.toURL().openConnection().getInputStream();
    }

    /**
     * Open an Xtencil at the given URI (opens the stream, reads it
     * and closes it again).
     * @param file URI of the Xtencil to open
     * @return true if the Xtencil was read successfully, false otherwise
     */
    public boolean read(URI file) {
        // This overload closes the stream in finally, success or not; FileNotFoundException is
        // caught before its superclass IOException and both show the same message.
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(openStream(file));
            return read(stream, file); // success!
        } catch (FileNotFoundException e) {
            errMsg("Unable to open Xtencil.\nFile " + file + " doesn't exist");
            return false;
        } catch (IOException e) {
            errMsg("Unable to open Xtencil.\nFile " + file + " doesn't exist");
            return false;
        } finally {
            Closeables.closeQuietly(stream);
        }
    }

    public boolean read(File file) {
        return read(file.toURI()); // just call the other read method

    }

    /**
     * Read the stream and parse it into a JDocument object.
     * An error dialog is displayed if the stream causes an error.
     * This method leaves the stream open when it returns.
     * @param stream the InputStream to read from
     * @param file URI for the stream's Xtencil file
     * @return boolean true if the Xtencil was read successfully, false otherwise
     */
    public boolean read(InputStream stream, URI file) {
        // The URI is recorded before parsing, so it stays set even when this returns false.
        this.file = file;

        JDocument tmpDoc = null;
        try {
            tmpDoc = XTLReader.read(stream, true); //verify
        } catch (JavaFormCreationException ex) {
            ex.printStackTrace();
            errMsg("Unable to open Xtencil.\n" + ex.getLocalizedMessage());
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            errMsg("Unable to open Xtencil.\n" + ex.getLocalizedMessage());
            return false;
        } catch (FileFormatException ex) { // invalid or mal-formed Xtencil
            logger.log(Level.INFO, "xtencil open failed", ex);
            errMsg("Unable to open Xtencil with invalid/corrupt contents.\n" + ex.getLocalizedMessage());
            return false;
        }

        if (tmpDoc == null) {
            errMsg("Unable to open Xtencil.");
            return false;
        }

        jdoc = tmpDoc;

        // jdoc already holds the new document when the version check runs; the tree models are
        // rebuilt only after it passes.
        if (!new XDVersion().verifyVersion(jdoc)) {
            return false;
        }

        setTreeModels(jdoc);
        // A freshly read document has no entities waiting for a derived Java name.
        newEntities.removeAllElements();
        newEntities.trimToSize();
        setTitle(getTitle(jdoc, file.getPath()));
        setSaveFlag(false);

        return true;
    }

    public static String getTitle(JDocument jdoc, String defaultTitle) {
        String title = null;

        if (jdoc != null) {
            title = Documents.getTitle(jdoc);
        }

        if (title == null) {
            title = defaultTitle;
        }

        return title;
    }

    public void setTreeModels(JDocument jdoc) {
        this.jdoc = jdoc;

        // The old model stops listening before it is replaced, so it no longer receives entity
        // change events for a document it no longer shows.
        jdocPropertiesEditor.getEntityChangeModel().removeEntityChangeListener(entityTreeModel);

        jdocJavaCodeEditor.setParentJDoc(jdoc);
        entityTreeModel = new EntityTreeModelImpl(jdoc);
        jdocPropertiesEditor.getEntityChangeModel().addEntityChangeListener(entityTreeModel);

        // The Java name tree is rebuilt only if it has already been opened through
        // viewJavaNameTree.
        if (javaNameTree != null) {
            if (javaNameTM != null) {
                jdocPropertiesEditor.getEntityChangeModel().removeEntityChangeListener(javaNameTM);
            }
            javaNameTM = new EntityTreeModelImpl(jdoc, EntityTreeModelDisplayMode.SHOW_JAVANAME);
            jdocPropertiesEditor.getEntityChangeModel().addEntityChangeListener(javaNameTM);
            javaNameTree.setModel(javaNameTM.getTreeModel());
            jntFrame.setTitle("XTencil Designer--Java Name Tree of " + jdoc.getLabel());
        }

        setTitle(getTitle(jdoc, null));
        invalidate();
    }

    /**
     * Create the GUI entity layout for this frame (entity tree, properties display and Java code editor).
     */
    public void initTree() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if (jtree == null) {  // if the tree JTree has not yet been created
            jtree = new EntityTree(this, entityTreeModel);
            XDJTree.addExpandCollapseAllKeys(jtree);

            jtree.setBorder(new EmptyBorder(4, 4, 4, 4));
            jtree.setEditable(false);

            // add listeners
            PopupListener listener = new PopupListener();
            jtree.addMouseListener(listener);

            TreeSelectionModel tsm = jtree.getSelectionModel();
            tsm.setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
            jtree.setSelectionModel(tsm);

            // DRAG & DROP support
            jtree.setDragEnabled(true);
            jtree.setDropMode(DropMode.ON_OR_INSERT);
            jtree.setTransferHandler(new EntityTreeTransferHandler(this));

            JScrollPane treeScrollPane = new JScrollPane(jtree);
            treeScrollPane.setOpaque(false);

            // allow user to resize entity properties panel
            JSplitPane propertiesSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            // put entity tree scroll pane into jtreePanel
            JPanel jtreePanel = new JPanel(new BorderLayout());

            // put entity properties scroll pane into jpropertiesPanel
            JPanel jpropertiesPanel = new JPanel(new BorderLayout());

            // tree
            jtreePanel.setBorder(new EmptyBorder(2, 4, 0, 0));
            jtreePanel.add(treeScrollPane, "Center");

            // properties
            jpropertiesPanel.setLayout(new BorderLayout());
            jpropertiesPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
            jpropertiesPanel.add(jdocPropertiesEditor.getEditor(), "Center");

            propertiesSplitPane.setMinimumSize(new Dimension(0, 0));
            propertiesSplitPane.setLeftComponent(jtreePanel);
            propertiesSplitPane.setRightComponent(jpropertiesPanel);
            propertiesSplitPane.setOneTouchExpandable(true);

            // set horizontal dividing split line to value from properties file
            XDProperties.setSystemProperties();
            String horizontalDividerString;
            if (isTarget()) {
                horizontalDividerString = XDProperties.getProperty("sps.xd.layout.target.horizontal_divider");
            }
            else {
                horizontalDividerString = XDProperties.getProperty("sps.xd.layout.source.horizontal_divider");
            }
            // Used when the property is missing or not a number; Integer.parseInt(null) also
            // throws NumberFormatException.
            int horizontalDivider = 150;

            try {
                horizontalDivider = Integer.parseInt(horizontalDividerString);
            }
            catch (NumberFormatException ignore) {
               // do nothing -- use the hard-coded default of 150
            }

            propertiesSplitPane.setDividerLocation(horizontalDivider);

            PropertiesFocusAdapter focusAdp = new PropertiesFocusAdapter();
            jdocPropertiesEditor.registerFocusListener(focusAdp);
            jdocPropertiesEditor.registerMouseListener(listener);

            // Target frames put the properties editor in target mode; Xnet frames that are not
            // targets get read-only editors.
            if (!isStandAlone()) { //if the Xtencil is Xnet or Target, the Xtencil bar can not be modified.
                jdocPropertiesEditor.setTarget(isTarget());
                if (isXnet() && !isTarget()) {
                    jdocPropertiesEditor.setEnabled(false);
                    jdocJavaCodeEditor.setEnabled(false);
                }
            }

            jdocJavaCodeEditor.registerFocusListener(new JavaCodeFocusListener());

            // put components in the root split pane
            rootP.setTopComponent(propertiesSplitPane);

            // Area for Java code
            rootP.setBottomComponent(jdocJavaCodeEditor.getEditor());
         
            // set vertical dividing split line to value from properties file
            String verticalDividerString;
            if (isTarget()) {
                verticalDividerString = XDProperties.getProperty("sps.xd.layout.target.vertical_divider");
            } else {
                verticalDividerString = XDProperties.getProperty("sps.xd.layout.source.vertical_divider");
            }
            int verticalDivider = 340;

            try {
                verticalDivider = Integer.parseInt(verticalDividerString);
            }
            catch (NumberFormatException ignore) {
               // do nothing -- use the hard-coded default of 340
            }

            rootP.setDividerLocation(verticalDivider);

            //jtree (Tabbed Tree) listener
            jtree.addTreeSelectionListener(new XDTreeSelectionListener());

            panelAdded = true;
        }
        else {  // if the tree JTree already exists
            if (!panelAdded) {
                rootP.setTopComponent(null);
                rootP.setBottomComponent(jdocJavaCodeEditor.getEditor());
            }
            // Later calls only swap in the new tree model; the layout built above is reused.
            jtree.setModel(entityTreeModel.getTreeModel());
        }

        // show the one-touch expand arrows on the root divider
        rootP.setOneTouchExpandable(true);

        // select root to make tool bar info correct
        jtree.setSelectionRow(0);

        setCursor(Cursor.getDefaultCursor());
    }

    public void refreshTree() {
        jtree.repaint();
    }

    public int getDivider() {
        return rootP.getDividerLocation();
    }

    /**
     * Set the location of the divider of the internal-frame contents.
     * @param dl divider location in pixels
     */
    public void setDivider(int dl) {
        rootP.setDividerLocation(dl);
    }

    /**
     * Place focus on the Java code editing text component.
     * (Do nothing if there is no Java code editing text component found in the hierarchy.)
     *
     */
    public void requestCodeFocus() {
       requestCodeFocus(jdocJavaCodeEditor.getEditor());
    }

    public boolean requestCodeFocus(JComponent c) {
      // check for null arg
      if (c == null)
         return false;

       // check the component's children depth-first for a JavaEditbox
      for(Component c2 : c.getComponents()) {
         if (c2 instanceof JComponent) {
            JComponent jc2 = (JComponent)c2;
              if (jc2 instanceof JavaEditbox) {
                  c2.requestFocus();
                  return true;
              } else {
                // recurse
                if (requestCodeFocus(jc2)) {
                    return true;
                }
              }
         }
        }   
      return false;
    }   

    private void updateMoveMI() {
        JEntity entity = getSelectedJEntity();
        if (mdiFrame != null) {
            if (entity==null || entity instanceof JDocument) {
                mdiFrame.menu.setMoveMIEnable(false, true);
            } else {
                mdiFrame.menu.setMoveMIEnable(true);
            }
        }
    }

    private void updateDeleteLink() {
        if (mdiFrame != null) {
            mdiFrame.menu.setEnabledDeleteLink(false);
        }
    }

    private void startEditing() {
        startEditing(getSelectedJEntity());
    }

    /**
     * Listeners are detached while both editors load the entity so loading values does not mark
     * the document modified, and re-attached only after both have begun.
     */
    private void startEditing(JEntity selectedEntity) {
        // don't listen to ourself
        enableValidationListener(false);

        jdocPropertiesEditor.beginEdit(selectedEntity);
        jdocJavaCodeEditor.beginEdit(selectedEntity);

        enableValidationListener(true);
    }

    /**
     * Listeners stay attached while endEdit runs and are detached afterwards, so changes committed
     * by endEdit still reach the save flag and entity change listener.
     */
    private void stopEditing() {
        jdocPropertiesEditor.endEdit();
        jdocJavaCodeEditor.endEdit();

        enableValidationListener(false);
    }

    public JEntity getJEntityFromTreePath(TreePath treepath) {
        EntityTreeNode selectedNode = (EntityTreeNode) treepath.getLastPathComponent();
        if (selectedNode != null) {
            return selectedNode.getEntity();
        } else {
            return null;
        }
    }

    public JEntity getSelectedJEntity() {
        if (jtree != null) {
            EntityTreeNode selectedNode = (EntityTreeNode) jtree.getLastSelectedPathComponent();
            if (selectedNode != null) {
                return selectedNode.getEntity();
            }
        }

        return null;
    }

    public ImmutableList<JEntity> getSelectedJEntities() {
        if (jtree != null) {
            ImmutableList.Builder<JEntity> bldr = ImmutableList.builder();
            TreePath[] paths = jtree.getSelectionPaths();
            if (paths != null) {
                for (TreePath treepath : paths) {
                    JEntity entity = getJEntityFromTreePath(treepath);
                    if (entity != null) {
                        bldr.add(entity);
                    }
                }
            }
            return bldr.build();
        } else {
            return ImmutableList.of();
        }
    }

    public JEntity getJEntityAt(Point point) {
        return getJEntityAt(point, false);
    }

    /**
     * Retrieve an entity by specifying a point in the tree display.
     * @param point point in the tree display where the retrieved entity is displayed
     * @param replaceSelection if true, the tree selection is replaced by the retrieved entity,
     * otherwise the previous tree selection is restored
     * @return a JEntity object located at (x,y), or null if nothing is selected
     */
    public JEntity getJEntityAt(Point point, boolean replaceSelection) {
        JEntity entity = null;

        if (point != null && jtree != null) {
            // The selection is changed temporarily to find the entity; this fires the selection
            // listener, which reloads the editors.
            int[] selectedRows = jtree.getSelectionRows();

            jtree.clearSelection();
            jtree.addSelectionRow(jtree.getRowForLocation(point.x, point.y));

            entity = getSelectedJEntity();

            if (replaceSelection) {
               // deliberately do nothing so the new selection is kept
            }
            else {
               jtree.clearSelection();
               for (int row : selectedRows) {
                  jtree.addSelectionRow(row);
               }
            }
        }

        return entity;
    }

    private void enableValidationListener(boolean isEnable) {
        if (isEnable) {
            jdocJavaCodeEditor.addValidationListener(saveValidationListener);
            jdocPropertiesEditor.addValidationListener(saveValidationListener);
            jdocPropertiesEditor.getEntityChangeModel().addEntityChangeListener(entityChangeListener);
        }
        else {
            jdocJavaCodeEditor.removeValidationListener(saveValidationListener);
            jdocPropertiesEditor.removeValidationListener(saveValidationListener);
            jdocPropertiesEditor.getEntityChangeModel().removeEntityChangeListener(entityChangeListener);
        }
    }

    /**
     * Only entities still listed in newEntities get a Java name derived from the new label; they
     * are removed from the list afterwards, so later renames keep the Java name.
     */
    private void changeEntityLabelTo(JEntity entity, String newName) {
        entity.setLabel(newName);

        //if new JEntity, use new name as Java name
        int oldIndex = newEntities.indexOf(entity);
        if (oldIndex >= 0) {
            String jName = createJavaNameby(newName.trim());
            // When the label yields no usable name (""), the Java name is left alone but the
            // entity still leaves newEntities.
            if (jName!=null && jName.length()>0) {
                entity.setJavaName(jName);
                if (javaNameTM != null) {
                    javaNameTM.javaNameChanged(entity);
                }
            }
            newEntities.removeElementAt(oldIndex);
            newEntities.trimToSize();
        }
    }

    /**
     * Drops everything before the first letter, lower-cases that letter and keeps only letters and
     * digits after it. Example: "Order Number" gives "orderNumber", "2nd order no." gives
     * "ndorderno", and a label with no letters gives "". A null label is not accepted.
     */
    public static String createJavaNameby(String label) {
        StringBuilder javaName = new StringBuilder();

        boolean needToUpper = true;

        for (int i = 0; i < label.length(); i++) {
            char ch = label.charAt(i);

            if (needToUpper) {
                if (Character.isLetter(ch)) {
                    javaName.append(Character.toLowerCase(ch));
                    needToUpper = false;
                }
            }
            else {
                if (Character.isLetterOrDigit(ch)) {
                    javaName.append(ch);
                }
            }
        }

        return javaName.toString();
    }

    /**
     * Only a true flag is passed on to the designer, and only in Xnet mode; clearing it here does
     * not clear the designer's flag.
     */
    public void setSaveFlag(boolean flag) {
        hasBeenModified = flag;
        if (mdiFrame != null) {
            mdiFrame.menu.setEnabledChangeXtencil(isDocModified());
            if (flag == true && mdiFrame.isXnetMode()) {
                mdiFrame.setSaveFlag(flag);
            }
        }
    }

    public boolean getSaveFlag() {
        return hasBeenModified;
    }

    public boolean saveFile(File file) throws IOException {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Pending edits are copied from the editors into jdoc first, otherwise the file would
            // lack the latest changes.
            updateJEntity();
            // Documents that export source statements have the stored source property blanked
            // before saving.
            if (SourceStatementHelper.exportsSourceStatements(jdoc)) {
                jdoc.setProperty(DGEProperties.source.key, "");  // clear any previous source property
            }

            if (file == null) {
                file = getFile();
            }
            if (file == null) {
                String defaultFileName = jdoc.getJavaName();
                String filename = mdiFrame.getFileName(1, defaultFileName, this);
                if (filename != null) {
                   file = new File(filename);

                   if (file.exists()) {
                      int resp = JOptionPane.showConfirmDialog(this,
                        "File " + filename + " already exists\nWould you like to overwrite it?", "Alert",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                      // No, Cancel and closing the dialog all abort without
                      // writing.
                      if (resp != JOptionPane.YES_OPTION) { // no - do not overwrite existing file
                         setCursor(Cursor.getDefaultCursor());
                         return false;
                      }  // end if the file exists and the user decided NOT to overwrite the file
                   } // end if the file being saved exists
                }
            }

            if (file != null) {
                try {
                    // futureFile holds the target only while writing and is cleared in finally
                    // even when write fails; the URI, title and save flag change only after a
                    // successful write.
                    setFutureFileName(file);
                    write(file);
                    this.file = file.toURI();
                    setTitle(getTitle(jdoc, file.toString()));
                    invalidate();
                    repaint();
                    setSaveFlag(false);
                    helpSaveDividerLayout();
                } finally {
                    setFutureFileName(null);
                }
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
      return file != null;
    }

    /**
     * Track down the locations of the two dividers in the main split pane,
     * then record each in the corresponding preference property.
     */
    private void helpSaveDividerLayout() {   
        // does the user want changes to the divider layout saved?
        if (Boolean.valueOf(XDProperties.getProperty("sps.xd.layout.persist"))) {

            // record the layout divider location
            int verticalSplitDividerLocation = rootP.getDividerLocation();
            // The layout is saved only when sps.xd.layout.persist parses as true
            // (case-insensitive; missing means false). Zero values are not stored, so a collapsed
            // or unrealized pane does not overwrite a saved position. Target and source frames
            // keep separate keys.
            int horizontalSplitDividerLocation = 0;

            int frameWidth = 0;
            int frameHeight = 0;

            if (rootP.getTopComponent() instanceof JSplitPane) {
                JSplitPane splitPane = (JSplitPane)rootP.getTopComponent();
                horizontalSplitDividerLocation = splitPane.getDividerLocation();
            }

            XDProperties.setSystemProperties();

            // Save the layout divider location
            if (horizontalSplitDividerLocation > 0) {
                if (isTarget()) {
                    XDProperties.setProperty("sps.xd.layout.target.horizontal_divider", "" + horizontalSplitDividerLocation);
                }
                else {
                    XDProperties.setProperty("sps.xd.layout.source.horizontal_divider", "" + horizontalSplitDividerLocation);
                }
            }

            if (verticalSplitDividerLocation > 0) {
                if (isTarget()) {
                    XDProperties.setProperty("sps.xd.layout.target.vertical_divider", "" + verticalSplitDividerLocation);
                }
                else {
                    XDProperties.setProperty("sps.xd.layout.source.vertical_divider", "" + verticalSplitDividerLocation);
                }
            }

            // record width of the frame itself
            frameWidth = getWidth();
            frameHeight = getHeight();

            if (frameWidth > 0) {
                if (isTarget()) {
                    XDProperties.setProperty("sps.xd.layout.target.frame_width", "" + frameWidth);
                }
                else {
                    XDProperties.setProperty("sps.xd.layout.source.frame_width", "" + frameWidth);
                }
            }

            if (frameHeight > 0) {
                if (isTarget()) {
                    XDProperties.setProperty("sps.xd.layout.target.frame_height", "" + frameHeight);
                }
                else {
                    XDProperties.setProperty("sps.xd.layout.source.frame_height", "" + frameHeight);
                } 
            }

            // do the actual save
            try {
              XDProperties.saveProperties();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keep both split pane dividers at least 75 pixels inside the frame's
     * width and height.
     */
    public void fixDividerLocations() {
        // Example: frame width 600 and divider at 560 exceed 525, so the divider moves to 525; the
        // same applies to the vertical divider against the height.
        if (rootP.getTopComponent() instanceof JSplitPane) {
            JSplitPane splitPane = (JSplitPane)rootP.getTopComponent();
            if (splitPane.getDividerLocation() > getWidth() - 75) {
                // ...move the divider 75 pixels inside the frame's width
                int newDividerLocation = getWidth() - 75;
                splitPane.setDividerLocation(newDividerLocation);
            }
        }
        if (rootP.getDividerLocation() > getHeight() - 75) {
            // ...move the divider 75 pixels inside the frame's height
            int newDividerLocation = getHeight() - 75;
            rootP.setDividerLocation(newDividerLocation);
        }
    }

    /**
     * Write a copy of this Xtencil to the given file.
     * @param file
     * @throws IOException
     */
    public void writeCopy(File file) throws IOException {
        updateJEntity();
        write(file);
    }

    private void write(File file) throws IOException {
        // Opening the stream truncates an existing file before anything is written.
        OutputStream os = new FileOutputStream(file);
        try {
            write(os);
        } finally {
            os.close();
        }
    }

    /**
     * Write the Xtencil including its xtl header info (XMLFileInfo)
     * and the associated DTD path.
     */
    private void write(OutputStream out) throws IOException {
        // Target frames need a link model here, which pushes the document source before writing.
        if (targetFlag) {
            linkModel.setDocumentSource();
        }

        // FOR NON-ASCII CHARACTER ENCODING SUPPORT
        // if this Xtencil doesn't already have an XMLFileInfo,
        // create one so we have 
        // encoding information available when the Xtencil gets re-opened
        XMLFileInfo fileInfo = (XMLFileInfo)jdoc.getProperty("XMLFileInfo");
        // XMLFileInfo is stored in the document so encoding information is written and available
        // when the Xtencil is opened again.
        if (fileInfo == null) {
            fileInfo = new XMLFileInfo();
            jdoc.setProperty("XMLFileInfo",fileInfo);
        }

        if (fileInfo.dtdPath == null) {
            // The sps.xml.dtd system property must be set whenever the document has no DTD path
            // yet.
            fileInfo.dtdPath = System.getProperty("sps.xml.dtd").trim();
        }
        jdoc.setProperty("XMLFileInfo",fileInfo);

        // The encoding property must be a String; blank or missing falls back to DEFAULT_ENCODING,
        // and an unknown charset name fails here with an IOException.
        String encoding = (String) jdoc.getProperty("encoding");
        // if no encoding property is set...
        if (encoding == null || encoding.trim().length() == 0) {
            encoding = DEFAULT_ENCODING;
        }

        // use the encoding value from the 'encoding' property for the Writer
        Writer writer = new OutputStreamWriter(out, encoding);

        try {
            XTLWriter.write(writer, jdoc, jdocPropertiesEditor);
        } catch (XMLStreamException ex) {
            // XMLStreamException is wrapped so callers handle a single IOException type; the
            // writer is closed either way, which also closes out.
            throw new IOException(ex);
        } finally {
            writer.close();
        }
    }

    private void warningMsg(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    private void errMsg(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    private void updateJEntity() {
        // set jdocPropertiesEditor's properties to current selected JEntity
        jdocPropertiesEditor.updateJEntityProperties();

        // set jdocJavaCodeEditor's properties to current selected JEntity
        jdocJavaCodeEditor.transferJavaCode();
    }

    public Boolean getTargetFlag() {
        return targetFlag;
    }

    public void setTargetFlag(boolean isTarget) {
        this.targetFlag = isTarget;
    }

    public Boolean getXnetFlag() {
        return xnetFlag;
    }

    public void setXnetFlag(boolean isXnet) {
        this.xnetFlag = isXnet;
    }

    public XtencilDesigner getMdiFrame() {
        return mdiFrame;
    }

    public void setMdiFrame(XtencilDesigner mdiFrame) {
        this.mdiFrame = mdiFrame;
    }

    /**
     * A target frame registers as the model's target, any other frame as one of its Xtencils; the
     * link model also starts listening to entity changes.
     */
    public void setLinkModel(LinkModel model) {
        linkModel = model;

        if (linkModel != null) {
            if (targetFlag) { //act as target
                linkModel.setTargetXtencil(this);
            } else {
                linkModel.addXtencil(this);
            }

            jdocPropertiesEditor.getEntityChangeModel().addEntityChangeListener(linkModel);
        }
    }

    /**
     * Nothing is read here; jdoc may still be null, in which case the title falls back to the URI
     * path.
     */
    public void initFile(URI file) {
        this.file = file;
        newEntities.removeAllElements();
        newEntities.trimToSize();
        setTitle(getTitle(jdoc, file.getPath()));
        setSaveFlag(false);
    }

    /**
     * Prompt for a list of fields and add them to the selected entity.
     */
    public void addFields() {
        final List<JEntity> newFields = new ArrayList<>();
        final TreePath tp = jtree.getSelectionPath();
        final JEntity selected = getSelectedJEntity();
        final JDialog dialog = new JDialog(mdiFrame, "Add Fields", true);
        final JTextArea field = new JTextArea();
        field.setRows(10);
        final JXHyperlink help = new JXHyperlink();
        final JButton create = new JButton("Create");
        JButton cancel = new JButton("Cancel");
        dialog.setLayout(new MigLayout());
        dialog.add(new Label("Fields to create:"), new CC().wrap());
        dialog.add(new JScrollPane(field), new CC().push().grow().wrap());
        dialog.add(create, new CC().split().span().tag("ok"));
        dialog.add(cancel, new CC().tag("cancel"));
        dialog.add(help, new CC().tag("left"));
        create.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // Input is read as whitespace-separated tokens, not lines: a name, then an
                // optional max length and an optional min length. Example: "zip 10 5 street"
                // creates zip with max 10 and min 5, and street with no lengths.
                Scanner sc = new Scanner(field.getText());
                try {
                    while (sc.hasNext()) {
                        String fieldName = sc.next();
                        // Children are created detached; nothing is inserted until the compound
                        // edit below runs, so "Invalid input" leaves the document unchanged.
                        JEntity child = createChild(EntityType.FIELD, selected);
                        child.setLabel(fieldName);
                        child.setJavaName(Entities.getJavaNameFromLabel(child));
                        if (sc.hasNextInt()) {
                            int maxLength = sc.nextInt();
                            DGEProperties.maxLength.set(child, maxLength);
                        }
                        if (sc.hasNextInt()) {
                            int minLength = sc.nextInt();
                            DGEProperties.minLength.set(child, minLength);
                        }
                        newFields.add(child);
                    }
                } catch (NoSuchElementException e) {
                    JOptionPane.showMessageDialog(dialog, "Invalid input");
                    return;
                }
                if (newFields.isEmpty()) {
                    dialog.dispose();
                    return;
                }
                // All fields are inserted inside one compound edit so a single undo removes the
                // whole batch.
                mdiFrame.undoManager.addWithCompoundEdit(new XDCompoundEdit("Add Fields", XtencilFrame.this),
                        new Runnable() {

                            @Override
                            public void run() {
                                add(tp, newFields, PastePosition.PASTE_DEFAULT, true);
                            }
                        });
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        help.setAction(new AbstractAction("Help") {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                JOptionPane.showMessageDialog(dialog, "format: field_name max_length min_length\n\n"
                        + "Specify one field per line, optionally followed by the max length. "
                        + "If the max length is specified it may optionally be followed by the minimum length.");
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    public JEntity add(EntityType entityType) {
        return add(entityType, PastePosition.PASTE_DEFAULT);
    }

    /**
     * Add an entity of type type to the entity selected in the tree
     * according to position. If oneRepitition is true, and type is GROUP,
     * then set the minReps and maxReps to create a single-occurrence Group.
     * @param type EntityType (FIELD or GROUP) of entity to add
     * @param position where to add it relative to the entity selected in the tree
     * @param oneRepitiion whether to make it a single-occurrence Group
     */
    private JEntity add(EntityType type, PastePosition position, boolean oneRepitiion) {
        TreePath tp = jtree.getSelectionPath();

        if (tp == null) {
            return null;
        }

        JEntity newEntity = createChild(type, getJEntityFromTreePath(tp));

        if (type == EntityType.GROUP && oneRepitiion) {
            newEntity.setProperty(DGEProperties.minRepetitions.key, "1");
            newEntity.setProperty(DGEProperties.maxRepetitions.key, "1");
        }

        add(tp, Arrays.asList(newEntity), position, true);

        return newEntity;
    }

    private JEntity add(EntityType type, PastePosition position) {
        return add(type, position, false);
    }

    private void add(TreePath tp, List<JEntity> newEntities, PastePosition position, boolean addToUndoEdit) {
        if (tp == null) {
            return;
        }

        insertJEntityRelativeTo(newEntities, position, getJEntityFromTreePath(tp), false);

        // New entities are tracked so their first label change also sets their Java name.
        this.newEntities.addAll(newEntities);
        
        // The list must not be empty: Iterables.getLast throws NoSuchElementException on an empty
        // list.
        jdocPropertiesEditor.setInitialFocus(EntityType.ofEntity(Iterables.getLast(newEntities)));

        if (addToUndoEdit) {
            for (JEntity newEntity : newEntities) {
                // Each edit keeps the original selection path and position; redo re-adds relative
                // to that same path.
                AddElementEdit anEdit = new AddElementEdit(tp, newEntity, position, false, this);
                mdiFrame.undoManager.addEdit(anEdit);
            }
        }
    }

    private JEntity createChild(EntityType type, JEntity parentEntity) {
        JEntity child;

        if (type == EntityType.GROUP) {
            child = new JGroup();
        } else {
            child = new JString();
        }

        // Siblings are counted under the current tree selection rather than under parentEntity, so
        // a tree selection is required. Example: with two fields already selected-parent children,
        // the new one is "Field 3" with Java name "field 3".
        int sibCount = getChildCountBy(type);
        child.setLabel("" + type + " " + (sibCount + 1));
        String jname = type.toString().toLowerCase();
        jname += " " + (sibCount + 1);
        child.setJavaName(jname);

        return child;
    }

    private int getChildCountBy(EntityType type) {
        int sibCount = 0;
        TreeNode curNode = (TreeNode) jtree.getLastSelectedPathComponent();
        int childrenCount = curNode.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            EntityTreeNode node = (EntityTreeNode) curNode.getChildAt(i);
            JEntity jentity = node.getEntity();
            // Only JGroup counts for GROUP and only JElement for FIELD; other kinds of children
            // are not counted.
            if ((type == EntityType.GROUP) && (jentity instanceof JGroup)) {
                sibCount++;
            } else if ((type == EntityType.FIELD) && (jentity instanceof JElement)) {
                sibCount++;
            }
        }
        return sibCount;
    }

    private TreePath pathByMerging(Object[] pathArray, Object expandPath) {
        int plength = pathArray.length;
        int mgParam = 0;

        // Returns a path one element longer; example: [root, g1] plus n gives [root, g1, n].
        Object[] pathByMerging = new Object[plength + 1];
        System.arraycopy(pathArray, mgParam, pathByMerging, mgParam, plength);
        pathByMerging[plength] = expandPath;

        return new TreePath(pathByMerging);
    }

    private TreePath pathByMerging(TreePath tp, Object expandPath) {
        return pathByMerging(tp.getPath(), expandPath);
    }

    // Logger for all XtencilFrame operations
    private Logger logger = Logger.getLogger(XtencilFrame.class.getName());

    /**
     * Attempts to link this Xtencil to the source Xtencil,
     * linking each subnode in each XtencilFrame's EntityTree
     * (if they match).
     * @param sources Collection of all open XtencilFrames
     * (parentNode structure is the same as in jdoc hierarchy)
     */
    public void sourceAllMatchingSubnodes(Collection<XtencilFrame> sources) {
        logger.fine("Attempting to source all matching subnodes...");
        // The caller's collection is changed: this frame is removed from it. Linking only happens
        // when exactly one other frame remains; with none or several, nothing is linked.
        sources.remove(this);

        // if there's only 1 XtencilFrame
        if (sources.size() == 1) {
            JDocument source
                    = sources.iterator().next().getJDocument();

            // for each entity in the selection
            for (JEntity entity : getSelectedJEntities()) {
                linkMatchingEntities(entity, source);
            } // for each entity in selection

        } // if there's only 1 XtencilFrame

    } // public void sourceAllMatchingSubnodes(Collection<XtencilFrame> sources)

    /**
     * Attempt to source the selection to each matching subnode.
     */
    private void linkMatchingEntities(JEntity target, JDocument source) {
        // a non-root entity without a source has no path to match against
        if (!(target instanceof JDocument) && !hasSource(target)) {
            return;
        }
        // for each subnode in the current selection
        for (int j = 0; j < target.getChildrenCount(); j++) {
            // Only matched subnodes are descended into; a node that already has a source keeps it,
            // but its children are still visited.
            JEntity targetSubNode = target.getJChild(j);
            // Example: source document "Order", parent source "Order.header" and child "orderNo"
            // give "header.orderNo"; children of the root use just their Java name.
            String nodePath = getFormattedPath(target, targetSubNode, source);
            JEntity matching = getMatchingEntity(nodePath, source);

            if (matching != null) {
                // if the target subnode currently does not have a source,
                // set it to the matching source subnode
                if (!hasSource(targetSubNode)) {
                    establishLink(matching, targetSubNode);
                } // if target subnode currently does not have a source

                // recursively do the same thing for this targetSubNode's subnodes
                linkMatchingEntities(targetSubNode, source);

             } // if match

        } // for each subnode

    } // private void linkMatchingEntities(JEntity target, JDocument source)

    /**
     * @param formattedPath dot-separated path of source subnode
     * to try to find in the source document
     * @param currentRoot node in the source document to try
     * to find the subnode specified by formattedPath
     * @return the source document subnode specified by formattedPath
     * or null if none
     */
    private JEntity getMatchingEntity(String formattedPath, JEntity currentRoot) {
        // Walks down by Java name one dot-separated segment at a time; "header.orderNo" resolves
        // to the orderNo child of header, and the first missing segment returns null.
        for (String subnodeName : formattedPath.split("\\.")) {

            if (currentRoot.getJChild(subnodeName) == null) {
                return null;
            }
            else {
                currentRoot =  // move on down the tree
                    currentRoot.getJChild(subnodeName);
            }
        }
        return currentRoot;
    }

    /**
     * Get a path to subnode in a format identical to
     * the "source" property value format.
     * @param parent node from which to make the path
     * @param subNode node to which to make the path
     * @return dot-separated path as a String
     */
    private String getFormattedPath(JEntity parent, JEntity subNode, JDocument source) {
        // trim off the source document's name, since the source property doesn't use it,
        // and we want our two Strings to match
        return parent instanceof JDocument ? subNode.getJavaName()
                : parent.getPropertyString("source").replaceFirst(source.getJavaName() + "\\.", "")
                + "." + subNode.getJavaName();
    }

    /**
     * @param node node to check
     * @return true iff node has a source link
     */
    private boolean hasSource(JEntity node) {
        // A missing or empty "source" property both count as having no source.
        return node.getPropertyString("source") != null
                && !node.getPropertyString("source").equals("");
    }

    /**
     * @param source node to link to node target
     * @param target node to link to source node
     */
    private void establishLink(JEntity source, JEntity target) {
        // set source filter to "No Filter" by default
        DGEProperties.sourceFilter.set(target, "No Filter");

        // create the link object (visual line)
        LinkModel.createLink(source, target, this, LinkType.SOURCE);

    } // private void establishLink(JEntity source, JEntity target)


    /**
     * Delete all link and children links of the selected entities.
     */
    public void deleteLinkAndSubLinks() {
        if (!XtencilDesigner.getUserConfirmation("Confirm Link Deletion",
               "Are you sure you wish to delete the selected node's links and all subnode links?\n"
             + "WARNING: This is a non-reversible action"))
        {
            return;
        }

        for (JEntity jentity : getSelectedJEntities()) {
            deleteLinkAndSubLinks(jentity);
        }
    } // public void deleteLinkAndSubLinks()

    /**
     * Delete the links and children links of one node.
     * Called on each node in the tree.  One at a time is more robust.
     */
    private void deleteLinkAndSubLinks(JEntity entity) {
        // delete the links for this node
        for(Link l : LinkGuests.getLinks(entity)) {
            l.remove();
            linkChanged(l);
        }

        // recursively delete subnodes' links
        for (int i = 0; i < entity.getChildrenCount(); i++) {
            deleteLinkAndSubLinks(entity.getJChild(i));
        }
    }

    /**
     * Mark all selected nodes to be included in the test file.
     */
    public void includeInTestFile() {
        for(JEntity entity : getSelectedJEntities()) {
            entity.setProperty("includeInTestFile", "Y");
            refreshEntity(entity);
        }
    }

    public void excludeFromTestFile() {
        for(JEntity entity : getSelectedJEntities()) {
            entity.setProperty("includeInTestFile", "N");
            refreshEntity(entity);
        }
    }

    public void encloseInGroup() {
        final ImmutableList<JEntity> selectedEntites = getSelectedJEntities();
        if (Iterables.any(selectedEntites, Predicates.instanceOf(JDocument.class))) {
            errMsg("Cannot enclose the root document node in a group");
            return;
        }
        // The selection is handed to LinkUpdater before any entity is moved.
        mdiFrame.undoManager.addWithCompoundEdit(new XDCompoundEdit("Enclose in Group", this),
                new Runnable() {

                    @Override
                    public void run() {
                        encloseInGroup(selectedEntites, null, null, false);
                    }
                }, LinkUpdater.compoundEditMaintainLinks(getSelectedJEntities()));
    }

    /**
     * Enclose entity in a group.
     * @param label if not null, if set the group's label
     * @param javaName if not null, set the group's JavaName
     */
    private void encloseInGroup(List<JEntity> entities, String label, String javaName, boolean includeInExistingEdit) {
        // The root document can't be enclosed; the public overload reports this to the user, this
        // one throws IllegalArgumentException.
        Preconditions.checkNotNull(entities, "entities must not be null");
        Preconditions.checkArgument(!Iterables.any(entities, Predicates.instanceOf(JDocument.class)), "entities cannot contain a JDocument (cannot enclose the root Document node in a group)");
        // The new group is inserted before the entity at the tree's selection path, then each
        // entity is moved in and appended as its last child.
        JEntity cloneJEntity = add(EntityType.GROUP, PastePosition.PASTE_BEFORE, includeInExistingEdit);
        if (label != null) {
            cloneJEntity.setLabel(label);
        }
        if (javaName != null) {
            cloneJEntity.setJavaName(javaName);
        }
        refreshEntity(cloneJEntity);
        for (JEntity entity : entities) {
            insertJEntity(cloneJEntity, Arrays.asList(entity), cloneJEntity.getChildrenCount(), true);
        }
    }

    public void modelImplicitRepetitions() {
        mdiFrame.undoManager.addWithCompoundEdit(new XDCompoundEdit("Model Implicit Repetitions", this),
                new Runnable() {

                    @Override
                    public void run() {
                        if (entityTreeModel != null) {
                            // Matching groups are collected first and changed afterwards, so the
                            // document is not restructured while traverse is still walking it.
                            final List<JGroup> groups = new ArrayList<>();
                            jdoc.traverse(new JVisitor() {

                                public boolean visit(JGroup jentity) {
                                    if (Entities.hasImplicitRep(jentity)) {
                                        groups.add(jentity);
                                    }
                                    return true; //move on to other children
                                }
                            });
                            for (JGroup group : groups) {
                                String oldGroupLabel = ((String) group.getProperty(DGEProperties.label.key));
                                // Example: label "Item" and Java name "item" give a wrapper
                                // labelled "ItemRep" with Java name "itemRep"; an empty or null
                                // value becomes "", which is still set because it is not null.
                                String groupLabel = (!Strings.isNullOrEmpty(oldGroupLabel)) ? oldGroupLabel + "Rep" : "";
                                String oldJavaName = Entities.getJavaName(group);
                                String javaName = (!Strings.isNullOrEmpty(oldJavaName)) ? oldJavaName + "Rep" : "";
                                // The children are copied up front because moving them into the
                                // new group changes what the group's own iterator would return.
                                final ImmutableList<JEntity> children = ImmutableList.copyOf(group.iterator());
                                // add() places the new group relative to the tree selection, so
                                // the selection is set to the group's children first; the new
                                // group is then created as a sibling before the first of them,
                                // inside the group being modelled.
                                jtree.clearSelection();
                                selectEntities(children);
                                encloseInGroup(children, groupLabel, javaName, true);
                            }
                        }
                    }
                });
    }

    /**
     * @return EntityTreeNode which is selected on jtree.
     */
    private MutableTreeNode getSelectedNode() {
        MutableTreeNode selectedNode = null;
        TreePath tp = jtree.getSelectionPath();
        if (tp != null) {
            selectedNode = (MutableTreeNode) tp.getLastPathComponent();
        }
        return selectedNode;
    }

    /**
     * Put the tree node into edit mode.
     */
    public void renameJEntity() {
        jtree.startEditingAtPath(jtree.getSelectionPath());
    }

    /**
     * Delete all links from the entire current document
     */
    public void deleteAllLinks() {
        deleteAllLinks(true);
    }

    /**
     * Delete either all links from or below the currently selected node.
     * @param fromRoot whether to delete links from the root node (false =
     * from the selected node)
     */
    public void deleteAllLinks(final boolean fromRoot) {
        // Without a link model, links are removed directly and no undo edit is recorded; with one,
        // the removal runs inside a compound edit. Deleting from the selection needs a selected
        // entity.
        if (linkModel == null) {
            Iterable<EntityTreeNode> nodes;
            if (fromRoot) {
                nodes = entityTreeModel.getAllNodes();
            } else {
                JEntity selectedEntity = getSelectedJEntity();
                EntityTreeNode selectedTreeNode = (EntityTreeNode) entityTreeModel.getPathFromEntity(selectedEntity).getLastPathComponent();
                nodes = entityTreeModel.getAllNodes(selectedTreeNode);
            }
            // walk through map, deleting all existing links
            for (EntityTreeNode node : nodes) {
                if (node.getEntity() != null) {
                    for (Link l : LinkGuests.getLinks(node.getEntity())) {
                        l.remove();
                        linkChanged(l);
                    }
                }
            }
        } else {
            mdiFrame.undoManager.addWithCompoundEdit(new XDCompoundEdit("Delete All Links", XtencilFrame.this),
                    new Runnable() {

                        @Override
                        public void run() {
                            linkModel.deleteAllLinks(fromRoot ? jdoc : getSelectedJEntity());
                        }
                    });
        }
        hasBeenModified = true;
    }

    /**
     * Delete all defaults from the entire document or the selected entities.
     */
    public void deleteAllDefaults(boolean fromRoot) {
        // The selection is captured before the root is selected, so it can be restored afterwards.
        final ImmutableList<JEntity> selected = getSelectedJEntities();
        JVisitor visitor = new JVisitor() {

            public boolean visit(JEntity entity) {
                entity.removeProperty(DGEProperties.defaultValue.key);
                return true;
            }
        };
        // Selecting the root ends the current edit through the selection listener before defaults
        // are removed; restoring the selection reloads the editors.
        selectEntity(jdoc);
        if (fromRoot) {
            jdoc.traverse(visitor);
        } else {
            for (JEntity entity : selected) {
                entity.traverse(visitor);
            }
        }
        selectEntities(selected);
        setSaveFlag(true);
    }

    public void deleteAllLookups() {
        EntityModifier.deleteAllLookups(jdoc);
        setSaveFlag(true);
    }


    /**
     *  Remove non-EDI elements and groups from the EDI-format document.
     */
    protected void removeNonEdi() {
      EntityModifier.removeNonEdi(jdoc);
    }

    /**
     * Remove all Java code from the entire document or the selected entities.
     */
    public void removeJavaCode(boolean fromRoot) {
        final ImmutableList<JEntity> selected = getSelectedJEntities();
        JVisitor visitor = new JVisitor() {

            public boolean visit(JEntity entity) {
                EntityModifier.removeJavaCode(entity);
                // refreshJavaCodeEditor loads each visited entity into both editors; the final
                // selectEntities call restores the previous selection.
                refreshJavaCodeEditor(entity);
                return true;
            }
        };
        if (fromRoot) {
            selectEntity(jdoc);
            jdoc.traverse(visitor);
        } else {
            for (JEntity entity : selected) {
                entity.traverse(visitor);
            }
        }
        selectEntities(selected);
        setSaveFlag(true);
    }

    /**
     * A null oldCode does nothing; a null newCode is replaced by the empty string. The validation,
     * prevalidation and environment code of every node is processed.
     */
    public void changeJavaCode(String oldCode, String newCode) {
        logger.fine("changeJavaCode(" + oldCode + ", " + newCode);
        if (oldCode == null) {
            return;
        }
        if (newCode == null) {
            newCode = "";
        }
        for (EntityTreeNode node : entityTreeModel.getAllNodes()) {
            if (node.getEntity() == null) {
                continue;
            }
            changeProperty(node.getEntity(), JavaCodeProperties.validation, oldCode, newCode);
            changeProperty(node.getEntity(), JavaCodeProperties.prevalidation, oldCode, newCode);
            changeProperty(node.getEntity(), JavaCodeProperties.environment, oldCode, newCode);
            refreshJavaCodeEditor(node.getEntity());
        }
    }

    private void changeProperty(JEntity entity, Property prop, String oldCode, String newCode) {
        // Properties that are absent are skipped so they are not created; present values must be
        // Strings.
        if (entity.getProperty(prop.key) == null) {
            return;
        }

        entity.setProperty(prop.key, Str.Replace((String) entity.getProperty(prop.key), oldCode, newCode));
    }

    public void relaxMandatoryConstraints() {
        JEntity selectedJEntity = getSelectedJEntity();

        try {
            relaxMandatoryConstraints(selectedJEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            refreshJavaCodeEditor(selectedJEntity);
            setCursor(Cursor.getDefaultCursor());
        }
        setSaveFlag(true);
    }

    /**
     * Remove all "mandatory" property settings from currently selected entity
     * and all subelements and subgroups.
     */
    public void relaxMandatoryConstraints(JEntity currentRoot) {
        // Mandatory is set to "N" on the entity and every descendant rather than removed; no undo
        // edit is recorded.
        DGEProperties.mandatory.set(currentRoot, "N");

        for (int i = 0; i < currentRoot.getChildrenCount(); i++) {
            relaxMandatoryConstraints((JEntity) currentRoot.getChild(i));
        }
    }

    /**
     * @param childPath TreePath for next calling object
     * @return a TreePath to the next or previous sibling
     * in the parentNode's child list.  If outOfBounds
     * then the path to the parentNode is returned.
     */
    private TreePath pathChosenAfterDelete(TreePath childPath) {
        // Example with children [a, b, c]: deleting a selects b, deleting b selects a, deleting c
        // selects b; an only child hands the selection to its parent. The path must have a parent,
        // so the root is not accepted.
        TreePath parentPath = childPath.getParentPath();
        TreeNode parentNode = (TreeNode) parentPath.getLastPathComponent();
        TreeNode childNode = (TreeNode) childPath.getLastPathComponent();

        int childIndex = parentNode.getIndex(childNode);
        // The child index is looked up here, before deletion, because once removed the child no
        // longer has an index in the parent.
        Preconditions.checkArgument(childIndex >= 0, "path is invalid: child is not actually a child of parent");

        int childCount = parentNode.getChildCount();

        TreeNode nextChild = null;
        if (childCount > 1) {
            if (childIndex == 0) {
                nextChild = parentNode.getChildAt(1);
            } else {
                nextChild = parentNode.getChildAt(childIndex - 1);
            }
            return pathByMerging(parentPath, nextChild);
        } else {
            return parentPath;
        }
    }

    /**
     * Show the JavaName tree in its own frame.
     */
    void viewJavaNameTree() {
        // The frame and its model are built once; later calls only show it again, and
        // setTreeModels keeps its model in step with jdoc.
        if (jntFrame == null) {
            javaNameTM = new EntityTreeModelImpl(jdoc, EntityTreeModelDisplayMode.SHOW_JAVANAME);
            jdocPropertiesEditor.getEntityChangeModel().addEntityChangeListener(javaNameTM);
            javaNameTree = new JTree(javaNameTM.getTreeModel());
            jntFrame = new JFrame("Xtencil Designer--Java Name Tree of " + jdoc.getLabel());
            // put components in internal frame
            jntFrame.getContentPane().setLayout(new BorderLayout());
            jntFrame.getContentPane().add("Center", new JScrollPane(javaNameTree));
            jntFrame.setSize(400, 500);
            TreeSelectionModel tsm = javaNameTree.getSelectionModel();
            tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            javaNameTree.setSelectionModel(tsm);

            // DRAG & DROP support
            javaNameTree.setDragEnabled(true);
            javaNameTree.setTransferHandler(new EntityTreeTransferHandler(this));
        }

        jntFrame.setLocationRelativeTo(this);
        jntFrame.setVisible(true);
    }

    /**
     * Show the variables and methods tree in its own frame.
     */
    void viewVarAndMethodsTree() {
        // Built once; the title keeps the document label from the first call.
        if (jarFrame == null) {
            jarTreeModel = new JarTreeModel();
            jarTreeModel.SetTreeModel();
            jarTree = new JTree(jarTreeModel.getTreeModel());
            jarFrame = new JFrame("Xtencil Designer -- Variables and Methods " + jdoc.getLabel());
            jarFrame.getContentPane().setLayout(new BorderLayout());
            jarFrame.getContentPane().add("Center", new JScrollPane(jarTree));
            jarFrame.setSize(400, 500);
            jarFrame.setLocationRelativeTo(this);

            TreeSelectionModel tsm = jarTree.getSelectionModel();
            tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            jarTree.setSelectionModel(tsm);

            jarTree.setDragEnabled(true);
            jarTree.setTransferHandler(new TreeTextTransferHandler());
        }

        jarFrame.setVisible(true);

    }

    private JDocument createJDocument() {
        JDocument jdoc = new JDocument();
        JDocViewer.InitJDoc(jdoc);
        return jdoc;
    }

    private void clearEditors() {
        jdocPropertiesEditor.emptyEdit();
        jdocJavaCodeEditor.emptyEdit();
    }

    /**
     * The user is asked about unsaved changes first; a cancelled prompt leaves everything
     * unchanged.
     */
    void newNorm(JDocument jdoc) {

        // false == Cancel
        if (!promptUnsaveMsg()) {
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {

            if (!new XDVersion().verifyVersion(jdoc)) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }

            // A new document starts as modified, so closing it prompts for a save.
            hasBeenModified = true;
            setTreeModels(jdoc);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

        file = null;
        newEntities.removeAllElements();
        // Only the document itself is new, so its Java name follows its first label change.
        newEntities.add(jdoc);  // only jdoc is newly "created"
        newEntities.trimToSize();
        setTitle("New");
    }

    /**
     * Open a new Xtencil.
     */
    public void newNorm() {
        newNorm(createJDocument());
    }

    /**
     * Returns false on Cancel, on closing the dialog and when saving fails or is declined; No
     * discards the changes and returns true.
     */
    public boolean promptUnsaveMsg() {
        if (hasBeenModified) { // it CAN be unsaved at this point and hasBeenModified is true
            int resp = JOptionPane.showConfirmDialog(this,
                    "The Document has not been saved.\nWould you like to save it?", "Warning", JOptionPane.YES_NO_CANCEL_OPTION);
            if (resp == JOptionPane.CANCEL_OPTION || resp == JOptionPane.CLOSED_OPTION) {
                return false; // cancelled
            }

            if (resp == JOptionPane.YES_OPTION) {
                try {
                    return saveFile(null);
                } catch (IOException e) {
                    errMsg("Could not save xtencil\n" + e.getLocalizedMessage());
                    return false;
                }
            }
        } // (if it's not modified, then it can simply be disposed by caller)
        return true;
    }

    // refresh the properties editor if it shows the given entity, and repaint the tree
    public void refreshEntity(JEntity jentity) {
        // Compared by identity; the editor reloads only when it shows this very entity.
        if (jdocPropertiesEditor.getEditEntity() == jentity) {
            jdocPropertiesEditor.beginEdit(jentity);
        }

        jtree.repaint();
    }

    public void refreshEntity() {
        jdocPropertiesEditor.beginEdit(jdocPropertiesEditor.getEditEntity());
        jtree.repaint();
    }

    public void linkChanged(Link l) {
        refreshEntity((JEntity) l.getHolderEntity());
        jdocPropertiesEditor.getEntityChangeModel().fireLinkChanged((JEntity) l.getHolderEntity());
    }

    public void refreshJavaCodeEditor(JEntity jentity) {
        startEditing(jentity);
        jdocJavaCodeEditor.getEntityChangeModel().fireJavaCodeChanged(jentity);
    }

    public void selectEntity(JEntity jentity) {
        selectEntity(jentity, true);
    }

    /**
     * A vetoed frame selection is ignored and the tree selection is still set.
     */
    public void selectEntity(JEntity jentity, boolean raise) {
        try {
            if (raise) {
                setSelected(true);
            }
        } catch (PropertyVetoException e) {
        }
        EntityTreeModel model = entityTreeModel; // can be null
        if (model != null) {
            TreePath treePath = model.getPathFromEntity(jentity);
            jtree.setSelectionPath(treePath);
            jtree.scrollPathToVisible(treePath);
        }
    }

    public void selectEntities(List<JEntity> entities) {
        try {
            setSelected(true);
        } catch (PropertyVetoException e) {
        }
        EntityTreeModel model = entityTreeModel;
        if (model != null) {
            List<TreePath> paths = new ArrayList<>();
            for (JEntity entity : entities) {
                paths.add(model.getPathFromEntity(entity));
            }
            jtree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        }
    }

    @Override
    public void processKeyEvent(KeyEvent ke) {
        // Escape closes any popup the designer's menu bar is showing. The menu
        // bar must be a DDMFMenus.
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
            DDMFMenus menu = (DDMFMenus) getMdiFrame().getJMenuBar();
            JPopupMenu popup = menu.getVisiblePopupMenu();
            if (popup != null) {
                popup.setVisible(false);
            }
        }
        super.processKeyEvent(ke);
    }

    public void viewInFrame(String jarfile) throws ClassNotFoundException {
        String packageName = jdoc.getPropertyString(DGEProperties.javaPackageName.key);
        String jname = jdoc.getPropertyString(DGEProperties.javaName.key);
        // The class is loaded from the given jar under packageName.jname; viewer errors of any
        // kind, including Errors, are shown in a dialog.
        JDocument currentjdoc = JDocViewer.newDocument((new TempClassLoader(jarfile)).findClass(packageName + "." + jname));
        String title = "Xtencil Designer-";

        if (packageName != null && !packageName.equals("")) {
            title += packageName;
        }
        if (jname != null && !jname.equals("")) {
            if (packageName != null && !packageName.equals("")) {
                title += ".";
            }
            title += jname;
        }
        try {
            JDocViewer.showJDocInFrame(currentjdoc, title, false);
        } catch (Throwable e) {
            logger.log(Level.INFO, "showJDocInFrame threw exception", e);
            JOptionPane.showMessageDialog(this, e.toString());
        }
    }

    /**
     * A tree selection is required. h or e becomes false only when the matching flag is false and
     * the selected entity is marked hidden or excluded, which means the selection has to move.
     */
    public void showHidden(boolean hideFlag, boolean excludeFlag) {

        JEntity selectedEntity = getSelectedJEntity();
        JEntity newEntity = null;

        jdocPropertiesEditor.endEdit();
        jdocJavaCodeEditor.endEdit();

        entityTreeModel.reconstructTree(jdoc, hideFlag, excludeFlag);
        jtree.setModel(entityTreeModel.getTreeModel());

        boolean h, e;
        if (!hideFlag && selectedEntity.getProperty(DGEProperties.hide.key) != null && DGEProperties.hide.isTrue(selectedEntity)) {
            h = false;
        } else {
            h = true;
        }

        if (!excludeFlag && selectedEntity.getProperty(DGEProperties.exclude.key) != null && DGEProperties.exclude.isTrue(selectedEntity)) {
            e = false;
        } else {
            e = true;
        }

        if (!h || !e) {
            JEntity parent = selectedEntity.getJParent();
            int i;
            JEntity temp;
            for (i = 0; i < parent.getChildrenCount(); i++) {
                temp = parent.getJChild(i);
                // A sibling qualifies only when its hide or exclude property is present and not
                // true; siblings without the property are passed over.
                if (!h && temp != newEntity && temp.getProperty(DGEProperties.hide.key) != null && !DGEProperties.hide.isTrue(temp)) {
                    newEntity = temp;
                    break;
                }
                if (!e && temp != newEntity && temp.getProperty(DGEProperties.exclude.key) != null && !DGEProperties.exclude.isTrue(temp)) {
                    newEntity = temp;
                    break;
                }
            }

            if (newEntity == null) {
                newEntity = selectedEntity;
                // Otherwise the selection climbs to the nearest ancestor that is neither hidden
                // nor excluded; the document root is never skipped.
                while (true) {
                    if (!h && !(newEntity instanceof JDocument) && DGEProperties.hide.isTrue(newEntity)) {
                        newEntity = newEntity.getJParent();
                        continue;
                    }
                    if (!e && !(newEntity instanceof JDocument) && DGEProperties.exclude.isTrue(newEntity)) {
                        newEntity = newEntity.getJParent();
                        continue;
                    }
                    break;
                }
            }
        }

        if (newEntity == null) {
            newEntity = selectedEntity;
        }
        jtree.setSelectionPath(entityTreeModel.getPathFromEntity(newEntity));

        jdocPropertiesEditor.beginEdit(newEntity);
        jdocJavaCodeEditor.beginEdit(newEntity);
    }

    /**
     * Prompt the user to confirm deletion of selected entities.
     * Delete them if the user does not cancel the dialog.
     *
     */
    public void deleteJEntities() {
        int option
                = JOptionPane.showConfirmDialog(
                        this,
                        "Do you really want to remove "
                        + (jtree.getSelectionCount() == 1 ? "this entity" : "these entities") + "?",
                        "Confirm Delete",
                        JOptionPane.YES_NO_OPTION);

        if (option == JOptionPane.YES_OPTION) {
            deleteJEntities(false);
        }
    }

    private void deleteJEntities(final boolean cutOperation) {
          final TreePath[] treepaths = jtree.getSelectionPaths();
          final ImmutableList.Builder<JEntity> removedEntitiesBldr = ImmutableList.builder();

          String desc = (cutOperation ? "Cut" : "Delete") + " $num Entities";
          XDCompoundEdit compoundEdit = new XDCompoundEdit(desc, this);
          XDUndoManager.AddWithCompoundEditOptions options = XDUndoManager.AddWithCompoundEditOptions.IGNORE_IF_0_OR_1;

          XtencilDesigner.undoManager.addWithCompoundEdit(compoundEdit, new Runnable() {
              @Override
              public void run() {
                  for (TreePath treepath : treepaths) {
                      TreeNode curNode = (TreeNode)treepath.getLastPathComponent();

                      // A path of length 1 is the root document, handled separately below.
                      if (treepath.getPathCount() != 1) {
                         JEntity entity = ((EntityTreeNode)curNode).getEntity();
                         deleteJEntity(entity, true, cutOperation, false, true);
                         if (cutOperation) {
                             removedEntitiesBldr.add(entity);
                         }
                      }
                      else {
                         // In Xnet or target frames, or during a cut, the root is not removed.
                         if (!isStandAlone() || cutOperation) {
                           JOptionPane.showMessageDialog(XtencilFrame.this,
                             "To delete the document from the Map, please delete the Xtencil itself.",
                             "Information", JOptionPane.WARNING_MESSAGE);
                         } else {
                             // the TreePath already has the root
                             int resp = JOptionPane
                                .showConfirmDialog(XtencilFrame.this,
                                      "Do you really want to remove this document?",
                                      "Warning",
                                      JOptionPane.YES_NO_OPTION);

                             if (resp == JOptionPane.YES_OPTION)
                             {
                                if (jntFrame != null) {
                                  jntFrame.setVisible(false);
                                }

                                // The flag is cleared first so newNorm does not ask to save the
                                // document being discarded.
                                setSaveFlag(false); // context menu: "New" will not prompt Save...
                                newNorm();
                                initTree();

                                repaint();
                            }
                        }
                    }
                } // for each treepath
            }
        }, options);
        // Cut entities are collected inside the edit and put on the clipboard after it completes.
        if (cutOperation) {
            putOnClipboard(removedEntitiesBldr.build(), true);
        }
    }

    protected void deleteJEntity(JEntity jentity) {
        deleteJEntity(jentity, true, false, false, true);
    }

    /**
     * @param entity entity to delete
     * @param addToUndoEditStack if true add this deletion to the undo manager
     * @param cut whether this deletion is part of a cut (used for the edit's name)
     * @param keepClung whether to keep dependency notations (`clung' entities)
     * @param selectParent whether to select the sibling (or parent) chosen after the deletion
     */
    protected void deleteJEntity(JEntity entity, boolean addToUndoEditStack, boolean cut, boolean keepClung, boolean selectParent) {
        // Index, tree path and the follow-up selection are read before parent.delete, because
        // afterwards the entity is no longer in the tree and its index and path can't be looked
        // up.
        int index = entity.getIndex();
        TreePath entityTreePath = entityTreeModel.getPathFromEntity(entity);
        TreeNode entityTreeNode = (TreeNode) entityTreePath.getLastPathComponent();
        TreePath pathChosenAfterDelete = pathChosenAfterDelete(entityTreePath);

        JEntity parent = ((EntityTreeNode) entityTreeNode.getParent()).getEntity();

        // After the document change the Java-name model, tree model and link model are each told
        // about the deletion; keepClung is passed on unchanged to all three.
        parent.delete(entity); //delete xml entity

        //update underlying models
        if (javaNameTM != null) {
            javaNameTM.childDeleted(parent, entity, keepClung);
        }
        entityTreeModel.childDeleted(parent, entity, keepClung);
        if (linkModel != null) {
            linkModel.childDeleted(parent, entity, keepClung);
        }

        /*remove entry for this entity in new Entity vector*/
        newEntities.removeElement(entity);
        newEntities.trimToSize();

        if (selectParent) {
           jtree.expandPath(pathChosenAfterDelete);
           jtree.setSelectionPath(pathChosenAfterDelete);
        }

        if (addToUndoEditStack) {
            // The edit keeps the old index and parent so undo reinserts the entity at the same
            // position.
            DeleteElementEdit anEdit = new DeleteElementEdit(index, entity, parent, cut, this);
            mdiFrame.undoManager.addEdit(anEdit);
        }

        setSaveFlag(true);
    }

    public void cutJEntity() {
        deleteJEntities(true);
    }

    /**
     * The first selected entity's fully qualified Java name goes to the system clipboard as text;
     * if any document is selected, that text is all that is copied.
     */
    public void copyJEntity() {
        ImmutableList<JEntity> selected = getSelectedJEntities();
        JEntity entityToCopy = Iterables.getFirst(selected, null);
        if (entityToCopy != null) {
            try {
                String javaName = Entities.getFullyQualifiedJavaName(entityToCopy);
                StringSelection string = new StringSelection(javaName);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(string, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        for (JEntity entity : selected) {
            if (entity instanceof JDocument) {
                System.out.println("Note: copying documents is not allowed, so only the document path was copied.");
                return;
            }
        }
        // copy selected entities to clipboard
        putOnClipboard(selected, true);
    }

    public enum PastePosition {

        PASTE_DEFAULT, // last child of a selected document or group, otherwise after the selected entity
        PASTE_BEFORE,
        PASTE_AFTER
    }

    public void pasteJEntity(final PastePosition position) {
        // selected is the target of the paste operation.
        final JEntity selected = getSelectedJEntity();

        if (selected != null) {
            // copy of the entities on the clipboard
            final List<JEntity> copyOfCutEntity = CutPasteManager.putCopy(CutPasteManager.get());
            ImmutableList.Builder<JEntity> newEntities = ImmutableList.builder();


            mdiFrame.undoManager.addWithCompoundEdit(new XDCompoundEdit("Paste $num Entities", this),
                    new Runnable() {
                        @Override
                        public void run() {

                            insertJEntityRelativeTo(copyOfCutEntity, position, selected, true);
                        }


                    }, XDUndoManager.AddWithCompoundEditOptions.IGNORE_IF_0_OR_1);
        }
    }


    protected void insertJEntity(JEntity parent, JEntity newEntry, int index) {
        insertJEntity(parent, Arrays.asList(newEntry), index, true);
    }

    /**
     * Insert entity into tree relative to selected entity.
     * @param position
     * @param selected
     */
    private void insertJEntityRelativeTo(List<JEntity> entityToInsert, PastePosition position, JEntity selected, boolean addSelfToUndoEditStack) {
        JEntity parent;
        int index = 0;  // index of insertion point

        // The && binds tighter than ||: a document always takes the new entities as children
        // (first child for PASTE_BEFORE, last otherwise), a group only for PASTE_DEFAULT, and
        // every other case inserts a sibling of the selected entity.
        if (selected instanceof JDocument || selected instanceof JGroup && (position == PastePosition.PASTE_DEFAULT)) {
            // paste as last child of selected entity
            parent = selected;

            if (position == PastePosition.PASTE_BEFORE) {
                index = 0;  // first child
            } else {
                index = parent.getChildrenCount();
            }

        } else {
            // paste sibling of selected entity
            parent = selected.getJParent();
            // Sibling example: selected at index 2 gives index 2 for PASTE_BEFORE and 3 for
            // PASTE_AFTER or PASTE_DEFAULT.
            index = selected.getIndex();

            if (position != PastePosition.PASTE_BEFORE) {
                index++;  // default/paste_after: just after the selected entity
            }
        }

        insertJEntity(parent, entityToInsert, index, addSelfToUndoEditStack);
    }

    /**
     * Insert entities into the tree.
     *
     * @param parent to parent
     * @param entitiesToInsert the entities to insert; entities already in this document are moved
     * @param index index of the first insertion
     * @param addSelfToUndoEditStack whether to add the insertions to the undo manager
     */
    private void insertJEntity(JEntity parent, List<JEntity> entitiesToInsert, int index, boolean addSelfToUndoEditStack) {
        for (JEntity entityToInsert : entitiesToInsert) {
            JEntity oldParent = entityToInsert.getJParent();
            int oldIndex = entityToInsert.getIndex();
            boolean isMoving = false;
            
            // An entity that already sits in this document (same root, index not -1) is detached
            // first with keepClung set, then re-added, so a paste of fresh copies is an insert
            // while anything already in the tree is a move.
            if (entityToInsert.getRoot() == parent.getRoot() && entityToInsert.getIndex() != -1) {
                isMoving = true;
                deleteJEntity(entityToInsert, false, false, isMoving, false);
            }

            parent.add(index, entityToInsert); // insert new child

            //update underlying models
            if (javaNameTM != null) {
                javaNameTM.childInserted(parent, entityToInsert, index, isMoving);
            }
            entityTreeModel.childInserted(parent, entityToInsert, index, isMoving);
            if (linkModel != null) {
                linkModel.childInserted(parent, entityToInsert, index, isMoving);
            }

            setSaveFlag(true);

            TreePath tp = entityTreeModel.getPathFromEntity(entityToInsert);
            jtree.expandPath(tp.getParentPath());
            jtree.setSelectionPath(tp);

            // Edits are recorded per entity, with the index it was inserted at; a move records its
            // old parent and index so undo can put it back.
            if (addSelfToUndoEditStack) {
                if (isMoving) {
                    MoveElementEdit anEdit = new MoveElementEdit(oldParent, oldIndex, parent, index, entityToInsert, this);
                    mdiFrame.undoManager.addEdit(anEdit);
                } else {
                    InsertElementEdit anEdit = new InsertElementEdit(parent, entityToInsert, index, this);
                    mdiFrame.undoManager.addEdit(anEdit);
                }
            }

            // Each following entity goes right after the previous one, so a list inserted at index
            // 4 lands at 4, 5, 6 in list order.
            index += 1;
        } // for each Entity to insert
    }

    public void copy() {
        copy((JTextComponent) mdiFrame.getFocusOwner());
    }

    public void copy(JTextComponent jtc) {
        if (jtc != null) {
            jtc.copy();
        }
    }

    public void cut() {
        cut((JTextComponent) mdiFrame.getFocusOwner());
    }

    public void cut(JTextComponent jtc) {
        if (jtc != null) {
            jtc.cut();
        }
    }

    public void paste() {
        paste((JTextComponent) mdiFrame.getFocusOwner());
    }

    public void paste(final JTextComponent targetJTC) {
        if (targetJTC != null) {
            if (targetJTC.hasFocus()) {
                targetJTC.paste();
            }
            else {
               // Save the caret position for the previously focused text component.
               final int caretPosition = targetJTC.getCaretPosition();

               // Clicking on a menu item paste causes the clipboard
               // contents to be pasted into the previously focused component.
               // Filter out attempts to paste where the previous text component
               // did not have focus by using a focus listener
               // and checking to make sure that it got focus before the paste operation
               // is performed.
               targetJTC.addFocusListener(new FocusAdapter(){
                  @Override
                  public void focusGained(FocusEvent e) {
                     try {
                        targetJTC.setCaretPosition(caretPosition);
                        targetJTC.paste();
                     }
                     finally {
                        // Remove the listener in either case.
                        targetJTC.removeFocusListener(this);
                     }
                  }
               });

               // Request focus for this component and see if it works.
               targetJTC.requestFocusInWindow();
            }
        }
    }

    /**
     * The jforms.dir system property must be set. The result of mkdirs is not relied on; the
     * isDirectory check below returns null if the folder could not be made. Each report overwrites
     * xtreport.html.
     */
    protected File getReportFile() {
        String jformsDir = System.getProperty("jforms.dir");
        File file = new File(jformsDir);
        if (file.exists() && !file.isDirectory()) {
            warningMsg(jformsDir + " exists and is not a directory.\nMake sure that " + jformsDir + " is a writable directory.");
            return null;
        } else if (!file.isDirectory()) {
            file.mkdirs();
        }
        if (file.isDirectory()) {
            return new File(file, "xtreport.html");
        } else {
            return null;
        }
    }

    public void createReport() {
        File reportFile = getReportFile();
        if (reportFile != null) {
            ReportGenerator.createNewReport(mdiFrame, reportFile);
        }
    }

    public void createLegacyReport() {
        File reportFile = getReportFile();
        if (reportFile != null) {
            ReportGenerator rg = new ReportGenerator();
            if (rg.createReport(mdiFrame, jdoc, reportFile)) {
                rg.showReport();
            }
        }
    }

    private void updateAddMenu() {
        // Returns before touching the menu, so its previous enabled state is kept.
        if (isXnet() && !isTarget()) {
            return; // nothing can be added to a non-target Xnet Xtencil
        }

        JEntity current = getSelectedJEntity();

        if (mdiFrame != null) {
            if (current == null) {
                // disabled
                mdiFrame.menu.setEnabledAddXd(false);
            } else {
                // enable the menu for any kind of entity (each kind
                // does something different, but they all do something...)
                mdiFrame.menu.setEnabledAddXd(true);
            }
        }
    }

    public boolean isDocModified() {
        return hasBeenModified;
    }

    public LinkModel getLinkModelFromMdi() {
        return mdiFrame.getLinkModel();
    }

    public JDocument getJDocument() {
        return jdoc;
    }

    public void setJDocument(JDocument doc) {
        jdoc = doc;
    }

    public EntityTreeModel getEntityTreeModel() {
        return entityTreeModel;
    }

    public EntityTree getEntityTree() {
        return jtree;
    }

    public void setCreateJarSpec(CreateJarSpec jarSpec) {
        this.jarSpec = jarSpec;
    }

    public CreateJarSpec getCreateJarSpec() {
        return jarSpec;
    }

    /**
     * Updates Edit menu and actual clipboard
     * @param selectedEntities list of entities to copy/cut
     * @param doCopy if true, copy, else cut
     * @return the list of cloned entities or null
     */
    private List<JEntity> putOnClipboard(List<JEntity> selectedEntities, boolean doCopy) {
        // Paste is enabled for any non-null list, including an empty one.
        if (selectedEntities != null) {
            // set active frame's edit menu control item enabling corresponding to clipboard state
            mdiFrame.menu.setPasteMIEnable(true);
        } else {
            mdiFrame.menu.setPasteMIEnable(false);
        }

        if (doCopy) {
            return CutPasteManager.putCopy(selectedEntities);
        } else {
            return CutPasteManager.put(selectedEntities);
        }
    }

    public NormJDocPropertiesEditor getJdocPropertiesEditor() {
        return jdocPropertiesEditor;
    }

    public NormJDocJavaCodeEditor getNormJDocJavaCodeEditor() {
        return jdocJavaCodeEditor;
    }

    /**
     * Every frame edit always reports that it can be undone and redone.
     */
    public abstract class FrameEdit extends XDUndoableEditImpl {

        FrameEdit(XtencilFrame currentFrame) {
            super(currentFrame);
        }

        @Override
        public boolean canUndo() {
            return true;
        }

        @Override
        public boolean canRedo() {
            return true;
        }

        public abstract void undo() throws CannotUndoException;

        public abstract void redo() throws CannotUndoException;
    }

    /**
     * The entity type is fixed when the edit is made and used in its presentation name.
     */
    public abstract class EntityEdit extends FrameEdit {

        protected JEntity entity;
        protected EntityType entityType;

        EntityEdit(JEntity entity, XtencilFrame frame) {
            super(frame);
            this.entity = entity;
            this.entityType = EntityType.ofEntity(entity);
        }
    }

    private static String getDescription(List<EntityPositionInfo> entityPositions) {
        String description;

        int size = entityPositions.size();
        EntityPositionInfo firstPositionInfo = Iterables.getFirst(entityPositions, null);
        JEntity entity = firstPositionInfo != null ? firstPositionInfo.entity : null;
        if (size <= 1 && entity != null) {
           description = EntityType.ofEntity(entity) + " " + entity.getLabel();
        }
        else {
          description = size + " entities";
        }
        return description;
    }

    public static class EntityPositionInfo {
        public final JEntity parent;
        public final JEntity entity;
        public final int index;

        public EntityPositionInfo(JEntity parent, JEntity entity, int index) {
            this.parent = parent;
            this.entity = entity;
            this.index = index;
        }

        /**
         * Lists.transform returns a lazy view: it follows changes to the backing list and calls
         * apply on each access.
         */
        public static List<JEntity> getEntities(List<EntityPositionInfo> entityPositionInfo) {
            return Lists.transform(entityPositionInfo, new Function<EntityPositionInfo, JEntity>() {

                @Override
                public JEntity apply(EntityPositionInfo info) {
                    return info.entity;
                }
            });
        }
    }

    public class DeleteElementEdit extends EntityEdit {

        private int index;
        private JEntity parentEntity;
        private boolean cut;

        public DeleteElementEdit(int index, JEntity entity, JEntity parentEntity, boolean cut, XtencilFrame frame) {
            super(entity, frame);
            this.index = index;
            this.parentEntity = parentEntity;
            this.cut = cut;
        }

        @Override
        public void undo() throws CannotUndoException {
            // Undo and redo pass false so replaying an edit does not record new edits.
            if (parentEntity != null) {
                insertJEntity(parentEntity, Arrays.asList(entity), index, false);
            }
        }

        @Override
        public void redo() throws CannotUndoException {
            deleteJEntity(entity, false, false, false, true);
        }

        @Override
        public String getPresentationName() {
            return (cut ? "Cut" : "Delete") + " " + entityType + " " + entity.getLabel();
        }
    }

    public class AddElementEdit extends EntityEdit {

        private TreePath treePath;
        private PastePosition position;
        private boolean paste;

        public AddElementEdit(TreePath treePath, JEntity newEntity, PastePosition position, boolean paste, XtencilFrame frame) {
            super(newEntity, frame);
            this.treePath = treePath;
            this.position = position;
            this.paste = paste;
        }

        @Override
        public void undo() throws CannotUndoException {
            deleteJEntity(entity, false, false, false, true);
        }

        /**
         * Redo adds relative to the stored path and position and puts the entity back on
         * newEntities.
         */
        @Override
        public void redo() throws CannotRedoException {
            add(treePath, Arrays.asList(entity), position, false);
        }

        @Override
        public String getPresentationName() {
            return (paste ? "Paste" : "Add") + " " + entityType + " " + entity.getLabel();
        }
    }

    /**
     * Redo is inherited: it inserts at the target parent and index again, which is a move since
     * the entity is already in the document.
     */
    public class MoveElementEdit extends InsertElementEdit {

        private JEntity fromParent;
        private int fromIndex;

        public MoveElementEdit(JEntity fromParent, int fromIndex, JEntity toParent, int toIndex, JEntity movedEntry, XtencilFrame frame) {
            super(toParent, movedEntry, toIndex, frame);
            this.fromParent = fromParent;
            this.fromIndex = fromIndex;
        }

        @Override
        public void undo() throws CannotUndoException {
            insertJEntity(fromParent, Arrays.asList(entity), fromIndex, false);
        }

        @Override
        public String getPresentationName() {
            return "Move " + entityType + " " + entity.getLabel();
        }
    }

    public class InsertElementEdit extends EntityEdit {

        private JEntity parentEntity;
        private int index;

        public InsertElementEdit(JEntity parentEntity, JEntity newEntry, int index, XtencilFrame frame) {
            super(newEntry, frame);
            this.parentEntity = parentEntity;
            this.index = index;
        }

        @Override
        public void undo() throws CannotUndoException {
            deleteJEntity(entity, false, false, false, true);
        }

        @Override
        public void redo() throws CannotRedoException {
            insertJEntity(parentEntity, Arrays.asList(entity), index, false);
        }

        @Override
        public String getPresentationName() {
            return "Insert " + entityType + " " + entity.getLabel();
        }
    }

    /**
     * label holds the property key ("name" or "javaName") that is changed; name is only used in
     * the presentation names. Old and new values must be Strings.
     */
    public class PropertyChangedEdit extends EntityEdit {

        Object newValue;
        Object oldValue;
        String name;
        String label;

        public PropertyChangedEdit(XtencilFrame frame, JEntity entity, String name, String label, Object oldValue,
                Object newValue) {
            super(entity, frame);
            this.newValue = newValue;
            this.oldValue = oldValue;
            this.name = name;
            this.label = label;
        }

        public void unChangeProperty() {
            String previous = (String) oldValue;

            if (label.equals("name")) {
                // Restoring the label "New Document" also sets the Java name to the fixed
                // "nowDoc"; any other label goes through changeEntityLabelTo, so a still-new
                // entity gets a derived Java name.
                if (previous.equals("New Document")) {
                    entity.setLabel(previous);
                    entity.setJavaName("nowDoc");
                } else {
                    changeEntityLabelTo(entity, previous);
                }
            } else if (label.equals("javaName")) {
                entity.setJavaName(previous);
            }
            updateProChanged(oldValue);
        }

        public void reChangeProperty() {
            String current = (String) newValue;

            if (label.equals("name")) {
                entity.setLabel(current);
            } else if (label.equals("javaName")) {
                entity.setJavaName(current);
            }
            updateProChanged(newValue);
        }

        public void updateProChanged(Object value) {
            // A null value is stored as the empty string.
            if (value == null) {
                value = "";
            }

            entity.setProperty(label, value);

            if (javaNameTM != null) {
                javaNameTM.javaNameChanged(entity);
            }

            frameHandle.refreshEntity(entity);

            TreePath tp = entityTreeModel.getPathFromEntity(entity);
            if (tp != null) {
                jtree.setSelectionPath(tp);
            }
        }

        @Override
        public void undo() throws CannotUndoException {
            unChangeProperty();
        }

        @Override
        public void redo() throws CannotRedoException {
            reChangeProperty();
        }

        @Override
        public String getUndoPresentationName() {
            return "Undo (Change " + name + " to " + oldValue + ")";
        }

        @Override
        public String getRedoPresentationName() {
            return "Redo (Change " + name + " to " + newValue + ")";
        }
    }

    private class PopupListener extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent ev) {
            // Popups are checked on both press and release because platforms differ on which of
            // the two is the popup trigger.
            if (ev.isPopupTrigger()) {
                handlePopup(ev);
            }
        }

        public void mousePressed(MouseEvent ev) {
            if (ev.isPopupTrigger()) {
                handlePopup(ev);
            }
        }

        private void handlePopup(MouseEvent ev) {
            Component target = (Component) ev.getSource();
            if (target instanceof JTree) {
                JTree jtree = (JTree) target;
                TreePath closestPath = jtree.getClosestPathForLocation(ev.getX(), ev.getY());
                // Right-clicking outside the selection replaces it with the clicked row; inside
                // it, a multiple selection is kept.
                if (closestPath != null && (jtree.getSelectionPaths() == null || !Arrays.asList(jtree.getSelectionPaths()).contains(closestPath))) {
                    jtree.clearSelection();
                    jtree.addSelectionPath(closestPath);
                }
                mdiFrame.menu.getTreePopupMenu().show(target, ev.getX(), ev.getY());
            } else if (target instanceof JTextComponent) {
                mdiFrame.menu.getTextPopupMenu().show(target, ev.getX(), ev.getY());
            }
        }
    }

    private class SaveValidationListener implements ValidationListener {

        @Override
        public void validationPerformed(EventObject event) {
            int state = ((ValidationEvent) event).getState();

            // Only the entity edit, add and delete states mark the document modified; other states leave the
            // flag as it is.
            if (state == ValidationEvent.ENTITY_EDITED
                    || state == ValidationEvent.ENTITY_ADDED
                    || state == ValidationEvent.ENTITY_BEING_DELETED
                    || state == ValidationEvent.ENTITY_DELETED) {
                setSaveFlag(true);
            }
        }
    }

    private class PropertiesFocusAdapter extends FocusAdapter {

        @Override
        public void focusGained(FocusEvent ev) {
            if (jtree.isEditing()) {
                jtree.stopEditing();
            }
            // The last focused Java code component has its selection collapsed to its start and is
            // then forgotten.
            if (lastFocusedJTC != null) {
                // collapse the previous selection to its start
                int startSelectionLocation = lastFocusedJTC.getSelectionStart();
                if (startSelectionLocation >= 0) {
                    lastFocusedJTC.setSelectionEnd(startSelectionLocation);
                }
            }
            lastFocusedJTC = null;
        }
    }

    private class JavaCodeFocusListener extends FocusAdapter {

        @Override
        public void focusGained(FocusEvent ev) {
            if (jtree.isEditing()) {
                jtree.stopEditing();
            }
            // Registered components must be JTextComponents; the properties focus adapter uses
            // this one later.
            lastFocusedJTC = (JTextComponent) ev.getSource();
        }
    }

    private class XDEntityChangeListener extends EntityChangeAdapter {

        /**
         * The parameter can be any entity. The editor is reloaded so a Java name derived from the
         * new label is shown.
         */
        public void labelChanged(JEntity jdoc) {
            logger.fine("DDF.labelChanged with newlabel=" + jdoc.getLabel());

            // endEdit first: it writes the form's old Java name back into the entity
            jdocPropertiesEditor.endEdit();
            changeEntityLabelTo(jdoc, jdoc.getLabel());
            jdocPropertiesEditor.beginEdit(jdoc);
        }

        public void javaNameChanged(JEntity jentity) {
            // Once a Java name is set explicitly, later label changes no longer overwrite it.
            int oldIndex = newEntities.indexOf(jentity);
            if (oldIndex >= 0) {
                newEntities.removeElementAt(oldIndex);
            }
        }

        public void propertyChanged(XtencilFrame currentFrame, JEntity jentity, String propName, String label,
                Object oldProValue, Object newProValue) {
            logger.fine("Properties " + propName + " changed - old value " + oldProValue + " new value " + newProValue);

            // Each property change becomes its own undo edit.
            PropertyChangedEdit anEdit = new PropertyChangedEdit(currentFrame, jentity, propName, label, oldProValue, newProValue);
            mdiFrame.undoManager.addEdit(anEdit);
        }

        /**
         * Hide and exclude changes both rebuild the tree with both flags true.
         */
        public void hideChanged(JEntity jdoc) {
            showHidden(true, true);
        }

        public void excludeChanged(JEntity jdoc) {
            showHidden(true, true);
        }
    }

    /**
     * Updates the editors and menus when the tree selection changes.
     */
    private class XDTreeSelectionListener implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent tse) {
            TreePath selectedPath = jtree.getSelectionPath();
            // The editors and menus are refreshed only when the lead selection path changes;
            // selecting the root always notifies the designer.
            if (selectedPath != null && !selectedPath.equals(lastSelectedPath)) {
                lastSelectedPath = selectedPath;
                stopEditing();
                startEditing();
                updateAddMenu();
                updateMoveMI();
                updateDeleteLink();
            }
            EntityTreeNode selectedNode = (EntityTreeNode) jtree.getLastSelectedPathComponent();
            if (mdiFrame != null && selectedNode != null && selectedNode.isRoot()) {
                mdiFrame.xnetViewerNameChange();
            }
        }
    }

    /**
     * Internal Frame Listener
     */
    private class XDInternalFrameListener extends InternalFrameAdapter {

        /**
         * mdiFrame must be set before the frame is first activated.
         */
        @Override
        public void internalFrameActivated(InternalFrameEvent ife) {
            mdiFrame.menu.setEnabledXtencilXnet(true);

            if (isStandAlone()) {
                mdiFrame.menu.setEnabledChangeXnet(false);
                mdiFrame.menu.setEnabledChangeXtencil(isDocModified());
                mdiFrame.menu.setEnabledIndXtencil(true);
            } else {
                mdiFrame.menu.setEnabledChangeXtencil(isDocModified());
                mdiFrame.menu.setEnabledChangeXnet(mdiFrame.isXnetModified());

                // Xnet frames that are not targets get the individual Xtencil actions disabled.
                if (xnetFlag & !targetFlag) {
                    mdiFrame.menu.setEnabledIndXtencil(false);
                    mdiFrame.menu.setFileSaveEnabled();
                } else {
                    mdiFrame.menu.setEnabledIndXtencil(true);
                }
            }

            updateAddMenu();
            updateMoveMI();
            updateDeleteLink();
        }
    }
}
