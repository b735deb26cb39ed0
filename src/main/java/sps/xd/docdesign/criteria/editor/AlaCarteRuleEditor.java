/*
 * Edits an a-la-carte criteria. loadCriteria replaces c with a new DesignCriteriaSpecifiedImpl,
 * and storeCriteria refills that same object from the ticked boxes before calling its
 * toProperties. The superclass constructor calls loadCriteria before this constructor body runs,
 * so on that first load p is still null and componentMap is still empty.
 */
package sps.xd.docdesign.criteria.editor;

import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.defaultImpl.DesignCriteriaSpecifiedImpl;

public class AlaCarteRuleEditor extends CriteriaEditor {
	public AlaCarteRuleEditor (XDProperties p) {
		this.p = p;
	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.criteria.editor.CriteriaEditor#loadCriteria()
	 */
	@Override
	public void loadCriteria () {
		c = new DesignCriteriaSpecifiedImpl(true);
		Collection <DesignRule> rules = c.getDesignRules();
		for (DesignRule r : rules) {
			JCheckBox check = componentMap.get(r);
			if (check != null) {
				check.setSelected(true);
			}
		}
	}

	/**
	 * The cast relies on c still being the object loadCriteria created; a criteria of another type
	 * set through setCriterai would make it throw ClassCastException.
	 */
	protected void storeCriteria(String name) {
		c.getDesignRules().clear();
		c.setLabel(name);
		if (getAvailableRules() != null) {
			for (DesignRule r : getAvailableRules()) {
				JCheckBox check = componentMap.get(r);
				if (check != null && check.isSelected()) {
					c.add(r);
				}
			}
		}
		((DesignCriteriaSpecifiedImpl) c).toProperties();
	}

    public static void main(String arg[]){
    	JFrame f = new JFrame("A la Carte Rules Editor");
    	AlaCarteRuleEditor value = new AlaCarteRuleEditor(new XDProperties(f));
    	f.getContentPane().add(value);
    	f.setSize(value.WIDTH, value.HEIGHT);
    	f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    	f.pack();
    	f.setVisible(true);
    }

    XDProperties p = null;
}
