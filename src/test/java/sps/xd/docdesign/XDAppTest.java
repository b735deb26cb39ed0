/*
 * Checks how XDApp.init layers settings: a user file in the working folder over a default file on
 * the class path, with XDProperties' built-in defaults for keys neither file holds. Because this
 * depends on the working folder and the class path, the check runs in a child JVM started in a
 * temp folder. There Start.main prints each key with its XDProperties and system property values,
 * and the parent compares those lines.
 */
package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static sps.xd.TestFiles.write;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start-up settings path: XDApp.init and XDProperties loading the preferences through ConfLoader. */
public class XDAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreDefaultFile() {
        // Points XDProperties back at the usual file and clears what was loaded, so later tests in
        // this JVM read their own settings.
        new XDProperties(null, "XtencilDesigner.properties");
        XDProperties.resetProps();
    }

    /** Run in a fresh JVM whose working directory is the test folder. */
    public static class Start {
        /**
         * Each printed line is key|preference|system property; a value that is not set prints as
         * null.
         */
        public static void main(String[] args) {
            XDApp.init();
            for (String key : args)
                System.out.println(key + "|" + XDProperties.getProperty(key) + "|" + System.getProperty(key));
        }
    }

    @Test
    public void initLaysTheUserFileOverTheClassPathDefaults() throws Exception {
        // res goes first on the child's class path so its default file is the one found.
        File work = tmp.newFolder("work"), res = tmp.newFolder("res");
        write(new File(work, "XtencilDesigner.properties"), "sps.test.both=user\nsps.test.user=fromUser\n");
        write(new File(res, "default_XtencilDesigner.properties"), "sps.test.both=default\nsps.test.def=fromDefault\n");
        // a stale copy in the working folder is moved aside, not read
        write(new File(work, "default_XtencilDesigner.properties"), "sps.test.def=stale\n");

        // A headless child JVM whose working folder is work, given the keys to print as arguments.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", res.getPath() + File.pathSeparator + System.getProperty("java.class.path"),
                Start.class.getName(), "sps.test.both", "sps.test.user", "sps.test.def", "sps.test.none",
                // keys that only XDProperties gives a default reach the system properties on the first load
                "sps.xd.layout.codearea_font.size", "sps.xml.dtd", "sps.xd.fi.input")
                .directory(work).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        // Only lines starting with sps. are kept, so any other output from init is ignored.
        for (String line; (line = r.readLine()) != null;)
            if (line.startsWith("sps."))
                out.append(line).append('\n');
        assertEquals(0, p.waitFor());
        // both: the user file wins; user and def come from their only file, def from the class
        // path and not from the stale copy; none is unset in both places.
        assertEquals("sps.test.both|user|user\nsps.test.user|fromUser|fromUser\n"
                + "sps.test.def|fromDefault|fromDefault\nsps.test.none|null|null\n"
                + "sps.xd.layout.codearea_font.size|13|13\nsps.xml.dtd|form/xtencil.dtd|form/xtencil.dtd\n"
                + "sps.xd.fi.input|../FI4|../FI4\n", out.toString());
        // The stale default copy is gone from the working folder.
        assertFalse(new File(work, "default_XtencilDesigner.properties").exists());
    }
}
