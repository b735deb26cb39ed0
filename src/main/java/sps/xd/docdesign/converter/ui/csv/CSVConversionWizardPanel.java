/*
 * Lays out a CSV conversion form with a package field, a Java name field, a Read/Write map
 * direction combo that starts at Read, and a file browse row. The constructor does all the setup
 * and init is empty. actionPerformed fills the file field from chooseFile when BROWSE_FILE_CMD
 * arrives.
 */
package sps.xd.docdesign.converter.ui.csv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.converter.ui.AbstractJWizardPanel;

public class CSVConversionWizardPanel extends AbstractJWizardPanel implements ActionListener {

    public static final String BROWSE_FILE_CMD = "BROWSE_FILE";

    public CSVConversionWizardPanel() {
        super();
        this.setLayout(new MigLayout(new LC().alignY("center")));
        this.javaPackageField = createLabelAndField("Package", new CC().wrap());
	    this.createLabelAndField("Java Name", new CC().wrap());

	    this.mapSideComboBox = createLabelAndComboBox("Map Direction", new String[] { "Read", "Write" }, "Read", new CC().wrap());

        this.fileFld = new JTextField();
        this.createBrowseFilePanel("File", fileFld, BROWSE_FILE_CMD, new CC().wrap());
    }

    protected void init() {

    }

    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals(BROWSE_FILE_CMD)) {
            this.fileFld.setText(chooseFile(".csv", fileFld.getText()));
        }
    }

    /**
     * The null initializer runs after super() but before the constructor body, so it does not undo
     * the assignment made there.
     */
    private JTextField fileFld = null;

}
