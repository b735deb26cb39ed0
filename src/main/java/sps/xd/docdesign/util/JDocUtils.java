/*
 * Clears the sources property on a document node and, recursively, on every one of its descendant
 * nodes.
 */
package sps.xd.docdesign.util;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;

public class JDocUtils {

	public static void removeSourceNames(JEntity jdoc) {
		jdoc.setProperty(DGEProperties.sources.key, "");
		for(int i = 0; i < jdoc.getChildrenCount(); i++)
			removeSourceNames(jdoc.getJChild(i));
	}
}
