// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.util.proc;

/**
 * Output and error output of a finished process.
 */
public class ExecResult {
    private final String output;
    private final String error;

    public ExecResult(String output, String error) {
        this.output = output;
        this.error = error;
    }

    public String getOutput() {
        return output;
    }

    public String getError() {
        return error;
    }
}
