package sps.xd.docdesign.converter.byexample;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import sps.data.eval.file.DataElement;
import sps.data.eval.format.flatfile.FlatFile;
import sps.data.eval.format.flatfile.FlatFileLine;
import sps.data.eval.link.DataLink;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.jtypes.JString;

/**
 * Return a JDoc from a source with attached links
 */
public class FlatFileLinkJDocCreator extends ByExampleJDocCreatorBase implements LinkJDocCreator {
  public FlatFileLinkJDocCreator() {
  }

  /**
   * Create the data structure for holding a source FlatFile structure.
   * @param source
   * @param links
   * @return a JDoc
   * @throws IOException
   */
  public JDocument createSource(InputStream source, List<DataLink> links) throws IOException {
    List<DataElement> elements = DataLink.getSourceElements(links);
    return create(source, elements);
  }

  public JDocument createTarget(InputStream source, List<DataLink> links) throws IOException {
    // Builds from the links' target elements.
    List<DataElement> elements = DataLink.getTargetElements(links);
    return create(source, elements);
  }

  private JDocument create(InputStream source, List<DataElement> elements) throws IOException {
    JDocument ret = new JDocument();

    // put on the name
    setName(ret, "FlatFileRead");
    // Marks the document as a flat file.
    ret.setProperty(DGEProperties.xtencilType.key, "Flat File");

    // make up the flatfile structure
    FlatFile flatFile = new FlatFile(source , -1 , elements);
    // Groups are added in the TreeSet's sorted line-type order. Another Set type would fail this
    // cast.
    TreeSet<String> ltypes = (TreeSet) flatFile.getLineTypes();

    // make up the JGroups for this
    for(String lineType : ltypes) {
      ArrayList<FlatFileLine> lines = flatFile.getLinesOfType(lineType);
      // One record group per line type.
      ret.add(create(lineType, lines));
    }

    return ret;
  }

  // just return the entity based on lines and type
  private JEntity create(String lineType, ArrayList<FlatFileLine> lines) {
    JGroup group = new JGroup();
    setName(group, lineType);

    // make this the record type that fits
    group.setProperty(DGEProperties.isRecord.key, "Y");
    group.setProperty(DGEProperties.type.key, lineType);

    // add the fields of the first line only
    for(Iterator<FlatFileLine> i = lines.iterator() ; i.hasNext() ; ) {
      FlatFileLine line = i.next();
      addNewFields(group, line);
      break;
    }
    return group;
  }

  /**
   * One string field per column start, named "column" plus that start. Example: starts 0, 5, 12
   * give maxLength 5 and 7 to the first two fields; the last field gets no maxLength.
   */
  private void addNewFields(JGroup group, FlatFileLine line) {
    // add a field for each column of the line
    ArrayList<Integer> columns = line.getColumns();
    int cdw = 0;
    for(int i = 0 ; i < columns.size() ; i++) {
      Integer col = columns.get(i);
      JElement cdwelm = new JString();
      group.add(cdwelm);
      if (i == 0) {
        // The first field is the record's landmark key.
        cdwelm.setProperty(DGEProperties.keyType.key, "LANDMARK");
      }
      int cix = cdwelm.getIndex();

      // the previous field ends where this column starts
      if (cix > 0) {
        // Fields after index 0 get minLength 0. The field before gets its length from the gap
        // between the two column starts.
        cdwelm.setProperty(DGEProperties.minLength.key, 0);
        JEntity pwelm = group.getJChild(cix - 1);
        pwelm.setProperty(DGEProperties.maxLength.key, col.intValue() - cdw);
      }
      String name = "column" + col;
      setName(cdwelm, name);
      // cdw holds the previous column's start for the next gap.
      cdw = col.intValue();
    }
  }

  private static Logger logger = Logger.getLogger(FlatFileLinkJDocCreator.class);
  private Map<Point, Integer> fldLngths = new HashMap<Point, Integer> ();
}
