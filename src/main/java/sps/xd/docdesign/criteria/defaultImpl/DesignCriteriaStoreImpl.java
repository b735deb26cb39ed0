/*
 * Saves and loads design criteria as XML files through java.beans XMLEncoder and XMLDecoder, one
 * file per id under a store directory. Both save and load build the path with getFileName, so the
 * same id always maps to the same file. The directory is a static field, so setPath on any
 * instance changes it for every instance.
 */
package sps.xd.docdesign.criteria.defaultImpl;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import sps.xd.docdesign.criteria.DesignCriteria;
import sps.xd.docdesign.criteria.DesignCriteriaStore;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.rules.configurable.AppKeysMarked;
import sps.xd.docdesign.criteria.rules.configurable.UnifiedDirection;

/**
 * Persistence store for design rules
 */
public class DesignCriteriaStoreImpl implements DesignCriteriaStore {

/* (non-Javadoc)
 * @see sps.xd.docdesign.criteria.DesignCriteriaStore#setPath(java.lang.String)
 */
public void setPath(String path) {
	dir = path;
}

/* (non-Javadoc)
 * @see sps.xd.docdesign.criteria.DesignCriteriaStore#save(sps.xd.docdesign.criteria.DesignCriteria, java.lang.String)
 */
public void save(final DesignCriteria designCriteria, final String id) throws IOException {
	// The id is stored as the label, so criteria read back by load carry the id they were saved
	// under.
	designCriteria.setLabel(id);
	OutputStream os = getOs(id);
	writeObject(designCriteria, os);
	os.flush();
	os.close();
}

/* (non-Javadoc)
 * @see sps.xd.docdesign.criteria.DesignCriteriaStore#load(java.lang.String)
 */
	public DesignCriteria load(final String id) throws IOException {
	// Only the first object in the file is read, and it must be a DesignCriteria or the cast
	// throws.
	final XMLDecoder decoder = new XMLDecoder(getIs(id));
	try {
		return (DesignCriteria) decoder.readObject();
	} finally {
		decoder.close();
	}
}

/* (non-Javadoc)
 * @see sps.xd.docdesign.criteria.DesignCriteriaStore#getCompatibilityKey()
 */
	public String getCompatibilityKey() {
	// The key is part of every generated file name.
	return TYPE_AND_VERSION_NUMBER;
}

//
// Private utilities
//
private OutputStream getOs(final String id) throws IOException {
	final File objDir = new File(dir);		// Store directory
	if (!objDir.exists()) {
		objDir.mkdir();
	}
	final File objFile = new File(getFileName(id));
	return new BufferedOutputStream(new FileOutputStream(objFile));
}
private InputStream getIs(final String id) throws IOException {
	final File objFile = new File(getFileName(id));
	return new BufferedInputStream(new FileInputStream(objFile));
}
private String getFileName(final String id) {
	String objFileName = id;
	// The directory is prefixed only when the id does not already start with it. For example, with
	// dir "designCriteria" and separator "/", the id "test" becomes "designCriteria/test", then
	// "designCriteria/test-a01.xml".
	if (!id.startsWith(dir)) {
		objFileName =  ((objFileName.startsWith(FILE_SEP)) ? "" : FILE_SEP)
									+ objFileName;
		objFileName = dir + objFileName;
	}
	// An id that already ends in "a01.xml" keeps its name, so a full path from getFileName maps
	// back to itself.
	if (!id.endsWith(TYPE_AND_VERSION_NUMBER + FILE_EXT)) {
		objFileName = objFileName + "-" + getCompatibilityKey() + FILE_EXT;
	}
	return objFileName;
}

/**
 * Writes the specified object to the output stream
 *
 * @param obj  Object to write
 * @param os OutputStream to write to
 */
public void writeObject(final Object obj, final OutputStream os) throws IOException {
	final XMLEncoder oe = new XMLEncoder(os);
	oe.writeObject(obj);
	// Closing the encoder flushes the XML and also closes the stream passed in.
	oe.close();
}

	/**
	 * Round trip: save two rules under "test", load them back and print each rule.
	 */
	public static void main(final String[] args) {
	try {
		final DesignCriteriaStore store = new DesignCriteriaStoreImpl();
		final String name = "test";
		final DesignCriteria dc = new DesignCriteriaImpl();
		dc.setLabel(name);
		dc.add(new AppKeysMarked());
		dc.add(new UnifiedDirection());
		store.save(dc, name);
		final DesignCriteria dc2 = store.load(name);
		for (Iterator<DesignRule> rules = dc2.getDesignRules().iterator(); rules.hasNext(); ) {
			System.out.println(rules.next());
		}
	} catch (IOException ioe) {
		ioe.printStackTrace();
	}
}
//
// Members
//
private static String dir = "designCriteria";
	/**
	 * Changing this key changes every file name, so files saved under the old key are no longer
	 * found by their id.
	 */
	private static final String TYPE_AND_VERSION_NUMBER = "a01";
	private static final String FILE_SEP = System.getProperty("file.separator");
	private static final String FILE_EXT = ".xml";

}
