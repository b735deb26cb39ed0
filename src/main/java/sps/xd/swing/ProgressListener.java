package sps.xd.swing;

/**
 * Receives progress reports from long-running work.
 */
public interface ProgressListener {

	/** 
	 * @param percentDone between 0 and 100
	 */
	public void progressChanged(int percentDone, String details);

	/**
	 * Signals the end of the work; ProgressDialog disposes itself in response.
	 */
	public void progressCompleted();
}
