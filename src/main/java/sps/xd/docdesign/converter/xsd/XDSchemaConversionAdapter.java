package sps.xd.docdesign.converter.xsd;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.deployer.xtencil.XtlLocator;
import sps.doc.util.PropertyFilter;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLWriter;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.ImmutableConversionResult;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.MapSide;
import sps.xd.docutils.XtencilMaps;

/**
 * Imports an XSD file into a JDocument and writes the result as an .xtl xtencil.
 */
public class XDSchemaConversionAdapter extends ConversionAdapter{
	public XDSchemaConversionAdapter(){
		this(new SchemaToJDocImpl());
	}
	public XDSchemaConversionAdapter(SchemaToJDoc converter){
		Preconditions.checkNotNull(converter,"converter must not be null");
		this.converter = converter;
	}
	/**
	 * {@inheritDoc}
	 * @param opts A map containing the following parameters<br>
	 * <table border="1" cellspacing="2" cellpadding="4">
	 * <tr><th>key </th><th>values</th><th>description</th></tr>
	 * 	<tr><td>Source</td><td>A relative or absolute path to a file.</td><td>Path of the schema that should be read (required)</td></tr>
	 * 	<tr><td>Save as</td><td>A relative or absolute path to a file.</td><td>Path to the file to use as a xtencil when saving the resulting JDocument to disk.</td></tr>
	 * 	<tr><td>Root</td><td>A node XPath value that can be used to specify a specific root node for a complex schema file utilizing xs:choice elements.</td>
	 *  <td>This value is used to determine where to begin when converting a schema to a JDoc</td></tr>
	 * 	<tr><td>Package</td><td>Java package name string.</td><td>Java/property namespace indicating the "context" that the keys of a JDocument should be created under.</td></tr>
	 * 	<tr><td>{@link #DIR}</td><td>{@link #SRC} or {@link #TGT}</td>
	 *  <td>Data direction that the input map will be transforming.</td></tr>
	 * </table>
	 */
	@Override
	public ConversionResult doConversion(Map opts,ConversionProgressListener listener) throws IOException{
		// Source is the only required option. A missing or empty value fails here with
		// IllegalArgumentException, before any file is opened.
		Preconditions.checkArgument(Strings.isNullOrEmpty( (String)opts.get("Source")) == false, "Source path not specified");

		File schema = new File( (String)opts.get("Source"));
		String saveAs = (String)opts.get("Save as");
		String rootNode = (String)opts.get("Root");
		String path = (String)opts.get("Package");
		String dir = (String)opts.get(DIR);

		return convertSchema(listener,schema,saveAs, rootNode, path, dir);
	}
	private ConversionResult convertSchema(ConversionProgressListener listener, File sourceSchema, String saveJDocAs, String rootNode, String javaPackage, String mapDir) throws IOException{
		Preconditions.checkNotNull(sourceSchema,"sourceSchema must not be null");
		Map cfg = new HashMap();
		cfg.put(SCHEMA_FILENAME,sourceSchema.getPath());
		cfg.put(XTL_FILENAME,saveJDocAs);
		// A blank or whitespace-only package is derived from the schema path by a fresh
		// SchemaToJDocImpl, whichever converter was injected.
		if( javaPackage==null || javaPackage.trim().length() == 0){
			javaPackage = new SchemaToJDocImpl().getJavaPackageName(sourceSchema);
		}
		cfg.put("Package",javaPackage);
		cfg.put(DIR, mapDir);
		cfg.put(ROOT_NODE,rootNode);
		listener.notifyProgress(1,"Importing Schema");
		converter.setXsdBaseDir(sourceSchema.getParentFile());
		converter.addListener(listener);
		try {
			// A null root is passed through as is. An invalid XPath becomes an IOException, so
			// callers only handle one exception type.
			converter.setRootNodePath((String)cfg.get(ROOT_NODE));
		} catch (XPathExpressionException e) {
			throw new IOException("Invalid root node specified: " + (String)cfg.get(ROOT_NODE),e);
		}

		// Map side is set only for the exact strings Read or Write. Any other value, including
		// null, leaves the converter's current map side in place.
		if(Objects.equal(mapDir,SRC) || Objects.equal(mapDir,TGT)){
			converter.setMapSide(MapSide.fromIsTarget(mapDir.equals(TGT)));
		}

		logger.info("importing {} with root {}",sourceSchema, cfg.get(ROOT_NODE));
		// The finally below closes this stream whether parse succeeds or throws.
		FileInputStream in = new FileInputStream(sourceSchema);
		try{
			JDocument doc = converter.parse(in, (String)cfg.get("Package"));

			// An optional helper class named by a property may augment the imported document.
			try {
				// If the property is unset, the class is missing, or it lacks init or the
				// (SchemaToJDocImpl, JDocument, String) constructor, the failure is logged and the
				// import still succeeds. A converter that is not a SchemaToJDocImpl also fails the
				// constructor call.
				Class<?> injectedCls = Class.forName(XDProperties.getProperty("sps.xd.augment_schema_import"));
				injectedCls.getMethod("init").invoke(injectedCls
						.getConstructor(SchemaToJDocImpl.class, JDocument.class, String.class)
						.newInstance(converter, doc, rootNode));
			} catch(Exception e) {
				// Any failure means no usable helper class is configured.
				logger.info("No helper xml files for additional information in the JDocument");
			}

			// Wraps the document with an empty list of other documents. cfg carries the keys that
			// writeConversionResultToStandardLocation reads back.
			return new ImmutableConversionResult(
					this,
					XtencilMaps.fromDocuments(ImmutableList.of(), doc),
					cfg);
		}finally{
			Closeables.closeQuietly(in);
		}
	}
	/**
	 * Picks the output file, then writes the xtencil in the DocumentDefaults encoding.
	 * IOExceptions are rewrapped with a generic message. The null-document NullPointerException
	 * propagates unchanged.
	 */
	@Override
	public File writeConversionResultToStandardLocation(ConversionResult conversionResults,ConversionProgressListener listener) throws IOException{
		XtencilFrame dummy = new XtencilFrame();
		File dest = null;
		try{
			JDocument jdoc = (JDocument)conversionResults.getResult().getTargetDocument();
			if( jdoc == null){
				throw new NullPointerException("jdoc should never be null");
			}
			File schemaFile = new File( (String)conversionResults.getConfig().get(SCHEMA_FILENAME));
			File orig_dest =null;
			// The file goes next to the schema only when neither the document nor the config has a
			// package.
			if( jdoc.getProperty(DGEProperties.javaPackageName.key) == null && conversionResults.getConfig().get("Package") == null ){
				// There is not a package name. Save the xtencil
				// in the same location as the schema.
				File root = schemaFile.getParentFile();
				// A schema in a directory named spec or specs is written one level up, e.g.
				// /a/specs/x.xsd gives /a/x.xtl.
				if( root.getName().equals("spec") || root.getName().equals("specs")){
					root = root.getParentFile(); // put it above the specs directory
				}
				String name = ((String)jdoc.getProperty("javaName"));
				if( name == null || name.length() == 0){
					name = schemaFile.getName();
					// Cuts at the first dot, so my.schema.xsd becomes my.xtl.
					int dot = name.indexOf(".");
					if( dot >= 0){
						name = name.substring(0,dot);
					}
				}
				dest = new File(root,name + ".xtl");
			}else{
				if( conversionResults.getConfig().get(XTL_FILENAME) != null){
					orig_dest = new File((String)conversionResults.getConfig().get(XTL_FILENAME));
				}
				// A Save as path with an empty file name falls back to the locator path for the
				// map name.
				if( orig_dest == null || orig_dest.getName().isEmpty()){
					dest = XtlLocator.getOrCreateDirs(getMapName(jdoc), XtlLocator.LocatorType.FI);
				}else{
					dest = orig_dest;
				}
			}


			FileOutputStream out = null;
			Writer writer = null;
			try{
				out = new FileOutputStream(dest);
				// The writer is closed first so its buffer reaches out. Closing out afterwards
				// then has no effect.
				writer = new OutputStreamWriter(out,DocumentDefaults.getEncoding());
				XTLWriter.write(writer,jdoc,(PropertyFilter)dummy.getJdocPropertiesEditor());
				writer.close();
			}catch(XMLStreamException e){
				throw new IOException(e);
			}finally{
				com.google.common.io.Closeables.closeQuietly(writer);
				com.google.common.io.Closeables.closeQuietly(out);
			}
		}catch(IOException e){
			throw new IOException("Unable to import schema. See console for details.",e);
		}
		// Reached only when the write succeeded.
		listener.notifyProgress(100,"Wrote files.");
		return dest;
	}

	private static final Logger logger = LoggerFactory.getLogger(XDSchemaConversionAdapter.class);
	private SchemaToJDoc converter;
	public static final String SCHEMA_FILENAME="XSD_FILENAME";
	public static final String XTL_FILENAME="XTL_FILENAME";
	public static final String ROOT_NODE="ROOT_NODE";
	public static final String DIR = "Map Direction";
	public static final String SRC = "Read";
	public static final String TGT = "Write";




}
