package sps.xd.docdesign.report;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.report.BasicReporter;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docutils.report.ReportRunner;
import sps.xd.docutils.report.ReportStatus;
import sps.xd.docutils.report.sets.InternalExternalReportSet;
import sps.xd.docutils.report.sets.ReportSet;
import sps.xd.docutils.report.sets.TwoStageReportSet;

/**
 * Builds HTML reports and opens or saves them after the user picks options in a prompt.
 */
public class ReportGenerator {

	private static final Logger logger = LoggerFactory.getLogger(ReportGenerator.class);

	protected String fileName=null;
	protected PrintWriter out = null;

	public boolean createReport(XtencilDesigner xd, JDocument jdoc, File outputFile) {
		try {
			BasicReporter.generateReport(jdoc, new PrintWriter(outputFile));
			// The path is recorded only when generation succeeds; showReport() later opens this
			// file.
			fileName = outputFile.getAbsolutePath();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	 /**
   * Creates an internal or external report for the current document
   *
   * @param parentFrame the parent frame
   * @param outputFile  the output file to write to
   * @return the result of showing the options prompt
   */
  public static boolean createNewReport(XtencilDesigner parentFrame, File outputFile) {
		ReportOptionsPrompt optionsPrompt = new ReportOptionsPrompt(parentFrame);
    return handleReportSet(parentFrame, outputFile, optionsPrompt, new InternalExternalReportSet(optionsPrompt));
  }

  public static boolean createTwoStageReport(XtencilDesigner parentFrame, File outputFile) {
    TwoStageReportOptionsPrompt optionsPrompt = new TwoStageReportOptionsPrompt(parentFrame, parentFrame.getMapCache());
    return handleReportSet(parentFrame, outputFile, optionsPrompt, new TwoStageReportSet(optionsPrompt));
  }

  /**
   * Handle a report set generation and display the dialog that prompts for options
   * @param parentFrame the parent frame of the dialog
   * @param outputFile the output file to generate
   * @param optionsPrompt the prompt dialog to gather options and call back
   * @param reportSet the report set to generate
   * @return the result of showing the options prompt
   */
  public static boolean handleReportSet(final Window parentFrame, final File outputFile, ReportPromptBase optionsPrompt, final ReportSet reportSet) {
    // This runs each time the user starts a report from the prompt. handleReportSet returns the
    // prompt's result, not whether a report was written.
    optionsPrompt.setReportActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        PrintWriter out = null;
        ReportProgress progressDialog = new ReportProgress(parentFrame);
        try {
          out = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
          final ReportRunner runner = new ReportRunner(out);
          // The report set and the runner each get a sub-listener worth 50 percent of the progress
          // bar.
          runner.setProgressListener(progressDialog.getSubListener(50, "Done!", true));

          SwingWorker<ReportStatus, Void> generateReportWorker = new SwingWorker<ReportStatus, Void>() {
            @Override
            protected ReportStatus doInBackground() throws Exception {
              List reports = reportSet.getReports(progressDialog.getSubListener(50, "Generating report...", false));
              return runner.run(reports);
            }

            @Override
            protected void done() {
              progressDialog.reportDone();
            }
          };
          // Runs the worker off the event thread, so the modal progress dialog below can be shown
          // while the report is built.
          generateReportWorker.execute();

          progressDialog.setLocationRelativeTo(parentFrame);
          progressDialog.setVisible(true); // returns after worker is done or reportDone is called on the dialog
          // get() rethrows a failure from doInBackground as an ExecutionException, handled by the
          // catch below. The writer is closed before the file is displayed or copied, so its
          // contents are complete.
          ReportStatus statusCode = generateReportWorker.get();
          out.close();

          if (statusCode != ReportStatus.SUCCESS) {
            // The prompt sees the runner's messages first, for example to handle SVN errors,
            // before the user chooses to ignore or abort.
            optionsPrompt.reportRunnerErrors(runner.getLogMessages());
            ReportErrorDialog errorDialog = new ReportErrorDialog(parentFrame);
            if (!errorDialog.show(parentFrame, runner.getLogMessages())) {
              // Returning here skips dispose, so the options prompt stays open. The finally block
              // still closes the progress dialog and the writer.
              return; // error dialog says to not process further
            }
          }

          optionsPrompt.dispose();
          // Which control fired the event decides how the finished report is used.
          ReportOutputMode outputMode = optionsPrompt.getReportOutputMode(e.getSource());
          if(outputMode==ReportOutputMode.DISPLAY){
            showReport(outputFile.getAbsolutePath());
          } else if (outputMode==ReportOutputMode.SAVE_AS_HTML){
            if(optionsPrompt.getSaveAsFile()!=null) {
              Files.copy(outputFile, optionsPrompt.getSaveAsFile());
              // Opens Windows Explorer with the copied file selected. This only works on Windows.
              Runtime.getRuntime().exec(new String[]{"explorer.exe", "/select,\""+optionsPrompt.getSaveAsFile().getAbsolutePath()+"\""});
            }
          } else if (outputMode==ReportOutputMode.SAVE_AS_PDF){
          }
        } catch(Throwable ec){
          ec.printStackTrace();
          // Closes the progress dialog before the error message box is shown.
          progressDialog.reportDone();
          JOptionPane.showMessageDialog(parentFrame, "Unable to create report:\n\n" + ec.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
          progressDialog.reportDone();
          if (out != null) {
            // This also covers the error path. Closing a PrintWriter a second time has no effect.
            out.close();
          }
        }
      }
    });
    return optionsPrompt.show(parentFrame);
	}


	/**
   * Creates the two stage report for the situation in which a map has a source and target xtencil
   * @param parentFrame xd frame
   * @return <tt>false</tt> if the output directory is unusable or an error occurred, <tt>true</tt> otherwise
   */
  public static boolean createTwoStageReport(XtencilDesigner parentFrame) {
    try {
      // If the jforms.dir property is unset, new File(null) throws NullPointerException, which the
      // catch below reports.
      File jformsDir = new File(System.getProperty("jforms.dir"));
      if(jformsDir.exists() && !jformsDir.isDirectory()) {
        JOptionPane.showMessageDialog(parentFrame, jformsDir+" exists and is not a directory.\nMake sure that "+jformsDir+" is a writable directory.", "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if(!jformsDir.isDirectory()){
        jformsDir.mkdirs(); // create it
      }
      createTwoStageReport(parentFrame, new File(jformsDir, "consolidatedreport.html"));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(parentFrame, "Unable to create report: "+e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Shows the new document as displayed by the users default browser
   */
  public void showReport() {
    showReport(fileName);
  }

  public static void showReport(String outfilename) {
    showReport(new File(outfilename));
  }

  /**
   * Shows the given file in the default browser
   * @param file File to open
   */
  public static void showReport(File file) {
    try {
      // "cmd /c" with the file path makes Windows open the file with its associated program,
      // usually the browser.
      Process p= Runtime.getRuntime().exec(new String[]{"cmd", "/c", file.getPath()});
      // Both output streams of the child process are drained on their own threads, so the process
      // cannot stall on a full pipe. Both are copied to System.out.
      new Thread(new ByteStreamCopyRunnable(p.getInputStream(), System.out), "run-browser-stdout-copy").start();
      new Thread(new ByteStreamCopyRunnable(p.getErrorStream(), System.out), "rub-browser-stderr-copy").start();
    } catch (Exception ce) {
      ce.printStackTrace();
      showErr(file);
    }
  }

  /**
   * Copies one stream to another until end of stream. A copy failure is only logged.
   */
  private static class ByteStreamCopyRunnable implements Runnable {
    private final InputStream inputStream;
    private final OutputStream outputStream;

    private ByteStreamCopyRunnable(InputStream inputStream, OutputStream outputStream) {
      this.inputStream = inputStream;
      this.outputStream = outputStream;
    }

    @Override
    public void run() {
      try {
        ByteStreams.copy(inputStream, outputStream);
      } catch (IOException e) {
        logger.warn("failed to copy from " + inputStream + " to " + outputStream, e);
      }
    }
  }

  private static void showErr(File file) {
    JOptionPane.showMessageDialog(null, "Unable to launch default browser.\nYour HTML report is available at\n"+file, "Error", JOptionPane.ERROR_MESSAGE);
  }

}
