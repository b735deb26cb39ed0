package sps.xd.docdesign.report;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docutils.report.ReportLogMessage;
import sps.xd.docutils.report.ReportStatus;

/**
 * A panel that displays a list of report generator log messages
 */
@SuppressWarnings("serial")
public class ReportLogMessagesPanel extends JPanel {

	protected int errors = 0;
	protected int warnings = 0;
	
	/**
	 * Create a new report log messages panel with the given messages.
	 * @param messages the list of report log messages to display.
	 */
	public ReportLogMessagesPanel(List<ReportLogMessage> messages) {
		this.setLayout(new MigLayout());
		// Uses the list background so the stacked message panels look like a list.
		this.setBackground(UIManager.getColor("List.background"));
		// Every message is shown. Only ERROR and WARNING statuses are counted, so other statuses
		// appear in neither total.
		for (ReportLogMessage message : messages) {
			if (message.getStatus() == ReportStatus.ERROR) {
				errors++;
			}
			if (message.getStatus() == ReportStatus.WARNING) {
				warnings++;
			}
			this.add(new ReportLogMessagePanel(message), new CC().growX().pushX().wrap());
		}
	}

	/**
	 * Get the number of error messages shown
	 * @return the error count
	 */
	public int getErrors(){
		return errors;
	}

	/**
	 * Get the number of warning messages shown
	 * @return the warning count
	 */
	public int getWarnings(){
		return warnings;
	}
}
