/*
 * Extends the SwingX find bar with a Close button and a Regex checkbox whose state is saved to and
 * restored from the application properties. The checkbox sets the pattern model's match rule:
 * "contains" when cleared, and an empty rule, meaning raw regex, when checked. initComponents
 * creates the widgets and the persister, build lays them out, and bind wires the close action and
 * the checkbox listener.
 */
package sps.xd.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.search.PatternModel;
import org.jdesktop.swingx.search.Searchable;

@SuppressWarnings("serial")
public class FindBar extends JXFindBar {
	/**
	 * These fields have no initializers because initComponents assigns them, and an initializer
	 * would overwrite any value set while the superclass constructor runs.
	 */
	protected JButton close;
	protected JCheckBox regex;
	protected SwingPropertyPersister persister;
	
	public FindBar(Searchable searchable) {
		super(searchable);
	}
	
	@Override
	protected void bind() {
		super.bind();
		
		close.setAction(getActionMap().get("close"));
		
		// The checkbox state was restored in initComponents, before the listener below exists.
		if (regex.isSelected())
			getPatternModel().setMatchRule("");
		
		regex.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				try {
					persister.save();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// we have a custom regex checkbox rather than a search mode in the pattern model
				// so need to adjust the rule directly; an empty rule means a raw regex
				if (!regex.isSelected())
					getPatternModel().setMatchRule("contains");
				else 
					getPatternModel().setMatchRule("");
			}
		});	
	}
	
	private boolean isRawRegex() {
		return getPatternModel().getMatchRule().isEmpty(); 
	}
	
	protected PatternModel createPatternModel() {
		return new XDPatternModel();
	}

	@Override
	protected void doFind() {
		// The cast holds because createPatternModel supplies an XDPatternModel. An invalid raw
		// regex reports not found instead of reaching the superclass search.
		if(isRawRegex() && ((XDPatternModel)getPatternModel()).isInvalidRawRegexp()) {
			showNotFoundMessage();
		} else {			
			super.doFind();
		}
	}

	
    @Override
    public void setVisible(boolean visible) {
    	// Restoring only on a hidden-to-shown change re-reads the saved checkbox state. If the
    	// state changes, the listener fires, and its save then finds nothing new to write.
    	if (visible && !isVisible()) {
    		persister.restore();
    	}
    	
    	super.setVisible(visible);
    };

	protected void build() {
		setLayout(new MigLayout());
		add(searchLabel,    new CC().gapRight("0"));		
		add(new JLabel(":"), new CC().gapLeft("0"));		
		add(searchField);
		add(findNext);
		add(findPrevious);
		add(regex);
		add(new JXHyperlink(getRegexHelpAction()));
		add(close, new CC().alignX("right").pushX());		
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		close = new JButton("Close");
		regex = new JCheckBox("Regex");
		// The name is the property key suffix, giving "sps.xd.findbar.regex". The persister
		// constructor rejects an unnamed component, so this call must come first.
		regex.setName("regex");
		
		// Not sure what the correct way of finding the actions by the localized text is.
		getAction("findNext").setName("Next");
		getAction("findPrevious").setName("Previous");
		
		
		persister = new SwingPropertyPersister("sps.xd.findbar.", regex);
		persister.restore();
	}
	
	public static Action getRegexHelpAction() {
		return new AbstractAction("?") {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Opens the regex documentation page through the Windows command shell; a
					// failure is only printed.
					Runtime.getRuntime().exec("cmd /c start http://download.oracle.com/javase/6/docs/api/java/util/regex/Pattern.html");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		};
	}

	
}
