/*
 * Converts an XSD input stream into a JDocument by handing it, with a schema import directory and
 * a root node path, to a new SchemaToJDocImpl. The reverse direction and both merge forms throw
 * ConversionException. main picks a path from the argument count and file extension, and uses the
 * directory of the first argument as the import directory.
 */
package sps.xd.docdesign.converter.xsd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.xpath.XPathExpressionException;

import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLReader;
import sps.jformsgen.java.JavaFormCreationException;
import sps.xd.docdesign.converter.ConversionException;
import sps.xd.docdesign.converter.JDocConverter;
import sps.xml.helpers.FileFormatException;

public class SchemaConverter implements JDocConverter {

	public SchemaConverter() {

	}
	/**
	 * Both values go unchanged to every SchemaToJDocImpl this converter creates; a null rootNode
	 * is passed on as is.
	 */
	public SchemaConverter(String schemaImportDir, String rootNode) {
		this.schemaImportDir = schemaImportDir;
		this.rootNode = rootNode;
	}
	@Override
	public JDocument convert(Object input) throws IOException {

		JDocument doc = null;
		// Only InputStream is accepted; a null input takes the else branch, where input.getClass()
		// throws NullPointerException.
		if (input instanceof InputStream) {
			try {
				doc = convertInputStream((InputStream) input);
			} catch (XPathExpressionException e) {
				// XPath failures are wrapped, so callers deal only with IOException.
				throw new IOException(e);
			}
		} else {
			throw new IOException("Unsupported conversion type "
					+ input.getClass().getName() + " "
					+ InputStream.class.getName() + " required.");

		}

		return doc;
	}

	public JDocument convertInputStream(InputStream input) throws IOException,
			XPathExpressionException {

		// A new SchemaToJDocImpl per call, so converted documents share no parser state; the
		// package name defaults to Standard.
		SchemaToJDocImpl schemaToJDocImpl = new SchemaToJDocImpl(schemaImportDir, rootNode);
		JDocument jdoc = schemaToJDocImpl.parse(input, getJavaPackageName());

		return jdoc;
	}

	public InputStream convert(JDocument input) throws IOException {
		throw new ConversionException(
				"Converting from JDocuments to XML schema is not yet supported.");
	}

	@Override
	public InputStream merge(JDocument jdoc, InputStream xsdStream)
			throws IOException {
		throw new ConversionException(
		"Merging is not yet supported.");	
	}

	@Override
	public void merge(JDocument jdoc1, JDocument jdoc2)
			throws IOException {
		throw new ConversionException(
		"Merging is not yet supported.");
		
	}
	public static JDocument createJDoc(InputStream xtlStream) throws IOException, JavaFormCreationException, FileFormatException
	{
		return XTLReader.read(xtlStream, true);
	}
	/**
	 * Returns null for a bare file name with no directory part, and that null then becomes the
	 * import directory.
	 */
	public static String getParentDir(String filename)
	{
		File f = new File(filename);
		return f.getParent();
	}
	public static void main(String[] args) throws Exception {

		// Only one or two arguments pass this check; anything else prints usage and exits with
		// status 1.
		if (args.length != 1 && args.length != 2) {
			System.out
					.println("Usage: sps.xd.docdesign.converter.xsd.SchemaConverter <xsdfile|JDocFile> <xsdfile|JDocFile>");
			System.out
			.println("Example: sps.xd.docdesign.converter.xsd.SchemaConverter test.xsd rootnode (creates test.xtl using the rootnode as the jdoc xpath from test.xsd)");
			System.out
			.println("Example: sps.xd.docdesign.converter.xsd.SchemaConverter test.xtl (creates test.xsd from test.xtl)");
			System.out
			.println("Example: sps.xd.docdesign.converter.xsd.SchemaConverter test.xsd test.xtl (pushes changes in test.xsd to test.xtl)");
			System.out
			.println("Example: sps.xd.docdesign.converter.xsd.SchemaConverter test.xtl test.xsd (pushes changes in test.xtl to test.xsd)");
			System.exit(1);
		}
		if (args.length == 1)
		{
			if (args[0].endsWith(".xtl"))
			{
				InputStream xsdStream = new SchemaConverter().convert((createJDoc( new FileInputStream(args[0]))));
				BufferedReader in = new BufferedReader(new InputStreamReader(xsdStream));
				String s;
			    while ((s = in.readLine()) != null)
			    	System.out.println(s);
			}
			if (args[0].endsWith(".xsd"))
			{
				// A single .xsd argument is converted with no root node path.
				String dir = getParentDir(args[0]);
				JDocument jdoc = new SchemaConverter(dir, null).convert(new FileInputStream(args[0]));
				System.out.println(jdoc);
			}
		}
		else if (args.length == 2 )
		{
			// With two arguments the second is used as the root node path, whatever the first
			// file's extension.
			String dir = getParentDir(args[0]);
			JDocument jdoc = new SchemaConverter(dir, args[1]).convert(new FileInputStream(args[0]));
			System.out.println(jdoc);
		}
		else if (args.length == 3)
		{
			if (args[0].endsWith(".xtl"))
			{
				String schemaImportDir = getParentDir(args[0]);
				SchemaConverter sc = new SchemaConverter(schemaImportDir, args[2]);
				JDocument jdoc1 = createJDoc(new FileInputStream(args[1]));
				JDocument jdoc2 = createJDoc(new FileInputStream(args[0]));
				sc.merge(jdoc1, jdoc2);
				System.out.println(jdoc2.toString());
			}
			else if (args[0].endsWith(".xsd"))
			{
				String dir = getParentDir(args[0]);
				SchemaConverter sc = new SchemaConverter(dir, args[2]);
				JDocument jdoc = createJDoc( new FileInputStream(args[1]));
				InputStream in = sc.merge(jdoc, new FileInputStream(args[0]));
				BufferedReader inr = new BufferedReader(new InputStreamReader(in));
				String s;
			    while ((s = inr.readLine()) != null)
			    	System.out.println(s);
			}

		}
	}

	public String getJavaPackageName() {
		return javaPackageName;
	}

	public void setJavaPackageName(String javaPackageName) {
		this.javaPackageName = javaPackageName;
	}
	/**
	 * Defaults used by the no-argument constructor: no root path, the current directory for
	 * imports and Standard as the package name.
	 */
	private String rootNode = null;
	private String schemaImportDir = ".";
	private String javaPackageName = "Standard";
}
