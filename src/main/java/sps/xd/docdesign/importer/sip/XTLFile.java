/*
 * A plain data holder describing one XTL file and its source: file names, types, encodings, Java
 * names, delimiter, application keys and versions. Code in the same package creates it through the
 * package-private constructor and fills it through the setters; readers use the getters.
 * Application keys are kept as map keys with null values, so repeated keys collapse into one
 * entry. The version setters derive a one-character major version from the trimmed text, and
 * toString prints a short multi-line summary.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

public class XTLFile {

	private String encoding;
	private String fileName;
	private String name;
	private String javaName;
	private String javaPackageName;
	private String type;

	private String sourceEncoding;
	private String sourceName;
	private String sourceJavaName;
	private String sourceJavaPackageName;
	private String sourceFileName;
	private String sourceType;
	private String sourceDelimiter;
	/**
	 * This map is used as a set: only its keys carry data, and setSourceAppKey always stores null
	 * as the value.
	 */
	private Map<String, String> sourceAppKeys = new HashMap<String, String>();

	private Map<String, String> appKeys = new HashMap<String, String>();

	/**
	 * version holds just the first character of the trimmed version text; longVersion holds the
	 * whole trimmed text. Only setVersion sets both.
	 */
	private String version;
	private String longVersion;
	private String sourceVersion;

	/**
	 * Package-private, so instances are created only by classes in this package.
	 */
	XTLFile() {
		
	}
	
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	

	public void setName(String name) {
		this.name = name;
	}
	

	public void setJavaName(String javaName) {
		 this.javaName = javaName;
	}
	

	public void setJavaPackageName(String javaPackageName) {
		 this.javaPackageName = javaPackageName;
	}
	

	public void setSourceEncoding(String sourceEncoding) {
		this.sourceEncoding = sourceEncoding;
	}
	

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	

	public void setSourceJavaName(String sourceJavaName) {
		this.sourceJavaName = sourceJavaName;
	}
	

	public void setSourceJavaPackageName(String sourceJavaPackageName) {
		this.sourceJavaPackageName = sourceJavaPackageName;
	}
	

	public void setType(String type) {
		this.type = type;
	}
	

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}
	

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	

	public void setSourceDelimiter(String sourceDelimiter) {
		this.sourceDelimiter = sourceDelimiter;
	}
	

	/**
	 * Despite its name, this adds a key rather than replacing the set: calling it with "A" and
	 * then "B" leaves both keys, and adding "A" again changes nothing.
	 */
	public void setSourceAppKey(String appKey) {
		this.sourceAppKeys.put(appKey, null);
	}
	

	public void setAppKey(String appKey) {
		this.appKeys.put(appKey, null);
	}
	

	/**
	 *  Stores the trimmed version as the long version and its first character as the major version.
	 * 
	 * @param version - e.g., for "1.0.0" the major version becomes "1".
	 */
	public void setVersion(String version) {

		// Null or empty input leaves all version fields unchanged. Whitespace-only text such as "
		// " passes this check and trims to "", so the long version becomes "" while the major
		// version keeps its previous value.
		if (!Strings.isNullOrEmpty(version)) {
			version = version.trim();
			setLongVersion(version);
			// The major version is set only when the trimmed text is not empty.
			// For "1", both the long version and the major version become "1".
			if (version.length() > 0)
				this.version = version.substring(0, 1);
		}
	}

	public void setLongVersion(String longVersion) {

		this.longVersion = longVersion;
	}
	
	/**
	 *  Stores the first character of the trimmed source version as the major source version.
	 * 
	 * @param version - e.g., for "1.0.0" the source version becomes "1".
	 */
	public void setSourceVersion(String version) {

		// Null or empty input leaves sourceVersion as it was.
		if (!Strings.isNullOrEmpty(version)) {
			version = version.trim();
			// As with setVersion, a single-character value such as "2" becomes the source version.
			// No long form is kept for the source.
			if (version.length() > 0)
				this.sourceVersion = version.substring(0, 1);
		}
	}
	

	public String getEncoding() {

		return this.encoding;
	}
	

	public String getFileName() {

		return this.fileName;
	}
	

	public String getName() {

		return this.name;
	}
	

	public String getJavaName() {

		return this.javaName;
	}
	

	public String getJavaPackageName() {

		return this.javaPackageName;
	}
	

	public String getSourceEncoding() {

		return this.sourceEncoding;
	}
	

	public String getSourceName() {

		return this.sourceName;
	}
	

	public String getSourceJavaName() {

		return this.sourceJavaName;
	}
	

	public String getSourceJavaPackageName() {

		return this.sourceJavaPackageName;
	}
	

	public String getType() {

		return this.type;
	}
	

	public String getSourceFileName() {

		return this.sourceFileName;
	}
	

	public String getSourceType() {

		return this.sourceType;
	}
	

	public String getSourceDelimiter() {

		return this.sourceDelimiter;
	}
	

	/**
	 * The live map is returned, so keys a caller adds or removes change this object and appear in
	 * toString.
	 */
	public Map <String,String> getAppKeys() {

		return this.appKeys;
	}
	

	public Map <String,String> getSourceAppKeys() {

		return this.sourceAppKeys;
	}
	

	public String getVersion() {

		return this.version;
	}
	

	public String getLongVersion() {

		return this.longVersion;
	}
	

	public String getSourceVersion() {

		return this.sourceVersion;
	}
	

	public String toString() {

		// The maps print in HashMap form, for example {K1=null, K2=null}. The delimiter line is
		// added only when a delimiter is set, and it ends without a line separator.
		String fileString = "XTL Files To Process" + Util.LINE_SEPARATOR;
		fileString += "NAME:            " + this.fileName + "     TYPE:" + this.type + " APPKEYS:" + this.appKeys
				+ Util.LINE_SEPARATOR;
		fileString += "SOURCE NAME:     " + this.sourceFileName + "     SOURCE TYPE:" + this.sourceType
				+ " SOURCE APPKEYS:" + this.sourceAppKeys + Util.LINE_SEPARATOR;
		if (this.sourceDelimiter != null) {
			fileString += "SOURCE DELIMITER:" + this.sourceDelimiter;
		}
		return fileString;
	}
}
