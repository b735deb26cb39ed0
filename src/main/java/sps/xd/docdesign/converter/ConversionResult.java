package sps.xd.docdesign.converter;

import java.util.Map;

import sps.xd.docutils.XtencilMap;

/**
 * The result of a conversion.
 */
public interface ConversionResult {
  /**
   * Get the adapter that created this result.
   *
   * @return conversion adapter
   */
  ConversionAdapter getAdapter();

  /**
   * Get all the output of the conversion process.
   * @return source, target documents
   */
  XtencilMap getResult();

  /**
   * Get the configuration used to run the conversions.
   *
   * @return configuration used for conversion
   */
  Map getConfig();
}
