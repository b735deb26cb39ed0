package sps.xd.docdesign.converter.xsd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.xpath.XPathExpressionException;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docutils.MapSide;

/**
 * Converts an XSD schema into a JDocument. XDSchemaConversionAdapter sets the base directory,
 * listener, root path and map side on the converter before it calls parse.
 */
public interface SchemaToJDoc{
	/**
	 * javaPackage is the namespace the document's keys are created under. The adapter derives one
	 * from the schema path when none is given.
	 */
	public JDocument parse(InputStream in,String javaPackage) throws IOException;
	/**
	 * Constructs a java-ish (doesn't conform to real java requirements) package name from the file that is to be read.
	 * It will generate a package name from the directory and the filename (without the extension).
	 * Examples:<ul>
	 * <li>D:\home\me\Desktop\MySchema.xsd => me.Desktop.MySchema</li>
	 * <li>MySchema.xsd => MySchema</li>
	 * <li>\\fileServer\all\Stuff\Together\XXX.zip => Stuff.Together.XXX</li>
	 * <li>/myroot/dir/schema.xsd => myroot.dir.schema</li>
	 * </ul>
	 * @return A java-ish package name.
	 */
	public String getJavaPackageName(String name);
	
	public void addListener(ConversionProgressListener listener);
	
	/**
	 * An invalid XPath throws here. The adapter rethrows it as an IOException that names the
	 * rejected path.
	 */
	public void setRootNodePath(String rootNodePath) throws XPathExpressionException;
	
	public MapSide getMapSide();
	public void setMapSide(MapSide ms);
	public void setXsdBaseDir(File xsdBase);

	/**
	 * Set the policy this {@code SchemaToJDoc} will use to govern conversion heuristics.  All implementations must
	 * implement this method.<br/>
	 * Refer to {@link SpsTargetSchemaToJDocPolicy} and {@link SipSchemaToJDocPolicy} for reference implementations which
	 * apply more specific criteria.
	 * @param policy The {@code SchemaToJDocPolicy} this {@code SchemaToJDoc} to use.
	 */
	public void setPolicy(SchemaToJDocPolicy policy);
}
