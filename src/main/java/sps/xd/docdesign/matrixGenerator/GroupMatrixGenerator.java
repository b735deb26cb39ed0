/*
 * Scans one directory for .xsd schemas, skipping names that start with Dictionary or RSXbase, and
 * starts one GenerateMatrixRunnable thread per schema without waiting for them; main runs this
 * from the command line.
 */
package sps.xd.docdesign.matrixGenerator;

import java.io.File;

public class GroupMatrixGenerator {
    public void generateMatrices(String directory, int[] hiddenColumns) {
        try {
            File[] files = new File(directory).listFiles();
            for (File file : files) {
                if (file.getName().endsWith(".xsd")
                && !file.getName().startsWith("Dictionary")
                && !file.getName().startsWith("RSXbase")) {

                    new Thread(new GenerateMatrixRunnable(file, hiddenColumns)).start();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main (String[] args) {
        if (args.length != 1 || args[0].equals("-help")) {
            System.out.println("Usage: /path/to/desired/directory");
            return;
        }
        // These equal what getHiddenColumns returns when only the default-cleared boxes are left
        // clear.
        new GroupMatrixGenerator().generateMatrices(args[0], new int[]{7, 12, 13, 14});
    }
}
