/*
 * Insertion-ordered map from a key to named sets of strings.
 */
package sps.xd.docutils.report.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class QualifiersDataCollection extends LinkedHashMap<String, Map<String, Set<String>>>{
	
}
