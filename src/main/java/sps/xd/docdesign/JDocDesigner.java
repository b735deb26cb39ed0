/*
 * Wraps a JDocument built from a named class, or from a jar, and drives its lifecycle and its
 * Swing display. create loads the document and installs the drag-and-drop factory, and
 * attachDisplayer builds the component tree for a panel. The other methods either run validation
 * and finalisation on the document or walk the displayer's AWT component tree recursively to
 * attach listeners, undo keys, enabled state or a drop handler. constructingFrame is raised only
 * while clear and refresh rewrite values, so isConstructingFrame tells those changes apart from
 * user edits. Many methods read jdoc or edisp directly, so create (or getJdoc) and attachDisplayer
 * must run first.
 */
package sps.xd.docdesign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditListener;

import sps.doc.util.Property;
import sps.editdoc.editor.DisplayLoader;
import sps.editdoc.editor.DropTargetHandlerFactory;
import sps.editdoc.editor.ElementDisplayer;
import sps.editdoc.editor.EntityDisplayer;
import sps.editdoc.editor.TabPanel;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.JDocViewer;
import sps.editdoc.factory.ValidationHelper;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JVisitor;
import sps.editdoc.jdoc.ValidationProcessExceptionHandler;
import sps.types.BooleanI;
import sps.util.Str;

public class JDocDesigner
{
    /**
     * Chooses in create between loading from the norm jar and Class.forName; it starts false.
     */
    private boolean loadFromJar = false;

    /**
     * key equals className when the one-argument constructor is used.
     */
    public String key = null, className = null;
    public JDocument jdoc = null;
    public EntityDisplayer edisp = null;
    public JFormatDisplayer formatPanel = null;
    public JElement initialFocusElement = null;

    /**
     * True only for the duration of clear and refresh.
     */
    private boolean constructingFrame = false;
    public boolean isConstructingFrame() { return constructingFrame; }

    public XtencilFrame xtFrame = null;

    public JDocDesigner(String className) { this(className, className); }
    public JDocDesigner(String className, String key)
    {
        this.className = className;
        this.key = key;
    }

    /**
     * Any exception while loading is rethrown as a RuntimeException naming the class. A failure
     * getting or storing the drop factory is only printed, so InitJDoc still runs on the loaded
     * document.
     */
    public void create()
    {
        try
        {
            // The jar path is resolved lazily through getNormJar.
            if (loadFromJar)
                jdoc = JDocViewer.newDocument(className, getNormJar());
            else
                jdoc = JDocViewer.newDocument(Class.forName(className));
        }
        catch (Exception e) { throw new RuntimeException("Unable to load "+className, e); }

        // Set drop handler factory
        try
        {
            DropTargetHandlerFactory factory = DropTargetHandlerFactoryImpl.getInstance();
            jdoc.setProperty(DGEProperties.entityDragAndDropFactory.key, factory);
        }
        catch (Throwable t) { System.err.println(t.getMessage()); }

        // Runs after the drag-and-drop property is set, so that property is already present when
        // the document is initialised.
        JDocViewer.InitJDoc(jdoc);
    }

    /**
     * Lazily creates the document on first access; fields read directly stay null until this or
     * create runs.
     */
    public JDocument getJdoc() { if (jdoc == null) create(); return jdoc; }
    public boolean hasDisplayer() { return edisp != null; }
    public Component getDisplayer() { return edisp != null? edisp.getComponent(): null; }

    /**
     * The displayer factory and the help flag are stored on the document before DisplayLoader
     * builds the displayer, so they are present when it reads the document. Only the first
     * JTextArea found depth-first gets word wrapping.
     */
    public void attachDisplayer(JComponent jPanel)
    {
        jdoc.setProperty(DGEProperties.displayerFactory.key, displayerFactory);
        jdoc.setProperty(DGEProperties.helpPresentation.key, "Y");
        edisp = DisplayLoader.getDisplayer(jPanel, jdoc);
        JTextArea textArea = getTextArea(getDisplayer());
        if (textArea != null)
            textArea.setWrapStyleWord(true);
    }

    /**
     * Validation errors are printed and swallowed, so the caller carries on.
     */
    public void doDocCreated()
    {
        try { ValidationHelper.documentCreated(jdoc, 0, vxHandler);
        }
        catch (Exception e) { System.out.println(e.getLocalizedMessage()); e.printStackTrace(); }
    }

    /**
     * Like doDocCreated, but runs the restart step; errors are printed, not thrown.
     */
    public void restartNorm()
    {
        try { ValidationHelper.documentRestart(jdoc, 0, vxHandler);
        }
        catch (Exception e) { System.out.println(e.getLocalizedMessage()); e.printStackTrace(); }
    }

    public void finalizeNorm()
    {
        // The three steps run in this fixed order, with checkJDoc before finalizeJDoc.
        DisplayLoader.focusLostKludge(jdoc);
        JDocViewer.checkJDoc(jdoc);
        JDocViewer.finalizeJDoc(jdoc);
    }

    /**
     * Blanks every element it visits with setString(""); returning true keeps the traversal going
     * through the whole document. With debug set, it prints each element's qualified name and
     * value before and after.
     */
    private class ClearVisitor extends JVisitor
    {
        private boolean debug = false;
        public ClearVisitor(boolean debug) { this.debug = debug; }
        public boolean visit(JElement e)
        {
            if (debug) System.out.println("Before Clear ["+e.getFullyQualifiedJavaName()+"] value=["+e.getString()+"]");
            e.setString("");
            if (debug) System.out.println("After Clear ["+e.getFullyQualifiedJavaName()+"] value=["+e.getString()+"]");
            return true;
        }
    }

    public void clear()
    {
        // The flag is raised so that isConstructingFrame reports true while every value is
        // rewritten.
        constructingFrame = true;
        jdoc.traverse(new ClearVisitor(false));
        constructingFrame = false;
    }

    /**
     * Same traversal as clear, but with tracing and without raising constructingFrame.
     */
    public void debugClear()
    {
        jdoc.traverse(new ClearVisitor(true));
    }

    /**
     * Needs attachDisplayer to have run, because edisp is used without a null check. The display
     * is refreshed first, then its entity is revalidated.
     */
    public void refresh()
    {
        constructingFrame = true;
        edisp.refresh();
        ValidationHelper.refresh(edisp.getEntity());
        constructingFrame = false;
    }

    public Set<String> getElementJavaNames() { return getElementJavaNames(null); }

    /**
     * With a null entity, this collects every element's java name and stores the set in
     * elementJavaNames. Later null calls return that same set, and the cache is assigned only
     * here. With a non-null entity, a fresh set is built on each call and is not cached.
     */
    public Set<String> getElementJavaNames(JEntity entity)
    {
        logger.fine("getElementJavaNames("+entity+")");
        if (elementJavaNames != null && entity == null)
        {
            logger.fine("getElementJavaNames Returning cached names.");
            return elementJavaNames;
        }
        Set<String> names = new HashSet<String>();
        getJdoc().traverse(new ElementJavaNamesVistor(entity, names));
        // The recursive log of the entity tree runs only when FINE is enabled.
        if (logger.isLoggable(Level.FINE))
        {
            log(getJdoc());
            logger.fine("Properties"+(entity!=null?" for "+entity.getFullyQualifiedJavaName():"")+": "+Str.ToString(names, ","));
        }
        if (entity == null)
            elementJavaNames = names;
        return names;
    }

    private class ElementJavaNamesVistor extends JVisitor
    {
        private JEntity entity = null;
        private Set<String> specificElementJavaNames = null;
        /**
         * Adds java names into the caller's set: every element when entity is null, otherwise only
         * the elements selected by the rules below.
         */
        public ElementJavaNamesVistor(JEntity entity, Set<String> names) { this.entity = entity; this.specificElementJavaNames = names; }
        public boolean visit(JElement aElement)
        {
            logger.fine("JElement: "+aElement.getJavaName()+" "+aElement.getFullyQualifiedJavaName());
            String javaName = aElement.getJavaName();
            if (entity == null) specificElementJavaNames.add(javaName);
            else
            {
                // Mandatory elements are included whatever the entity holds.
                if (DGEProperties.mandatory.isTrue(aElement))
                {
                    logger.fine("Element is mandatory.");
                    specificElementJavaNames.add(javaName);
                }
                else
                {
                    String defaultValue = DGEProperties.defaultValue.get(aElement);
                    Object entityValue = entity.getProperty(javaName);
                    logger.fine("defaultValue="+defaultValue+", entityValue="+entityValue);
                    // Elements with no property on the entity are skipped. For the rest, a
                    // missing default value counts as different from the entity value.
                    if (entityValue != null)
                    {
                        // Example: with default "A", an entity value "B" is included and "A" is
                        // excluded. equals compares the String default with an Object, so a
                        // non-String entity value never matches the default.
                        if (defaultValue == null || !defaultValue.equals(entityValue))
                        {
                            // For boolean elements, a value that converts to true is included; a
                            // false value is included only when the element has a non-empty
                            // default.
                            if ((Object) aElement instanceof BooleanI)
                            {
                                if (Property.toBoolean(entityValue))
                                    specificElementJavaNames.add(javaName);
                                else if (DGEProperties.defaultValue.get(aElement, "").length() != 0)
                                    specificElementJavaNames.add(javaName);
                            }
                            else
                            {
                                specificElementJavaNames.add(javaName);
                            }
                        }
                    }
                }
            }
            // Returning true lets the traversal reach all elements.
            return true;
        }
    }

    /**
     * Logs an entity, then its children depth-first; each child from the iterator is cast to
     * JEntity.
     */
    private void log(JEntity je)
    {
        logger.fine(je.getFullyQualifiedJavaName()+"  "+je);
        for (Iterator iter=je.iterator(); iter.hasNext(); )
        {
            JEntity kid = (JEntity) iter.next();
            log(kid);
        }
    }

    /**
     * Attaches the listeners to every JTextArea and JTextField under the displayer.
     */
    public void setListeners(FocusListener focusListener, MouseListener mouseListener) { setListeners(getDisplayer(), focusListener, mouseListener); }

    public void setInitialFocus()
    {
        // Looked up only once; after that the stored element is reused.
        if (initialFocusElement == null)
            initialFocusElement = getInitialFocusElement();
        Collection<EntityDisplayer> eds = (Collection<EntityDisplayer>) DisplayLoader.getDisplayerList(initialFocusElement);
        // Only ElementDisplayer instances showing the focus element are asked to request focus.
        for (EntityDisplayer ed : eds)
        {
            if (ed instanceof ElementDisplayer)
                ((ElementDisplayer)ed).placeRequestFocus();
        }
    }

    private JElement getInitialFocusElement()
    {
        // Stops at the first element whose java name is "name" and stores it in the field. If none
        // matches, the field keeps its previous value.
        JVisitor v = new JVisitor()
        {
            public boolean visit(JElement je)
            {
                if (je.getJavaName().equals("name"))
                {
                    initialFocusElement = je;
                    return false;
                }
                return true;
            }
        };
        jdoc.traverse(v);
        return initialFocusElement;
    }

    public void setUndoListener(UndoableEditListener listener, AbstractAction undo, AbstractAction redo) { setUndoListener(getDisplayer(), listener, undo, redo); }

    /**
     * Each JTextArea in the tree gets the listener on its document, and Ctrl+Z and Ctrl+Y are
     * bound to undo and redo while it has focus. A null undo or redo action skips its key.
     */
    private void setUndoListener(Component displayer, UndoableEditListener listener, AbstractAction undo, AbstractAction redo)
    {
        if (displayer instanceof JTextArea)
        {
            ((JTextArea)displayer).getDocument().addUndoableEditListener(listener);
            if (undo != null)
                ((JTextArea)displayer).registerKeyboardAction(undo, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK,false) ,JComponent.WHEN_FOCUSED);
            if (redo != null)
                ((JTextArea)displayer).registerKeyboardAction(redo, KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK,false) ,JComponent.WHEN_FOCUSED);
        }
        // A JTextArea is also a Container, so the recursion continues into its children too.
        if (displayer instanceof Container)
        {
            Component[] children = ((Container)displayer).getComponents();
            if (children != null)
            {
                for (Component child : children)
                {
                    setUndoListener(child, listener, undo, redo);
                    
                }
            }
        }
    }

    public void setEnabled(boolean state) { setEnabled(getDisplayer(), state); }

    /**
     * A TabPanel is not enabled or disabled itself; instead the recursion goes into every tab's
     * component. Other containers are changed only if they are JComponents, and plain AWT
     * containers are only recursed through.
     */
    private static void setEnabled(Component c, boolean enabled)
    {
        if ((Object) c instanceof TabPanel)
        {
            JTabbedPane tabbedPane = ((TabPanel) (Object) c).getJTabbedPane();
            for (int i = 0; i < tabbedPane.getTabCount(); i ++)
                setEnabled(tabbedPane.getComponentAt(i), enabled);
        }
        else if (c instanceof Container)
        {
            Container container = (Container) c;
            if (container instanceof JComponent)
                container.setEnabled(enabled);
            Component[] children = container.getComponents();
            if (children != null)
                for (Component child : children)
                    setEnabled(child, enabled);
        }
    }

    private static void setListeners(Component c, FocusListener focusListener, MouseListener mouseListener)
    {
        // Only text fields and text areas get the listeners, but the recursion passes through
        // every container.
        if (c instanceof JTextArea || c instanceof JTextField)
        {
            if (focusListener != null) c.addFocusListener(focusListener);
            if (mouseListener != null) c.addMouseListener(mouseListener);
        }
        if (c instanceof Container)
        {
            Component[] children = ((Container)c).getComponents();
            if (children != null) for (Component child : children) setListeners(child, focusListener, mouseListener);
        }
    }

    /**
     * Enables drop on the first JTextArea under the displayer; null is passed when there is none.
     */
    public void addTextDropHandler() { new TextTransferHandler().enableDrop(getTextArea(getDisplayer())); }

    /**
     * Depth-first search that returns the first JTextArea. It returns null when there is none or c
     * is null, because instanceof is false for null.
     */
    private JTextArea getTextArea(Component c)
    {
        if (c instanceof JTextArea) return (JTextArea) c;
        else if (c instanceof Container)
        {
            Component[] children = ((Container)c).getComponents();
            if (children != null)
            {
                for (Component child : children)
                {
                    JTextArea ta = getTextArea(child);
                    if (ta != null)
                        return ta;
                }
            }
        }
        return null;
    }

    /**
     * '$' is replaced so that nested class names log under dotted names; getClass gives the
     * runtime class.
     */
    protected Logger logger = Logger.getLogger(getClass().getName().replace('$','.'));
    private Set<String> elementJavaNames = null;
    private ValidationProcessExceptionHandler vxHandler = new JDocViewer.VXHandler();
 
    public void setNormJar(String jar) { this.normJar = jar; }
    /**
     * synchronized so that concurrent first calls resolve the path once. The path falls back to
     * DEFAULT_NORM_JAR, then the class path is scanned, split on ';' when present and otherwise on
     * ':'. Example: "a.jar:lib/xd.jar" yields "lib/xd.jar". Because the test is indexOf > 0, an
     * entry that starts with "xd.jar" is not matched, while "lib/myxd.jar" is.
     */
    public synchronized String getNormJar()
    {
        if (normJar == null)
        {
            normJar = DEFAULT_NORM_JAR;
            try
            {
                // Use the first xd.jar entry found on the class path
                String path = System.getProperty("java.class.path");
                String pathSep = (path.contains(";")?";":":");
                StringTokenizer sTok = new StringTokenizer(path, pathSep);
                while (sTok.hasMoreElements())
                {
                    String next = (String) sTok.nextElement();
                    if (next.indexOf("xd.jar") > 0)
                    {
                        normJar = next;
                        break;
                    }
                }
            }
            catch (Throwable t) { t.printStackTrace(); }
        }
        return normJar;
    }
    /**
     * Setting this, or calling setNormJar, before getNormJar skips the class-path scan.
     */
    public String normJar = null;
    public static String DEFAULT_NORM_JAR = "lib/xd.jar";

    /**
     * One factory is shared by all instances and is stored on each document in attachDisplayer.
     */
    private static XDDisplayerFactory displayerFactory = new XDDisplayerFactory();

}
