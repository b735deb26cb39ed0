/*
 * Builds a wizard page with a "Map Name" text field and a hint label under it, vertically centered
 * with MigLayout. When a MapCache is given, the field gets autocompletion from a
 * MapCompletionProvider over that cache, shown as the user types; a null cache leaves a plain text
 * field.
 */
package sps.xd.docdesign.deployer;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.fife.ui.autocomplete.AutoCompletion;

import sps.xd.docdesign.mapindex.MapCache;
import sps.xd.docdesign.mapindex.MapCompletionProvider;
import sps.xd.docdesign.mapindex.MapIndexer;
import sps.xd.docdesign.wizard.ui.WizardPanelBase;

public class GetFromVCPanel extends WizardPanelBase {
	private MapCache maps;
	
	public GetFromVCPanel(MapCache maps) {
		this.maps = maps;
		// maps must be assigned before this call, because addComponents reads it to decide whether
		// to install completion.
		addComponents();
	}

	protected void addComponents() {
		setLayout(new MigLayout(new LC().alignY("center")));
		add(new JLabel("Map Name"));
		JTextField nameField = new JTextField();
		nameField.requestFocusInWindow();
		add(nameField, new CC().pushX().growX().wrap());
		// skip() leaves the label column empty so the hint lines up under the text field.
		add(new JLabel("begin typing to see suggestions"), new CC().alignX("center").skip());
		if (maps != null) {
			MapCompletionProvider provider = new MapCompletionProvider(maps);
			AutoCompletion over = new AutoCompletion(provider);
			over.install(nameField);
			MapIndexer.showOnKeypress(over, nameField);
		}
	}

}
