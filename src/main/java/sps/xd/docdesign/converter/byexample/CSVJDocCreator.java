/*
 * Builds a JDocument from a CSV sample by passing CSVToJDoc a config map that holds the file path,
 * an empty package and the Java name CSVRead.
 */
package sps.xd.docdesign.converter.byexample;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.csv.CSVToJDoc;

public class CSVJDocCreator extends ByExampleJDocCreatorBase implements ByExampleJDocCreator {
  public JDocument create(String sourceFile) throws IOException {
    Map config = new HashMap();
    config.put("File", sourceFile);
    config.put("Package", "");
    config.put("Java Name", "CSVRead");
    CSVToJDoc parser = new CSVToJDoc();
    return parser.parse(config);
  }
}
