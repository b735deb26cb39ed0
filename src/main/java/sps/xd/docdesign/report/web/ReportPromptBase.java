/*
 * Base for modal report option dialogs. Subclasses lay out their own fields in the dialog and then
 * call init to add the Run and Cancel buttons. Cancel marks the prompt cancelled and disposes it.
 * Run calls the overridable validate; if that passes, it clears the cancelled flag and forwards
 * the event to the listener set with setReportActionListener. show blocks until the dialog is
 * disposed and reports whether Run was accepted.
 */
package sps.xd.docdesign.report.web;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;

import net.miginfocom.layout.CC;

public class ReportPromptBase {

    /**
     * Starts true, so closing the window without pressing Run counts as cancelled.
     */
    protected boolean cancelled = true;
    protected JDialog dialog;
    protected File saveAsFile = null;
    protected JButton runReport;
    protected JButton cancel;
    protected ActionListener reportActionListener = null;

    protected ReportPromptBase(Window owner, String name) {
        // DEFAULT_MODALITY_TYPE makes the dialog modal, which is why show blocks until the dialog
        // is disposed.
        dialog = new JDialog(owner, name, JDialog.DEFAULT_MODALITY_TYPE);
    }

    protected void init() {
        dialog.add(runReport = new JButton("Run Report"), new CC().tag("ok"));

        dialog.add(cancel = new JButton("Cancel"), new CC().tag("cancel"));

        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                dialog.dispose();
            }
        });

        ActionListener runAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (!validate()) {
                    return;
                }
                // Cleared before the listener runs, so a listener that disposes the dialog still
                // leaves show returning true.
                cancelled = false;
                if (reportActionListener != null) {
                    reportActionListener.actionPerformed(e);
                }
            }

        };

        runReport.addActionListener(runAction);
    }

    protected void setReportActionListener(ActionListener reportActionListener) {
        this.reportActionListener = reportActionListener;
    }

    public boolean show(Component owner) {

        dialog.setLocationRelativeTo(owner);

        dialog.setVisible(true);

        return !isCancelled();

    }

    /**
     * The default accepts everything. Subclasses return false to keep the dialog open, after
     * showing their own message.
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
