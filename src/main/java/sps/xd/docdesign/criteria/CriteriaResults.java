/*
 * Marker type that gives criteria outcomes their own name and adds nothing to BuildResults.
 */
package sps.xd.docdesign.criteria;

import sps.xd.build.BuildResults;

public interface CriteriaResults extends BuildResults {
}
