/*
 * Checks how a map is built, run in FI and shown in the external editor, with FI itself replaced
 * by shell scripts. Before each test makeFi creates an FI folder whose map.sh copies its second
 * argument to its fourth and logs all arguments, plus an editor.sh that appends each path it opens
 * to opened.txt. It then points XDProperties and system properties at them. The tests build
 * FIAdapter commands directly or through XDFIAdapter and TestMapRunnable, run them, and check the
 * jar, the output, the log and the files opened. Output file naming, quoting of a jar path with a
 * blank and a missing FI folder are checked too; reset clears every setting after each test.
 */
package sps.xd.docdesign.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JInternalFrame;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.xtencilLauncher.TestMapRunnable;

/**
 * Tools > Test Map and Test Data Entry: a map tested in FI. FI itself is not available, so its folder is made here with a
 * bin/unix/dflt/map.sh that copies the input to the output and logs its arguments. Unix only.
 */
public class FIAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * fi is the fake FI folder, maps the folder the map jars are deployed to, opened the file the
     * editor script appends opened paths to, and input the XML fed to the map.
     */
    private File fi, maps, opened, input;

    /**
     * The %s receives the DOCUMENTDEF name, javaName and type attributes; every Xtencil shares
     * package sps.ord, so the jar's classes are expected under sps/ord.
     */
    private static final String XTL = "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n"
        + "<DOCUMENTDEF %s javaPackageName='sps.ord'>\n"
        + " <GROUPDEF name='Header' javaName='header' min='1' max='1'>\n"
        + "  <FIELDDEF name='PO' javaName='po' dataType='JString'/>\n"
        + " </GROUPDEF>\n</DOCUMENTDEF>\n";

    @Before
    public void makeFi() throws IOException {
        // The scripts need a Unix shell, so on Windows the test is skipped, not failed.
        Assume.assumeFalse(System.getProperty("os.name").toLowerCase().contains("win"));
        fi = tmp.newFolder("fi");
        maps = new File(tmp.getRoot(), "maps");
        opened = new File(tmp.getRoot(), "opened.txt");
        // In the command traced below, the arguments are XML, input, FEDS, output, so cp "$2" "$4"
        // copies the input to the output; the log is written relative to the working directory,
        // and the tests expect it under the FI folder.
        script(new File(fi, "bin/unix/dflt/map.sh"), "cp \"$2\" \"$4\"\nmkdir -p logs\necho \"$@\" > logs/fi_log.txt\n");
        // Each editor process adds one line, so the number of lines counts the files opened.
        File editor = script(new File(tmp.getRoot(), "editor.sh"), "echo \"$1\" >> '" + opened + "'\n");
        input = write(new File(tmp.getRoot(), "in.xml"), "<Order><PO>1</PO></Order>\n");
        // Starts from fresh settings so values left by an earlier test do not change the command
        // or the output name.
        XDProperties.resetProps();
        XDProperties.setProperty("sps.xd.fi.dir", fi.getPath());
        // The default pattern gives output.txt in the FI folder, as outputFileNameAndMissingFi
        // shows.
        XDProperties.setProperty(XDProperties.OUTPUT_FILE_FORMAT, XDProperties.OUTPUT_FILE_FORMAT_DEFAULT_VALUE);
        XDProperties.setProperty(FIAdapter.FI_EXEC_PROP, "/bin/unix/dflt/map.sh");
        XDProperties.setProperty("sps.xd.editor.fi", "true");
        XDProperties.setProperty("sps.xd.editor", editor.getPath());
        // The FI folder is also set as a system property, and the jar folder only as one; reset
        // clears both.
        System.setProperty("sps.xd.fi.dir", fi.getPath());
        System.setProperty("sps.xd.fi.mapdir", maps.getPath());
    }

    @After
    public void reset() {
        XDProperties.resetProps();
        System.clearProperty("sps.xd.fi.dir");
        System.clearProperty("sps.xd.fi.mapdir");
    }

    @Test
    public void mapOfTheOpenFramesIsBuiltAndRunInFi() throws Exception {
        // The source is an XML Xtencil; the target, of type FEDS, names read.xtl and sps.ord.read
        // as its source, so both must go into the map's jar.
        File read = write(new File(tmp.getRoot(), "read.xtl"), String.format(XTL, "name='read' javaName='read' xtencilType='XML'"));
        File map = write(new File(tmp.getRoot(), "write.xtl"), String.format(XTL,
                "name='write' javaName='write' xtencilType='FEDS' sourceFiles='read.xtl' source='sps.ord.read'"));
        XtencilFrame target = frame(map, true);
        // Given both open frames, the adapter takes the map from the target frame: package sps.ord
        // plus javaName write.
        XDFIAdapter adapter = new XDFIAdapter(new JInternalFrame[] {frame(read, false), target});
        adapter.setClassPath(XtencilDesigner.makeClassPathFromDeploymentPath());
        adapter.setFile(input);
        adapter.setSender("ACME");
        assertEquals("sps.ord.write", adapter.getMap());

        // what FIAdapter.run does once the test dialog is accepted
        FIAdapter fa = fiOf(adapter);
        fa.deploy();
        String cmd = fa.getCmd();
        // Arguments in order: script, input format XML, input file, output format FEDS, output
        // file, map class, sender, the word none and the jar deployed to the maps folder.
        assertEquals(fi + "/bin/unix/dflt/map.sh XML " + input + " FEDS " + new File(fi, "output.txt")
                + " sps.ord.write ACME none " + new File(maps, "sps_ord_write.jar"), cmd);
        fa.executeCommand(cmd);

        // The jar holds both Xtencil files and both compiled classes.
        assertTrue(entries(new File(maps, XtencilDesigner.buildJarName(target))).containsAll(
                Arrays.asList("write.xtl", "read.xtl", "sps/ord/write.class", "sps/ord/read.class")));
        // Equal content proves the script received the input and output paths in the second and
        // fourth places.
        assertEquals(read(input), read(new File(fi, "output.txt")));
        assertOpened(new File(fi, "logs/fi_log.txt"), new File(fi, "output.txt"));
    }

    @Test
    public void testMapRunnableRunsTheUnixMapScriptOnTheDefaultInput() throws Exception {
        // The map is run with an empty first argument, and the assertions show the input file is
        // then input.txt in the FI folder.
        write(new File(fi, "input.txt"), "H|1\n");
        File read = write(new File(tmp.getRoot(), "read.xtl"), String.format(XTL, "name='read' javaName='read' xtencilType='FLAT'"));
        File map = write(new File(tmp.getRoot(), "write.xtl"), String.format(XTL, "name='write' javaName='write' xtencilType='XML'"));
        XtencilFrame src = frame(read, false), tgt = frame(map, true);

        new TestMapRunnable("", src.getJDocument(), tgt.getJDocument()).run();

        assertEquals("H|1\n", read(new File(fi, "output.txt")));
        // This command has only five arguments: APP, the input, XML, the output and the map class,
        // with no sender, no none and no jar.
        assertEquals("APP " + new File(fi, "input.txt") + " XML " + new File(fi, "output.txt") + " sps.ord.write\n",
                read(new File(fi, "logs/fi_log.txt")));
        assertOpened(new File(fi, "logs/fi_log.txt"), new File(fi, "output.txt"));
    }

    @Test
    public void jarInAFolderWithABlankIsOneArgumentOfTheMapCommand() throws Exception {
        FIAdapter fa = new FIAdapter();
        fa.setInputFile(input);
        fa.setInputFormat("XML");
        fa.setOutputFormat("FEDS");
        fa.setMapClass("sps.ord.write");
        File jar = new File(tmp.getRoot(), "my maps/sps_ord_write.jar");
        fa.setJarName(jar);
        // A jar path holding a blank is wrapped in double quotes so it stays one argument; unset
        // sender and extra values appear as none none.
        assertTrue(fa.getCmd(), fa.getCmd().endsWith(" sps.ord.write none none \"" + jar + "\""));
    }

    @Test
    public void outputFileNameAndMissingFi() throws Exception {
        FIAdapter fa = new FIAdapter();
        fa.setInputFile(input);
        // With the default pattern the output is output.txt in the FI folder.
        assertEquals(new File(fi, "output.txt"), fa.getOutputFile());
        XDProperties.setProperty(XDProperties.OUTPUT_FILE_FORMAT, "");
        // Setting null makes the next getOutputFile build the name again from the current
        // settings.
        fa.setOutputFile(null);
        assertEquals("a blank pattern falls back to the default", new File(fi, "output.txt"), fa.getOutputFile());
        XDProperties.setProperty(XDProperties.OUTPUT_FILE_FORMAT, "%I-out.txt");
        XDProperties.setProperty("sps.xd.fi.output", new File(tmp.getRoot(), "out").getPath());
        fa.setOutputFile(null);
        assertEquals(new File(tmp.getRoot(), "out/in.xml-out.txt"), fa.getOutputFile());

        // A FI folder that does not exist makes getFiExec throw FileNotFoundException.
        XDProperties.setProperty("sps.xd.fi.dir", new File(tmp.getRoot(), "none").getPath());
        try {
            new FIAdapter().getFiExec();
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /** The log and the output are opened in the external editor, each by its own process. */
    private void assertOpened(File... files) throws Exception {
        Set<String> want = new HashSet<String>();
        for (File f : files)
            want.add(f.getPath());
        // The editor runs in its own processes, so this waits up to 100 rounds of 50 ms, about
        // five seconds, for one line per expected file.
        for (int i = 0; i < 100 && (!opened.exists() || Files.readAllLines(opened.toPath()).size() < files.length); i++)
            Thread.sleep(50);
        // Compared as sets because the two editor processes may finish in either order.
        assertEquals(want, new HashSet<String>(Files.readAllLines(opened.toPath())));
    }

    /** As the designer opens an Xtencil into a frame. */
    private static XtencilFrame frame(File xtl, boolean target) {
        XtencilFrame f = new XtencilFrame(xtl.toURI(), target);
        // read must succeed, or the frame would hold no document for the adapter.
        assertTrue(f.read(xtl));
        return f;
    }

    private static FIAdapter fiOf(XDFIAdapter adapter) throws Exception {
        Field f = XDFIAdapter.class.getDeclaredField("fi");
        f.setAccessible(true);
        return (FIAdapter) f.get(adapter);
    }

    private static List<String> entries(File jar) throws IOException {
        List<String> names = new ArrayList<String>();
        // The jar is closed once its entry names are copied.
        try (JarFile j = new JarFile(jar)) {
            for (JarEntry e : Collections.list(j.entries()))
                names.add(e.getName());
        }
        return names;
    }

    private static File script(File f, String body) throws IOException {
        // Creates folders such as bin/unix/dflt first, writes a sh shebang line and sets the
        // executable bit so the script can be started directly.
        f.getParentFile().mkdirs();
        write(f, "#!/bin/sh\n" + body);
        f.setExecutable(true);
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
