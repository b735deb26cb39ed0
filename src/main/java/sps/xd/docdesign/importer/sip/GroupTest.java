/*
 * Decides, from a GROUPDEF line and the lines after it in the reader, whether that line opens a
 * repeatable group whose nested groups, up to the first field, are each single and mandatory. If
 * so, it gathers the nested group's landmark, source class, java names and the SIP rows stored
 * under that landmark. The constructor does all the work through process(), which reads ahead from
 * a mark and then resets the reader, so the caller reads the same lines again. When the gathered
 * data is complete, getAllGroups walks the rest of the group tree and maps each field to the
 * dotted path of the group names around it.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupTest implements Attributes, Elements, Values {
	//<editor-fold desc="Instance Variables">
	private BufferedReader in;
	/**
	 * Set together with sourceJavaName and landMarkIdentifier by getGroupLineInformation, and
	 * cleared by resetOK.
	 */
	private String sourceClassPath;
	private String sourceJavaName;
	/**
	 * Upper-cased, without duplicates, in insertion order; it grows across calls and is emptied
	 * only by resetOK.
	 */
	private List<String> groupJavaNames = new ArrayList<>();
	private String fileType;
	/**
	 * The list stored in sipRecordsContainer under the landmark; null after resetOK or when the
	 * landmark has no entry.
	 */
	private ArrayList sipRows = new ArrayList();
	private String landMarkIdentifier;
	private LinkedHashMap sipRecordsContainer;
	private String inputLine;
	private boolean ok;
	private String previousLine;
	private boolean repeatableGroup;
	private boolean nextElementRep;
	private boolean debug = false;
	private boolean verifyCode;
	
	/**
	 * Stays -1 until a REP-named group is seen; after that it counts the open counted groups, and
	 * getAllGroups stops once it falls back to -1.
	 */
	private int groupCount = -1;
	/**
	 * Key is the landmark, a hyphen and the field's javaName value; the value is the enclosing
	 * group names, each followed by a dot, e.g. groups A then B give "A.B.".
	 */
	private Map<String, String> groupNameMap = new LinkedHashMap<> ();
	/**
	 * Stack of open group names as written (not upper-cased), with REP names left out.
	 */
	private List<String> groupList = new ArrayList<> ();
	private boolean foundRep = false;
	//</editor-fold>
	
	//<editor-fold desc="Constructor">
	GroupTest(String inputLine, LinkedHashMap sipRecordsContainer,
			  BufferedReader in, String fileType,
			  boolean verifyCode) {
		this.inputLine = inputLine;
		this.sipRecordsContainer = sipRecordsContainer;
		this.in = in;
		this.fileType = fileType;
		this.verifyCode = verifyCode;
		if (debug)
			LogUtil.err(("Starting GroupTest"));
		// Because process() runs here, the reader has been advanced and reset before the caller
		// gets the object.
		process();
	}
	//</editor-fold>

	//<editor-fold desc="Methods">
	private void getGroupLineInformation(String line) {
		line = Util.RemoveContentWhiteSpaces(line);
		String str[] = line.split("\\s");
		String landMarkIdentifier = "";
		String sourceJavaName = "";
		String sourceClassPath = "";
		
		for (String s : str) {
			// Tokens are checked for "source=" before "type", so a source token that also contains
			// "type" is still read as the source.
			if (s.contains("source=")) {
				sourceClassPath = Element.CollectInformation(s);
				sourceJavaName = getJavaName(sourceClassPath);
			} else if (s.contains("type")) {
				landMarkIdentifier = Element.CollectInformation(s);
				// A landmark containing '/' is discarded, so this line does not commit anything.
				if (landMarkIdentifier.indexOf('/') != -1)
					landMarkIdentifier = "";
			} else if (s.contains("javaName")) {
				addToGroupJavaNames(extractJavaName(Element.CollectInformation(s)));
			}
		}
		
		// Fields are committed only when a landmark is found and at least one java name is known.
		// Names from earlier group lines count too, because the list is cumulative.
		if ((groupJavaNames.size() > 0) &&
			(!Strings.isNullOrEmpty(landMarkIdentifier))) {
			this.sourceClassPath = sourceClassPath;
			this.sourceJavaName = sourceJavaName;
			this.landMarkIdentifier = landMarkIdentifier;
			this.sipRows = (ArrayList) this.sipRecordsContainer.get(this.landMarkIdentifier);
		}
		
		if (debug) {
			LogUtil.err(("getGroupLineInformationLine=" + line));
			LogUtil.err(this);
		}
	}
	
	/**
	 * Returns true to stop the scan. It also feeds the REP bookkeeping on every group line it
	 * sees.
	 */
	private boolean groupDefLine(String line, int minLL, int minUL, int maxLL, int maxUL, int level){
		previousLine = line;
		line = Util.RemoveContentWhiteSpaces(line);
		String str[] = line.split("\\s");
		int max = 0;
		int min = 0;
		String javaName = "";
		for (String s : str) {
			if (s.startsWith("min") &&
				!Strings.isNullOrEmpty(Element.CollectInformation(s))) {
				min = Integer.parseInt(Element.CollectInformation(s));
			} else if (s.startsWith("max") &&
				!Strings.isNullOrEmpty(Element.CollectInformation(s))) {
				max = Integer.parseInt(Element.CollectInformation(s));
			} else if(s.contains("javaName")){
				javaName = Element.CollectInformation(s);
			}
		}
		// foundRep latches on the first REP-named group, so that line and every later one raise
		// groupCount: REP line gives 0, the next group 1.
		if (Element.MatchString("(R|r){1}(E|e){1}(P|p){1}", javaName) && !foundRep) {
			foundRep = true;
		}
		if (foundRep) {
			groupCount++;
			if (!Element.MatchString("(R|r){1}(E|e){1}(P|p){1}", javaName)) {
				groupList.add(javaName);
				addToGroupJavaNames(javaName);
			}
		}
		
		// All bounds are exclusive. Top-level bounds (-1, 1000000, 1, 1000000) accept 0 ≤ min ≤
		// max with 2 ≤ max ≤ 999999, e.g. min=0 max=99. Nested bounds (0, 2, 0, 2) accept only
		// min=1 max=1. A missing min or max stays 0, so a line without max fails both.
		if ((min > minLL) &&
			(min < minUL) &&
			(max > maxLL) &&
			(max < maxUL) &&
			(min <= max)) {
			// Only the opening line marks the group as repeatable; nested lines only decide
			// whether the scan continues.
			if (level == 0) {
				if (debug) {
					LogUtil.err(("groupDefLineLine=" + line));
					LogUtil.err(("repeatableGroup = true nextElementRep = true"));
				}
				repeatableGroup = true;
				nextElementRep = true;
			}
			return false;
		} else {
			// Failing the test wipes everything gathered so far, so setOK reports false.
			resetOK();
			return true;
		}
	}
	
	/**
	 * Builds one phrase per violated bound, the inverse of groupDefLine's pass test, with no
	 * separator between phrases.
	 */
	private String setErrorMessage(String line,
								   int minLL,
								   int minUL,
								   int maxLL,
								   int maxUL,
								   int min,
								   int max) {
		StringBuilder sb =
			new StringBuilder("*****Incorrect max and/or min set for line=" +
							  line + Util.LINE_SEPARATOR);
		if (min <= minLL)
			sb.append("min < minimum allowed");
		if (min >= minUL)
			sb.append("min > maximum allowed");
		if (max <= maxLL)
			sb.append("max < minimum allowed");
		if (max >= maxUL)
			sb.append("max > maximum allowed");
		if (min > max)
			sb.append("min > max");
		sb.append(Util.LINE_SEPARATOR + "*****");
		return sb.toString();
	}
	
	private void resetOK() {
		sourceClassPath = "";
		sourceJavaName = "";
		groupJavaNames.clear();
		landMarkIdentifier = "";
		sipRows = null;
	}
	
	public boolean getIsRepeatableGroup() {
		return this.repeatableGroup;
	}
	
	public boolean getIsNextElementRep() {
		return this.nextElementRep;
	}
	
	public List getSipRows() {
		return sipRows;
	}
	
	public String getLandMarkIdentifier() {
		return landMarkIdentifier;
	}
	
	public boolean getOK() {
		return ok;
	}
	
	/**
	 * The constructor calls this once, so ok is false unless the listed fields are all set. With
	 * verifyCode, the source path and name are required as well.
	 */
	private void setOK() {
		if (verifyCode) {
			if (!Strings.isNullOrEmpty(sourceClassPath) &&
				!Strings.isNullOrEmpty(sourceJavaName) &&
				(groupJavaNames.size() > 0) &&
				(sipRows != null) &&
				(!Strings.isNullOrEmpty(landMarkIdentifier))) {
				ok = true;
			}
		} else {
			if ((groupJavaNames.size() > 0) &&
				(sipRows != null) &&
				(!Strings.isNullOrEmpty(landMarkIdentifier))) {
				ok = true;
			} else {
				ok = false;
			}
		}
	}
	
	private void addToGroupJavaNames(String javaName) {
		// Upper-casing makes the duplicate check case-insensitive.
		javaName = javaName.toUpperCase();
		if (!this.groupJavaNames.contains(javaName))
			this.groupJavaNames.add(javaName);
	}
	
	public Map<String, String> getGroupNameMap() {
		return groupNameMap;
	}

	public String getSourceClassPath() {
		return sourceClassPath;
	}
	
	public String getSourceJavaName() {
		return sourceJavaName;
	}
	
	public List<String> getGroupJavaNames() {
		return groupJavaNames;
	}
	
	private void process() {
		boolean stop;
		int level = 0;
		// A line without "<GROUPDEF" leaves every field empty and ok false.
		if (inputLine.contains("<GROUPDEF")) {
			stop = groupDefLine(inputLine, -1, 1000000, 1, 1000000, level);
			if (!stop) {
				level++;
				try {
					// The mark allows 1048576 characters of read-ahead. Reading further before
					// reset makes reset throw, which ends in the catch below.
					in.mark(1048576);
					String line;
					while ((!stop) &&
						((line = in.readLine()) != null)) {
						if (line.contains("<GROUPDEF")) {
							// Every nested line uses level 1, so nesting depth is not tracked
							// during this scan.
							stop = groupDefLine(line, 0, 2, 0, 2, level);
							if ((!stop) && level > 0) {
								getGroupLineInformation(line);
							}
						} else if (line.contains("<FIELDDEF")) {
							// The scan ends at the first field, after recording it with the group
							// path known so far.
							readFieldInformation(line);
							stop = true;
						}
					}
					setOK();
					// getAllGroups continues from where the scan stopped, before the reset below
					// rewinds everything.
					if (ok)
						getAllGroups();
					in.reset();
				} catch (IOException e) {
					LogUtil.err(("Reset didn't work"));
				}
			}
		}
	}
	
	/**
	 * Returns 0 when the group is counted (min ≥ 0, max exactly 1, javaName present) and 1
	 * otherwise. For example, max=1 javaName=ABC is counted, while max=5 returns 1 and the caller
	 * treats it as an uncounted nested level.
	 */
	private int readGroupInformation(String line) {
		String[] str = line.split("\\s");
		int min = 0;
		int max = 0;
		String javaName = "";
		for (String s : str) {
			if (s.startsWith("min") &&
				!Strings.isNullOrEmpty(Element.CollectInformation(s))) {
				min = Integer.parseInt(Element.CollectInformation(s));
			} else if (s.startsWith("max") &&
					   !Strings.isNullOrEmpty(Element.CollectInformation(s))) {
				max = Integer.parseInt(Element.CollectInformation(s));
			} else if (s.contains("javaName")) {
				javaName = Element.CollectInformation(s);
			}
		}
		if ((min >= 0) && (max == 1) &&
			(min <= max) &&
			(!Strings.isNullOrEmpty(javaName))) {
			groupCount++;
			if (!Element.MatchString("(R|r){1}(E|e){1}(P|p){1}", javaName)) {
				groupList.add(javaName);
				addToGroupJavaNames(javaName);
			}
		} else {
			return 1;
		}
		return 0;
	}
	
	private void readFieldInformation(String line) {
		String str[] = line.split("\\s");
		StringBuilder builder = new StringBuilder();
		for (String s : str) {
			// With groupCount 0 no path is recorded; otherwise only the first javaName token is
			// used.
			if (groupCount != 0) {
				if (s.contains("javaName")) {
					for (String groups : groupList) {
						builder.append(groups + ".");
					}
					groupNameMap.put(landMarkIdentifier + "-" +
									 Element.CollectInformation(s),
									 builder.toString());
					return;
				}
			} else {
				return;
			}
		}
	}
	
	/**
	 * level counts nesting inside uncounted groups, whose lines are ignored until their closing
	 * tags. A close at level 0 pops the group path, and the loop ends when that drops groupCount
	 * to -1 or input runs out.
	 */
	private void getAllGroups() {
		String line;
		int level = 0;
		try {
			while (((line = in.readLine()) != null) &&
				(groupCount > -1)) {
				
				if (line.contains("<GROUPDEF")) {
					if (level == 0) {
						level += readGroupInformation(line);
					} else {
						level++;
					}
				} else if (line.contains("<FIELDDEF") && level == 0) {
					readFieldInformation(line);
				} else if (line.contains("</GROUPDEF")) {
					if (level == 0) {
						if (groupList.size() > 0)
							groupList.remove(groupList.size() - 1);
						groupCount--;
					} else {
						level--;
					}
				}
			}
		} catch (IOException e) {
			System.out.println("Problem in GroupTest.getAllGroups()");
		}
	}
	
	/**
	 * Takes the segment after the last dot, upper-cased, and strips a LOOP or REP suffix, e.g.
	 * "a.b.FooRep" gives "FOOREP" then "FOO". A value with no dot gives "".
	 */
	private String getJavaName(String values) {
		values = values.toUpperCase();
		if (Strings.isNullOrEmpty(values)) {
			return "";
		}
		if (values.lastIndexOf('.') != -1) {
			return (extractJavaName(values.substring(values.lastIndexOf('.') + 1,
													 values.length())));
		}
		return ("");
	}
	
	/**
	 * Cuts at the first LOOP, else the first REP. For FEDS the name is upper-cased first; other
	 * types check LOOP, Loop, REP, Rep case-sensitively in that order, e.g. "N1Loop" gives "N1".
	 */
	private String extractJavaName(String javaName) {
		if (Strings.isNullOrEmpty(javaName)) {
			return "";
		}
		if (fileType.equals("FEDS")) {
			String str = javaName.toUpperCase();
			if (str.contains("LOOP")) {
				return (str.substring(0, str.indexOf("LOOP")).toUpperCase());
			} else if (str.contains("REP")) {
				return (str.substring(0, str.indexOf("REP")).toUpperCase());
			} else {
				return (str.toUpperCase());
			}
		} else {
			if (javaName.contains("LOOP")) {
				return (javaName.substring(0, javaName.indexOf("LOOP")));
			} else if (javaName.contains("Loop")) {
				return (javaName.substring(0, javaName.indexOf("Loop")));
			} else if (javaName.contains("REP")) {
				return (javaName.substring(0, javaName.indexOf("REP")));
			} else if (javaName.contains("Rep")) {
				return (javaName.substring(0, javaName.indexOf("Rep")));
			} else {
				return (javaName);
			}
		}
	}
	
	@Override
	public String toString() {
		String str = "GROUP TEST" + Util.LINE_SEPARATOR;
		str += ("sourceClassPath=" + sourceClassPath + Util.LINE_SEPARATOR);
		str += ("sourcejavaName=" + sourceJavaName + Util.LINE_SEPARATOR);
		if (groupJavaNames.size() > 0) {
			for (String javaName : groupJavaNames) {
				str += ("GroupJavaName=" + javaName + Util.LINE_SEPARATOR);
			}
		} else {
			str += ("GroupJavaName=" + "NONE" + Util.LINE_SEPARATOR);
		}
		if (sipRows != null)
			str += ("sipRows size=" + sipRows.size() + Util.LINE_SEPARATOR);
		else
			str += ("sipRows size=" + 0 + Util.LINE_SEPARATOR);
		str += ("landMarkIdentifier=" + landMarkIdentifier + Util.LINE_SEPARATOR);
		str += ("repeatableGroup=" + repeatableGroup + Util.LINE_SEPARATOR);
		str += ("nextElementRep=" + nextElementRep + Util.LINE_SEPARATOR);
		str += ("Group Test OK=" + ok + Util.LINE_SEPARATOR);
		if (groupNameMap.size() > 0) {
			for (Map.Entry<String, String> map : groupNameMap.entrySet()) {
				str += "FIELD=" + map.getKey() + " " + "belongs to GROUP=" +
					   map.getValue() +
					   Util.LINE_SEPARATOR;
			}
		}
		return (str);
	}
	//</editor-fold>
}
