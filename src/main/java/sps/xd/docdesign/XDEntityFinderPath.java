/*
 * Extends the inherited path search so that, when a search from a group finds nothing, the group
 * itself is returned as the match if its "max" property is a number above 1.
 */
package sps.xd.docdesign;

import java.util.ArrayList;

import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JEntityFinderPath;
import sps.editdoc.jdoc.JEntityFinderShared;
import sps.editdoc.jdoc.JGroup;

public class XDEntityFinderPath extends JEntityFinderPath {
	public XDEntityFinderPath(JEntityFinderShared shared) {
		super(shared);
	}
	
	public XDEntityFinderPath(JEntity root) {
		super(root);
	}
	
	/* An empty group whose "max" property exceeds 1 matches itself. */
	public JEntity[] findWithin(JEntity start, String name, String path, ArrayList matches) {
		JEntity[] result = super.findWithin(start, name, path, matches);
		
		String maxProp = start.getPropertyString("max");
		// This applies only to an empty, non-null result; a null result or any matches pass
		// through unchanged.
		if (result != null && result.length == 0
		&&  start instanceof JGroup
		&&  maxProp != null) {
			
			Integer getMax = null;
			try {
				// A non-numeric "max" leaves getMax null, so "3" returns the group while "1" or
				// "x" keep the empty result.
				getMax = new Integer(maxProp);
			}
			catch (NumberFormatException nfe) {
			}
			
			if (getMax != null && getMax.intValue() > 1) {
				return new JEntity[] {start};
			}
		}
		
		return result;
	}
}
