package sps.xd.build;

/**
 * Told when a BuildResults gains (or loses) results.
 */
public interface ResultsChangeListener {

	/** @param r the result added, null when the results were cleared */
	public void notifyResultsChanged(EventResult r);
}
