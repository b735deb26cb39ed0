package sps.xd.docdesign.converter.mapbuilder;

import static org.junit.Assert.assertEquals;
import static sps.xd.TestFiles.write;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.jformsgen.XTLReader;

/**
 * The MapBuilder run: its main reads two fixed .xtl files and a Windows path, so the
 * method it calls is run on documents and a mapping made here.
 */
public class MapBuilderConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String oldStyle = MapBuilderConverter.getStyleFile();
    private final String oldTemp = new MapBuilderConverter().getTempDir();

    @After
    public void restore() {
        MapBuilderConverter.setStyleFile(oldStyle);
        new MapBuilderConverter().setTempDir(oldTemp);
    }

    @Test
    public void mappingFileSetsSourceStatementsAndPairsRepeatingParents() throws Exception {
        JDocument source = xtl("<DOCUMENTDEF name='Order' javaName='order' javaPackageName='a.b' xtencilType='XML'>"
                + "<GROUPDEF name='Lines' javaName='lines' max='10'><GROUPDEF name='LinesRep' javaName='linesRep' max='1'>"
                + "<FIELDDEF name='Sku' javaName='sku' dataType='JString'/></GROUPDEF></GROUPDEF></DOCUMENTDEF>");
        JDocument target = xtl("<DOCUMENTDEF name='Invoice' javaName='invoice' xtencilType='XML'>"
                + "<GROUPDEF name='Items' javaName='items' max='99'><GROUPDEF name='ItemsRep' javaName='itemsRep' max='1'>"
                + "<FIELDDEF name='Code' javaName='code' dataType='JString'/></GROUPDEF></GROUPDEF></DOCUMENTDEF>");
        // the mapping reaches the pairs through the stylesheet shipped in the working folder
        File temp = new File(tmp.getRoot(), "temp");
        new MapBuilderConverter().setTempDir(temp.getPath());
        File mapping = file("my850ToSip.xml", "<map><pair><source>Order/Lines/Sku</source><target>Invoice/Items/Code</target></pair>"
                + "<pair><source>Order/Nothing</source><target>Invoice/Nowhere</target></pair></map>");

        MapBuilderConverter.setSourceStatements(source, target, mapping.getPath());

        // the pair naming no entity is not mapped root to root
        assertEquals("a.b.order", target.getProperty("source"));
        JEntity items = target.getJChild(0);
        assertEquals("order.lines.linesRep.sku", items.getJChild(0).getJChild(0).getProperty("source"));
        // the repeating groups above the pair are paired too
        assertEquals("order.lines", items.getProperty("source"));
        assertEquals("order.lines.linesRep", items.getJChild(0).getProperty("source"));
        assertEquals(true, new File(temp, "mp-import").isFile());
    }

    private static JDocument xtl(String text) throws Exception {
        return XTLReader.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true);
    }

    private File file(String name, String text) throws IOException {
        return write(new File(tmp.getRoot(), name), text);
    }
}
