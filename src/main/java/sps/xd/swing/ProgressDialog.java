/*
 * Modal dialog that shows progress reported through ProgressListener calls, moving each update
 * onto the Swing event thread. Sub-listeners map a child task's 0 to 100 onto a share of the bar,
 * and completion disposes the dialog. Cancel sets a flag that the worker can poll.
 */
package sps.xd.swing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ProgressDialog extends JDialog implements ProgressListener {
	private JLabel detailsLabel;
	private JProgressBar progressBar;
	private JButton cancelButton;	
	/**
	 * These flags are volatile because listener calls can set them off the event thread while
	 * Swing code and the worker read them.
	 */
	private volatile boolean done = false;
	private volatile boolean cancelled = false;

	public ProgressDialog(Window parent, String title, String description) {
		super(parent, title, JDialog.DEFAULT_MODALITY_TYPE);
        this.setLayout(new MigLayout());
        this.add(new JLabel(description), new CC().wrap());
        this.add(detailsLabel = new JLabel("starting"), new CC().minWidth("250lp").wrap());
        this.add(progressBar = new JProgressBar(), new CC().growX().pushX().wrap());
        this.add(cancelButton = new JButton("Cancel"), new CC().tag("cancel"));
        
        ActionListener cancel = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				dispose();
			}
		};
		cancelButton.addActionListener(cancel);
        pack();
	}
	
	public ProgressListener getSubProgressListener(final int endPercent, final String endDetails, final boolean lastChild) {
		return new ProgressListener() {
			
			@Override
			public void progressChanged(int percentDone, String details) {
				// Multiplying before dividing keeps precision: with endPercent 40, a child at 50
				// gives 2000 / 100 = 20, whereas dividing 50 / 100 first would give 0.
				ProgressDialog.this.progressChanged(percentDone * endPercent / 100, details);
			}
			
			@Override
			public void progressCompleted() {
				if (!lastChild)
					ProgressDialog.this.progressChanged(endPercent, endDetails);
				else 
					ProgressDialog.this.progressCompleted();
			}
		};
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setProgress(int val, String details) {
		detailsLabel.setText(details);
		progressBar.setValue(val);
	}
	
	@Override
	public void setVisible(boolean b) {
		// After completion, showing is skipped, so a modal setVisible(true) that arrives after the
		// work has finished cannot block with nothing left to close it.
		if (!b || !done)
			super.setVisible(b);
	}
	
	@Override
	public void progressChanged(final int percentDone, final String details) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setProgress(percentDone, details);
			}
		});

	}

	@Override
	public void progressCompleted() {
		// Set before the dispose is queued, so a later setVisible(true) already sees it.
		done = true;		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				dispose();				
			}
		});
	}

}
