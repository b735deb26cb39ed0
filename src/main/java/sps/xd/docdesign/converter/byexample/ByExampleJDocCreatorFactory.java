/*
 * A singleton that picks a ByExampleJDocCreator for each DataType and builds a new creator on
 * every call.
 */
package sps.xd.docdesign.converter.byexample;

import sps.data.eval.file.DataType;

/**
 * Singleton dealing out these things
 */
public class ByExampleJDocCreatorFactory {

  public static ByExampleJDocCreatorFactory getInstance() {
    return factory;
  }

  public ByExampleJDocCreator getCreator(DataType dataType) {
    ByExampleJDocCreator creator = null;
    switch(dataType) {
      case CSV: {
        creator = new CSVJDocCreator();
        break;
      }
      case FIXEDLENGTH_FLATFILE : {
        creator = new FlatFileJDocCreator();
        break;
      }
      // XML and any unlisted DataType fall through to the XML creator; a null dataType makes the
      // switch throw NullPointerException.
      case XML :
      default: {
        creator = new XMLJDocCreator();
        break;
      }
    }

    return creator;
  }

  private static ByExampleJDocCreatorFactory factory = new ByExampleJDocCreatorFactory();
  private ByExampleJDocCreatorFactory() {

  }
}
