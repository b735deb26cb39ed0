package sps.xd.swing;

import java.awt.Rectangle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.search.Searchable;

/**
 * Searches the text of any text component for the find bar and selects the match. Searching
 * again from the last match with the same pattern moves on to the next (or previous) one.
 */
public class JTextComponentSearchable implements Searchable {
	protected final JTextComponent component;
	private int lastFoundIndex = -1;
	private Pattern lastPattern;

	public JTextComponentSearchable(JTextComponent component) {
		this.component = component;
	}

	public int search(String searchString) {
		return search(searchString, -1);
	}

	public int search(String searchString, int startIndex) {
		return search(searchString, startIndex, false);
	}

	/**
	 * The string is searched literally.
	 */
	public int search(String searchString, int startIndex, boolean backward) {
		Pattern pattern = searchString == null || searchString.isEmpty() ? null : Pattern.compile(Pattern.quote(searchString));
		return search(pattern, startIndex, backward);
	}

	public int search(Pattern pattern) {
		return search(pattern, -1);
	}

	public int search(Pattern pattern, int startIndex) {
		return search(pattern, startIndex, false);
	}

	/**
	 * Returns the start of the match, or -1. A startIndex of -1 searches from the start (or
	 * from the end when searching backward).
	 */
	public int search(Pattern pattern, int startIndex, boolean backward) {
		if (pattern == null) {
			return notFound();
		}
		String text;
		try {
			Document doc = component.getDocument();
			text = doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			return notFound();
		}
		// the same search again from its own match moves on instead of finding it again
		boolean again = startIndex >= 0 && startIndex == lastFoundIndex && lastPattern != null
				&& lastPattern.pattern().equals(pattern.pattern()) && lastPattern.flags() == pattern.flags();
		Matcher m = pattern.matcher(text);
		int start = -1;
		int end = -1;
		if (!backward) {
			int from = startIndex < 0 ? 0 : Math.min(text.length(), again ? startIndex + 1 : startIndex);
			if (m.find(from)) {
				start = m.start();
				end = m.end();
			}
		} else {
			int limit = startIndex < 0 ? text.length() : (again ? startIndex - 1 : startIndex);
			for (int from = 0; from <= text.length() && m.find(from) && m.start() <= limit; from = m.start() + 1) {
				start = m.start();
				end = m.end();
			}
		}
		if (start < 0) {
			return notFound();
		}
		lastFoundIndex = start;
		lastPattern = pattern;
		component.select(start, end);
		component.getCaret().setSelectionVisible(true);
		try {
			Rectangle r = component.modelToView(start);
			if (r != null) {
				component.scrollRectToVisible(r);
			}
		} catch (BadLocationException e) {
			// nothing to scroll to
		}
		return start;
	}

	private int notFound() {
		lastFoundIndex = -1;
		lastPattern = null;
		component.setCaretPosition(component.getSelectionEnd());
		return -1;
	}
}
