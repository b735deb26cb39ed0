/*
 * An IOException subtype with a message, a cause or both, so conversion failures fit IOException
 * signatures.
 */
package sps.xd.docdesign.converter;

import java.io.IOException;

public class ConversionException extends IOException {
  public ConversionException(String message) {
    super(message);
  }

  public ConversionException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConversionException(Throwable cause) {
    super(cause);
  }
}
