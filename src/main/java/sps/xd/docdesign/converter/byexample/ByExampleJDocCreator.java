package sps.xd.docdesign.converter.byexample;

import java.io.IOException;

import sps.editdoc.jdoc.JDocument;

/**
 * An implementation is picked by ByExampleJDocCreatorFactory according to the sample's DataType.
 */
public interface ByExampleJDocCreator {
  /**
   * Create the JDoc from a source file. Should work for all source files
   * @param sourceFile
   * @return a jdocument of the source file, or an empty JDocument
   * @throws IOException
   */
  JDocument create(String sourceFile) throws IOException;
}
