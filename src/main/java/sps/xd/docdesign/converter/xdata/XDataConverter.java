/*
 * Adapts XData schema parsing to the JDocConverter interface. convert(Object) accepts only an
 * InputStream and parses it with a fresh XDataToJDocImpl under javaPackageName, which starts as
 * "Standard". createJDoc reads ".xtl" documents through XTLReader. main is a command-line driver
 * that branches on the argument count and on whether the first name ends in ".xtl" or ".xsd", then
 * prints what the chosen path produces.
 */
package sps.xd.docdesign.converter.xdata;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLReader;
import sps.jformsgen.java.JavaFormCreationException;
import sps.xd.docdesign.converter.JDocConverter;
import sps.xml.helpers.FileFormatException;

public class XDataConverter implements JDocConverter {

    /**
     * Read on every parse, so setJavaPackageName affects only conversions made after it is called.
     */
    private String javaPackageName = "Standard";

    public InputStream convert(JDocument jDocument) {
        return null;
    }

    public JDocument convert(Object srcObject) throws IOException {
        // A null argument fails the instanceof test and then throws NullPointerException at
        // getClass, not IOException.
        if(srcObject instanceof InputStream) {
            return convertInputStream((InputStream)srcObject);
        }
        else {
            throw new IOException("Unsupported conversion type " + srcObject.getClass().getName() + " " + InputStream.class.getName() + " required.");
        }
    }


    /**
     * Converts an input stream into a JDocument
     *
     * @param inputStream source input stream.
     * @return resulting JDocument.
     * @throws IOException if any exception occurs during conversion.
     */
    public JDocument convertInputStream(InputStream inputStream) throws IOException {
        // A new parser is made per call, so no progress listener is attached.
        return new XDataToJDocImpl().parse(inputStream, getJavaPackageName());
    }


    public InputStream merge(JDocument jDocument, InputStream inputStream) {
        return null;
    }

    public static JDocument createJDoc(InputStream inputStream) throws IOException, JavaFormCreationException, FileFormatException {
        return XTLReader.read(inputStream, true);
    }

    public static void main(String[] args) throws Exception {
        // Any count other than one or two prints the usage text and exits with status 1.
        if(args.length != 1 && args.length != 2) {
            System.out.println("Usage: sps.xd.docdesign.converter.xdata.XDataConverter <xdatafile|JDocFile> <xdatafile|JDocFile>");
            System.out.println("Example: sps.xd.docdesign.converter.xdata.XDataConverter test.xsd (creates test.xtl from test.xsd)");
            System.out.println("Example: sps.xd.docdesign.converter.xdata.XDataConverter test.xtl (creates test.xsd from test.xtl)");
            System.out.println("Example: sps.xd.docdesign.converter.xdata.XDataConverter test.xsd test.xtl (pushes changes in test.xsd to test.xtl)");
            System.out.println("Example: sps.xd.docdesign.converter.xdata.XDataConverter test.xtl test.xsd (pushes changes in test.xtl to test.xsd)");
            System.exit(1);
        }
        XDataConverter dataConverter = new XDataConverter();
        if(args.length == 1) {
            // Suffix checks are case-sensitive, and a name ending in neither suffix produces no
            // output.
            if (args[0].endsWith(".xtl")) {
                InputStream inputStream = dataConverter.convert(createJDoc(new FileInputStream(args[0])));
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String str;
                while ((str = reader.readLine()) != null) {
                    System.out.println(str);
                }
            }
            else if (args[0].endsWith(".xsd")) {
                // The stream is parsed under the default "Standard" package, because main never
                // calls the setter.
                JDocument jDoc = dataConverter.convert(new FileInputStream(args[0]));
                System.out.println(jDoc);
            }
        }
        else if (args.length == 2) {
            if (args[0].endsWith(".xtl")) {
                // The second argument is read as the source and the first as the destination. Only
                // dest is printed, and merge's return value is not used.
                JDocument src = createJDoc(new FileInputStream(args[1]));
                JDocument dest = createJDoc(new FileInputStream(args[0]));
                dataConverter.merge(src, dest);
                System.out.println(dest.toString());
            }
            else if (args[0].endsWith(".xsd")) {
                // The second argument is read as an ".xtl" document and merged against the ".xsd"
                // stream named first, and the returned stream is echoed line by line.
                InputStream inputStream = dataConverter.merge(createJDoc(new FileInputStream(args[1])), new FileInputStream(args[0]));
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String str;
                while ((str = reader.readLine()) != null) {
                    System.out.println(str);
                }
            }
        }
    }

    public String getJavaPackageName() {
        return javaPackageName;
    }

    public void setJavaPackageName(String javaPackageName) {
        this.javaPackageName = javaPackageName;
    }

    public void merge(JDocument src, JDocument dest) {

    }

}
