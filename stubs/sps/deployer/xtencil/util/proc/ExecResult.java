// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.util.proc;

/**
 * Output, error output and exit code of a finished process.
 */
public class ExecResult {
    private final String output;
    private final String error;
    private final int exitCode;

    public ExecResult(String output, String error, int exitCode) {
        this.output = output;
        this.error = error;
        this.exitCode = exitCode;
    }

    public String getOutput() {
        return output;
    }

    public String getError() {
        return error;
    }

    public int getExitCode() {
        return exitCode;
    }
}
