package sps.xd.docdesign.converter;

import java.io.IOException;
import java.io.InputStream;

import sps.editdoc.jdoc.JDocument;

/**
 * Generic interface for converting one type of document
 * to another
 */
public interface JDocConverter {

  /**
   * Integer type codes; no method of this interface takes or returns them.
   */
  public static final int UNKNOWN_TYPE = 0;
  public static final int XTL_TYPE = 1;
  public static final int XDATA_TYPE = 2;

  /**
   * Converts the source into a JDocument
   * @param source
   * @return
   */
  JDocument convert(Object source) throws IOException;

  /**
   * Merges the source jdoc with the target jdoc
   * @param source
   * @param targetStream
   * @return
   */
  InputStream merge(JDocument source, InputStream targetStream) throws IOException;

  /**
   * Merges into an in-memory target document instead of a stream.
   */
  void merge(JDocument source, JDocument target) throws IOException;
}
