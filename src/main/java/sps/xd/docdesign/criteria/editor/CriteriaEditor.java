/*
 * Builds a panel with a description label above one checkbox for each DesignRule found in the
 * configurable rules package, plus optional cancel and save buttons. During construction,
 * initChoicePanel calls the subclass's loadCriteria before it creates the boxes, then ticks each
 * box whose rule label matches a rule in c. Pressing save, or calling save(), passes the ticked
 * rules to storeCriteria under the current name. componentMap links each discovered rule to its
 * box for both loading and storing.
 */
package sps.xd.docdesign.criteria.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.criteria.DesignCriteria;
import sps.xd.docdesign.criteria.DesignCriteriaStoreFactory;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.defaultImpl.DesignCriteriaImpl;
import sps.xd.docdesign.criteria.reflect.DesignRuleFinder;

/**
 * A user interface by which the end-user can load, edit and store design criteria.
 *
 */
public abstract class CriteriaEditor extends JPanel  implements ActionListener {
	protected List <DesignRule> availableRules;
	public Collection <DesignRule> getAvailableRules () {return availableRules;}

	public void setName (String name) {this.name = name;}
	public String getName () {return this.name;}

	public void save() {
		storeCriteria (getName());
	}

	/**
	 * The constructor has already built the panel with the flag off, so turning it on adds the
	 * save and cancel buttons now.
	 */
	public void setControlsEnabled (boolean controlsEnabled) {
		this.controlsEnabled = controlsEnabled;
		initSavePanel();
	}
	/**
	 * @param c The DesignCriteria to set
	 */
	public void setCriterai(DesignCriteria c) {
		this.c= c;
	}
	public DesignCriteria getCriteria () {
		return c;
	}

	protected abstract void loadCriteria() ;
	public CriteriaEditor() {
		init();
	}
	private void init() {
		setLayout();
		initComponents();
	}
	/**
	 * addDescription swaps this layout for a MigLayout before any component is added.
	 */
	private void setLayout() {
		setLayout(new BorderLayout());
	}
	/**
	 * The initial display just allows the user to choose a set of checkboxes which correspond
	 * to the rules involved in the new Criteria.
	 * The package provides the manner in which rule implementations are discovered.
	 */
	private void initComponents() {
		// The finder returns null when it cannot locate its own class resource, which is why the
		// rule loops below check availableRules for null.
		availableRules = DesignRuleFinder.construct("sps.xd.docdesign.criteria.rules.configurable");
		addDescription ();
		initChoicePanel();
		initSavePanel();
	}

	private void addDescription() {
		setLayout(new MigLayout());
		JLabel label = new JLabel();
        
        label.setText("<html>" + DESCRIPTION_TEXT + "</html>");

		add (label, new CC().wrap());
	}

	private void initChoicePanel() {
		choicePanel = new JPanel();
		addChoices(choicePanel, availableRules);
		JScrollPane scrollPane = new JScrollPane(choicePanel);
		add (scrollPane, new CC().push().grow());
	}

	private void addChoices(JPanel panel, List <DesignRule> availableRules) {
		// Subclasses must leave c non-null here, because the loop below reads c.getDesignRules().
		// componentMap is still empty at this point, so loadCriteria cannot tick any boxes itself.
		loadCriteria();
		panel.setLayout(new BorderLayout());
		if (availableRules != null) {
			panel.setLayout(new MigLayout());
			for (DesignRule r : availableRules) {
				boolean matched = false;
				JCheckBox choice = new JCheckBox(r.getDescription());
				for (DesignRule m : c.getDesignRules()) {
					// Rules are matched by label rather than by identity, because c may hold
					// different instances. For example, a stored rule with the same label as a
					// discovered rule ticks the discovered rule's box.
					if (m.getLabel().equals(r.getLabel())) {
						matched = true;
						break;
					}
				}
				choice.setSelected(matched);
				choice.setToolTipText(r.getLabel());
				panel.add(choice,new CC().wrap());	
				componentMap.put(r,choice);
			}
		}
	}


	private void initSavePanel() {
		if (controlsEnabled) {
			JPanel southPanel = new JPanel();
			southPanel.setLayout(new FlowLayout());
			// The cancel button is added first, so it sits to the left of save in the flow layout;
			// each button reports its label text as the action command that actionPerformed
			// compares.
			JButton savebutton = new JButton(CANCEL_TEXT);
			savebutton.addActionListener(this);
			southPanel.add(savebutton);
			savebutton= new JButton(SAVE_TEXT);
			savebutton.addActionListener(this);
			southPanel.add(savebutton);
			add(southPanel,BorderLayout.SOUTH);
		}
	}

	/**
	 * Ticks boxes only for rules that are equal, by their equals and hashCode, to a discovered
	 * instance used as a componentMap key.
	 */
	protected void loadCriteria (DesignCriteria criteria) {
		if (criteria != null) {
			Collection <DesignRule> rules = criteria.getDesignRules();
			for (DesignRule r : rules) {
				JCheckBox check = componentMap.get(r);
				if (check != null) {
					check.setSelected(true);
				}
			}
		}
	}
	/**
	 * Builds a fresh DesignCriteriaImpl instead of updating c. An IOException from the store is
	 * only printed, so callers of save() get no sign of failure.
	 */
	protected void storeCriteria(String name) {
		DesignCriteria c = new DesignCriteriaImpl();
		c.setLabel(name);
		if (availableRules != null) {
			for (DesignRule r : availableRules) {
				JCheckBox check = componentMap.get(r);
				if (check != null && check.isSelected()) {
					c.add(r);
				}
			}
		}
		try {
			DesignCriteriaStoreFactory.getInstance().getStore().save(c, name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals(SAVE_TEXT)) {
			save();
		}
		// Cancel leaves the panel and the criteria unchanged.
		if (event.getActionCommand().equals(CANCEL_TEXT)) {

		}
	}

	/**
	 * The standalone main of AlaCarteRuleEditor passes these values to setSize.
	 */
	protected int WIDTH = 240;
	protected int HEIGHT = 360;

	protected JPanel choicePanel;

	protected Map <DesignRule, JCheckBox> componentMap = new HashMap<DesignRule, JCheckBox>();
	protected DesignCriteria c = null;

	private static final String SAVE_TEXT  = "save";
	private static final String CANCEL_TEXT  = "cancel";

	private boolean controlsEnabled = false;
	/**
	 * Label and store key that save() uses until setName is called.
	 */
	private String name = "designCritera";

	private static final String DESCRIPTION_TEXT  = "" +
			"Select which design conditions to warn about at compile time:";
}
