package sps.xd.docutils.report;

/**
 * Interface for receiving report log messages.
 * 
 *
 */
public interface ReportListener {
  /**
   * Triggered from the {@link BaseReport#error(Throwable)}, {@link BaseReport#warn(Throwable)},
   * {@link BaseReport#error(String)} or {@link BaseReport#warn(String)}.
   * 
   * @param status - {@link ReportStatus} that indicates the type of message.
   * 
   * @param cause - exception that led to the message.
   */
  void log(ReportStatus status, Throwable cause);

  /**
   * Triggered from the {@link BaseReport#error(Throwable)}, {@link BaseReport#warn(Throwable)},
   * {@link BaseReport#error(String)} or {@link BaseReport#warn(String)}.
   * 
   * @param status - {@link ReportStatus} that indicates the type of message.
   * 
   * @param message - log message.
   */
  void log(ReportStatus status, String message);
}
