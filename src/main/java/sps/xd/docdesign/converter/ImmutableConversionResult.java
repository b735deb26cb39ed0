package sps.xd.docdesign.converter;

import java.util.Map;

import sps.xd.docutils.XtencilMap;

/**
 * The fields cannot be reassigned, but the map and config are kept by reference. Later changes to
 * them show through this result; config is the same map convert() changed.
 */
public class ImmutableConversionResult implements ConversionResult {

  public ImmutableConversionResult(ConversionAdapter adapter, XtencilMap maps, Map config) {
    this.adapter = adapter;
    this.result = maps;
    this.config = config;
  }

  /**
   * Get the adapter that created this result.
   *
   * @return conversion adapter
   */
  public ConversionAdapter getAdapter() {
    return adapter;
  }

  /**
   * Get all the output of the conversion process.
   * @return source, target documents
   */
  public XtencilMap getResult() {
    return result;
  }

  /**
   * Get the configuration used to run the conversions.
   *
   * @return configuration used for conversion
   */
  public Map getConfig() {
    return config;
  }

  private final ConversionAdapter adapter;
  private final XtencilMap result;
  private final Map config;
}
