// Small working replacement of an absent outside library (sps.util), written from its callers.
package sps.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

public final class Coll {

    private Coll() {}

    /** Splits on the literal delimiter; empty tokens are dropped. The list is mutable. */
    public static List<String> ToList(String s, String delim) {
        return s == null ? Lists.<String>newArrayList() : Lists.newArrayList(Splitter.on(delim).omitEmptyStrings().split(s));
    }

    /** "a=1|b=|c" gives {a=1, b=, c=} in input order; values are never null. */
    public static Map<String, Object> ToMap(String s, char entrySep) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String entry : ToList(s, String.valueOf(entrySep))) {
            int eq = entry.indexOf('=');
            if (eq < 0)
                map.put(entry, "");
            else
                map.put(entry.substring(0, eq), entry.substring(eq + 1));
        }
        return map;
    }
}
