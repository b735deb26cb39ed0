package sps.xd.docutils.report;

/**
 * Exception thrown by a report to cause the processing of the Xtencil map to halt immediately.
 * 
 *
 */
public class ReportException extends Exception {
  /**
   * This is a checked exception, so every handler method that may stop the report must declare it.
   */
  public ReportException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public ReportException(final String message) {
    super(message);
  }

  public ReportException(final Throwable cause) {
    super(cause);
  }
}
