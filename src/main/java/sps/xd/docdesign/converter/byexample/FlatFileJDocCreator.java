/*
 * The flat-file by-example creator; create ignores the sample file and returns a new, empty
 * JDocument.
 */
package sps.xd.docdesign.converter.byexample;

import java.io.IOException;

import sps.editdoc.jdoc.JDocument;

public class FlatFileJDocCreator extends ByExampleJDocCreatorBase implements ByExampleJDocCreator {
  public FlatFileJDocCreator() {
  }

  public JDocument create(String sourceFile) throws IOException {
    return new JDocument();
  }
}
