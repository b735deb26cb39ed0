package sps.xd.docdesign.report;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.StringWriter;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docutils.report.ReportLogMessage;

/**
 * A panel that displays a report generator log message
 */
@SuppressWarnings("serial")
public class ReportLogMessagePanel extends JPanel {

	protected JLabel messageLabel;
	protected JCheckBox viewDetails;
	protected JLabel detailsLabel;

	/**
	 * Create a new report log message panel with the given message
	 * @param message the details of the error message to display
	 */
	public ReportLogMessagePanel(ReportLogMessage message) {
		messageLabel = new JLabel();
		viewDetails = new JCheckBox("Show Details");
		detailsLabel = new JLabel();
		// hideMode 2 makes the hidden details label take no space, so the panel collapses while
		// details are hidden.
		this.setLayout(new MigLayout(new LC().hideMode(2)));
		this.add(messageLabel, new CC().growX().pushX());
		this.add(viewDetails, new CC().wrap());
		this.add(detailsLabel, new CC().gapLeft("20lp"));
		viewDetails.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				showDetails(viewDetails.isSelected());
			}
		});
		showDetails(false);

		Throwable cause = message.getCause();
		// A set message takes precedence. In that case no details are filled in, even if there is
		// a cause.
		if (message.getMessage() != null) {
			messageLabel.setText(message.getMessage());
		} else if (cause != null) {
			String msg = cause.getLocalizedMessage();
			messageLabel.setText(msg != null ? msg : "Internal error: " + cause.toString());
			// The trace starts at the cause's own cause, because the cause itself is already shown
			// in the message label.
			detailsLabel.setText(getCauseTrace(cause.getCause()));
		} else {
			messageLabel.setText("???");
		}

		// hide details checkbox when there are no details
		if (detailsLabel.getText() == null || detailsLabel.getText().isEmpty()) {
			viewDetails.setVisible(false);
		}
	}

	/**
	 * Show the details or not depending on the given value
	 * @param enable <tt>true</tt> if the details should be made visible, <tt>false</tt> otherwise
	 */
	public void showDetails(boolean enable) {
		detailsLabel.setVisible(enable);	
	}

	/**
	 * Joins the localized messages of a cause chain with <br> inside <html>. For example, A caused
	 * by B gives "<html>A<br>B</html>". A null start gives "".
	 */
	private static String getCauseTrace(Throwable cause) {
		boolean empty = true;
		StringWriter sw = new StringWriter();
		sw.append("<html>");
		while (cause != null) {
			if (empty) {
				empty = false;
			} else {
				sw.append("<br>");
			}
			String msg = cause.getLocalizedMessage();
			sw.append(msg != null ? msg : cause.toString());
			cause = cause.getCause();
		}
		sw.append("</html>");

		// if trace was empty, just don't show anything
		if (empty) {
			return "";
		}
		// JLabel HTML ignores raw newlines, so newlines inside messages become <br> as well.
		return sw.toString().replace("\n", "<br>");
	}
}
