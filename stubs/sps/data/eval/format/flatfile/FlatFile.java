// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.format.flatfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import sps.data.eval.file.DataElement;
import sps.data.eval.link.LinkEvaluator;

/**
 * A fixed-length sample cut into columns: a column starts at 0 and wherever a known value
 * starts in the line. Values with a position (found in this file) are placed there; others are
 * looked up in each line, longest first, and may not overlap a value already placed.
 */
public class FlatFile {
    private final Map<String, ArrayList<FlatFileLine>> lines = new TreeMap<String, ArrayList<FlatFileLine>>();

    /**
     * @param lineTypeLength length of the record type at the start of each line; -1 takes the
     *        text before the first value found on the line ("RECORD" when there is none)
     */
    public FlatFile(InputStream in, int lineTypeLength, List<DataElement> elements) throws IOException {
        List<DataElement> byLength = new ArrayList<DataElement>(elements);
        Collections.sort(byLength, new Comparator<DataElement>() {
            public int compare(DataElement a, DataElement b) {
                return b.getValue().length() - a.getValue().length();
            }
        });
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String text;
        for (int i = 0; (text = reader.readLine()) != null; i++) {
            if (text.trim().isEmpty()) {
                continue;
            }
            boolean[] used = new boolean[text.length()];
            TreeSet<Integer> starts = new TreeSet<Integer>();
            for (DataElement e : byLength) {
                if (e.getLine() >= 0) {
                    if (e.getLine() == i) {
                        place(e.getOffset(), e.getValue().length(), used, starts);
                    }
                } else if (e.getValue().length() >= LinkEvaluator.MIN_FLAT_VALUE_LENGTH) {
                    for (int at = text.indexOf(e.getValue()); at >= 0; at = text.indexOf(e.getValue(), at + 1)) {
                        place(at, e.getValue().length(), used, starts);
                    }
                }
            }
            String type;
            if (lineTypeLength > 0) {
                type = text.substring(0, Math.min(lineTypeLength, text.length())).trim();
            } else {
                type = starts.isEmpty() ? "" : text.substring(0, starts.first()).trim();
            }
            if (type.isEmpty()) {
                type = "RECORD";
            }
            starts.add(0);
            ArrayList<FlatFileLine> ofType = lines.get(type);
            if (ofType == null) {
                lines.put(type, ofType = new ArrayList<FlatFileLine>());
            }
            ofType.add(new FlatFileLine(text, type, new ArrayList<Integer>(starts)));
        }
    }

    /** Marks [at, at+length) used and adds its start, unless it overlaps a value placed before. */
    private static void place(int at, int length, boolean[] used, TreeSet<Integer> starts) {
        if (at < 0 || at + length > used.length) {
            return;
        }
        for (int i = at; i < at + length; i++) {
            if (used[i]) {
                return;
            }
        }
        for (int i = at; i < at + length; i++) {
            used[i] = true;
        }
        starts.add(at);
    }

    /** The line types, sorted (a TreeSet). */
    public SortedSet<String> getLineTypes() {
        return new TreeSet<String>(lines.keySet());
    }

    /** The lines of one type, in file order. */
    public ArrayList<FlatFileLine> getLinesOfType(String type) {
        ArrayList<FlatFileLine> ofType = lines.get(type);
        return ofType != null ? ofType : new ArrayList<FlatFileLine>();
    }
}
