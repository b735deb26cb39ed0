/*
 * Reads a signing key-store configuration from an XML-like file into a SignJarKeyStore and prints
 * it. setToolsFromFile reads tokens through DSDXMLUtil.readNextXML in two phases. First it looks
 * for the FIELD named "Store Name" and records its text. Then it processes the "Keys" GROUP,
 * taking "Store Dir" and "Key Alias" fields until the outermost GROUP closes. main passes the
 * command-line file name to setToolsFromFile and prints the result only if the read succeeds.
 */
package sps.xd.docdesign;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Stack;

import sps.util.Dbug;
import sps.xd.docdesign.signjar.SignJarKeyStore;
import sps.xml.DSDXMLUtil;

public class JarProcessingTools
{

    /**
     * These strings are compared with the name attribute of GROUP and FIELD tags.
     */
    private final String keyGroup_p = "Keys";
    private final String storeName_p = "Store Name";
    private final String keyAlias_p = "Key Alias";
    private final String keyStoreDir_p = "Store Dir";

    /**
     * Filled by setToolsFromFile and exposed through getSignKeyStore.
     */
    private SignJarKeyStore keyStore = new SignJarKeyStore();

    public JarProcessingTools()
    {
        super();
    }

    public SignJarKeyStore  getSignKeyStore()
    {
        return keyStore;
    }

    /** Setup the config. parameters from the file for this set */
    public boolean setToolsFromFile(String fileName)
    {
        PushbackInputStream pbs;
        String current = null, val = "";
        String tag = "";
        StringBuffer sb = new StringBuffer();
        // status stays 0 until the store name has been read, then becomes 1 for the rest of the
        // file.
        int status = 0;
        // Once the outermost GROUP closes, the remaining tokens are still read but ignored.
        boolean isKeyGroupClosed = false;
        int level = 0;
        // Tracks the names of open GROUP tags, so that the key group counts as closed only when
        // the stack empties.
        Stack<String> tagStak = new Stack<String>();
        String tagAtt = "";

        // A null name succeeds without touching the store; main relies on this for its default
        // setting.
        if (fileName == null)
            return true;

        File configFile = new File(fileName);
        if (!configFile.exists())
        {
            System.out.println(fileName + " does not exist!");
            return false;
        }
        // open input stream
        try
        {
            pbs = new PushbackInputStream(new FileInputStream(configFile));
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
            return false;
        }

        int type;
        DSDXMLUtil xmlUtil = DSDXMLUtil.instance();
        try
        {
        // Reads every token up to the end (-1). The method returns true even if no store name was
        // found.
        while ((type = xmlUtil.readNextXML(pbs, sb)) != -1)
        {
            current = sb.toString();
            if (status == 0) // before key store info.
            {
                if (type == 1 // opening tag
                    && xmlUtil.getXMLTagName(current).equals("FIELD")
                    && xmlUtil.getXMLTagAtt(current, "name").equals(storeName_p))
                {
                    // The token after the opening Store Name FIELD is taken as its text; the
                    // following read consumes the closing tag.
                    xmlUtil.readNextXML(pbs, sb);
                    val = sb.toString(); // store name
                    this.keyStore.setStoreName(val);
                    status = 1;
                    // read the closing FIELD tag
                    xmlUtil.readNextXML(pbs, sb);
                }
            }
            else // after store name is set
            {
                if (!isKeyGroupClosed)
                {
                    if (type == 1) // opening tag
                    {
                    	tag = xmlUtil.getXMLTagName(current);
                    	
                        // Any opened GROUP not named "Keys" aborts with false, nested ones
                        // included. Each Keys GROUP empties the key store before its fields are
                        // read.
                        if (tag.equals("GROUP"))
                        {
                            tagAtt = xmlUtil.getXMLTagAtt(current, "name");
                            tagStak.push(tagAtt);
                            if (!tagAtt.equals(keyGroup_p))
                            {
                                System.out.println("Keys is not in right location");
                                return false;
                            }
                            this.keyStore.emptyKeyStore();
                        }
                        else if (tag.equals("FIELD"))
                        {
                            tagAtt = xmlUtil.getXMLTagAtt(current, "name");
                            // Any other FIELD after the store name makes the whole read fail.
                            if (tagAtt.equals(keyStoreDir_p) || tagAtt.equals(keyAlias_p))
                            {
                                // The value is stored only if the next token is text. Otherwise
                                // nothing is stored, and the loop sees the following token as
                                // usual.
                                type = xmlUtil.readNextXML(pbs, sb);
                                val = sb.toString(); // store dir or alias
                                if (tagAtt.equals(keyStoreDir_p))
                                {
                                    if (type == 0) // text content
                                    	this.keyStore.setStorePath(val);
                                }
                                else if (tagAtt.equals(keyAlias_p))
                                {
                                    if (type == 0) // text content
                                    	this.keyStore.addKeyAlias(val);
                                }
                            }
                            else
                            {
                                System.out.println("Store Dir and Key Alias are not in right location");
                                return false;
                            }
                        }
                    }
                    else if (type == 2) // closing tag
                    {
                        // Closing tag names carry the leading slash.
                        if (xmlUtil.getXMLTagName(current).equals("/GROUP"))
                        {
                            tagAtt = tagStak.pop();
                            if (tagStak.empty()) isKeyGroupClosed = true;;
                        }
                    }
                }
            }
        }
        }
        finally
        {
            // Closes the stream on every path, including the early false returns inside the loop.
            try { pbs.close(); } catch (IOException ie) { ie.printStackTrace(); }
        }
        return true;
    }

    /** display all the initial processing tools */
    public void printConfigs()
    {
        System.out.println(" store name: " + this.keyStore.getStoreName());
        System.out.println("Store path: " + this.keyStore.getStorePath());
        // Aliases are printed in index order.
        for (int i = 0; i < this.keyStore.size(); i++)
        {
            System.out.println("key: " + this.keyStore.keyAliasAt(i));
        }
    }

    public static void main(String arg[])
    {
        String fileName = null;

        Dbug.set(true);

        if (arg.length < 1)
            System.out.println("No configuration file is specified! \nUsing default setting.");
        else
            fileName = arg[0];
        JarProcessingTools jt = new JarProcessingTools();

        // The configuration is printed only when reading succeeded.
        if (jt.setToolsFromFile(fileName)) jt.printConfigs();

    }
}
