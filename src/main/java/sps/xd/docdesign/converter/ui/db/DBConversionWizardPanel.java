/*
 * Builds a database connection form as a single column of rows inside the BorderLayout centre. The
 * rows are package, driver combo, URL prefilled with DEFAULT_URL, table name, connection name with
 * a tooltip, user, password, schema and a Target checkbox. Each row is its own two-column
 * GridLayout panel made by the static helpers, with the label on the left. The controls are not
 * held in fields, so they can be reached only through the component tree. init and actionPerformed
 * have empty bodies.
 */
package sps.xd.docdesign.converter.ui.db;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import sps.xd.docdesign.wizard.ui.WizardPanelBase;

public class DBConversionWizardPanel extends WizardPanelBase implements ActionListener {

    private static final String DEFAULT_URL = "jdbc:oracle:thin:@//localhost:1521/MyDatabase";

    public DBConversionWizardPanel() {
        super();
        setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        // Zero rows and one column lets the grid grow to as many rows as are added, and each row
        // gets equal height.
        panel.setLayout(new GridLayout(0,1));
        panel.add(createLabelAndField("Package"));
        panel.add(createLabelAndCombo("Driver", new String[]{
                "oracle.jdbc.driver.OracleDriver",
                "weblogic.jdbc.mssqlserver4.Driver"}));
        panel.add(createLabelAndField("Database URL", DEFAULT_URL));
        panel.add(createLabelAndField("Table Name"));
        // The tooltip goes on component index 1 because createLabelAndField adds the label first
        // and the text field second.
        JPanel connectionName = createLabelAndField("Connection Name");
        ((JComponent) connectionName.getComponent(1)).setToolTipText("The simple name used in fi.properties to configure DB access (e.g. sps.<THIS_NAME>.db.url");
        panel.add(connectionName);
        panel.add(createLabelAndField("User"));
        panel.add(createPwdLabelAndField("Password"));

        panel.add(createLabelAndField("Schema"));
        panel.add(createLabelAndCheckbox("Target", false));

        // The 160-pixel right inset keeps the grid from stretching its fields to the panel's right
        // edge.
        panel.setBorder(new EmptyBorder(0, 0, 0, 160));

        add(panel, BorderLayout.CENTER);
    }

    protected void init() {
    }

    public void actionPerformed(ActionEvent evt) {
    }

    /**
     * Delegates with a null default, which leaves the text field empty.
     */
    private static JPanel createLabelAndField(String str) {
        return createLabelAndField(str, null);
    }

    private static JPanel createPwdLabelAndField(String str) {
        return createPwdLabelAndField(str, null);
    }

    /**
     * A grid of zero rows by two columns gives the label and the field equal widths, and the row
     * has 3 pixels of vertical padding.
     */
    private static JPanel createLabelAndField(String str, String defaultVal) {
        JPanel p = new JPanel();
        p.setBorder(new EmptyBorder(3, 0, 3, 0));
        p.setLayout(new GridLayout(0, 2));
        p.add(createLabel(str));
        JTextField field = createField();
        // Only a non-null default is written, so a null default leaves the field blank.
        if (defaultVal != null) {
            field.setText(defaultVal);
        }
        p.add(field);
        return p;
    }

    private static JPanel createPwdLabelAndField(String str, String defaultVal) {
        JPanel p = new JPanel();
        p.setBorder(new EmptyBorder(3, 0, 3, 0));
        p.setLayout(new GridLayout(0, 2));
        p.add(createLabel(str));
        JPasswordField field = createPwdField();
        if (defaultVal != null) {
            field.setText(defaultVal);
        }
        p.add(field);
        return p;
    }

    /**
     * Combo and checkbox rows use 5 pixels of vertical padding instead of the 3 used for text
     * rows.
     */
    private static JPanel createLabelAndCombo(String str, String[] values) {
        JPanel p = new JPanel();
        p.setBorder(new EmptyBorder(5, 0, 5, 0));
        p.setLayout(new GridLayout(0, 2));
        p.add(createLabel(str));
        p.add(createCombo(values));
        return p;
    }

    /**
     * The checkbox carries its own text, so an empty label fills the left cell and the box lines
     * up under the field column.
     */
    private static JPanel createLabelAndCheckbox(String str, boolean defaultVal) {
        JPanel p = new JPanel();
        p.setBorder(new EmptyBorder(5, 0, 5, 0));
        p.setLayout(new GridLayout(0, 2));
        JCheckBox checkBox = createCheckbox(str, defaultVal);
        p.add(new JLabel(""));
        p.add(checkBox);
        return p;
    }

    /**
     * Right alignment and a 10-pixel right border put each label's text just before its control.
     */
    private static JLabel createLabel(String str) {
        JLabel label = new JLabel(str);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setBorder(new EmptyBorder(0, 0, 0, 10));
        return label;
    }

    private static JTextField createField() {
        return new JTextField();
    }

    private static JPasswordField createPwdField() {
        return new JPasswordField();
    }

    private static JComboBox createCombo(String[] values) {
        // JComboBox built from an array selects its first entry, so the driver starts at the
        // Oracle class.
        return new JComboBox(values);
    }

    private static JCheckBox createCheckbox(String str, boolean defaultVal) {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setText(str);
        checkBox.setSelected(defaultVal);
        return checkBox;
    }

}
