package sps.xd.docdesign.wizard;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;

import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.wizard.ui.WizardDialog;
import sps.xd.docdesign.wizard.ui.WizardUIBase;
import sps.xd.docdesign.wizard.ui.WizardUserInputValidationException;
import sps.xd.swing.ProgressDialog;

/**
 * A wizard: its form is shown in a modal dialog, and the values entered are handed to doAction.
 */
public abstract class WizardBase {

	/**
	 * Form values of the last run.
	 */
	protected Map info;

	public abstract WizardUIBase getComponent();

	public abstract void doAction(Window owner, WizardInput input, Map formOutput) throws Throwable;

	/**
	 * The .xtl to open after the wizard, or null.
	 */
	public abstract File getXTLFile();

	public Map getInfo() {
		return info;
	}

	/**
	 * Shows the form until the action succeeds, then returns getXTLFile(). Invalid input is
	 * reported and the form shown again. Cancel, or any other failure (reported), returns null.
	 */
	public File show(Window owner) {
		WizardUIBase ui = getComponent();
		WizardDialog dialog = new WizardDialog(ui, owner);
		while (dialog.show()) {
			info = ui.getInfo();
			try {
				doAction(dialog.getWindow(), ui.getInput(), info);
				return getXTLFile();
			} catch (WizardUserInputValidationException e) {
				JOptionPane.showMessageDialog(owner, e.getMessage(), ui.getTitle(), JOptionPane.WARNING_MESSAGE);
			} catch (Throwable t) {
				t.printStackTrace();
				JOptionPane.showMessageDialog(owner, t.getMessage() != null ? t.getMessage() : t.toString(),
						ui.getTitle(), JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		return null;
	}

	/**
	 * Runs the adapter's conversion with the form values and waits for it, behind a progress
	 * dialog unless there is no screen; then writes the result to its standard location on this
	 * thread. A conversion error is thrown here; a cancel gives an InterruptedException.
	 */
	protected ConversionAdapterActionResult doConversionAdapterAction(Window owner, ConversionAdapter adapter,
			Map formOutput) throws Exception {
		final ProgressDialog progress = GraphicsEnvironment.isHeadless() ? null
				: new ProgressDialog(owner, "Import", "Running " + formOutput.get(WizardUIBase.CMD));
		final CountDownLatch done = new CountDownLatch(1);
		final ConversionResult[] result = new ConversionResult[1];
		final Throwable[] error = new Throwable[1];
		ConversionProgressListener listener = new ConversionProgressListener() {
			private int percent;

			public void notifyProgress(int percentage, String message) {
				percent = percentage;
				notifyProgress(message);
			}

			public void notifyProgress(String message) {
				if (progress != null) {
					progress.progressChanged(percent, message);
				}
			}

			public void notifyConversionComplete(ConversionResult conversionResult) {
				result[0] = conversionResult;
				finished();
			}

			public void notifyException(Throwable e) {
				error[0] = e;
				finished();
			}

			private void finished() {
				done.countDown();
				if (progress != null) {
					progress.progressCompleted();
				}
			}
		};

		adapter.convert(formOutput, listener);
		if (progress != null) {
			// modal: returns when the conversion completes or the user cancels
			progress.setVisible(true);
			if (progress.isCancelled()) {
				throw new InterruptedException("The conversion was cancelled.");
			}
		}
		done.await();
		if (error[0] instanceof Exception) {
			throw (Exception) error[0];
		} else if (error[0] != null) {
			throw (Error) error[0];
		}
		File file = adapter.writeConversionResultToStandardLocation(result[0], listener);
		return new ConversionAdapterActionResult(file, result[0]);
	}
}
