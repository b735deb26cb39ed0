/*
 * Builds a map jar from a target XTL file, runs an external FI command line on a chosen input
 * file, and shows the results. run() drives the sequence: showDialog() collects the input file,
 * sender and receiver; deploy() builds the jar; old output and log files are deleted; getCmd()
 * assembles the command from lazily derived paths and formats; executeCommand() runs it in the FI
 * directory and opens either an external editor or a MapResultsDisplayer. The jar, log, output
 * file and executable are cached in fields once derived, so setting them before run() replaces the
 * derived values. An input of format 4 is converted to a temporary FEDS file, which run() deletes
 * after executing.
 */
package sps.xd.docdesign.fi;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Closeables;
import com.sps.dc.utils.DocumentConvertor;
import com.sps.dc.utils.edi2xdata.data.feds.FedsDocument;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.tools.ant.types.Path;

import sps.ant.fi.BuildMapTask;
import sps.app.App;
import sps.deployer.xtencil.util.proc.Exec;
import sps.deployer.xtencil.util.proc.ExecResult;
import sps.editdoc.factory.DGEProperties;
import sps.util.FileUtil;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.textEditor.ExternalTextEditor;
import sps.xd.docdesign.textEditor.IXSEConfig;
import sps.xd.docdesign.textEditor.XSEConfig;
import sps.xd.docdesign.wizard.ui.TestMapDialog;
import sps.xd.docutils.XtlPropertyParser;

/**
 * This class handles the compiling, building map jar, and testing maps against assemble maps.
 */
public class FIAdapter {

   protected String fiDir = null;
   protected String fiExec = null;
   protected static final String FI_LOG_PROP = "sps.xd.docdesign.fi.log";
   protected static final String DEFAULT_FI_LOG = "/logs/fi_log.txt";
   protected static final String FI_EXEC_PROP = "sps.xd.docdesign.fi.fiexec";
   protected static final String DEFAULT_FI_EXEC = "/bin/win/map.bat";
   protected String classPath = null;
   protected String mapClass = null;
   protected File jarName = null;
   protected File logFile = null;
   protected File inputFile = null;
   protected String inputFormat = null;
   protected File outputFile = null;
   protected String outputFormat = null;
   protected String sender = null;
   protected String receiver = null;
   protected Collection<File> srcXtlFiles = null;
   protected File tgtXtlFile = null;

   protected JFileChooser fchooser = null;

   /**
    * Set to true only when showDialog accepts an existing file, and nothing here resets it to
    * false; run() executes the command only while it is true.
    */
   protected boolean runCommand = false;

   protected static final String DEFAULT_INPUT_FILE = "/input.txt";
   protected static final String FI_VARIABLE = "%F";
   protected static final String INPUT_FILE_VARIABLE = "%I";
   protected static final String OUTPUT_FILE_PROP = "sps.xd.docdesign.fi.outputFile";
   protected static final String DEFAULT_OUTPUT_FILE = "/output.txt";

   private Frame parent;

   public FIAdapter() {
   }

   public void setParent(final Frame parent) {
      this.parent = parent;
   }

   /**
    * Returns the dialog result whether or not the command ran. deploy() and getCmd() read
    * tgtXtlFile and mapClass, so both must be set before calling.
    */
   public boolean run() throws IOException {
      final boolean result = showDialog();
      if (result) {
         // inputFile can still be null here when the dialog was accepted without a file and none
         // was set earlier; the check stops before the jar is built.
         Preconditions.checkNotNull(inputFile, "inputFile must not be null");
         deploy();

         // The previous output and log are removed so that the emptiness test in executeCommand
         // reflects only this run.
         final File outFile = getOutputFile();
         if (outFile.exists()) {
            outFile.delete();
         }
         final File existingLogFile = getLogFile();
         if (existingLogFile.exists()) {
            existingLogFile.delete();
         }
         // The command is built even when runCommand is false, and building it can already write
         // the temporary FEDS file for format 4 input.
         final String cmd = getCmd();
         if (runCommand) {
            if (parent != null) {
               parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            executeCommand(cmd);
            if (parent != null) {
               parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            // The temporary file is relative to the working directory. It is deleted before its
            // directory because File.delete does not remove a directory that still has entries.
            final File file = new File(TEMP_FILE);
            if (file.exists()) {
               file.delete();
               new File(TEMP_DIRECTORY).delete();
            }
         }
      }
      return result;
   }

   /**
    * The dialog is prefilled with the current sender, receiver and input file, and the method
    * returns false only on cancel. For a missing file, OK reopens the dialog recursively; any
    * other answer keeps the old inputFile and runCommand but still stores sender and receiver and
    * returns true.
    */
   public boolean showDialog() {
      boolean result = false;
      final TestMapDialog d = new TestMapDialog(parent);
      d.setSender(sender);
      d.setReceiver(receiver);
      d.setFile(inputFile);
      d.showDialog();
      if (!d.getCancelled()) {
         final File file = d.getFile();
         if (file != null) {
            if (!file.exists()) {
               final Object[] options = { "OK", "CANCEL" };
               final JFrame owner = new JFrame();
               final int answer = JOptionPane.showOptionDialog(owner, "The file, " + file.getName() +
                                                                             " cannot be found in this directory" +
                                                                             "\n" + "Click OK to continue or Cancel to end the request", "Warning",
                                                               JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, //do not use a custom Icon
                                                               options, //the titles of buttons
                                                               options[0]); //default button title
               owner.dispose();

               // The answer is a button index; OK_OPTION is 0, which matches "OK" at index 0 of
               // options.
               if (answer == JOptionPane.OK_OPTION) {
                  return showDialog();
               }
            }
            else {
               runCommand = true;
               inputFile = file;
            }
            sender = d.getSender();
            receiver = d.getReceiver();
         }
         result = true;
      }
      return result;
   }

   public void executeCommand(final String cmd) throws IOException {

      // Exec.waitFor blocks until the process ends, with the FI directory as its working
      // directory.
      final ExecResult result = Exec.waitFor(cmd, getFiDir());
      System.out.println(result.getOutput());
      System.err.println(result.getError());

      final IXSEConfig config = new XSEConfig();
      // The flag is true only when sps.xd.editor.fi equals "true" in any letter case; otherwise
      // the in-app result window is used.
      final Boolean showLog = Boolean.valueOf(App.getContext().getProperty("sps.xd.editor.fi",
                                                                           "false").equalsIgnoreCase("true"));
      if (showLog) {
         config.set("app", App.getContext().getProperty("sps.xd.editor", "notepad.exe"));
         final ExternalTextEditor editor = new ExternalTextEditor(config);
         // A missing log, or one with no content, counts as failure. The message then separates a
         // missing FI directory from a run that logged nothing.
         if (!openFileInEditor(getLogFile(), editor)) {
            if (!getFiDir().exists()) {
               showErr("FI was not installed at\n\n" + getFiDir() + "\n\n" +
                       "Please correct the preference\n" +
                       "or install FI4.", "FI Not Found");
            }
            else {
               final StringBuilder summary = new StringBuilder();
               String output = result.getOutput();
               // Standard output is cut to 512 characters to keep the dialog readable, while the
               // error stream is added whole.
               if (output.length() > 512) {
                  output = output.substring(0, 512);
               }
               summary.append("Warning: FI logged no activity.\n\n");
               summary.append("See the console for details.\n\n");
               summary.append(result.getError());
               summary.append("\n");
               summary.append(output);
               summary.append("...");
               showErr(summary.toString(), "FI Log Missing");
            }
         }
         // The output file is opened whether or not the log could be shown.
         final ExternalTextEditor outputEditor = new ExternalTextEditor(config);
         openFileInEditor(getOutputFile(), outputEditor);
      }
      else {
         // The window receives the FEDS form of the input, so a format 4 input is converted again
         // into the temporary file here.
         new MapResultsDisplayer(getInputFormat(), getInputFileAsFeds(), getOutputFormat(), getOutputFile(), getLogFile()).toFront();
      }

   }

   /**
    * Arguments in order: executable, input format, input path, output format, output path, map
    * class, sender, receiver, jar. A null or blank sender or receiver becomes "none" so the
    * positions never shift. Example: sender "  " gives "none". The map class is not
    * quoted.
    */
   public String getCmd() throws IOException {
      // Each part goes through quoteWrap, so only parts with an inner space get quotes. getFiExec
      // throws FileNotFoundException when the FI directory is missing.
      return quoteWrap(getFiExec()) + " " + quoteWrap(getInputFormat()) + " " +
             quoteWrap(getInputFileAsFeds().getPath()) + " " + quoteWrap(getOutputFormat()) + " " +
             quoteWrap(getOutputFile().getPath()) + " " + getMapClass() + " " +
             quoteWrap(getSender() == null || getSender().trim().length() == 0 ? "none" : getSender()) + " " +
             quoteWrap(getReceiver() == null || getReceiver().trim().length() == 0 ? "none" : getReceiver()) + " " +
             quoteWrap(getJarName().getPath());
   }

   public File getOriginalInputFile() {
      return inputFile;
   }

   /**
    * Each call converts again and overwrites the same temporary file, and only the first converted
    * document is written. Example: a format 4 input gives the canonical path of
    * temp/temp_input.feds under the working directory; any other format returns inputFile
    * unchanged.
    */
   public File getInputFileAsFeds() throws IOException {
      // format 4 is EDI, which is converted to a temporary FEDS file
      if (FileUtil.getFormat(inputFile) == 4) {
         try {
            final List feds = DocumentConvertor.convertEdi2Feds(inputFile);
            final File fedsFile = new File(TEMP_FILE);
            // The parent directory is recreated because run() deletes it after each execution.
            fedsFile.getParentFile().mkdirs();
            final BufferedWriter w = new BufferedWriter(new FileWriter(fedsFile));
            try {
               w.write(((FedsDocument) feds.get(0)).toString());
            }
            finally {
               w.close();
            }
            // The canonical path is absolute, so the command still finds the file even though it
            // runs in the FI directory rather than the application's working directory.
            return new File(fedsFile.getCanonicalPath());
         }
         catch (final IOException e) {
            throw new IOException("Failed to convert " + inputFile + " to feds", e);
         }
      }
      else {
         return inputFile;
      }
   }

   public String getInputFormat() throws IOException {
      // The format is derived only while unset or "multiple". Each source XTL whose format is
      // neither database nor multiple overwrites the previous one, so the last such file wins.
      // Example: formats XML, database and FEDS give FEDS.
      if (inputFormat == null || inputFormat.toLowerCase().equals("multiple")) {
         // set the input format from the src xtl file - this will not work with multiple spl files, 
         // each one could have different formats - we'll just have to pick one here
         for (final File f : srcXtlFiles) {
            final String format = getFormat(f);
            if (!format.toLowerCase().equals("database") && !format.toLowerCase().equals("multiple")) {
               setInputFormat(format);
            }
         }
         // Fallback by detected file format: 2 gives XML, 3 and 4 give FEDS, and anything else
         // gives APP.
         if (inputFormat == null || inputFormat.toLowerCase().equals("multiple")) {
            // set the input format from the inputFile
            final int fileFormat = FileUtil.getFormat(getInputFileAsFeds());
            if (fileFormat == 2) {
               inputFormat = "XML";
            }
            else if (fileFormat == 3) {
               inputFormat = "FEDS";
            }
            else if (fileFormat == 4) {
               inputFormat = "FEDS";
            }
            else {
               inputFormat = "APP";
            }
         }
      }
      return inputFormat;
   }

   public void setInputFormat(final String inputFormat) {
      this.inputFormat = inputFormat;
   }

   /**
    * The name is resolved in the output directory. Example: "../FI4" and "output.txt" give
    * "../FI4/output.txt".
    */
   public File getOutputFile() {
      // Cached after the first call, so the file run() deletes and the file the command writes
      // share one path.
      if (outputFile == null) {
         outputFile = new File(getOutputDir(), getOutputFileName());
      }
      return outputFile;
   }

   public void setOutputFile(final File outputFile) {
      this.outputFile = outputFile;
   }

   public String getOutputFormat() throws IOException {
      // Derived from the target XTL only while unset or "multiple". Example: "multiple" gives XML,
      // "json" gives APP, and "FEDS" stays FEDS.
      if (outputFormat == null || outputFormat.toLowerCase().equals("multiple")) {
         // set the output format from the target xtl file
         final String format = getFormat(tgtXtlFile);
         if (format.toLowerCase().equals("multiple")) {
            outputFormat = "XML"; // multiple outputs go to XML
         }
         else if (format.toLowerCase().equals("json")) {
            outputFormat = "APP";
         }
         else {
            outputFormat = format;
         }
      }
      return outputFormat;
   }

   public void setOutputFormat(final String outputFormat) {
      this.outputFormat = outputFormat;
   }

   /**
    * Reads sps.xd.fi.dir on every call and stores it in fiDir, so the property sets the result and
    * a value from setFiDir is replaced. File drops the added trailing separator, so callers that
    * append a suffix rely on its leading slash. Example: "../FI4" becomes "../FI4/", then File
    * "../FI4".
    */
   public File getFiDir() {
      fiDir = App.getContext().getProperty("sps.xd.fi.dir", DEFAULT_FI_DIR);
      if (!fiDir.endsWith("/") && !fiDir.endsWith("\\")) {
         fiDir += "/";
      }
      return new File(fiDir);
   }

   public File getOutputDir() {
      // Priority order: a non-empty sps.xd.fi.output, created if missing; then the input's
      // directory when the system property sps.xd.compile.outputInInputDir is true; then the FI
      // directory.
      final String outputDir = XDProperties.getProperty("sps.xd.fi.output");
      final Boolean outputInInputDir = Boolean.parseBoolean(System.getProperty("sps.xd.compile.outputInInputDir"));
      if (!Strings.isNullOrEmpty(outputDir)) {
         final File directory = new File(outputDir);
         directory.mkdirs();
         return directory;
      }
      if (outputInInputDir) {
         final File inputFile = getOriginalInputFile();
         // A directory given as the input serves as the output directory itself.
         return inputFile.isDirectory() ? inputFile : inputFile.getParentFile();
      }
      else {
         return getFiDir();
      }
   }

   public String getOutputFileName() {
      String fileName = XDProperties.getProperty("sps.xd.builder.output_file_format");
      if (fileName == null || fileName.isEmpty()) {
         fileName = XDProperties.OUTPUT_FILE_FORMAT_DEFAULT_VALUE;
      }
      fileName = fileName.replace(FI_VARIABLE, getFiDir().getPath());
      fileName = fileName.replace(INPUT_FILE_VARIABLE, getOriginalInputFile().getName());
      return fileName;
   }

   public void setFiDir(String fiDir) {
      if (!fiDir.endsWith("/") && !fiDir.endsWith("\\")) {
         fiDir += "/";
      }
      this.fiDir = fiDir;
   }

   /**
    * Cached after the first call. Example: with the default directory and property this is
    * "../FI4" followed by "/bin/win/map.bat".
    */
   public String getFiExec() throws FileNotFoundException {
      if (fiExec == null) {
         if (!getFiDir().exists()) {
            throw new FileNotFoundException("FI could not be found.\n" + "Please correct the FI install location preference " +
                                            getFiDir() + "\n" + "or install FI4 from the latest zip distribution.");
         }
         fiExec = getFiDir() + App.getContext().getProperty(FI_EXEC_PROP, DEFAULT_FI_EXEC);
      }
      return fiExec;
   }

   public void setFiExec(final String fiExec) {
      this.fiExec = fiExec;
   }

   public String getMapClass() {
      return mapClass;
   }

   public void setMapClass(final String mapClass) {
      this.mapClass = mapClass;
   }

   public Collection<File> getSrcXtlFiles() {
      return srcXtlFiles;
   }

   public void setSrcXtlFiles(final Collection<File> srcXtlFiles) {
      this.srcXtlFiles = srcXtlFiles;
   }

   public File getTgtXtlFile() {
      return tgtXtlFile;
   }

   public void setTgtXtlFile(final File tgtXtlFile) {
      this.tgtXtlFile = tgtXtlFile;
   }

   /**
    * Reads only the xtencilType property of the given XTL file.
    */
   protected static String getFormat(final File file) throws IOException {
      return XtlPropertyParser.getDocumentProperties(file, ImmutableSet.of(DGEProperties.xtencilType.key))
            .get(DGEProperties.xtencilType.key);
   }

   public File getJarName() {
      if (jarName == null) {
         // Example: map class "com.acme.OrderMap" gives com_acme_OrderMap.jar inside the FI
         // directory.
         jarName = new File(getFiDir(), mapClass.replace(".", "_") + ".jar");
      }
      return jarName;
   }

   public void setJarName(final File jarName) {
      this.jarName = jarName;
   }

   public File getLogFile() {
      if (logFile == null) {
         // Example: the default directory and property give "../FI4" followed by
         // "/logs/fi_log.txt".
         logFile = new File(getFiDir() + App.getContext().getProperty(FI_LOG_PROP, DEFAULT_FI_LOG));
      }
      return logFile;
   }

   public void setLogFile(final File logFile) {
      this.logFile = logFile;
   }

   public String getClassPath() {
      return classPath;
   }

   public void setClassPath(final String classPath) {
      this.classPath = classPath;
   }

   public String getReceiver() {
      return receiver;
   }

   public void setReceiver(final String receiver) {
      this.receiver = receiver;
   }

   public String getSender() {
      return sender;
   }

   public void setSender(final String sender) {
      this.sender = sender;
   }

   public void setInputFile(final File f) {
      inputFile = f;
   }

   /**
    * Returns true only when the file exists and its first line is not blank or a second line
    * follows. Example: a single line of spaces gives false; a blank line followed by another line
    * gives true. Any error is printed and the result stays false.
    */
   protected static boolean openFileInEditor(final File file, final ExternalTextEditor editor) {
      boolean result = false;
      if (file.exists()) {
         BufferedReader br = null;
         try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            final String firstline = br.readLine();
            if (firstline != null && (firstline.trim().length() > 0 || br.readLine() != null)) {
               // The reader is closed before the editor opens the file so it no longer holds the
               // file; closeQuietly covers the error path.
               br.close();
               editor.show(file);
               result = true;
            }
         }
         catch (final Throwable e) {
            e.printStackTrace();
         }
         finally {
            Closeables.closeQuietly(br);
         }
      }
      return result;
   }

   /**
    * Builds the map jar.
    * 
    * @throws IOException
    */
   protected void deploy() throws IOException {

      // The classpath string is parsed into an Ant Path bound to the task's project, and the jar
      // is written to getJarName().
      try {
         final BuildMapTask task = new BuildMapTask();
         task.setTargetJre(XDProperties.getProperty("sps.xd.compile.targetJre"));
         task.setJarFile(getJarName());
         task.setMapFile(tgtXtlFile);
         task.setClassPath(new Path(task.getProject(), classPath));
         task.buildMap();
      }
      catch (final Exception e) {
         // IOException, unchecked exceptions and errors are rethrown unchanged; any other checked
         // exception is wrapped in an IOException.
         Throwables.propagateIfPossible(e, IOException.class);
         throw new IOException(e);
      }
   }



   /**
    * A throwaway frame owns the modal dialog and is disposed once the dialog closes.
    */
   private static void showErr(final String msg, final String title) {
      final JFrame f = new JFrame();
      f.setSize(400, 600);
      JOptionPane.showMessageDialog(f, msg, title, JOptionPane.ERROR_MESSAGE);
      f.dispose();
   }

   private static String quoteWrap(String s) {
      // Example: "C:\My Maps\in.txt" gets quotes; null passes through, and a string whose only
      // space is its first character stays unquoted.
      if (s != null && s.indexOf(' ') > 0) {
         s = "\"" + s + "\"";
      }
      return s;
   }


   /**
    * The temporary directory and file are resolved against the process working directory.
    */
   public static final String TEMP_DIRECTORY = "temp";
   public static final String TEMP_FILE = TEMP_DIRECTORY + "/temp_input.feds";
   public static final String FI_DIR_PROP = "sps.xd.fi.dir";
   public static final String DEFAULT_FI_DIR = "../FI4";
}
