/*
 * Runs two scripts in the Script Console, one that prints a sum and the value of xd == null and
 * one that cannot parse, checks the output pane after each, then checks that Close hides the
 * console dialog. The test is skipped on a headless host.
 */
package sps.xd.docdesign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import org.junit.Assume;
import org.junit.Test;

/** Tools > Script Console: a script runs in the console's engine and its output is shown. Needs a display. */
public class ScriptConsoleTest {

	@Test public void scriptOutputAndErrorsAreShown() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ScriptConsole console = new ScriptConsole(null);
		// languages holds the script engines found; with none there is nothing to run a script in.
		assertFalse("no script engine on the class path", console.languages.isEmpty());

		console.scriptTextArea.setText("print('sum ' + (1 + 2)); print(xd == null)");
		console.run();
		assertTrue(console.outputTextArea.getText(), console.outputTextArea.getText().contains("sum 3"));
		// The second print writes true, the value of xd == null in the console's engine.
		assertTrue(console.outputTextArea.getText().contains("true"));

		console.scriptTextArea.setText("this is not a script <b>");
		console.run();
		// A script that fails to parse shows ERROR in the output instead of throwing.
		assertTrue(console.outputTextArea.getText().contains("ERROR"));

		console.closeButton.doClick();
		// After Close, no visible dialog carries the console's title.
		for (Window w : Window.getWindows())
			assertFalse(w instanceof Dialog && w.isVisible() && "Scripting Console".equals(((Dialog) w).getTitle()));
	}
}
