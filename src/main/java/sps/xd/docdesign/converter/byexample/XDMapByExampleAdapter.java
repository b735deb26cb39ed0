/*
 * A conversion adapter that builds a source and target document pair from two sample files.
 * doConversion reads the formats and sample paths from the config under the four key constants and
 * passes them, with the Java package, to ExampleToJDocImpl. It then wraps document 0 as the only
 * source and document 1 as the target of an XtencilMap in an ImmutableConversionResult.
 */
package sps.xd.docdesign.converter.byexample;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import sps.data.eval.file.DataType;
import sps.doc.entity.Document;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.ImmutableConversionResult;
import sps.xd.docutils.XtencilMaps;

public class XDMapByExampleAdapter extends ConversionAdapter {

  /**
   * Format values must be DataType names, since the parser turns them back with DataType.valueOf.
   */
  public static final String FORMAT_XML = DataType.XML.toString();
  public static final String FORMAT_FLATFILE = DataType.FIXEDLENGTH_FLATFILE.toString();
  public static final String FORMAT_CSV = DataType.CSV.toString();

  public static final String INPUT_FORMAT = "Input Format";
  public static final String SAMPLE_INPUT_FILE = "Sample Input File";
  public static final String OUTPUT_FORMAT = "Output Format";
  public static final String SAMPLE_OUTPUT_FILE = "Sample Output File";

  public ConversionResult doConversion(Map config, ConversionProgressListener proglist)
        throws IOException {
    proglist.notifyProgress(1, "Converting Sample Data to Xtencil");

    // extract the java package name from the config
    String javaPackage = (String)config.get(JAVA_PACKAGE_NAME);

    // if null, make it standard
    if(javaPackage == null || javaPackage.trim().length() == 0) {
      // The base convert() already fills in a missing or blank package, so this check covers calls
      // to doConversion made directly.
      javaPackage = DEFAULT_JAVA_PACKAGE_NAME;
    }
    ExampleToJDocImpl parser = new ExampleToJDocImpl();
    parser.addListener(proglist);
    JDocument[] mapJDoc = parser.parse((String) config.get(INPUT_FORMAT),
                                       (String) config.get(SAMPLE_INPUT_FILE),
                                       (String) config.get(OUTPUT_FORMAT),
                                       (String) config.get(SAMPLE_OUTPUT_FILE), javaPackage);
    return new ImmutableConversionResult(this,
                                       XtencilMaps.fromDocuments(Arrays.asList(
          new Document[] {mapJDoc[0]}), mapJDoc[1]),
                                config);
  }
}
