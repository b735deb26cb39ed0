/*
 * Starts auto-completion after the user types a dot and then pauses. Inserting "." stops any
 * running completion for the current key and launches a fresh WaitThread, which sleeps waitTime
 * milliseconds and then calls doCompletion unless it was stopped. Any other insert during that
 * wait stops the waiter and the completion. Each waiter owns its own volatile stop flag, so
 * stopping an old one never cancels its replacement.
 */
package sps.xd.docdesign.java;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class AutoCompleteInitiationListener<K> implements DocumentListener {
	private Document doc;
	private ThreadedAutoCompletion<K> ac;

	private K key;
	public void setKey(K key) {
		this.key = key;
	}

	/**
	 * Milliseconds the waiter sleeps after a dot before completing.
	 */
	private long waitTime = 3000;
	public void setWaitTime(long time) {
		this.waitTime = time;
	}

	public AutoCompleteInitiationListener(Document doc, ThreadedAutoCompletion<K> ac) {
		this.doc = doc;
		this.ac = ac;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		int pos = e.getOffset();
		try {
			// Only the first inserted character is checked, so pasting "a.b" does not start a
			// wait.
			String text = doc.getText(pos, 1);
			if (text.equals(".")) {
				// cancel current completion
				if (key != null)
					ac.stop(key);
				// Each started thread gets its own WaitThread and stop flag; the previous one is stopped.
				waitThread.stop();
				waitThread = new WaitThread();
				new Thread(waitThread).start();
			}
			else {
				// cancel waiting
				if (!waitThread.isStopped()) {
					waitThread.stop();
					// cancel current completion
					ac.stop(key);
				}
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
	}

	private WaitThread waitThread = new WaitThread();

	class WaitThread implements Runnable {
		public void run() {
			try {
				Thread.sleep(waitTime);
				if (!stop) {
					initiateAutoComplete();
				}
			} catch (InterruptedException e) {
			}
		}

		public void stop() {
			stop = true;
		}

		public boolean isStopped() {
			return stop;
		}

		private volatile boolean stop = false;
	}

	public void initiateAutoComplete() {
		ac.doCompletion();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {

	}

	@Override
	public void changedUpdate(DocumentEvent e) {

	}

}
