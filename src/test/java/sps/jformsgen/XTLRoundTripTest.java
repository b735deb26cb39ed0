package sps.jformsgen;

import static org.junit.Assert.assertEquals;
import static sps.xd.TestFiles.write;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.TreeSet;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.factory.Format;
import sps.editdoc.factory.JDocViewer;
import sps.editdoc.factory.ValidationHelper;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.jformsgen.java.JavaCodeProperties;
import sps.xd.docdesign.java.TempSourceGenerator;
import sps.xd.docdesign.util.XTLFileUtils;

/** XTL files read, written (as the designer saves them) and turned into Java. */
public class XTLRoundTripTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String XTL = "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n"
        + "<DOCUMENTDEF name='Order' javaName='Order' javaPackageName='test.ord' revision='7' origin='A &amp; B &apos;q&apos;&#10;\u00e9'>\n"
        + " <HELP>Order &lt;help&gt;</HELP>\n"
        + " <IMPORTS><?java\nimport java.util.List;\n?></IMPORTS>\n"
        + " <ENVIRONMENT><?java\npublic int lines() { return header.getChildrenCount(); }\n?></ENVIRONMENT>\n"
        + " <DELIMITER type='CHAR' appliesTo='FIELD' position='END' tagType='NORMAL' tagContent='NAME' noLast='Y'>|</DELIMITER>\n"
        + " <FIELDFMT minLength='0' maxLength='8' justify='NONE' trim='NONE' dataType='DATE' writeFormat='yyyy-MM-dd'>yyyyMMdd</FIELDFMT>\n"
        + " <GROUPDEF name='Header' javaName='header' min='0' max='5'>\n"
        + "  <FIELDDEF name='PO' javaName='po' dataType='JString' maxLength='22' mandatory='Y'>\n"
        + "   <VALIDATION><?java\n//begin entityEdited\npublic void entityEdited(ValidationEvent e) {\n"
        + "  root.setProperty(\"poSeen\", me.getString() + root.lines());\n}//end-method\n//end entityEdited\n?></VALIDATION>\n"
        + "  </FIELDDEF>\n"
        + "  <FIELDDEF name='Rush' javaName='rush' dataType='JBoolean' defaultValue='Y'/>\n"
        + "  <FIELDDEF name='Kind' javaName='kind' dataType='JStringSet' choices='A,B'/>\n"
        + " </GROUPDEF>\n"
        + "</DOCUMENTDEF>\n";

    private static JDocument read(String xtl) throws Exception {
        return XTLReader.read(new ByteArrayInputStream(xtl.getBytes(StandardCharsets.UTF_8)), true);
    }

    /**
     * Kind (field class), properties (the format by its content; code only if asked) and
     * children, one line per entity.
     */
    private static String dump(JEntity e, boolean code, String indent) {
        StringBuilder sb = new StringBuilder(indent + (e instanceof JElement ? e.getClass().getSimpleName() : e instanceof JDocument ? "doc" : "group"));
        for (String k : new TreeSet<String>(e.getPropertyKeys())) {
            Object v = e.getProperty(k);
            if (v instanceof Format) {
                Format f = (Format) v;
                v = f.getCharacterDefinitions().size() + " chardefs";
                for (Format.Delimiter d : f.getDelimiters())
                    v = v + " delimiter " + d.type + d.appliesTo + d.position + d.tagType + d.tagContent + d.noLast + d.data;
                for (Format.FieldFormat ff : f.getFieldFormats())
                    v = v + " fieldfmt " + ff.minLength + ff.maxLength + ff.justify + ff.trim + ff.dataType + ff.name + ff.data + ff.writeFormat;
            }
            if (!(v instanceof XMLFileInfo) && (code || k.equals("helpText") || !JavaCodeProperties.CODE_KEYS.contains(k)))
                sb.append(' ').append(k).append('=').append(v);
        }
        sb.append('\n');
        for (Iterator<JEntity> i = e.iterator(); i.hasNext();)
            sb.append(dump(i.next(), code, indent + "  "));
        return sb.toString();
    }

    @Test
    public void anXtlSavedByTheDesignerReadsBackTheSame() throws Exception {
        JDocument first = XTLReader.read(write(tmp.newFile("in.xtl"), XTL).getPath(), true);

        File out = tmp.newFile("out.xtl");
        XTLFileUtils.write(first, out, StandardCharsets.ISO_8859_1);
        assertEquals(dump(first, true, ""), dump(XTLReader.read(out.getPath(), true), true, ""));
    }

    @Test
    public void theGeneratedJavaCompilesAndItsDocumentRunsItsCode() throws Exception {
        String java = new TempSourceGenerator().getJavaSource(read(XTL));
        File src = write(new File(tmp.newFolder("src"), "test/ord/Order.java"), java);
        File classes = tmp.newFolder("classes");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, err, err, "-d", classes.getPath(),
            "-cp", System.getProperty("java.class.path"), src.getPath());
        assertEquals(err + java, 0, rc);

        ClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()}, getClass().getClassLoader());
        JDocument doc = JDocViewer.newDocument(loader.loadClass("test.ord.Order"));
        JDocViewer.InitJDoc(doc);
        assertEquals(dump(read(XTL), false, ""), dump(doc, false, ""));
        JElement po = (JElement) doc.getJChild("header").getJChild("po");
        po.setString("PO-1");
        ValidationHelper.entityEdited(po);
        assertEquals("the handler and environment code ran", "PO-13", doc.getProperty("poSeen"));
    }
}
