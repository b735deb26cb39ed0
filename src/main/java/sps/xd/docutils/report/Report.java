package sps.xd.docutils.report;

/**
 * Interface to represent a specialized report that can be created and written out post-fill.
 * 
 *
 */
public interface Report {
  /**
   * Gets the name of the report.
   * 
   * @return name of the report.
   */
  String getName();

  /**
   * Initializes the report. This is where you need to do things like check to
   * see if it's OK to run and, if not, do whatever it is that you have to do to
   * make things Okay.
   * 
   * @param controller the ReportRunner running this report.
   */
  void init(ReportRunner controller);

  /**
   * Actually runs the report. Do expensive stuff here.
   */
	void run() throws Exception;
}
