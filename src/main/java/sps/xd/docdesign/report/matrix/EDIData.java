/*
 * Holds the EDI columns of one spreadsheet row: data type, required flag, the segment/element
 * list, and the element IDs, min/max values and parenthesized private notes for each segment.
 * setIndices must run first on the header row, because it stores the column positions in static
 * fields that every instance shares. setEDIInformation then reads a data row through those
 * positions and fills collections that are created on first use. Segment cells hold several
 * newline-separated entries that line up by position with the Dict and Min/Max cells.
 */
package sps.xd.docdesign.report.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Row;

import sps.xd.docdesign.report.xml.Nodes;

public class EDIData {

  private String key;
  private String dataType = "";
  private String required = "";

  private static final String EDI = "EDI";
  private static final String TYPE = "Type";
  private static final String REQ = "Req";
  private static final String SEG_ELEMENT = "Seg/Element";
  private static final String DICT = "Dict";
  private static final String MIN_MAX = "EDI Min/Max";

  /**
   * Trimmed segment/element names in sorted order, since the getter creates a TreeSet.
   */
  private Set<String> sourcingSegmentAndElements;

  /**
   * These column positions are filled by setIndices, and -1 marks a column that was not found,
   * whose value is then skipped. They are static, so every instance uses them until the next
   * header row is read.
   */
  private static int typeIndex;
  private static int reqIndex;
  private static int segmentElementIndex;
  private static int dictIndex;
  private static int minMaxIndex;

  /**
   * Key: seg/element
   * Value: element id value
   */
  private Map<String, String> elementIdMap;
  /**
   * Key: seg/element, Value: the trimmed min/max text from the line at the same position.
   */
  private Map<String, String> minsAndMaxsMap;

  /**
   * Private information per seg/element in the form of a Map with
   * Key: seg/element, Value: Set of private values
   */
  private Map<String, Set<String>> privateValues;

  public void setKey(String key) {
    this.key = key;
  }

  public Map<String, Set<String>> getPrivateValues() {
    if (privateValues == null) {
      privateValues = new HashMap<String, Set<String>>();
    }
    return privateValues;
  }

  protected static void setIndices(Row row) {
    typeIndex = adjustForEDIName(row, TYPE);
    reqIndex = adjustForEDIName(row, REQ);
    segmentElementIndex = adjustForEDIName(row, SEG_ELEMENT);
    dictIndex = adjustForEDIName(row, DICT);
    minMaxIndex = adjustForEDIName(row, MIN_MAX);
  }

  /**
   * The columns may have EDI in front of the typical names. If the plain
   * name is not found, look up the column with the EDI prefix instead.
   */
  private static int adjustForEDIName(Row row, String name) {
    int index = FilteredXMLFilesProvider.findColumn(row, name);
    if (index == -1) {
      index = FilteredXMLFilesProvider.findColumn(row, EDI + " " + name);
    }
    return index;
  }

  protected void setEDIInformation(String key, Row row) {
    this.key = key;
    if (typeIndex >= 0) {
      dataType = Nodes.getCellValue(row, typeIndex);
    }
    if (reqIndex >= 0) {
      required = Nodes.getCellValue(row, reqIndex);
    }
    String segmentAndElements = "";
    if (segmentElementIndex >= 0) {
      segmentAndElements = Nodes.getCellValue(row, segmentElementIndex);
    }
    String elementIds = "";
    if (dictIndex >= 0) {
      elementIds = Nodes.getCellValue(row, dictIndex);
    }
    String minsAndMaxs = "";
    if (minMaxIndex >= 0) {
      minsAndMaxs = Nodes.getCellValue(row, minMaxIndex);
    }

    // The three cells are matched line by line, so line i of Dict and line i of Min/Max belong to
    // line i of Seg/Element.
    String[] segs = segmentAndElements.split("\n");
    String[] numbers = elementIds.split("\n");
    String[] minMax = minsAndMaxs.split("\n");

    // An empty Seg/Element cell records nothing, even though splitting "" still yields one empty
    // line.
    for (int i = 0; segmentAndElements.length() > 0 && i < segs.length; i++) {
      String seg = "";
      String docString = null;
      try {
        // A line starting with "(" holds notes for the line before it. For the lines "N101" and
        // "(A)(B)", i=1 adds A and B under N101, and the ID and min/max at i=1 replace the ones
        // stored for N101 at i=0.
        if (segs[i].startsWith("(")) {
          seg = segs[i - 1];
          seg = seg.trim();
          getSourcingSegmentAndElements().add(seg);
          String description = segs[i];
          int startPar = description.indexOf("(");
          docString = description.substring(startPar);
          List<String> docs = getInternalDocumentation(docString);
          FilteredXMLFilesProvider.insertIntoSet(getPrivateValues(), seg, docs, true);
        }
        else if (segs[i].contains("(")) {
          seg = segs[i];
          seg = seg.trim();
          int openPar = seg.indexOf("(");
          seg = seg.substring(0, openPar);
          getSourcingSegmentAndElements().add(seg);
          docString = segs[i];
          openPar = docString.indexOf("(");
          docString = docString.substring(openPar);
          List<String> docs = getInternalDocumentation(docString);
          FilteredXMLFilesProvider.insertIntoSet(getPrivateValues(), seg, docs, true);
        }
        else {
          seg = segs[i];
          seg = seg.trim();
          getSourcingSegmentAndElements().add(seg);
        }
      }
      catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
      }
      // When the Dict or Min/Max cell has fewer lines, the later segments get no entry in that
      // map.
      if (elementIds.length() > 0 && i < numbers.length) {
        getElementIdMap().put(seg, numbers[i].trim());
      }
      if (minsAndMaxs.length() > 0 && i < minMax.length) {
        getMinsAndMaxsMap().put(seg, minMax[i].trim());
      }
    }
  }

  public Set<String> getSourcingSegmentAndElements() {
    if (sourcingSegmentAndElements == null) {
      sourcingSegmentAndElements = new TreeSet<String>();
    }
    return sourcingSegmentAndElements;
  }

  public Map<String, String> getElementIdMap() {
    if (elementIdMap == null) {
      elementIdMap = new HashMap<String, String>();
    }
    return elementIdMap;
  }

  public Map<String, String> getMinsAndMaxsMap() {
    if (minsAndMaxsMap == null) {
      minsAndMaxsMap = new HashMap<String, String>();
    }
    return minsAndMaxsMap;
  }

  public String getDataType() {
    return dataType;
  }

  public String getRequired() {
    return required;
  }

  /**
   * Splits on "(" and strips ")" and spaces, so "(A) (B)" yields ["A", "B"]. Empty pieces, such as
   * the one before a leading "(", are dropped, and null or empty input gives an empty list.
   */
  private List<String> getInternalDocumentation(String docString) {
    List<String> docs = new ArrayList<String>();
    if (docString == null || docString.length() == 0) {
      return docs;
    }
    String[] lines = docString.split("\n");
    for (String line : lines) {
      if (line.length() == 0) {
        continue;
      }
      String[] values = line.trim().split("\\(");
      for (String value : values) {
        if (value.length() == 0) {
          continue;
        }
        value = value.replace(")", "");
        value = value.trim();
        docs.add(value);
      }
    }
    return docs;
  }


}
