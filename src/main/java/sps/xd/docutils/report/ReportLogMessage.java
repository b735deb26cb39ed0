package sps.xd.docutils.report;

/**
 * Each constructor sets exactly one of cause and message and leaves the other null, so readers
 * must check both.
 */
public class ReportLogMessage {
  private ReportStatus status;
  private Throwable cause;
  private String message;

  /**
   * @param status
   * @param cause
   */
  public ReportLogMessage(final ReportStatus status, final Throwable cause) {
    super();
    this.status = status;
    this.cause = cause;
    this.message = null;
  }

  /**
   * @param status
   * @param message
   */
  public ReportLogMessage(final ReportStatus status, final String message) {
    super();
    this.status = status;
    this.cause = null;
    this.message = message;
  }

  /**
   * @return the status
   */
  public ReportStatus getStatus() {
    return this.status;
  }

  /**
   * @return the cause
   */
  public Throwable getCause() {
    return this.cause;
  }

  /**
   * @return the message
   */
  public String getMessage() {
    return this.message;
  }
}
