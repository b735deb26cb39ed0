/*
 * Deletes a file or directory tree depth-first. It returns false for null, for a directory that
 * can't be listed, or at the first child that fails, leaving the remaining entries in place.
 */
package sps.xd.docdesign;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utilities {
	
	private static final Logger logger = LoggerFactory.getLogger(Utilities.class); 
	
	public static boolean delete(File f) {
		if (f == null)
			return false;
		
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children == null)
				return false;
			for (File subF : children) {
				if (!delete(subF)) {
					logger.warn("failed to delete " + subF);
					return false;
				}
			}
		}
		return f.delete();
	}

}
