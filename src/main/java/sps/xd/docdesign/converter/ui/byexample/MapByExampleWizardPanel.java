/*
 * Builds the map-by-example wizard form. It has an input format combo defaulting to flat file,
 * then a browse row for the sample input file, then an output format combo defaulting to XML, then
 * a browse row for the sample output file, then a package field prefilled with "formats.sap". Rows
 * are stacked by MigLayout wrap constraints and centred vertically. actionPerformed handles the
 * two command strings handed to createBrowseFilePanel and writes each chosen path back into its
 * own text field.
 */
package sps.xd.docdesign.converter.ui.byexample;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.converter.byexample.XDMapByExampleAdapter;
import sps.xd.docdesign.converter.ui.AbstractJWizardPanel;

public class MapByExampleWizardPanel extends AbstractJWizardPanel implements ActionListener {

    private static final String BROWSE_INPUT_FILE_CMD = "BROWSE_INPUT_FILE";
    private static final String BROWSE_OUTPUT_FILE_CMD = "BROWSE_OUTPUT_FILE";

    private JTextField sampleInputFileField;
    private JTextField sampleOutputFileField;


    /**
     * All layout happens here through init, so the panel is complete as soon as it is constructed.
     */
    public MapByExampleWizardPanel() {
        init();
    }

    protected void init() {
        this.setLayout(new MigLayout(new LC().alignY("center")));
        createLabelAndComboBox("Input Format", new String[]{XDMapByExampleAdapter.FORMAT_CSV, XDMapByExampleAdapter.FORMAT_FLATFILE,
                        XDMapByExampleAdapter.FORMAT_XML},
                XDMapByExampleAdapter.FORMAT_FLATFILE, new CC().wrap());
        // The field is created before the browse row, so the helper and actionPerformed work on
        // the same instance.
        sampleInputFileField = new JTextField();
        createBrowseFilePanel("Sample Input File", sampleInputFileField, BROWSE_INPUT_FILE_CMD, new CC().wrap());

        createLabelAndComboBox("Output Format", new String[]{XDMapByExampleAdapter.FORMAT_CSV, XDMapByExampleAdapter.FORMAT_FLATFILE,
                        XDMapByExampleAdapter.FORMAT_XML},
                XDMapByExampleAdapter.FORMAT_XML, new CC().wrap());
        sampleOutputFileField = new JTextField();
        createBrowseFilePanel("Sample Output File", sampleOutputFileField, BROWSE_OUTPUT_FILE_CMD, new CC().wrap());

        // The package field is stored in the inherited javaPackageField, unlike the format combos,
        // whose returned components are not kept.
        this.javaPackageField = createLabelAndField("Package", "formats.sap", new CC().wrap());
    }

    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals(BROWSE_INPUT_FILE_CMD)) {
            // The field's current text is passed to chooseFile, and the returned value replaces
            // it.
            this.sampleInputFileField.setText(chooseFile(".", sampleInputFileField.getText()));
        }
        else if(evt.getActionCommand().equals(BROWSE_OUTPUT_FILE_CMD)) {
            this.sampleOutputFileField.setText(chooseFile(".", this.sampleOutputFileField.getText()));
        }
    }

}
