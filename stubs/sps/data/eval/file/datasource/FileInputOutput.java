// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.file.datasource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import sps.data.eval.file.InputOutputData;

/**
 * Reads a source and a target sample file (UTF-8).
 */
public class FileInputOutput {
    private final String sourceFile;
    private final String targetFile;

    public FileInputOutput(String sourceFile, String targetFile) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    public InputOutputData getData() throws IOException {
        return new InputOutputData(read(sourceFile), read(targetFile));
    }

    private static String read(String file) throws IOException {
        if (file == null) {
            throw new IOException("No sample file given");
        }
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
