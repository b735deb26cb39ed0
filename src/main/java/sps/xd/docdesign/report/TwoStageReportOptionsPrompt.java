/*
 * Modal prompt that collects sender and receiver map names, one per line, and returns them through
 * the TwoStageReportOptions getters. The constructor lays out two text areas with MigLayout and
 * attaches map-name completion when a cache is given. It then calls the base init, so the shared
 * buttons land below its fields. validate requires at least one name in each area before the base
 * dialog accepts a run.
 */
package sps.xd.docdesign.report;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.fife.ui.autocomplete.AutoCompletion;

import sps.xd.docdesign.mapindex.MapCache;
import sps.xd.docdesign.mapindex.MapCompletionProvider;
import sps.xd.docdesign.mapindex.MapIndexer;
import sps.xd.docutils.report.sets.TwoStageReportOptions;

public class TwoStageReportOptionsPrompt extends ReportPromptBase implements TwoStageReportOptions {

	private JTextArea senderMaps;
	private JTextArea receiverMaps;
	
	public TwoStageReportOptionsPrompt(Window owner, MapCache mapCache){
		super(owner, "MultiStage Report Options");
		
		// The layout must be set before anything is added, and before init, whose CC constraints
		// need it.
		dialog.setLayout(new MigLayout());
		dialog.add(new JLabel("<html>Enter one or more sender and receiver map names. Maps reported on are your local, checked out copies and not necessarily the latest in version control.</html>"),
				new CC().width("500lp").span().wrap());

		dialog.add(new JLabel("Sender Maps"), new CC().flowY());
		senderMaps = new JTextArea();
		dialog.add(new JScrollPane(senderMaps), new CC().minWidth("350lp").height("150lp").pushX().grow().wrap());
		
		dialog.add(new JLabel("Receiver Maps"), new CC().flowY());
		receiverMaps = new JTextArea();
		dialog.add(new JScrollPane(receiverMaps), new CC().minWidth("350lp").height("150lp").push().grow().wrap());

		// With a null cache the areas stay plain text with no completion, as when the standalone
		// reporting window opens this prompt.
		if(mapCache!=null){
			MapCompletionProvider mapCompletionProvider = new MapCompletionProvider(mapCache);
			
			// Both areas share one provider, but each gets its own AutoCompletion instance,
			// installed on that area alone.
			AutoCompletion ac1 = new AutoCompletion(mapCompletionProvider);
			ac1.install(senderMaps);
			MapIndexer.showOnKeypress(ac1, senderMaps);
			
			AutoCompletion ac2 = new AutoCompletion(mapCompletionProvider);
			ac2.install(receiverMaps);
			MapIndexer.showOnKeypress(ac2, receiverMaps);
		}
		init();
		
		dialog.pack();
	}
	
	@Override
	protected boolean validate(){
		// Sender is checked first, so with both areas empty only the sender error is shown.
		if(Iterables.isEmpty(getSenderMaps())){
			JOptionPane.showMessageDialog(dialog.getOwner(), "Specify a sender map", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(Iterables.isEmpty(getReceiverMaps())){
			JOptionPane.showMessageDialog(dialog.getOwner(), "Specify at least one receiver map", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	protected Iterable<String> parseMapInput(String input){
		// Surrounding whitespace and blank lines are dropped: " A\n\n B " yields "A" and "B", and
		// an all-blank area yields an empty iterable; each getter re-reads the text area on every
		// call.
		return Splitter.on('\n').trimResults().omitEmptyStrings().split(input);
	}
	
	@Override
	public Iterable<String> getSenderMaps() {
		return parseMapInput(senderMaps.getText());
	}

	@Override
	public Iterable<String> getReceiverMaps() {
		return parseMapInput(receiverMaps.getText());
	}

}
