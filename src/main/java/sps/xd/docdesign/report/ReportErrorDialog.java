package sps.xd.docdesign.report;

import com.google.common.base.Joiner;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docutils.report.ReportLogMessage;
import sps.xd.swing.XDDialog;

/**
 * A dialog to display a list of report generator error messages.
 */
public class ReportErrorDialog {

	protected XDDialog dialog;
	protected List<ReportLogMessage> messages;
	protected JScrollPane messagesScrollPane;
	protected JButton ignoreButton;
	protected JButton cancelButton;
	protected JLabel summaryLabel;
	protected boolean abort;

	/**
	 * Create a new error dialog
	 * @param owner the owner window
	 */
	public ReportErrorDialog(Window owner) {
		// The dialog is modal, so setVisible in show blocks until a button disposes it, and only
		// then is the abort flag read.
		this.dialog = new XDDialog(owner, "Reporting errors and warnings", true);
		initComponents();
		initLayout();
		this.dialog.pack();
	}

	protected void initComponents() {
		messagesScrollPane = new JScrollPane();
		ignoreButton = new JButton("Ignore");
		cancelButton = new JButton("Abort");
		summaryLabel = new JLabel();
		final ActionListener btnListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == cancelButton) {
					// Only Abort sets the flag. Ignore just disposes the dialog, so show returns
					// true.
					abort = true;
				}
				dialog.dispose();
			}
		};
		ignoreButton.addActionListener(btnListener);
		cancelButton.addActionListener(btnListener);
	}

	protected void initLayout() {
		dialog.setLayout(new MigLayout(new LC().minHeight("250lp").minWidth("500lp")));
		dialog.add(summaryLabel, new CC().wrap());
		dialog.add(messagesScrollPane, new CC().push().grow().wrap());
		dialog.add(ignoreButton, new CC().split().span().tag("ok"));
		dialog.add(cancelButton, new CC().tag("cancel"));
	}

	/**
	 * Show the error dialog and allow the user to decide whether to abort or continue processing
	 * @param parent parent component for positioning
	 * @param errors list of errors to display
	 * @return <tt>true</tt> if the user selected to ignore the errors, <tt>false</tt> otherwise
	 */
	public boolean show(Component parent, List<ReportLogMessage> errors) {
		this.messages = errors;
		// Reset on each call so a reused dialog does not keep an earlier Abort.
		this.abort = false;

		ReportLogMessagesPanel msgsPanel = new ReportLogMessagesPanel(errors);
		messagesScrollPane.setViewportView(msgsPanel);

		// skipNulls drops a zero count, so 2 errors and 0 warnings reads "2 errors" with no
		// dangling "and".
		String summary = "<html>Report generation resulted in "
			+ Joiner.on(" and ").skipNulls().join(
				formatCount(msgsPanel.getErrors(), "error"),
				formatCount(msgsPanel.getWarnings(), "warning"));
		summary += ". Ignore or abort report creation?</html>";
		summaryLabel.setText(summary);

		// Repack because the summary and the message list change the preferred size on every call.
		this.dialog.pack();
		this.dialog.setLocationRelativeTo(parent);
		this.dialog.setVisible(true);
		return !abort;
	}

	/**
	 * Format a count and word with an optional 's' if the count is greater than one.
	 * @param n the count
	 * @param word the word to pluralize
	 * @return the bold count followed by the pluralized word or <tt>null</tt> if count is 0
	 */
	protected String formatCount(int n, String word) {
		// basic pluralization
		String plural = n > 1
			? "s" : "";
		// For example, 1 gives "<b>1 error</b>" and 3 gives "<b>3 errors</b>". A count of 0 or
		// less gives null, which the summary join skips.
		return n > 0
			? "<b>" + n + " " + word + plural + "</b>" : null;
	}
}
