package sps.xd.docdesign.converter;

import java.io.IOException;

/**
 * Notification of progress during transform-xtencil conversion.
 */
public interface ConversionProgressListener {
  /**
   * Called during conversion to update the current progress.
   *
   * @param percentage percentage complete
   * @param message progress message
   */
  void notifyProgress(int percentage, String message);

  /**
   * Called during conversion to update the current progress
   * without setting percentage complete of progress bar.
   *
   * @param message
   */
  void notifyProgress(String message);

  /**
   * Called when conversion completes
   * @param result
   */
  void notifyConversionComplete(ConversionResult result) throws IOException;

  /**
   * Called when a conversion-related exception occurs.
   */
  void notifyException(Throwable e);
}
