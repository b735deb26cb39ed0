// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.file;

/**
 * One value found in a sample. A value from a structured sample has a name (its path) and no
 * position; a value found in a flat file has its line and start offset there.
 */
public class DataElement {
    private final String name;
    private final String value;
    private final int line;
    private final int offset;

    public DataElement(String name, String value, int line, int offset) {
        this.name = name;
        this.value = value;
        this.line = line;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** Line number (0-based) in a flat file, or -1. */
    public int getLine() {
        return line;
    }

    /** Start offset in that line, or -1. */
    public int getOffset() {
        return offset;
    }

    public String toString() {
        return (name != null ? name : line + ":" + offset) + "=" + value;
    }
}
