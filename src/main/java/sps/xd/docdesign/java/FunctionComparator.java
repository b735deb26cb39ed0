/*
 * Orders completion entries so that functions whose short description mentions MapUtil's simple
 * name come before all other functions, with ties broken by name. Pairs that are not both
 * FunctionCompletion fall back to comparing their string forms.
 */
package sps.xd.docdesign.java;

import java.util.Comparator;
import java.util.logging.Logger;

import org.fife.ui.autocomplete.FunctionCompletion;

import sps.app.annotation.MapUtil;

public class FunctionComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		if (arg0 instanceof FunctionCompletion && arg1 instanceof FunctionCompletion) {
			FunctionCompletion fc0 = (FunctionCompletion)arg0;
			FunctionCompletion fc1 = (FunctionCompletion)arg1;
						
			boolean mapUtilTurn1 = isMapUtil(fc0);
			boolean mapUtilTurn2 = isMapUtil(fc1);
			
			if (mapUtilTurn1 && !mapUtilTurn2) {
				return -1;
			}
			else if (mapUtilTurn2 && !mapUtilTurn1) {
				return 1;
			}
			else if (mapUtilTurn1 && mapUtilTurn2 || !mapUtilTurn1 && !mapUtilTurn2) {
				// Recursing with the two names takes the string fallback below, so "get" sorts
				// before "put".
				return compare(fc0.getName(), fc1.getName());
			}
		}
		return String.valueOf(arg0).compareTo(String.valueOf(arg1));
	}

	private static boolean isMapUtil(FunctionCompletion fc) {
		String desc = fc.getShortDescription();
		return desc != null && desc.indexOf(MAP_UTIL_CLASS_NM) >= 0;
	}

	/**
	 * Set once by the static block; if loading MapUtil fails, a warning is logged instead.
	 */
	private static String MAP_UTIL_CLASS_NM;
	private static Logger logger = Logger.getLogger(FunctionComparator.class.getName());
	static {
		try {
			MAP_UTIL_CLASS_NM = MapUtil.class.getSimpleName();
		} catch (Throwable tx) {
			logger.warning(tx.getMessage());
		}
	}
}
