/*
 * Lists the destinations a finished report can be sent to: PDF, HTML file or display.
 */
package sps.xd.docdesign.report;

public enum ReportOutputMode {
  SAVE_AS_PDF,
  SAVE_AS_HTML,
  DISPLAY
}
