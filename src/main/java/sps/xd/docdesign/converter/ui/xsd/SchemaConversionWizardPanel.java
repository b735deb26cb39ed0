/*
 * Builds the XSD schema conversion form. Its rows are a package field, a source file browse row, a
 * root node field, a "Save as" browse row for the output file, and a Read/Write map direction
 * combo. The three text fields are declared with initializers, so they already exist when the
 * constructor hands them to the row helpers. actionPerformed fills the source or output field from
 * a file chooser and forces the output name to end in ".xtl". The getters return the fields' raw
 * text.
 */
package sps.xd.docdesign.converter.ui.xsd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

import sps.xd.docdesign.converter.ui.AbstractJWizardPanel;

public class SchemaConversionWizardPanel extends AbstractJWizardPanel implements ActionListener {

    public static final String ROOT_NODE_LABEL = "Root         ";
    public static final String JAVA_PACKAGE_NAME_LABEL = "Package";
    public static final String SRC_FILE_LABEL = "Source      ";

    public static final String XSD_EXT = ".xsd";
    public static final String BROWSE_SRC_CMD = "CHOOSE_SRC";
    public static final String BROWSE_XTL_CMD = "CHOOSE_XTL";
    public static final String XTL_OUTPUT_LABEL = "Save as";


    public SchemaConversionWizardPanel() {
        super();
        this.setLayout(new MigLayout(new LC().alignY("center")));

        javaPackageField = createLabelAndField(JAVA_PACKAGE_NAME_LABEL, new CC().wrap());
        createBrowseFilePanel(SRC_FILE_LABEL, srcFileField, BROWSE_SRC_CMD, new CC().wrap());
        // pushX and growX apply to the root node field, so it stretches horizontally; wrap ends
        // the row.
        createRootNodeField(ROOT_NODE_LABEL, rootNodeField, new CC().pushX().growX().wrap());
        createBrowseFilePanel(XTL_OUTPUT_LABEL, xtlOutputField, BROWSE_XTL_CMD, new CC().wrap());
        mapSideComboBox =createLabelAndComboBox("Map Direction", new String[] {"Read", "Write" }, "Read", new CC());
    }

    /**
     * The label is added with no constraints, and the given constraints apply only to the text
     * field.
     */
    protected void createRootNodeField(String label, JTextField rootNodeField2, CC wrap) {
        this.add(new JLabel(label));
        this.add(rootNodeField2, wrap);
    }

    /**
     * @return fully qualified xsd file <code>String</code>.
     */
    public String getSrcFileName() {
        return this.srcFileField.getText();
    }
    /**
     * @return fully qualified xtl file <code>String</code>.
     */
    public String getXtlOutputName() {
        return this.xtlOutputField.getText();
    }

    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals(BROWSE_SRC_CMD)) {
            srcFileField.setText(chooseFile(XSD_EXT, getSrcFileName()));
        }
        // The two command checks are independent ifs, but a single event matches at most one of
        // them.
        if(evt.getActionCommand().equals(BROWSE_XTL_CMD)) {
            String value = chooseFile(".xtl", getXtlOutputName(), null, 1);
            // FilenameUtils.getExtension returns the text after the last dot, and equals is
            // case-sensitive. So "out" becomes "out.xtl", "out.xtl" is kept, and "out.XTL" becomes
            // "out.XTL.xtl".
            if(!FilenameUtils.getExtension(value).equals("xtl")) {
                value = value + ".xtl";
            }
            this.xtlOutputField.setText(value);
        }
    }

    /**
     * Returns the canonical path of the first non-directory entry whose lowercased path ends with
     * ext. Otherwise it returns the directory's own canonical path, or "" if that lookup throws.
     * ext must be given in lower case to match. The first match depends on listFiles order, which
     * the file system decides.
     */
    protected String getFieldDefaultFromDir(File pwd, String ext) {
        String ret = "";
        try {
            ret = pwd.getCanonicalPath();
            if(pwd.exists()) {
                for(File f : pwd.listFiles()) {
                    if(!f.isDirectory()) {
                        String path = f.getCanonicalPath();
                        if (path.toLowerCase().endsWith(ext)) {
                            return path;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected void init() {
    }

    /**
     * Field initializers run after super() and before the constructor body, which is why the
     * constructor can pass these fields to its helpers.
     */
    private JTextField srcFileField = new JTextField();
    private JTextField rootNodeField = new JTextField();
    private JTextField xtlOutputField = new JTextField();
}
