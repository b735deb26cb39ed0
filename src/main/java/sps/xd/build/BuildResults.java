package sps.xd.build;

import java.util.Collection;

/**
 * An ordered, observable list of build results.
 */
public interface BuildResults {

	/** The live collection, in insertion order. */
	public Collection<EventResult> getAll();

	public void add(EventResult r);

	/** Adds every result of other through add, so subclass filters apply. */
	public void addAll(BuildResults other);

	public void clear();

	public boolean arePresent();

	public void addListener(ResultsChangeListener l);
}
