/*
 * Insertion-ordered map from a string key to its EDI field descriptor.
 */
package sps.xd.docutils.report.model;

import java.util.LinkedHashMap;

public class EdiDetailsDataCollection extends LinkedHashMap<String,EdiDetailsFieldDescriptor>{

}
