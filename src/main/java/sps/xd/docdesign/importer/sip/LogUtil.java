/*
 * Writes debug and error messages to the console and/or to DEBUG.txt and ERROR.txt, each behind
 * its own pair of flags set by setDebugLoggingOptions and setErrorLoggingOptions. Files open
 * lazily on the first out or err call, truncating any earlier file, and stay open in static fields
 * until closeDebugAndError. The options should therefore be set before the first message, because
 * a changed directory is only used when the stream is next opened. err also keeps the text of
 * every error written to file since the error stream was opened, readable through
 * getErrorMessages.
 */
package sps.xd.docdesign.importer.sip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class LogUtil {

    private static PrintStream debugFile;
    private static PrintStream errorFile;
    private static final String debugFileName = "DEBUG.txt";
    private static final String errorFileName = "ERROR.txt";
    private static File debugDirectory;
    private static File errorDirectory;
    /**
     * Filled only while error file output is on, and replaced by an empty buffer each time the
     * error file is opened.
     */
    private static StringBuffer errorMessages;
    //Default behavior is to output debug messages both to the console and to a file
   private static boolean outputDebugToConsole = true; //Used in "out" method below. 
   private static boolean outputDebugToFile = true;
   private static boolean outputErrorToConsole = true;
   private static boolean outputErrorToFile = true;
   
    public static void out(Object objectToPrint) {
        if (outputDebugToConsole)
            System.out.println(objectToPrint);
        if (outputDebugToFile) {
            if (debugFile == null) {
                // With no directory set, new File(null, name) resolves DEBUG.txt relative to the
                // working directory.
                debugFile = clearAndOpenFile(new File(debugDirectory, debugFileName));
            }
            debugFile.println(objectToPrint);
        }
        
     
    }

    public static void err(Object objectToPrint) {
        if (outputErrorToConsole)
            System.err.println(objectToPrint);
        if (outputErrorToFile) {
            if (errorFile == null) {
                errorFile = clearAndOpenFile(new File(errorDirectory, errorFileName));
                errorMessages = new StringBuffer();
            }
            errorFile.println(objectToPrint);
            errorMessages.append(objectToPrint + "");
            errorMessages.append("\n");
        }
        
    }
    
    //These files should be closed only when done
    public static void closeDebugAndError(boolean closeDebug, boolean closeError){
        if(closeDebug && debugFile != null){
            // Nulling the field makes the next out call open and truncate DEBUG.txt again; the
            // same holds for err and ERROR.txt.
            debugFile.close(); debugFile = null;
        }
        if(closeError && errorFile != null){
            errorFile.close(); errorFile = null;
        }
        
    }
    
    public static void setDebugLoggingOptions(File dirToWriteTo, boolean console, boolean file) {
        outputDebugToConsole = console;
        outputDebugToFile = file;
        LogUtil.debugDirectory = dirToWriteTo;
      
    }
    public static void setErrorLoggingOptions(File dirToWriteTo, boolean console, boolean file) {
        outputErrorToConsole = console;
        outputErrorToFile = file;
        LogUtil.errorDirectory = dirToWriteTo;
    }
    
    public static StringBuffer getErrorMessages(){
        if(errorMessages == null)
            errorMessages = new StringBuffer();
        return errorMessages;
    }

    /**
     * Deleting first and creating missing parent directories gives each run an empty file. If
     * opening fails, the returned stream discards every byte, so callers can println without
     * checking for null.
     */
    private static PrintStream clearAndOpenFile(File fileToWriteTo) {
        File directoryToWriteTo = fileToWriteTo.getParentFile();
        if (directoryToWriteTo != null && !directoryToWriteTo.exists()) {
            directoryToWriteTo.mkdirs();
        }
        PrintStream fileWriter = null;
        try {
            if (fileToWriteTo.exists()) {
                fileToWriteTo.delete();
            }
            fileWriter = new PrintStream(new FileOutputStream(fileToWriteTo));
        } catch (IOException e) {
            System.err.println("Error opening file named " + fileToWriteTo);
            fileWriter = new PrintStream(new OutputStream() {
                public void write(int b) {
                }
            });
        }
        return fileWriter;
    }
}
