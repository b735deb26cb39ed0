// Small working replacement of an absent outside library (sps.util), written from its callers.
package sps.util;

import java.util.Arrays;
import java.util.Collection;

import com.google.common.base.Joiner;

public final class Str {

    private Str() {}

    public static boolean HasData(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static String ToString(Collection<?> c, String sep) {
        return Joiner.on(sep).useForNull("null").join(c);
    }

    public static String ToString(Object[] a, String sep) {
        return ToString(Arrays.asList(a), sep);
    }

    /** 1024 based, one decimal: "512 B", "12.5 MB". */
    public static String ToSizeString(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String[] units = { "KB", "MB", "GB", "TB" };
        double v = bytes / 1024.0;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format("%.1f %s", v, units[u]);
    }

    /**
     * The cells of a CSV line: split at the commas outside double quotes, trimmed, and a quoted
     * cell unquoted ("" is one quote).
     */
    public static String[] SplitCsv(String line) {
        String[] cells = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        for (int i = 0; i < cells.length; i++) {
            String s = cells[i].trim();
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
                s = s.substring(1, s.length() - 1).replace("\"\"", "\"").trim();
            cells[i] = s;
        }
        return cells;
    }

    /** Replaces every literal occurrence (no regex). */
    public static String Replace(String s, String from, String to) {
        return s.replace(from, to);
    }
}
