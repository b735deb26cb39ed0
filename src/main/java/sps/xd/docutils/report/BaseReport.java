package sps.xd.docutils.report;

import sps.xd.docutils.report.utils.IndentingHTMLStreamWriter;

/**
 * Superclass used to easily implement everything needed for Report. It's not
 * strictly necessary to use this base class to implement a report. However, it
 * should greatly simplify things for you.
 * 
 *
 */
public abstract class BaseReport implements Report {
	/**
	 * Both fields stay null until init runs, so logging or writing before then throws
	 * NullPointerException.
	 */
	protected ReportRunner state;
	protected IndentingHTMLStreamWriter out;
	
	/**
	 * Stores the ReportRunner instance in this.state and XMLStreamWriter in
	 * this.out.
	 * 
	 * @param state the ReportRunner that is managing a report run.
	 */
	public void init(final ReportRunner state) {
		this.state = state;
		// The writer is fetched once at init, and every subclass writes through this shared
		// instance.
		this.out = state.getXMLWriter();
	}
	
	/**
	 * Logs a warning message.
	 * 
	 * @param message the warning message.
	 */
	protected void warn(final String message) {
		this.state.log(ReportStatus.WARNING, message);
	}
	
	/**
	 * Logs a warning exception.
	 * 
	 * @param t the exception that represents the warning.
	 */
	protected void warn(final Throwable t) {
		this.state.log(ReportStatus.WARNING, t);
	}
	
	/**
	 * Logs an error message.
	 * 
	 * @param message the error message.
	 */
	public void error(final String message) {
		this.state.log(ReportStatus.ERROR, message);
	}
	
	/**
	 * Logs an error exception.
	 * 
	 * @param t the exception that represents the error.
	 */
	public void error(final Throwable t) {
		this.state.log(ReportStatus.ERROR, t);
	}
}
