// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import java.io.PrintStream;

/** Trace lines go to the stream set, or nowhere. */
public class Trace {
    private static volatile PrintStream out;

    public static void setTraceStream(PrintStream stream) {
        out = stream;
    }

    public static void print(String line) {
        PrintStream s = out;
        if (s != null)
            s.println(line);
    }
}
