package sps.xd.docdesign.report;

import java.awt.Window;

import sps.xd.docutils.report.ReportProgressListener;
import sps.xd.swing.ProgressDialog;
import sps.xd.swing.ProgressListener;

/**
 * Modal progress dialog for report building. The caller's setVisible wait ends when reportDone is
 * called.
 */
public class ReportProgress extends ProgressDialog implements ReportProgressListener {

	/**
	 * Create the report progress dialog
	 * @param parent the parent window
	 */
	public ReportProgress(Window parent) {
		super(parent, "Building Report...", "Building report:");
	}

	/**
	 * Get a report progress listener that forwards to a sub progress listener of this dialog.
	 * @param percentageOfTotalTask the fraction (as a percentage) of the total task that this listener represents.
	 * @param caption the caption for the sub progress.
	 * @param fillOnCompletion passed on to the sub progress listener.
	 * @return a report progress listener representing the given percentage of the total task.
	 */
	public ReportProgressListener getSubListener(
		final int percentageOfTotalTask,
		String caption,
		boolean fillOnCompletion) {
			// Sub-task progress is relative to its share. With a share of 50, finishing the
			// sub-task advances the whole bar by half.
			final ProgressListener listener = getSubProgressListener(percentageOfTotalTask, caption, fillOnCompletion);
			return new ReportProgressListener() {
				@Override
				public void reportProgress(int doneInSubTask, String msg) {
					listener.progressChanged(doneInSubTask, msg);
				}
				@Override
				public void reportDone() {
					listener.progressCompleted();
				}
			};
	}

	/**
	 * Reports directly against the whole task rather than a sub-task share.
	 */
	public void reportProgress(int doneInTask, String msg) {
		progressChanged(doneInTask, msg);
	}

	/**
	 * Must be called when the report has finished running or there has been an error to close the dialog
	 * @see ProgressDialog#progressCompleted()
	 */
	public void reportDone(){
		// Closes the dialog, which releases the blocked setVisible call in ReportGenerator.
		progressCompleted();
	}
}
