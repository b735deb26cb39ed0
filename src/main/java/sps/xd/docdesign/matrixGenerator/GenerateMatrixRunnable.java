package sps.xd.docdesign.matrixGenerator;

import java.io.File;
import java.io.FileInputStream;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.xsd.JDocHelperImpl;
import sps.xd.docdesign.converter.xsd.SchemaToJDocImpl;

/**
 * Runnable for creating a traceability matrix.
 * Used to create matrix instances for a group of (XSD) documents 
 * in the same directory. 
 */
public class GenerateMatrixRunnable implements Runnable {

    /** XSD to parse in, and from which matrix will get created */
    private File file;
    
    /** set of columns <b>not</b> to include in the matrix */
    private int[] hiddenColumns;
    
    /**
     * constructs runnable
     * @param file
     * @param hiddenColumns
     */
    GenerateMatrixRunnable( File file, int[] hiddenColumns ){
        this.file = file;
        // The array is kept as given, not copied, so all runnables from one generateMatrices call
        // share it.
        this.hiddenColumns = hiddenColumns;
    }
    
    /**
     * {@inheritDoc}
     */
    public void run() {
        try {
          System.out.println("Reading schema: " + file.getName());
          String documentName = file.getName().substring(0, file.getName().length()-4);
          SchemaToJDocImpl parser = new SchemaToJDocImpl(file.getParent(), documentName);
          JDocument document = parser.parse(new FileInputStream(file), parser.getJavaPackageName(file));
          new JDocHelperImpl(parser, document, documentName)
              .init();
          // The matrix is written next to the schema, under the same base name with ".xlsx".
          new MatrixGenerator(document).generateMatrix(
                  file.getParent() + File.separator + documentName + ".xlsx", 
                  hiddenColumns);
        }
        catch (Exception e) {
            // A failure is printed and ends only this file's run. The other files' threads carry
            // on.
            e.printStackTrace();
        }
    }
}
