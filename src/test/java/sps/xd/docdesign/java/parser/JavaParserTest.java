package sps.xd.docdesign.java.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.Assume;
import org.junit.Test;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.jformsgen.XTLReader;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.java.Completions;
import sps.xd.docdesign.java.NormJDocJavaCodeEditor;
import sps.xd.docdesign.java.TempSourceGenerator;
import sps.xd.docdesign.java.XTLJavaCompletionThread;
import sps.xd.docutils.CodeType;

/** What the code completion offers after "root." in an Xtencil's validation code. */
public class JavaParserTest {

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

    private JDocument doc;
    private JEntity po;
    private String src;
    private int pos;

    /** The Java source made from the Xtencil, and the caret of the validation editor mapped into it. */
    private void generate() throws Exception {
        doc = XTLReader.read(new ByteArrayInputStream(XTL.getBytes(StandardCharsets.UTF_8)), true);
        src = new TempSourceGenerator().getJavaSource(doc);
        po = doc.getJChild("header").getJChild("po");
        String code = (String) po.getProperty("validation");
        JTextArea ui = new JTextArea(code);
        ui.setCaretPosition(code.indexOf("root.li") + "root.li".length());
        pos = XTLPositionHelper.findPosition(ui, src, po, CodeType.VALIDATION);
    }

    @Test
    public void membersOfTheRootTypeIncludeTheEnvironmentCode() throws Exception {
        generate();
        assertTrue(src.substring(0, pos), src.substring(0, pos).endsWith("  root.li"));
        assertEquals("poHandler", JavaParser.getContainingType(src, pos));
        assertEquals("poHandler", XTLPositionHelper.getContainingClass(po, CodeType.VALIDATION));
        assertEquals("sps.editdoc.jdoc.JDocument", JavaParser.getExtendedClass("Order", src));
        List<String> names = new ArrayList<String>();
        for (FieldOrFunctionDesc d : JavaParser.getLocalFieldsAndFunctions("Order", src))
            names.add(d.getName());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("header", "init()", "_root()", "lines()", "title()")));
    }

    /**
     * The whole path: the Xtencil open in a frame, its validation code in the code editor, the
     * caret after "root.li". The code editor needs a display, so this is skipped when headless.
     */
    @Test
    public void completionsOfferedInTheValidationEditor() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File xtl = File.createTempFile("order", ".xtl");
        xtl.deleteOnExit();
        Files.write(xtl.toPath(), XTL.getBytes(StandardCharsets.UTF_8));
        System.setProperty("sps.xd.layout.codearea_font.size", "12");
        final Completions[] found = new Completions[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    XtencilFrame frame = new XtencilFrame(xtl.toURI(), false);
                    assertTrue(frame.read(xtl));
                    frame.initTree();
                    NormJDocJavaCodeEditor editor = frame.getNormJDocJavaCodeEditor();
                    editor.beginEdit(frame.getJDocument().getJChild("header").getJChild("po"));
                    editor.setSelectedProcedure(CodeType.VALIDATION, "entityEdited");
                    RSyntaxTextArea area = textArea(editor.getJDocDesigner(CodeType.VALIDATION).getDisplayer());
                    area.setCaretPosition(area.getText().indexOf("root.li") + "root.li".length());
                    XTLJavaCompletionThread<String> thread = new XTLJavaCompletionThread<String>();
                    thread.setJDocument(frame.getJDocument());
                    thread.setComp(area);
                    found[0] = thread.getCompletionsWithDetails(area);
                }
            });
        } finally {
            System.clearProperty("sps.xd.layout.codearea_font.size");
        }
        assertEquals("Order", found[0].type);
        assertEquals("[lines()]", found[0].completions.toString());
        assertTrue(found[0].unfilteredCompletions.toString(), found[0].unfilteredCompletions.toString()
                .matches("\\[_root\\(\\), header, init\\(\\), lines\\(\\), title\\(\\)\\]"));
    }

    private static RSyntaxTextArea textArea(Component c) {
        if (c instanceof RSyntaxTextArea)
            return (RSyntaxTextArea) c;
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            RSyntaxTextArea a = textArea(k);
            if (a != null)
                return a;
        }
        return null;
    }

    @Test
    public void parsingRules() {
        assertEquals(Arrays.asList("a", "b", "c"), JavaParser.parseExpr("a.b.c"));
        assertEquals(6, JavaParser.getClosingBracket("{a{b}c}", 0));
        assertEquals(0, JavaParser.getScopeChg("x = f({y});"));
        assertEquals(-1, JavaParser.getScopeChg("  }"));
        FieldOrFunctionDesc f = JavaParser.getFieldOrFunctionDesc("public static int f(int a) {");
        assertTrue(f instanceof FunctionDesc);
        assertEquals("f(int a)", f.getName());
        assertEquals("int", f.getType());
        f = JavaParser.getFieldOrFunctionDesc("private int count = size();");
        assertTrue(f instanceof FieldDesc);
        assertEquals("count", f.getName());
        assertEquals(null, JavaParser.getFieldOrFunctionDesc("public abstract void f();"));
        assertEquals(null, JavaParser.getFieldOrFunctionDesc("int local = f();"));
    }
}
