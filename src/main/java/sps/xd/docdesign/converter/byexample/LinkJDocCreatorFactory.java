/*
 * A singleton that hands out a new LinkJDocCreator on each call.
 */
package sps.xd.docdesign.converter.byexample;

import sps.data.eval.file.DataType;

public class LinkJDocCreatorFactory {

  public static LinkJDocCreatorFactory getInstance() {
    return factory;
  }

  /**
   * Only FIXEDLENGTH_FLATFILE yields a FlatFileLinkJDocCreator; every other type returns null, so
   * callers must pass a flat-file type.
   */
  public LinkJDocCreator getCreator(DataType dataType) {
    LinkJDocCreator creator = null;
    // only flat files are supported
    if (dataType == DataType.FIXEDLENGTH_FLATFILE) {
      creator = new FlatFileLinkJDocCreator();
    }

    return creator;
  }

  private static LinkJDocCreatorFactory factory = new LinkJDocCreatorFactory();
  private LinkJDocCreatorFactory() {

  }
}
