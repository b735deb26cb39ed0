// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.util.proc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Runs a command line and waits for it.
 */
public final class Exec {
    private Exec() {
    }

    /**
     * Runs commandLine in dir and blocks until it ends. Arguments are split at blanks outside
     * double quotes; the quotes are dropped. Windows batch files run through cmd /c.
     */
    public static ExecResult waitFor(String commandLine, File dir) throws IOException {
        List<String> args = split(commandLine);
        if (args.isEmpty()) {
            throw new IOException("Empty command line");
        }
        if (File.separatorChar == '\\' && args.get(0).toLowerCase().matches(".*\\.(bat|cmd)")) {
            args.add(0, "/c");
            args.add(0, "cmd");
        }
        final Process process = new ProcessBuilder(args).directory(dir).start();
        process.getOutputStream().close();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // stderr is drained on its own thread, so neither pipe can fill up and block the process
        Thread errReader = new Thread("Exec stderr") {
            public void run() {
                try {
                    IOUtils.copy(process.getErrorStream(), err);
                } catch (IOException e) {
                    // the process went away; what was read is kept
                }
            }
        };
        errReader.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copy(process.getInputStream(), out);
        try {
            process.waitFor();
            errReader.join();
            return new ExecResult(out.toString(), err.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
            throw new InterruptedIOException("Interrupted while running " + commandLine);
        }
    }

    private static List<String> split(String commandLine) {
        List<String> args = new ArrayList<String>();
        StringBuilder arg = null;
        boolean quoted = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (arg == null) {
                    arg = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (arg != null) {
                    args.add(arg.toString());
                    arg = null;
                }
            } else {
                if (arg == null) {
                    arg = new StringBuilder();
                }
                arg.append(c);
            }
        }
        if (arg != null) {
            args.add(arg.toString());
        }
        return args;
    }
}
