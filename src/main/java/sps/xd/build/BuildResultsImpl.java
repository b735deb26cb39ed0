/*
 * Keeps build results in a copy-on-write list so the build thread can add results while the event
 * thread iterates getAll. Each add or clear is reported to every listener: inline when already on
 * the event dispatch thread, otherwise through one invokeLater Runnable per listener.
 */
package sps.xd.build;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Results may be added from the build thread; listeners are told on the event thread.
 */
public class BuildResultsImpl implements BuildResults {

	/**
	 * Copy-on-write: getAll hands out this live list and its iterators never see a change made
	 * during iteration.
	 */
	private final List<EventResult> results = new CopyOnWriteArrayList<EventResult>();
	private final List<ResultsChangeListener> listeners = new CopyOnWriteArrayList<ResultsChangeListener>();

	public Collection<EventResult> getAll() {
		return results;
	}

	public void add(EventResult r) {
		results.add(r);
		fireResultsChanged(r);
	}

	public void addAll(BuildResults other) {
		for (EventResult r : other.getAll()) {
			add(r);
		}
	}

	public void clear() {
		results.clear();
		fireResultsChanged(null);
	}

	public boolean arePresent() {
		return !results.isEmpty();
	}

	public void addListener(ResultsChangeListener l) {
		listeners.add(l);
	}

	/**
	 * r is null after clear, which listeners use to tell a clear from an add.
	 */
	protected void fireResultsChanged(final EventResult r) {
		for (final ResultsChangeListener l : listeners) {
			if (SwingUtilities.isEventDispatchThread()) {
				l.notifyResultsChanged(r);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						l.notifyResultsChanged(r);
					}
				});
			}
		}
	}
}
