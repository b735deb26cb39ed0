/*
 * Base for modal report-option dialogs. A subclass adds its own fields to the dialog and then
 * calls init, which adds the shared button row and wires the cancel and output listeners. Pressing
 * an output button runs the subclass's validate hook and maps the button to an output mode. For
 * the two save modes it also asks for a target file, and only after that does it clear the
 * cancelled flag and forward the event to the listener given to setReportActionListener. show
 * blocks on the modal dialog and returns whether the user went through without cancelling.
 */
package sps.xd.docdesign.report;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.JXHyperlink;

import sps.xd.docutils.report.ReportLogMessage;

public class ReportPromptBase {

    /**
     * Starts true, so closing the dialog with the window control, which runs neither listener,
     * still counts as cancelled; only the output listener clears it.
     */
    protected boolean cancelled = true;

    protected JDialog dialog;

    /**
     * Null until a save target has been chosen; the next file chooser is also opened from this
     * file.
     */
    protected File saveAsFile = null;

    protected JButton saveAsPDF;

    protected JButton saveAsHTML;

    protected JXHyperlink help;

    protected JButton runReport;

    protected JButton cancel;

    /**
     * Receives the triggering event after validation and any file choice; when it is null, the
     * dialog only records the outcome.
     */
    protected ActionListener reportActionListener = null;

    /**
     * The relative path resolves against the working directory; when the file is absent, the user
     * is told the absolute path that was tried.
     */
    protected Action helpAction = new AbstractAction("Help") {
        public void actionPerformed(ActionEvent e) {
            File f = new File("docs\\report\\xtencil_report.htm");
            if (!f.exists()) {
                JOptionPane.showMessageDialog(dialog, "Unable to find reporting docs at " + f.getAbsolutePath());
            } else
                ReportGenerator.showReport(f.getAbsolutePath());
        }
    };

    protected ReportPromptBase(Window owner, String title) {
        // DEFAULT_MODALITY_TYPE makes the dialog modal, so setVisible in show blocks until the
        // dialog is disposed or hidden.
        dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
    }

    /**
     * Must run after the subclass has set a MigLayout and added its own fields, because the CC
     * constraints below need that layout and should place the buttons after the fields.
     */
    protected void init() {
        saveAsHTML = new JButton("Save as HTML...");
        saveAsPDF = new JButton("Save as PDF...");

        help = new JXHyperlink(helpAction);

        runReport = new JButton("Run Report");
        cancel = new JButton("Cancel");
        // span().split() opens one cell across the row that the following buttons share, and the
        // tags let MigLayout order them by platform button convention.
        dialog.add(saveAsHTML, new CC().tag("left").span().split());
        dialog.add(help, new CC().tag("help2"));
        dialog.add(runReport, new CC().tag("ok"));
        dialog.add(cancel, new CC().tag("cancel"));

        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                dialog.dispose();
            }
        });

        ActionListener outputListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A failed validation leaves the dialog open and the cancelled flag unchanged.
                if(!validate())
                    return;
                ReportOutputMode reportOutputMode = getReportOutputMode(e.getSource());

                if (reportOutputMode != ReportOutputMode.DISPLAY) {
                    JFileChooser fileChooser = new JFileChooser(saveAsFile);

                    if (reportOutputMode == ReportOutputMode.SAVE_AS_HTML) {
                        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("HTML File", "html"));
                    } else if (reportOutputMode == ReportOutputMode.SAVE_AS_PDF) {
                        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("PDF File", "pdf"));
                    }

                    // Backing out of the save dialog returns to the options dialog instead of
                    // cancelling it.
                    if (fileChooser.showSaveDialog(dialog.getOwner()) != JFileChooser.APPROVE_OPTION)
                        return;

                    saveAsFile = fileChooser.getSelectedFile();
                }
                // Cleared before forwarding, so the listener sees an accepted run.
                cancelled = false;
                if (reportActionListener != null)
                    reportActionListener.actionPerformed(e);
            }
        };
        saveAsPDF.addActionListener(outputListener);
        saveAsHTML.addActionListener(outputListener);
        runReport.addActionListener(outputListener);
    }

    public void reportRunnerErrors(List<ReportLogMessage> messages) {

    }

    protected void setReportActionListener(ActionListener reportActionListener) {
        this.reportActionListener = reportActionListener;
    }

    /**
     * Compares by identity with the two save buttons; any other source, including Run Report,
     * yields DISPLAY.
     */
    public ReportOutputMode getReportOutputMode(Object button) {
        ReportOutputMode reportOutputMode = ReportOutputMode.DISPLAY;

        if (button == saveAsPDF) {
            reportOutputMode = ReportOutputMode.SAVE_AS_PDF;
        } else if (button == saveAsHTML) {
            reportOutputMode = ReportOutputMode.SAVE_AS_HTML;
        }
        return reportOutputMode;
    }

    /**
     * Returns true only after an output button passed validation and any file choice.
     */
    public boolean show(Component relativeTo) {
        dialog.setLocationRelativeTo(relativeTo);
        dialog.setVisible(true);
        return !isCancelled();
    }

    /**
     * Hook for subclasses to check their input and show their own error message; the base accepts
     * everything.
     */
    protected boolean validate() {
        return true;
    }

    public void dispose() {
    	dialog.dispose();
    }
    
    public boolean isCancelled() {
        return cancelled;
    }

    public File getSaveAsFile() {
        return saveAsFile;
    }
}
