package sps.xd.docdesign.converter.byexample;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import sps.data.eval.link.DataLink;
import sps.editdoc.jdoc.JDocument;

/**
 * Interface to create JDocuments from a list of links.
 */
public interface LinkJDocCreator {
  /**
   * Both methods build a document from a sample stream and the links evaluated between the source
   * and target samples.
   */
  JDocument createSource(InputStream datasource, List<DataLink> links) throws IOException;

  JDocument createTarget(InputStream datasource, List<DataLink> links) throws IOException;
}
