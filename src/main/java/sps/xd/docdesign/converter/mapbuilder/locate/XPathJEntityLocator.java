/*
 * Resolves slash-separated label paths against a JEntity tree. locate first trims the path so it
 * begins at the start entity's label, then walks the tokens, each moving to the matching child or
 * staying put, and returns null as soon as a token matches nothing.
 */
package sps.xd.docdesign.converter.mapbuilder.locate;

import java.util.StringTokenizer;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;

public class XPathJEntityLocator extends JEntityLocator {

	@Override
	public JEntity locate(String path, JEntity start) {

		String trimmed = getPathFromRoot(path, start);
		JEntity found = trimmed.length() > 0 ? start : null;

		StringTokenizer st = new StringTokenizer(trimmed, "/");
		while (st.hasMoreTokens() && found != null) {
			String tok = st.nextToken();
			// Labels compare without case; the first token is the start's own label, so it moves
			// nothing, e.g. Root/Order/Item stays on Root, then goes to its Order child, then to
			// Item.
			if (!found.getLabel(false).toLowerCase().equals(tok.toLowerCase())) {
				JEntity parent = found;
				found = null;
				for (int i = 0; i < parent.getChildrenCount(); i++) {
					JEntity ent = parent.getJChild(i);
					if (ent.getLabel(false).toLowerCase().equals(tok.toLowerCase())) {
						String tok_reps = (String) ent.getProperty(DGEProperties.maxRepetitions.key);
						// A child repeating more than once is skipped over to its first child,
						// which stands for one instance; if no child matches, found stays null and
						// the walk ends.
						if (tok_reps != null && Integer.parseInt(tok_reps) > 1) {
							found = ent.getJChild(0);
						} else {
							found = ent;
						}
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Drops tokens before the start's label, compared without case, e.g. "a/Root/b" gives
	 * "Root/b/". With no match the result is empty, so locate returns null.
	 */
	private static String getPathFromRoot(String path, JEntity start) {
		StringTokenizer tokens = new StringTokenizer(path, "/");
		String rpath = "";
		boolean sw = false;

		while (tokens.hasMoreTokens()) {
			String r = tokens.nextToken();
			if (start.getLabel().toLowerCase().equals(r.toLowerCase())) {
				sw = true;
			}
			if (sw) {
				rpath += r + "/";
			}
		}

		return rpath;
	}
}
