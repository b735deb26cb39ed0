/*
 * The contract for turning a sample input file and a sample output file, each in a named format,
 * into JDocuments under a Java package.
 */
package sps.xd.docdesign.converter.byexample;

import java.io.IOException;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionProgressListener;

public interface ExampleToJDoc {
  JDocument[] parse(String sourceFormat, String sourceFile, String targetFormat, String targetFile, String javaPackageName) throws IOException;

  void addListener(ConversionProgressListener proglist);
}
