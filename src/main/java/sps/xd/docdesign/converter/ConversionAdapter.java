package sps.xd.docdesign.converter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import sps.deployer.xtencil.XtlLocator;
import sps.doc.entity.Document;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.util.XTLFileUtils;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.XtencilMap;

/**
 * Converts sample data in one format to another specified format.
 * For example csv input to csv output, xml to xml
 */
public abstract class ConversionAdapter {
  public static final String ADAPTER_KEY = "adapter";
  public static final String JAVA_PACKAGE_NAME = "Package";
  public static final String DEFAULT_JAVA_PACKAGE_NAME = "Standard";

  /**
   * Returns at once. The conversion runs on a background thread, and its result or error reaches
   * the listener only through callbacks made on that thread. The caller's config map is changed in
   * place.
   */
  public void convert(final Map config, ConversionProgressListener listener) {
    final ConversionAdapter adapter = this;

    // place adapter into configuration, and also put the package
    // name onto the configuration
    config.put(ADAPTER_KEY, adapter);
    // A missing, empty or whitespace-only package name is replaced by DEFAULT_JAVA_PACKAGE_NAME
    // before doConversion sees the config.
    if (!config.containsKey(JAVA_PACKAGE_NAME) ||
        config.get(JAVA_PACKAGE_NAME).toString().trim().length() == 0) {
      config.put(JAVA_PACKAGE_NAME, DEFAULT_JAVA_PACKAGE_NAME);
    }
    // create a new thread to execute conversion
    JDocConversionThread thread = new JDocConversionThread() {
      public ConversionResult create() throws IOException {
        return doConversion(config, listener);
      }
    };
    // The conversion thread runs at the lowest priority.
    thread.setPriority(Thread.MIN_PRIORITY);
    // The listener is added before start() so no callback can be missed.
    thread.addListener(listener);
    thread.start();
  }

  /**
   * subclasses must implement this method to do the conversion
   * @param config
   * @param listener
   */
  protected abstract ConversionResult doConversion(Map config, ConversionProgressListener listener) throws IOException;

  /**
   * Writes each source document, then the target, beside the located directory, and returns the
   * target file.
   */
  public File writeConversionResultToStandardLocation(ConversionResult result,
                                        ConversionProgressListener listener) throws IOException {
    XtencilMap map = result.getResult();
    Collection srcDocs = map.getSourceDocuments();
    JDocument trgDoc = (JDocument)map.getTargetDocument();

    String className = getMapName(trgDoc);
    File xtdir = XtlLocator.getOrCreateDirs(className , XtlLocator.LocatorType.FI);
    String trgName = getMapClass(trgDoc) + ".xtl";
    // Files go into the parent of the located directory, not into it.
    File trgFi = new File(xtdir.getParent() , trgName);

    listener.notifyProgress(80, "Writing target file " + trgName);

    // now write out the file(s)
    String sourceFiles = "";
    for (Iterator i = srcDocs.iterator(); i.hasNext(); ) {
      Document srcDoc = (Document)i.next();
      String xtranName = (String) srcDoc.getProperty(DGEProperties.javaName.key);
      // Unnamed sources all write to Read.xtl, so a later unnamed source overwrites an earlier
      // one.
      if (xtranName == null) {
        xtranName = "Read";
      }
      String srcName = xtranName + ".xtl";
      File srcFi = new File(xtdir.getParent(), srcName);
      listener.notifyProgress(90, "Writing src file " + srcName);
      XTLFileUtils.write((JDocument)srcDoc, srcFi, DocumentDefaults.getEncoding());
      if (trgDoc != null) {
        // The target lists every source file, comma-separated, in the order written.
        sourceFiles += (sourceFiles.isEmpty() ? "" : ",") + srcName;
        trgDoc.setProperty(DGEProperties.sourceFiles.key, sourceFiles);
      }
    }
    // now write the target file
    if (trgDoc != null) {
      // The target is written after the sources so it carries the sourceFiles property set above.
      XTLFileUtils.write(trgDoc, trgFi, DocumentDefaults.getEncoding());
    }
    listener.notifyProgress(100, "Wrote files");
    return trgFi;
  }

  /**
   * Compute the map name from the java package and the map class
   */
  protected String getMapName(Document doc) {
    String javaName = getMapClass(doc);
    String jPackage = (String)doc.getProperty(DGEProperties.javaPackageName.key);
    return jPackage + "." + javaName;
  }

  protected String getMapClass(Document doc) {
    String javaName = (String)doc.getProperty(DGEProperties.javaName.key);
    if(javaName == null) {
      javaName = "Write";
    }
    return javaName;
  }

  public static String getJavaPackageName(String configFile) {
    // Returns "temp" for any argument.
    return "temp";
  }

}
