/*
 * Builds the designer's Swing property forms for vtd norm documents and works their text fields
 * and check boxes as a user would, checking that each edit reaches the underlying entity and fires
 * validation listeners. editor walks a norm down a path of child names and searches every
 * displayer DisplayLoader gives for that entity. type sets the text, posts the field's action as
 * Enter does, then drains the event queue so queued commits are done before the assertions run.
 * One test drives a JDocDesigner on a DocumentDef; the other drives the properties editor wrapped
 * around a JGroup.
 */
package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sps.editdoc.editor.DisplayLoader;
import sps.editdoc.editor.TabPanel;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.ValidationListener;

/** The vtd property editors shown as Swing forms (headless: the components are built, not shown). */
public class JDocDesignerTest {

    /** The first component of the type inside the form of the norm element at the path. */
    private static <T extends Component> T editor(JDocument norm, Class<T> type, String... path) {
        // Starts at the norm root; each path name picks a child by name, so ("data", "javaName")
        // reaches the javaName child of data.
        JEntity e = norm;
        for (String p : path)
            e = e.getJChild(p);
        // An entity can have several displayers; the first one that holds a component of the type
        // wins.
        for (Object d : DisplayLoader.getDisplayerList(e)) {
            T c = find((Container) d, type);
            if (c != null)
                return c;
        }
        // Failing here names the entity, rather than leaving a null to fail later with no context.
        throw new AssertionError("no " + type.getSimpleName() + " for " + e);
    }

    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                return type.cast(k);
            // The search goes depth first in component order and returns the first match at any
            // depth.
            if (k instanceof Container && find((Container) k, type) != null)
                return find((Container) k, type);
        }
        return null;
    }

    /** Types the text and presses Enter, then lets queued commits run. */
    private static void type(JTextField f, String text) throws Exception {
        f.setText(text);
        // Fires the field's ActionListeners, as pressing Enter in it would.
        f.postActionEvent();
        // An empty runnable run with invokeAndWait returns only after everything queued on the
        // event thread before it has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void documentNormIsATabbedFormWhoseEditsRunTheHandlersAndListeners() throws Exception {
        // A designer for the DocumentDef norm; create builds its document before listeners can be
        // added to it.
        JDocDesigner d = new JDocDesigner("vtd.DocumentDef");
        d.create();
        final List<EventObject> events = new ArrayList<EventObject>();
        d.jdoc.addValidationListener(new ValidationListener() {
            public void validationPerformed(EventObject e) {
                events.add(e);
            }
        });
        // Attaching a displayer builds the form, after which edisp is the TabPanel checked below.
        d.attachDisplayer(new JPanel());

        JTabbedPane tabs = ((TabPanel) d.edisp).getJTabbedPane();
        assertEquals(5, tabs.getTabCount());
        // The fully qualified name is derived, so its field is shown disabled.
        assertFalse("enabled=N", editor(d.jdoc, JTextField.class, "data", "fullyQualifiedJavaName").isEnabled());

        type(editor(d.jdoc, JTextField.class, "data", "javaPackageName"), "sps.ord");
        type(editor(d.jdoc, JTextField.class, "data", "javaName"), "Order");
        // javaNameHandler derives the map name; the form shows it after the edit
        assertEquals("sps.ord.Order", editor(d.jdoc, JTextField.class, "data", "fullyQualifiedJavaName").getText());
        // The latest event is the one from the javaName edit, the last field typed into.
        ValidationEvent last = (ValidationEvent) events.get(events.size() - 1);
        assertEquals(4, last.getState());
        // The event's source is the javaName entity inside data, not the document.
        assertSame(d.jdoc.getJChild("data").getJChild("javaName"), last.getSource());

        // a programmatic clear fires nothing; refresh shows it
        int fired = events.size();
        // clear changes the values without firing events; refresh redraws the form so the cleared
        // field reads empty.
        d.clear();
        d.refresh();
        assertEquals("", editor(d.jdoc, JTextField.class, "data", "javaName").getText());
        assertEquals(fired, events.size());
    }

    /** The form of a norm in the properties editor (the TabPanel named by its class). */
    private static TabPanel form(Container c, String className) {
        // The same depth-first search as find, matching a TabPanel by the norm class name set as
        // its component name.
        for (Component k : c.getComponents()) {
            if (k instanceof TabPanel && className.equals(k.getName()))
                return (TabPanel) k;
            if (k instanceof Container && form((Container) k, className) != null)
                return form((Container) k, className);
        }
        return null;
    }

    @Test
    public void propertiesEditorShowsAGroupAndWritesEditsBack() throws Exception {
        // No owner component is needed to build the editor here.
        NormJDocPropertiesEditor npe = new NormJDocPropertiesEditor(null);
        JGroup g = new JGroup();
        g.setLabel("Header");
        g.setJavaName("header");
        g.setProperty("max", "5");
        g.setProperty("print", "N");
        npe.getEditor();
        // beginEdit loads g's properties into the form's own norm document.
        npe.beginEdit(g);

        TabPanel form = form(npe.getEditor(), "vtd.GroupDef");
        // The form edits a separate norm JDocument, filled from g, which is why max shows 5 and
        // print shows unticked.
        JDocument norm = (JDocument) form.getEntity();
        assertEquals("Format", form.getJTabbedPane().getTitleAt(form.getJTabbedPane().getTabCount() - 1));
        assertEquals("the null layout keeps the bounds set", 344, form.getPreferredSize().width);
        assertEquals("5", editor(norm, JTextField.class, "data", "max").getText());
        assertFalse(editor(norm, JCheckBox.class, "displayG", "print").isSelected());

        type(editor(norm, JTextField.class, "data", "name"), "Heading");
        // Text edits reach g at once, before endEdit is called.
        assertEquals("the edit reaches the entity at once", "Heading", g.getLabel());
        // The check box change is only checked after endEdit, which writes print back to g as Y.
        editor(norm, JCheckBox.class, "displayG", "print").doClick();
        npe.endEdit();
        assertEquals("Y", g.getProperty("print"));
        // A value left untouched keeps what g had.
        assertEquals("5", g.getProperty("max"));
    }
}
