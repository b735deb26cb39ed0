/*
 * Feeds JarProcessingTools signing-settings XML files and checks what it reads into a
 * SignJarKeyStore, what it refuses, and that the settings drive a real jarsigner run. file writes
 * the XML to a new temp file and returns its path, since setToolsFromFile takes a path string. The
 * signing test makes the jar with CreateJar and a key pair with the JDK's keytool, then runs the
 * command SignJarCommand builds, as the Create Jar dialog does.
 */
package sps.xd.docdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.xd.build.CreateJar;
import sps.xd.docdesign.signjar.SignJarCommand;
import sps.xd.docdesign.signjar.SignJarKeyStore;
import sps.xd.docdesign.signjar.SignJarPanel;

/** The Create Jar dialog's signing settings, read from their XML file. */
public class JarProcessingToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsStoreNameDirAndAliases() throws IOException {
        JarProcessingTools tools = new JarProcessingTools();
        // The input covers blanks around the store name, an &amp; entity in the folder, an empty
        // alias, and an alias in a second group named Ignored.
        assertTrue(tools.setToolsFromFile(file("<?xml version=\"1.0\"?>\n<!-- signing -->\n<FORM>\n"
                + " <FIELD name=\"Store Name\">  my store </FIELD>\n"
                + " <GROUP name='Keys'>\n  <FIELD name=\"Store Dir\">/keys/a&amp;b</FIELD>\n"
                + "  <FIELD name=\"Key Alias\">alias1</FIELD>\n  <FIELD name=\"Key Alias\"></FIELD>\n"
                + "  <FIELD name=\"Key Alias\">alias2</FIELD>\n </GROUP>\n"
                + " <GROUP name=\"Ignored\"><FIELD name=\"Key Alias\">late</FIELD></GROUP>\n</FORM>\n")));
        SignJarKeyStore ks = tools.getSignKeyStore();
        // The blanks around the store name are trimmed.
        assertEquals("my store", ks.getStoreName());
        // The XML entity is decoded, so a&amp;b reads as a&b.
        assertEquals("/keys/a&b", ks.getStorePath());
        // Two aliases: the empty one is not counted, and neither is the alias in the Ignored
        // group.
        assertEquals(2, ks.size());
        assertEquals("alias1", ks.keyAliasAt(0));
        assertEquals("alias2", ks.keyAliasAt(1));
    }

    @Test
    public void rejectsAMisplacedGroupAndAMissingFile() throws IOException {
        // A group not named Keys makes the read fail; so does a path where no file exists.
        assertFalse(new JarProcessingTools().setToolsFromFile(file(
                "<FORM><FIELD name=\"Store Name\">s</FIELD><GROUP name=\"Other\"></GROUP></FORM>")));
        assertFalse(new JarProcessingTools().setToolsFromFile(new File(tmp.getRoot(), "none.xml").getPath()));
    }

    /** As the Create Jar dialog signs: a jar and a key store in folders with a blank are signed by jarsigner. */
    @Test
    public void signsAJarInAFolderWithABlank() throws Exception {
        // Both folder names hold a blank, so any command that split its arguments on spaces would
        // break the paths.
        File keys = tmp.newFolder("key store");
        File jar = new File(tmp.newFolder("map jars"), "signed map.jar");
        new CreateJar().create(Arrays.asList(write(tmp.newFile("Map.xtl"), "<DOCUMENTDEF/>")), null, jar, true, true, false);
        // keytool exits with 0 once the key pair and its store are made.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                new File(keys, "xd.ks").getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "xd",
                "-dname", "CN=xd", "-keyalg", "RSA").inheritIO().start().waitFor());
        JarProcessingTools tools = new JarProcessingTools();
        // Store name, folder and alias point at the store and key keytool just made.
        assertTrue(tools.setToolsFromFile(file("<FORM><FIELD name=\"Store Name\">xd.ks</FIELD><GROUP name=\"Keys\">"
                + "<FIELD name=\"Store Dir\">" + keys + "/</FIELD><FIELD name=\"Key Alias\">xd</FIELD></GROUP></FORM>")));
        SignJarCommand command = new SignJarCommand();
        command.setSourceJarFile(jar);
        // As in the dialog, the signing panel fills the command from the key store settings read
        // above.
        new SignJarPanel(tools.getSignKeyStore(), false).setSignCommand(command);
        // the passwords typed into the dialog's signing panel
        command.setStorePassword("secret");
        command.setKeyPassword("secret");
        // The command is run as an argument array, so a blank inside a path stays inside one
        // argument; exit 0 means signed.
        assertEquals(0, Runtime.getRuntime().exec(command.createSignJarCommand().toArray(new String[0])).waitFor());
        try (JarFile j = new JarFile(jar)) {
            // jarsigner names the signature file after the alias in upper case, so alias xd gives
            // META-INF/XD.SF.
            assertNotNull(j.getEntry("META-INF/XD.SF"));
        }
    }

    private String file(String xml) throws IOException {
        // newFile gives a fresh, uniquely named file on each call.
        return write(tmp.newFile(), xml).getPath();
    }
}
