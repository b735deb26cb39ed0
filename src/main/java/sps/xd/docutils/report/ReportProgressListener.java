/*
 * Callback receiving a report's percentage progress with messages, then completion.
 */
package sps.xd.docutils.report;

public interface ReportProgressListener {
  void reportProgress(int percentComplete, String message);
  void reportDone();
}
