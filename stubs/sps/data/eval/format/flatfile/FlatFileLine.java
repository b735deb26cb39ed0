// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.format.flatfile;

import java.util.ArrayList;

/**
 * One line of a fixed-length sample, cut into columns.
 */
public class FlatFileLine {
    private final String text;
    private final String type;
    private final ArrayList<Integer> columns;

    public FlatFileLine(String text, String type, ArrayList<Integer> columns) {
        this.text = text;
        this.type = type;
        this.columns = columns;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    /** Ascending 0-based start offsets of the columns; the first is 0. */
    public ArrayList<Integer> getColumns() {
        return columns;
    }
}
