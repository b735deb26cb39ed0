/*
 * Runs the analysis report from the designer window. It resolves an output directory from the
 * jforms.dir system property, builds an AnalysisOptionsPrompt and a JasperRender aimed at
 * Analysis.xls in that directory, and shows the prompt. When the user presses Run and validation
 * passes, a SwingWorker prepares and renders the documents off the event thread and then opens the
 * result in the desktop's default application. The prompt is disposed as soon as the worker
 * starts. Errors are printed and shown in a message dialog; errors from the worker thread are
 * posted back to the event thread first.
 */
package sps.xd.docdesign.report.web;

import com.google.common.io.ByteStreams;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docutils.report.ReportStatus;
import sps.xd.docutils.report.render.jasper.JasperRender;

public class ReportGenerator {

    private static final Logger logger = LoggerFactory.getLogger(ReportGenerator.class);

    /**
     * Path opened by the instance showReport().
     */
    protected String fileName = null;

    protected PrintWriter out = null;

    public static boolean createReport(final XtencilDesigner parent) {

        try {

            // When jforms.dir is not set, new File(null) throws, and the catch below turns that
            // into an error dialog and a false result.
            File directory = new File(System.getProperty("jforms.dir"));

            // A plain file at this path would block directory creation, so the user is told about
            // it before anything else is attempted.
            if (directory.exists() && (!directory.isDirectory())) {
                JOptionPane.showMessageDialog(parent, directory + " exists and is not a directory." + "\nMake sure that " + directory
                        + " is a writable directory.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!directory.isDirectory()) {
                // mkdirs also creates any missing parent directories.
                directory.mkdirs();
            }

            File outputFile = new File(directory, "Analysis.xls");

            // This call only shows the prompt and wires up the worker. Returning true means the
            // dialog was handled, not that the report was written, because rendering may still be
            // running on the background thread.
            createReport(parent, outputFile);

            return true;
        } catch (Exception exc) {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(parent, "Unable to create report: " + exc.getLocalizedMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

    }

    public static void createReport(final XtencilDesigner parent, File outputFile) {

        // The map cache feeds autocompletion in the prompt; a null cache just turns completion
        // off.
        final AnalysisOptionsPrompt prompt = new AnalysisOptionsPrompt(parent, parent.getMapCache());

        final JasperRender jasperRender = new JasperRender();

        jasperRender.setDefaultFile(outputFile);

        jasperRender.setPrompt(prompt);

        handleReportSet(parent, prompt, jasperRender);

    }

    /**
     * Works with any ReportPromptBase. The listener must be set before show, because show blocks
     * on the modal dialog and a Run click only reaches the listener that is set at that moment.
     */
    public static void handleReportSet(final Window parent, final ReportPromptBase prompt, final JasperRender jasperRender) {

        prompt.setReportActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                try {

                    // Rendering runs in doInBackground so the event thread that delivered this
                    // click stays responsive.
                    SwingWorker<ReportStatus, Void> worker = new SwingWorker<ReportStatus, Void>() {
                        @Override
                        protected ReportStatus doInBackground() throws Exception {

                            try {
                                jasperRender.prepareDocuments();

                                jasperRender.run();

                                // The file is opened only after a successful render. An exception
                                // from prepareDocuments, run or open lands in the same catch and
                                // yields ERROR.
                                Desktop.getDesktop().open(jasperRender.getDefaultFile());

                                return ReportStatus.SUCCESS;
                            } catch (Exception exc) {
                                exc.printStackTrace();
                                final Exception error = exc;
                                // The message dialog is Swing UI, so it is queued onto the event
                                // thread rather than shown from the worker thread.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        JOptionPane.showMessageDialog(parent, "Unable to create " + jasperRender.getDefaultFile() + "\n\n" + error.getLocalizedMessage(),
                                                "Error", JOptionPane.ERROR_MESSAGE);
                                    }
                                });
                                return ReportStatus.ERROR;
                            }
                        }
                    };

                    // SwingWorker runs doInBackground on its own background thread.
                    worker.execute();

                    // Disposing closes the modal dialog, so the prompt.show call below returns
                    // while the worker keeps running.
                    prompt.dispose();

                } catch (Throwable exc) {
                    exc.printStackTrace();
                    JOptionPane.showMessageDialog(parent, "Unable to create report:\n\n" + exc.getLocalizedMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);

                }

            }


        });

        // Blocks until Run or Cancel disposes the dialog; the returned flag is not used here.
        prompt.show(parent);

    }

    public void showReport() {
        showReport(fileName);
    }

    public static void showReport(String fileName) {
        // Wraps the path in a File and delegates to the File overload.
        showReport(new File(fileName));
    }

    /**
     * Opens the file in the desktop's default application. On failure the user is told where
     * the file is.
     */
    public static void showReport(File file) {
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception exc) {
            exc.printStackTrace();
            showErr(file);
        }

    }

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
        JOptionPane.showMessageDialog(null, "Unable to launch default browser.\nYour HTML report is available at\n" + file, "Error",
                JOptionPane.ERROR_MESSAGE);
    }
}
