/*
 * Reads only the header line of a CSV file and builds a flat-file JDocument from it. The document
 * gets a comma field delimiter, a newline record delimiter and one repeating record group holding
 * one string field per header column. The file is opened and closed before the document is built,
 * so no data rows are read.
 */
package sps.xd.docdesign.converter.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Format;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.jtypes.JString;
import sps.util.Str;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.MapSide;

/**
 * Builds a comma-separated flat file Xtencil from a CSV file whose first line names the columns:
 * one repeating record group with one string field per column.
 */
public class CSVToJDoc {
  private static final String FILE = "File";
  private static final String JAVA_NAME = "Java Name";
  private static final String MAP_DIRECTION = "Map Direction";

  /**
   * Reads "File"; "Package", "Java Name" and "Map Direction" ("Read" or "Write") name and
   * direct the document. A blank Java name is taken from the file name.
   */
  public JDocument parse(Map config) throws IOException {
    // A missing or blank "File" entry fails here, before any file is opened.
    String fileName = (String) config.get(FILE);
    if (fileName == null || fileName.trim().length() == 0) {
      throw new IOException("No CSV file given");
    }
    File file = new File(fileName.trim());
    String header;
    // The reader is closed in the finally block, even when readLine throws.
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    try {
      header = in.readLine();
    } finally {
      in.close();
    }
    // readLine gives null for an empty file, which is reported like a blank header.
    if (header == null || header.trim().length() == 0) {
      throw new IOException("The CSV file " + file + " has no header line");
    }
    // A UTF-8 byte order mark is dropped so that it does not become part of the first column's
    // name.
    if (header.startsWith("\uFEFF")) {
      header = header.substring(1);
    }

    String javaName = (String) config.get(JAVA_NAME);
    if (javaName == null || javaName.trim().length() == 0) {
      // The regex removes only the last extension, so "orders.v2.csv" gives "orders.v2" before the
      // Java name is made.
      javaName = XtencilFrame.createJavaNameby(file.getName().replaceFirst("\\.[^.]*$", ""));
    }
    JDocument doc = new JDocument();
    doc.setLabel(javaName.trim());
    doc.setJavaName(javaName.trim());
    doc.setProperty(DGEProperties.javaPackageName.key, config.get(ConversionAdapter.JAVA_PACKAGE_NAME));
    doc.setProperty(DGEProperties.xtencilType.key, "Flat File");
    // Set to Y because the first line of the file is the header read above.
    doc.setProperty("ignoreFirstLine", "Y");
    // String.valueOf turns a missing entry into "null", so only "Write", in any case, selects the
    // target side.
    DocumentDefaults.setResolverDefaults(doc,
        MapSide.fromIsTarget("Write".equalsIgnoreCase(String.valueOf(config.get(MAP_DIRECTION)))));
    Format format = new Format();
    format.addDelimiter(new Format.Delimiter("CSV", "FIELD", "DEFAULT", "NORMAL", "NAME", false, ","));
    format.addDelimiter(new Format.Delimiter("CHAR", "RECORD", "END", "NORMAL", "NAME", false, Format.convertSpecial("\n")));
    doc.setProperty(DGEProperties.format.key, format);

    JGroup record = new JGroup();
    record.setLabel("record");
    record.setJavaName("record");
    record.setProperty(DGEProperties.isRecord.key, "Y");
    // With 0 to 200000 records allowed, a file with only a header still matches.
    record.setProperty(DGEProperties.minRepetitions.key, "0");
    record.setProperty(DGEProperties.maxRepetitions.key, "200000");
    doc.add(record);

    Set<String> javaNames = new HashSet<String>();
    String[] columns = Str.SplitCsv(header);
    for (int i = 0; i < columns.length; i++) {
      String label = columns[i];
      String fieldName = XtencilFrame.createJavaNameby(label);
      // An empty Java name falls back to the 1-based column number, so an unnamed third column
      // becomes column3.
      if (fieldName.length() == 0) {
        fieldName = "column" + (i + 1);
      }
      // a repeated column name gets the column number
      if (!javaNames.add(fieldName)) {
        // For example, with the header "Id,Name,Id" the second Id is at index 2 and gets the
        // suffix 3.
        fieldName = fieldName + (i + 1);
        javaNames.add(fieldName);
      }
      JString field = new JString();
      // The label keeps the raw header text and falls back to the Java name only when that text is
      // empty.
      field.setLabel(label.length() > 0 ? label : fieldName);
      field.setJavaName(fieldName);
      record.add(field);
    }
    return doc;
  }
}
