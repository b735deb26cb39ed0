/*
 * Tests code completion for Xtencil Java code in two ways: through a live Swing editor opened on
 * the document in XTL, and directly through the static helpers of JavaParser and through
 * TokenTypeHelper. The GUI tests share frame and window. validationEditor builds both on the event
 * thread, the test then reads or drives the returned RSyntaxTextArea, and closeWindow disposes the
 * window afterwards. Work that finishes later is awaited by polling with short sleeps, each loop
 * capped at a few seconds.
 */
package sps.xd.docdesign.java.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.VariableCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.java.CodeCompletionListener;
import sps.xd.docdesign.java.Completions;
import sps.xd.docdesign.java.NormJDocJavaCodeEditor;
import sps.xd.docdesign.java.XTLJavaCompletion;
import sps.xd.docutils.CodeType;

/** What the code completion offers after "root." in an Xtencil's validation code. */
public class JavaParserTest {

    /**
     * The environment declares lines() and title(), and PO's entityEdited procedure ends in the
     * partial expression "root.li". The completion tests put the caret after it, and of the two
     * environment methods only lines() starts with "li", so it is the single completion expected.
     */
    private static final String XTL = "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n"
        + "<DOCUMENTDEF name='Order' javaName='Order' javaPackageName='test.ord'>\n"
        + " <ENVIRONMENT><?java\npublic int lines() { return 1; }\npublic String title() { return \"t\"; }\n?></ENVIRONMENT>\n"
        + " <GROUPDEF name='Header' javaName='header' min='0' max='5'>\n"
        + "  <FIELDDEF name='PO' javaName='po' dataType='JString' maxLength='22'>\n"
        + "   <VALIDATION><?java\n//begin entityEdited\npublic void entityEdited(ValidationEvent e) {\n"
        + "  root.li\n}//end-method\n//end entityEdited\n?></VALIDATION>\n"
        + "  </FIELDDEF>\n"
        + " </GROUPDEF>\n"
        + "</DOCUMENTDEF>\n";

    /**
     * A fresh folder for each test; only the javadoc zip test uses it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in a field so a test can reach the frame's JDocument after validationEditor returns.
     */
    private XtencilFrame frame;
    /**
     * The top-level window holding the desktop pane; it stays null when a test is skipped headless
     * or never opens the editor, hence the null check at teardown.
     */
    private JFrame window;

    @After
    public void closeWindow() {
        if (window != null)
            window.dispose();
    }

    /**
     * The Xtencil open in a shown frame, PO's validation code in the code editor with the given
     * events chosen one after the other in its focused "On event" list, as a user picks them;
     * returns the code area. The code editor needs a display, so the caller is skipped when headless.
     */
    private RSyntaxTextArea validationEditor(final String... events) throws Exception {
        // A failed assumption makes JUnit report the test as skipped rather than failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The frame reads the document from a file and takes its URI, so the XTL text is written
        // to a temp file first.
        final File xtl = File.createTempFile("order", ".xtl");
        xtl.deleteOnExit();
        write(xtl, XTL);
        // The font size is set only while the editor is built; the finally clears it even if
        // construction throws, so it cannot leak into other tests.
        System.setProperty("sps.xd.layout.codearea_font.size", "12");
        // A one-element array lets the anonymous Runnable hand the displayer back, since captured
        // locals must be final.
        final Component[] validation = new Component[1];
        try {
            // invokeAndWait builds everything on the event thread and returns only once the editor
            // exists.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame = new XtencilFrame(xtl.toURI(), false);
                    assertTrue(frame.read(xtl));
                    frame.initTree();
                    window = new JFrame();
                    JDesktopPane desktop = new JDesktopPane();
                    desktop.add(frame);
                    window.setContentPane(desktop);
                    window.setSize(1200, 800);
                    frame.setSize(1100, 700);
                    frame.setVisible(true);
                    window.setVisible(true);
                    NormJDocJavaCodeEditor editor = frame.getNormJDocJavaCodeEditor();
                    // Selects the field by javaNames: the po field inside the header group.
                    editor.beginEdit(frame.getJDocument().getJChild("header").getJChild("po"));
                    validation[0] = editor.getJDocDesigner(CodeType.VALIDATION).getDisplayer();
                    Component tab = validation[0];
                    // Climbs from the displayer until the parent is a JTabbedPane, so tab is the
                    // page holding it; selecting that page shows the validation code. With no such
                    // ancestor, tab becomes null and the loop throws NullPointerException.
                    while (!(tab.getParent() instanceof JTabbedPane))
                        tab = tab.getParent();
                    ((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
                }
            });
        } finally {
            System.clearProperty("sps.xd.layout.codearea_font.size");
        }
        // The first JComboBox found depth-first under the displayer is taken as the event list.
        final JComboBox list = find(validation[0], JComboBox.class);
        for (final String event : events) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Each pick is preceded by a focus request, as when a user clicks the list;
                    // the loop below waits up to 50 × 100 ms = 5 s for focus and goes on even
                    // without it.
                    list.requestFocusInWindow();
                }
            });
            for (int i = 0; i < 50 && !list.isFocusOwner(); i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    list.setSelectedItem(event);
                }
            });
        }
        // The area is looked up after the picks, once it shows the chosen procedure's code.
        return find(validation[0], RSyntaxTextArea.class);
    }

    /** Switching to another event and back shows the procedure's own code and leaves it in the field. */
    @Test
    public void switchingEventsKeepsTheCode() throws Exception {
        // documentCheck is chosen first, so the editor leaves entityEdited and then returns to it
        // through its list entry "entityEdited*".
        RSyntaxTextArea area = validationEditor("documentCheck", "entityEdited*");
        assertTrue(area.getText(), area.getText().contains("  root.li\n}//end-method"));
        // Reads the field's stored validation property rather than the editor text, to show the
        // code stayed in the model.
        String code = (String) frame.getJDocument().getJChild("header").getJChild("po").getProperty("validation");
        assertTrue(code, code.contains("//begin entityEdited\npublic void entityEdited(ValidationEvent e) {\n  root.li\n}"));
    }

    /** Accepting the one completion after "root.li" (Ctrl+Space), lines() of the environment code, puts in only its text. */
    @Test
    public void acceptedCompletionInsertsOnlyItsText() throws Exception {
        final RSyntaxTextArea area = validationEditor("entityEdited*");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                area.requestFocus();
                // The caret goes right after the partial name: the index of "root.li" plus its 7
                // characters.
                area.setCaretPosition(area.getText().indexOf("root.li") + "root.li".length());
                // Runs the area's "AutoComplete" action directly, the same action Ctrl+Space
                // triggers.
                area.getActionMap().get("AutoComplete").actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, null));
            }
        });
        final String[] text = new String[1];
        // Polls up to 100 times at 100 ms, about 10 s, while the text is unread or still holds
        // "root.li" followed by a newline, meaning nothing has been inserted yet. The first pass
        // always sleeps before reading.
        for (int i = 0; i < 100 && (text[0] == null || text[0].contains("root.li\n")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    text[0] = area.getText();
                }
            });
        }
        // "root.lines()" followed directly by the newline shows that only the name and "()" were
        // inserted, with no return type or other text.
        assertTrue(text[0], text[0].contains("  root.lines()\n}//end-method"));
    }

    /** A search for the completions after "root.li" tells a listener of the provider what it found, lines(), on the event thread. */
    @Test
    public void foundCompletionsReachListenersOnTheEventThread() throws Exception {
        final RSyntaxTextArea area = validationEditor("entityEdited*");
        // An anonymous subclass with an empty body gives this test a provider instance of its own.
        final XTLJavaCompletion<String> provider = new XTLJavaCompletion<String>() {
        };
        // A synchronized Vector, because the listener's thread may differ from the test thread
        // that polls it.
        final List<String> told = new Vector<String>();
        // Registered under key "po", the same key the provider is given before the search.
        provider.addCompletionListener(new CodeCompletionListener<String>() {
            public void notifyCompletionsFound(JTextComponent comp, String key, Completions found) {
                // Records, for example, "true lines()": whether the call ran on the event thread,
                // then the first completion's replacement text.
                told.add(SwingUtilities.isEventDispatchThread() + " " + found.completions.get(0).getReplacementText());
            }
        }, "po");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The document and key are set on the event thread before getCompletions, and the
                // caret is placed after "root.li".
                provider.setJDocument(area, frame.getJDocument());
                provider.setKey(area, "po");
                area.setCaretPosition(area.getText().indexOf("root.li") + "root.li".length());
                provider.getCompletions(area);
            }
        });
        // Waits up to about 10 s for the first notification.
        for (int i = 0; i < 100 && told.isEmpty(); i++)
            Thread.sleep(100);
        // Exactly one notification is expected, made on the event thread and offering lines().
        assertEquals(Arrays.asList("true lines()"), told);
    }

    /**
     * Depth-first search: returns c if it has the type, otherwise the first match among its
     * children in getComponents order, or null. Components that are not containers have no
     * children to search.
     */
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T a = find(k, type);
            if (a != null)
                return a;
        }
        return null;
    }

    /** A javadoc path that is a zip file, not a folder, is passed over; the folder after it gives the type's members. */
    @Test
    public void javadocPathThatIsAZipIsSkippedAndTheNextSearched() throws Exception {
        // The zip holds one javadoc-style page, test/ord/Helper.html, whose method detail declares
        // "public int size()".
        File zip = tmp.newFile("docs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("test/ord/Helper.html"));
            out.write(("<A NAME=\"method_detail\"></A>\n<A NAME=\"size()\"></A>\n<PRE>\npublic int size()</PRE>\n<DL>\n")
                .getBytes(StandardCharsets.UTF_8));
        }
        // The helper wraps a plain DefaultCompletionProvider.
        TokenTypeHelper helper = new TokenTypeHelper(new DefaultCompletionProvider());
        // The zip path comes first and the temp root folder, the folder that holds docs.zip,
        // second.
        helper.setJavaDocDirs(Arrays.asList(zip.getPath(), tmp.getRoot().getPath()));
        List<VariableCompletion> found = helper.getCompletions("test.ord.Helper", new RSyntaxTextArea());
        // Exactly one member is expected: size(), typed int from its declaration line.
        assertEquals(1, found.size());
        assertEquals("size()", found.get(0).getName());
        assertEquals("int", found.get(0).getType());
    }

    @Test
    public void parsingRules() {
        // parseExpr splits a plain dotted chain into its names, so "a.b.c" gives three entries.
        assertEquals(Arrays.asList("a", "b", "c"), JavaParser.parseExpr("a.b.c"));
        // Starting at the opening brace at index 0, the inner pair "{b}" is skipped and the match
        // is the last character, index 6.
        assertEquals(6, JavaParser.getClosingBracket("{a{b}c}", 0));
        // getScopeChg gives the net brace change of a line: "{" and "}" cancel to 0, and a lone
        // "}" gives -1.
        assertEquals(0, JavaParser.getScopeChg("x = f({y});"));
        assertEquals(-1, JavaParser.getScopeChg("  }"));
        // A line with modifiers, a return type and "(" becomes a FunctionDesc whose name keeps the
        // parameter list, "f(int a)", and whose type is int.
        FieldOrFunctionDesc f = JavaParser.getFieldOrFunctionDesc("public static int f(int a) {");
        assertTrue(f instanceof FunctionDesc);
        assertEquals("f(int a)", f.getName());
        assertEquals("int", f.getType());
        // A field with an initializer becomes a FieldDesc named by the variable alone, count.
        f = JavaParser.getFieldOrFunctionDesc("private int count = size();");
        assertTrue(f instanceof FieldDesc);
        assertEquals("count", f.getName());
        // An abstract method gives null, and so does a declaration with no modifier, as a local
        // variable is written.
        assertEquals(null, JavaParser.getFieldOrFunctionDesc("public abstract void f();"));
        assertEquals(null, JavaParser.getFieldOrFunctionDesc("int local = f();"));
    }

    /** Call chains, and methods whose line opens their block, are read as code completion needs them. */
    @Test
    public void parsingCallChainsAndClassSources() {
        // A call in the chain changes the result's shape: the parts before "b" come back as
        // one-element lists, "a" and "f(x)", and the last as a plain string.
        assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("f(x)"), "b"), JavaParser.parseExpr("a.f(x).b"));
        // The class name is found even with no space before "{".
        assertEquals("Order", JavaParser.getDeclClass("public class Order{\n}"));
        // The method whose line ends in "{" is found, and its body line "return 1;" adds no entry.
        List<FieldOrFunctionDesc> found = JavaParser.getLocalFieldsAndFunctions("Order",
            "public class Order {\n    public int lines() {\n        return 1;\n    }\n}\n");
        assertEquals(1, found.size());
        assertEquals("lines()", found.get(0).getName());
        assertEquals("int", found.get(0).getType());
    }
}
