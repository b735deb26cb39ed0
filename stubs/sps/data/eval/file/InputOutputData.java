// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.file;

/**
 * The source and target samples, in memory.
 */
public class InputOutputData {
    private final String source;
    private final String target;

    public InputOutputData(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }
}
