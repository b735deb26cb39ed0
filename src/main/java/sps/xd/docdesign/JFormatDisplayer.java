package sps.xd.docdesign;

import com.google.common.base.Objects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sps.editdoc.editor.CardCommandPanel;
import sps.editdoc.factory.Format;
import sps.editdoc.jdoc.JEntity;

/**
 * This class is used to diplay a Entity's format properties in a series of 
 * dynamic input fields.
 * <p>The FormatDisplayer is used to create and edit <code>CHARDEF</code>s, 
 * <code>DELIMITER</code>s and <code>FIELDFMT</code>s.
 *
 * @see Format
 *
 */
public class JFormatDisplayer extends JPanel {
    private static final Logger logger =
            Logger.getLogger(JFormatDisplayer.class.getName());
    // Internal instance members
    Format format = null;
    JEntity natEntity = null;
    /**
     * Index of the tab whose fields were last being edited. It is updated only after that panel's
     * record validates.
     */
    int PreviousTab = 0;
    boolean propsUpdating = false;
    /**
     * Kept in a field so the same instance can be removed and re-added around tab changes made in
     * code.
     */
    TabbedPaneChangeListener tabbedPaneChangeListener = new TabbedPaneChangeListener();
    // GUI Member Declarations
    JTabbedPane JTabbedPaneFormat = new JTabbedPane();
    JPanelCharDef jPanelCharDef = new JPanelCharDef();
    JPanelDelimiter jPanelDelimiter = new JPanelDelimiter();
    JPanelFieldFmt jPanelFieldFmt = new JPanelFieldFmt();

    /**
     * Construct the FormatDisplayer
     */
    public JFormatDisplayer() {
        super();
        DebugPrint("JFormatDisplayer::JFormatDisplayer()");
        // BuildPanel runs before the tab listener is registered, so selections made while building
        // never reach stateChanged. That listener reads format, which stays null until SetEntity
        // supplies one. SetEntity must therefore be called before any tab change or SaveFormat.
        BuildPanel();
        RegisterMainListeners();
    }

    /**
     * Build the tabbed pane holding the three format sub panels
     */
    @SuppressWarnings({"CallToThreadDumpStack"})
    private void BuildPanel() {
        setBounds(2, 2, 270, 330);
        setLayout(null);
        JTabbedPaneFormat.setTabPlacement(JTabbedPane.TOP);
        add(JTabbedPaneFormat);
        JTabbedPaneFormat.setBounds(0, 15, 269, 320);
        JTabbedPaneFormat.add(jPanelCharDef);
        JTabbedPaneFormat.add(jPanelDelimiter);
        JTabbedPaneFormat.add(jPanelFieldFmt);
        JTabbedPaneFormat.setSelectedComponent(jPanelCharDef);
        JTabbedPaneFormat.setSelectedIndex(0);
        // Matches the selected index, so the first tab change validates the CHARDEF panel.
        PreviousTab = 0;
        // The titles follow the add order above. TabbedPaneChangeListener identifies the tab being
        // left by these exact titles.
        JTabbedPaneFormat.setTitleAt(0, "CHARDEF");
        JTabbedPaneFormat.setTitleAt(1, "DELIMITER");
        JTabbedPaneFormat.setTitleAt(2, "FIELDFMT");
    }

    /**
     * Utility method to centralize debug printing
     *
     * @param debugMessage the debug message to output
     */
    private void DebugPrint(String debugMessage) {
        // Messages are logged at FINER, so they appear only when the logger's level allows FINER.
        logger.finer(debugMessage);
    }

    /**
     * Set the <code>JEntity</code> object to use for this FormatDisplayer
     *
     * @param aEntity the <code>JEntity</code> for this FormatDisplayer 
     * to use
     */
    public void SetEntity(JEntity aEntity) {
        natEntity = aEntity;
        format = (Format) natEntity.getProperty("format");
        // An entity without a "format" property gets an empty Format. It is attached to the entity
        // only by SaveFormat.
        if (format == null) {
            format = new Format();
        }
        // loading the panel is not a user edit: the save listener ignores it
        propsUpdating = true;
        DisplayFormat();
        propsUpdating = false;
    }

    /**
     * Hook for activating the format; currently does nothing.
     */
    public void ActivateFormat() {
    }

    /**
     * Register any listeners required by this FormatDisplayer
     */
    private void RegisterMainListeners() {
        JTabbedPaneFormat.addChangeListener(tabbedPaneChangeListener);
    }

    /**
     * <code>JFormatDisplayer.setListeners</code> is a generic public utility 
     * method to iterate over any <code>Container</code> object and add 
     * listeners to any text fields and text areas contained therein. It is
     * intended to be used when adding mouse listeners to fields, so that right
     * mouse click pop-up apply menus can be supported.
     *
     * @param container - the <code>Container</code> object to iterate over
     * @param mouseListener - the <code>MouseListener</code> to add to each 
     * recognized text field or text area
     */
    public static void setListeners(Container container,
                                    MouseListener mouseListener) {
        // JTextArea and JTextField are themselves Containers, so they are matched here and their
        // children are still walked below. A null listener adds nothing, but the walk still runs.
        if (container instanceof JTextArea || container instanceof JTextField) {
            if (mouseListener != null) {
                container.addMouseListener(mouseListener);
            }
        }

        Component[] components = container.getComponents();
        if (components != null) {
            for (Component component : components) {
                // Every Swing component is a Container, so the recursion reaches every nested text
                // field.
                if (component instanceof Container) {
                    setListeners((Container) component, mouseListener);
                }
            }
        }
    }

    /**
     * Set the GUI to display the current <code>Format</code> object
     */
    @SuppressWarnings({"CallToThreadDumpStack"})
    private void DisplayFormat() {
        DebugPrint("JFormatDisplayer::DisplayFormat()");
        // For each FormatContent object update the display
        Vector CharDef = format.getCharacterDefinitions();
        Vector Delim = format.getDelimiters();
        Vector FieldFmt = format.getFieldFormats();
        // Each panel keeps the list it is given and edits records through it.
        jPanelCharDef.InitFormatDef(CharDef);
        jPanelDelimiter.InitFormatDef(Delim);
        jPanelFieldFmt.InitFormatDef(FieldFmt);
    }

    /**
     * Validates and saves the current format specifications to the associated
     * entity object
     *
     * @return true if data is validated and saved otherwise false
     */
    @SuppressWarnings({"CallToThreadDumpStack"})
    public boolean SaveFormat() {
        DebugPrint("JFormatDisplayer::SaveFormat()");
        // A list is validated only if it is non-empty, since UpdateFormatDef reads the record at
        // the current index. The first panel that fails stops the save: later panels are not
        // updated and setProperty is not reached.
        if (format.getCharacterDefinitions().size() != 0) {
            if (!jPanelCharDef.UpdateFormatDef()) {
                return false;
            }
            // Redraws the CHARDEF panel from the saved record, swapping the name combo box for the
            // label.
            jPanelCharDef.UpdateAttribFields();
        }

        if (format.getDelimiters().size() != 0) {
            if (!jPanelDelimiter.UpdateFormatDef()) {
                return false;
            }
        }

        if (format.getFieldFormats().size() != 0) {
            if (!jPanelFieldFmt.UpdateFormatDef()) {
                return false;
            }
            jPanelFieldFmt.UpdateAttribFields();
        }

        if (format != null) {
            // The Format the panels edit is stored under "format". When SetEntity had to create
            // one, this is where it first reaches the entity.
            natEntity.setProperty("format", format);
        }

        return true;
    }

    /**
     * Utility method to add new character definitions to the current Format 
     * specification.
     *
     * @param c the CharacterDefinition object to add to the current Format 
     * Specification.
     * @return a Vector of the current Format's Character Definitions
     */
    private Vector AddCharDef(Format.CharacterDefinition c) {
        format.addCharacterDefinition(c);
        // The calling panel replaces its list reference with the one the Format returns after the
        // add.
        return format.getCharacterDefinitions();
    }

    /**
     * Utility method to add new Delimiters to the current Format specification.
     *
     * @param d The <code>Delimiter</code> object to add to the current Format 
     * Specification.
     * @return a <code>Vector</code> of the current Format's 
     * <code>Delimiter</code>s
     */
    private Vector AddDelimiter(Format.Delimiter d) {
        format.addDelimiter(d);
        return format.getDelimiters();
    }

    /**
     * Utility method to add a new Field Format to the current Format 
     * Specification.
     *
     * @param ff The <code>FieldFormat</code> object to add to the current 
     * Format Specification.
     * @return a <code>Vector</code> of the current Format's 
     * <code>FieldFormat</code>s
     */
    private Vector AddFieldFmt(Format.FieldFormat ff) {
        format.addFieldFormat(ff);
        return format.getFieldFormats();
    }

    /**
     * Activates/Deactivates all sub-panels and associated data entry components
     *
     * @param enabled whether to activate (<CODE>true</CODE>) or deactivate 
     * (<CODE>false</CODE>) the family of components in this FormatDisplayer
     */
    public void SetEnabled(boolean enabled) {
        // Passing true for isOuter makes the navigation buttons follow the state of the whole
        // displayer.
        jPanelCharDef.SetEnabled(enabled, true);
        jPanelDelimiter.SetEnabled(enabled, true);
        jPanelFieldFmt.SetEnabled(enabled, true);
        JTabbedPaneFormat.setEnabled(enabled);
        setEnabled(enabled);
    }

    /**
     * Register a FormatFormSaveListener with the set of components for this 
     * FormatDisplayer. 
     *
     * @param formSaveListener the FormatFormSaveListener to register with all 
     * relavent components in this FormatDisplayer
     *
     * @see NormJDocPropertiesEditor.FormatFormSaveListener
     */
    public void setSaveListener(
            NormJDocPropertiesEditor.FormatFormSaveListener formSaveListener) {
        // Add action listeners 
        jPanelCharDef.CardCmdPanel.addNew.addActionListener(formSaveListener);
        // One listener object receives action, document and item events, so it must implement
        // ActionListener, DocumentListener and ItemListener.
        jPanelFieldFmt.CardCmdPanel.addNew.addActionListener(formSaveListener);
        jPanelDelimiter.CardCmdPanel.addNew.addActionListener(formSaveListener);

        // Add document listeners
        jPanelCharDef.JTextFieldCDValue.getDocument().addDocumentListener(
                formSaveListener);
        jPanelFieldFmt.JTextFieldFFDesc.getDocument().addDocumentListener(
                formSaveListener);
        jPanelFieldFmt.JTextFieldFFKeyType.getDocument().addDocumentListener(
                formSaveListener);
        jPanelFieldFmt.JTextFieldFFMaxLength.getDocument().addDocumentListener(
                formSaveListener);
        jPanelFieldFmt.JTextFieldFFMinLength.getDocument().addDocumentListener(
                formSaveListener);
        jPanelFieldFmt.JTextFieldFFName.getDocument().addDocumentListener(
                formSaveListener);
        jPanelFieldFmt.JTextFieldFFValue.getDocument().addDocumentListener(
                formSaveListener);
        jPanelFieldFmt.JTextFieldFFWriteValue.getDocument()
                .addDocumentListener(formSaveListener);
        jPanelDelimiter.JTextFieldDValue.getDocument().addDocumentListener(
                formSaveListener);

        // Add item listeners
        jPanelFieldFmt.JComboBoxFFDataType.addItemListener(formSaveListener);
        jPanelFieldFmt.JComboBoxFFJustify.addItemListener(formSaveListener);
        jPanelFieldFmt.JComboBoxFFTrim.addItemListener(formSaveListener);
        jPanelDelimiter.JComboBoxDAppliesTo.addItemListener(formSaveListener);
        jPanelDelimiter.JComboBoxDPosition.addItemListener(formSaveListener);
        jPanelDelimiter.JComboBoxDTagContent.addItemListener(formSaveListener);
        jPanelDelimiter.JComboBoxDTagType.addItemListener(formSaveListener);
        jPanelDelimiter.JComboBoxDType.addItemListener(formSaveListener);
        // Both radio buttons are registered because selecting one deselects the other in their
        // ButtonGroup, and each change fires its own item event.
        jPanelDelimiter.JRadioButtonDNoLastYes.addItemListener(formSaveListener);
        jPanelDelimiter.JRadioButtonDNoLastNo.addItemListener(formSaveListener);
    }

    //============================= Subordinate Classes =========================

    /**
     * Generic <code>ChangeListener</code> adapter class to listen for tab 
     * selection changes in the <code>JTabbedPaneFormat</code>
     *
     * @see ChangeListener
     */
    class TabbedPaneChangeListener implements ChangeListener {
        /**
         * {@inheritDoc}
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public void stateChanged(ChangeEvent e) {
            propsUpdating = true;
            JTabbedPane pane = (JTabbedPane) e.getSource();
            int index = pane.getSelectedIndex();
            // This validates the tab being left, not the one just selected. By the time this event
            // fires the pane already shows the new tab, so PreviousTab is the only record of which
            // panel the user was editing. The titles compared below must match those set in
            // BuildPanel.
            String TabTitle = pane.getTitleAt(PreviousTab);
            // A tab with an empty list is not validated, because each UpdateFormatDef reads the
            // record at the current index and an empty list has none.
            if (TabTitle.equals("CHARDEF") &&
                    format.getCharacterDefinitions().size() != 0) {
                if (!jPanelCharDef.UpdateFormatDef()) {
                    // If the record does not validate, the listener is removed while the old tab
                    // is selected again. Otherwise setSelectedIndex would re-enter stateChanged
                    // and validate the same record a second time. It is re-added before returning,
                    // and PreviousTab still names the tab that holds the invalid record.
                    JTabbedPaneFormat.removeChangeListener(
                            tabbedPaneChangeListener);
                    pane.setSelectedIndex(PreviousTab);
                    JTabbedPaneFormat.addChangeListener(tabbedPaneChangeListener);
                    propsUpdating = false;
                    return;
                }
                // After a valid save the panel is redrawn from the stored record. For a new
                // CHARDEF this swaps the name combo box for the fixed name label, so the chosen
                // name can no longer be changed.
                jPanelCharDef.UpdateAttribFields();
            } else {
                if (TabTitle.equals("DELIMITER") &&
                        format.getDelimiters().size() != 0) {
                    if (!jPanelDelimiter.UpdateFormatDef()) {
                        JTabbedPaneFormat.removeChangeListener(
                                tabbedPaneChangeListener);
                        pane.setSelectedIndex(PreviousTab);
                        JTabbedPaneFormat.addChangeListener(
                                tabbedPaneChangeListener);
                        propsUpdating = false;
                        return;
                    }
                } else {
                    if (TabTitle.equals("FIELDFMT") &&
                            format.getFieldFormats().size() != 0) {
                        if (!jPanelFieldFmt.UpdateFormatDef()) {
                            JTabbedPaneFormat.removeChangeListener(
                                    tabbedPaneChangeListener);
                            pane.setSelectedIndex(PreviousTab);
                            JTabbedPaneFormat.addChangeListener(
                                    tabbedPaneChangeListener);
                            propsUpdating = false;
                            return;
                        }
                        jPanelFieldFmt.UpdateAttribFields();
                    }
                }
            }
            // PreviousTab only moves forward when the leave succeeds. The early returns above
            // leave it on the tab that was selected again.
            PreviousTab = index;
            propsUpdating = false;
        }
    }

    /**
     * Super class which serves as a paradigm for a typical JPanel used to 
     * manage all three format types in a similar fashion
     *
     * @see JPanel
     */
    class JPanelFormat extends JPanel {
        // Delcare various user interface components used by all format panels
        protected CardCommandPanel CardCmdPanel = new CardCommandPanel();
        protected JPanel JPanelAttrib = new JPanel();

        /**
         * Creates a new instance of JPanelFormat
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public JPanelFormat() {
            super();
            DebugPrint("JPanelFormat::JPanelFormat()");
        }

        /**
         * Add common GUI components to the panel and sets its layout attributes
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        protected void BuildPanel() {
            DebugPrint("JPanelFormat::BuildPanel()");
            this.setLayout(new BorderLayout(0, 0));
            setBounds(2, 2, 248, 270);
            // The tabbed pane controls which tab panel is visible, so each panel starts hidden.
            setVisible(false);
            this.add("North", CardCmdPanel);
            CardCmdPanel.setBounds(0, 0, 248, 50);
            CardCmdPanel.setLayout(new GridLayout(2, 4, 0, 0));
            CardCmdPanel.setBackground(new Color(204, 204, 204));
            CardCmdPanel.posField.setToolTipText("Current Record");
            CardCmdPanel.total.setToolTipText("Total Number of Records");
            // There is no layout manager here. Each attribute component is placed by the setBounds
            // calls in the subclasses' BuildPanel.
            JPanelAttrib.setLayout(null);
            this.add(JPanelAttrib);
            JPanelAttrib.setBounds(0, 50, 248, 220);
        }

        /**
         * Hook for debug navigation output; currently does nothing
         */
        protected void DebugCountPrint() {
        }

        /**
         * Add all of the navigation button related listeners for this panel
         */
        protected void RegisterFormatListeners() {
            DebugPrint("JPanelFormat::RegisterFormatListeners()");
            // Define the add new action Listener
            CardCmdPanel.addNew.addActionListener(new ActionListener() {
                @SuppressWarnings({"ThrowableInstanceNeverThrown"})
                public void actionPerformed(ActionEvent e) {
                    int total = CardCmdPanel.getTotalCount();
                    int current = CardCmdPanel.getCurrentCount();
                    // For the first record, the current index is already 0 from InitFormatDef and
                    // the fields already hold defaults. The record is built straight from them,
                    // and the fields are enabled afterwards.
                    if (total == 0) {
                        CardCmdPanel.setTotalCount(1);
                        CardCmdPanel.posField.setText("1");
                        NewFormatDef();
                        SetEnabled(true, true);
                    } else {
                        // The record being left is validated before anything changes. A failure
                        // keeps the user on it.
                        if (!UpdateFormatDef()) {
                            return;
                        }
                        // NewFormatDef builds the new record from the field contents, so the
                        // fields are reset first to give it default values.
                        ResetAttribFields();
                        // Increment the total count
                        total++;
                        CardCmdPanel.setTotalCount(total);
                        // Update the maximum allowable count if necessary
                        UpdateMaxCount();
                        // The new record is appended and so becomes the last index. For example,
                        // with 3 records the total becomes 4, the current index 3, and the field
                        // shows "4".
                        current = total - 1;
                        CardCmdPanel.setCurrentCount(current);
                        CardCmdPanel.posField.setText(
                                Integer.toString(current + 1));
                        // Create a new data set and insert it at the end of 
                        // the vector
                        NewFormatDef();
                    }
                    DebugCountPrint();
                }
            });

            // Define the navigate to first record listener
            CardCmdPanel.first.addActionListener(new ActionListener() {
                @SuppressWarnings({"ThrowableInstanceNeverThrown"})
                public void actionPerformed(ActionEvent e) {
                    // Every move first saves and validates the record on screen. If that fails,
                    // the position does not change.
                    if (CardCmdPanel.getTotalCount() == 0 || !UpdateFormatDef()) {
                        return;
                    }
                    // The current count is a 0-based index, while posField shows the 1-based
                    // position.
                    CardCmdPanel.setCurrentCount(0);
                    CardCmdPanel.posField.setText("1");
                    UpdateAttribFields();
                    DebugCountPrint();
                }
            });

            // Define the navigate to previous record listener
            CardCmdPanel.previous.addActionListener(new ActionListener() {
                @SuppressWarnings({"ThrowableInstanceNeverThrown"})
                public void actionPerformed(ActionEvent e) {
                    if (CardCmdPanel.getTotalCount() == 0 || !UpdateFormatDef()) {
                        return;
                    }
                    int current = CardCmdPanel.getCurrentCount();
                    // At the first record nothing moves, but the record was still saved above.
                    if (current > 0) {
                        current--;
                        CardCmdPanel.setCurrentCount(current);
                        CardCmdPanel.posField.setText(
                                Integer.toString(current + 1));
                    }
                    UpdateAttribFields();
                    DebugCountPrint();
                }
            });

            // Define the navigate to next record listener
            CardCmdPanel.next.addActionListener(new ActionListener() {
                @SuppressWarnings({"ThrowableInstanceNeverThrown"})
                public void actionPerformed(ActionEvent e) {
                    if (CardCmdPanel.getTotalCount() == 0 || !UpdateFormatDef()) {
                        return;
                    }
                    int current = CardCmdPanel.getCurrentCount();
                    // Movement stops at the last index, total - 1.
                    if (current < CardCmdPanel.getTotalCount() - 1) {
                        current++;
                        CardCmdPanel.setCurrentCount(current);
                        CardCmdPanel.posField.setText(
                                Integer.toString(current + 1));
                    }
                    UpdateAttribFields();
                    DebugCountPrint();
                }
            });

            // Define the navigate to last record listener
            CardCmdPanel.last.addActionListener(new ActionListener() {
                @SuppressWarnings({"ThrowableInstanceNeverThrown"})
                public void actionPerformed(ActionEvent e) {
                    if (CardCmdPanel.getTotalCount() == 0 || !UpdateFormatDef()) {
                        return;
                    }
                    int total = CardCmdPanel.getTotalCount();
                    // The last index is total - 1, while the shown position is total. For example,
                    // 5 records give index 4 and "5".
                    CardCmdPanel.setCurrentCount(total - 1);
                    CardCmdPanel.posField.setText(Integer.toString(total));
                    UpdateAttribFields();
                    DebugCountPrint();
                }
            });

            // Define the delete operation listener
            CardCmdPanel.delete.addActionListener(new ActionListener() {
                @SuppressWarnings({"ThrowableInstanceNeverThrown"})
                public void actionPerformed(ActionEvent e) {
                    int total = CardCmdPanel.getTotalCount();
                    int current = CardCmdPanel.getCurrentCount();
                    // Test to ensure that there is some data before it is 
                    // deleted
                    if (total == 0) {
                        return;
                    }

                    // Ask the user for confirmation first
                    JOptionPane jop = new JOptionPane();
                    // Any answer other than Yes, including closing the dialog, cancels the delete.
                    int result = jop.showConfirmDialog(null,
                            "Are you sure you wish to delete this " +
                                    "Format Specification?",
                            "Confirm Deletion", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }

                    // With only one item left, delete it and reset the 
                    // individual fields to their default values
                    if (total == 1) {
                        // With one record the current index is 0. After removal the list is empty,
                        // so both counts go to 0 and the fields return to defaults.
                        DeleteFormatDef();
                        CardCmdPanel.setCurrentCount(0);
                        CardCmdPanel.setTotalCount(0);
                        CardCmdPanel.posField.setText("0");
                        ResetAttribFields();
                        // Only the attribute fields are disabled. The navigation panel stays
                        // enabled so "add new" can create the next record.
                        SetEnabled(false, false);
                    } else {
                        // DeleteFormatDef removes the element at the current index, so it runs
                        // before the counts change.
                        DeleteFormatDef();
                        // Delete the vector element corresponding to the 
                        // current position, decrement the total count and 
                        // update the UI accordingly
                        total--;
                        CardCmdPanel.setTotalCount(total);
                        // When the last record was deleted, the position steps back onto the new
                        // last record. Otherwise the same index now holds the record that
                        // followed, and the shown 1-based position is unchanged. For example, with
                        // 3 records at index 2, the total becomes 2 and the position becomes 1,
                        // shown as "2". At index 0 the position stays 0 and shows the former
                        // second record.
                        if (current == total) {
                            CardCmdPanel.setCurrentCount(total - 1);
                            CardCmdPanel.posField.setText(
                                    Integer.toString(total));
                        }
                        UpdateAttribFields();
                    }
                    DebugCountPrint();
                }
            });

            // Define the navigate to specified record listener
            CardCmdPanel.posField.addActionListener(new ActionListener() {
                @SuppressWarnings({"ThrowableInstanceNeverThrown"})
                public void actionPerformed(ActionEvent e) {
                    if (!UpdateFormatDef()) {
                        return;
                    }
                    String str = ((JTextField) e.getSource()).getText();
                    // An empty entry leaves the position unchanged.
                    if (str == null || str.equals("")) {
                        return;
                    }
                    int current = CardCmdPanel.getCurrentCount();
                    int pos;
                    try {
                        pos = (new Integer(str)).intValue();
                    } catch (NumberFormatException ex) {
                        pos = 0;
                    }
                    // A position outside 1..total restores the field to the current position;
                    // typing "7" with 5 records puts the old value back. A valid entry such as "3"
                    // selects index 2.
                    if (pos <= 0 || pos > CardCmdPanel.getTotalCount()) {
                        CardCmdPanel.posField.setText(
                                Integer.toString(current + 1));
                    } else {
                        CardCmdPanel.setCurrentCount(pos - 1);
                        UpdateAttribFields();
                    }
                }
            });
        }

        /**
         * Procedure which creates a new format definition
         */
        protected void NewFormatDef() {
            DebugPrint("JPanelFormat::NewFormatDef()");
        }

        /**
         * Perform the following operations:<br>
         * Update the format definition at the specified index with all 
         * relavent attribute data<br>
         * Validate the vector to ensure complience with the imposed 
         * constraints
         *
         * @return validationResult whether validation has succeeded
         */
        public boolean UpdateFormatDef() {
            DebugPrint("JPanelFormat::UpdateFormatDef()");
            return true;
        }

        /**
         * Delete the current element of the vector associated with the given 
         * <code>format display sub panel</code>
         */
        protected void DeleteFormatDef() {
            DebugPrint("JPanelFormat::DeleteFormatDef()");
        }

        /**
         * Procedure which sets all user interface components used in the 
         * <code>format display sub panel</code> to their default states. 
         * This procedure should be overridden by all sub-classes
         */
        protected void InitAttribFields() {
            DebugPrint("JPanelFormat::InitAttribFields()");
        }

        /**
         * Procedure which Resets all user interface components to their default
         * values. This procedure should be overridden by all sub-classes
         */
        protected void ResetAttribFields() {
            DebugPrint("JPanelFormat::ResetAttribFields()");
        }

        /**
         * Procedure which dynamically changes the appearance of the user 
         * interface as the cursor moves over each record in a vector. This 
         * procedure should be overridden by all sub-classes
         */
        protected void UpdateAttribFields() {
            DebugPrint("JPanelFormat::UpdateAttribFields()");
        }

        /**
         * Procedure which sets the maximum allowable count if necessary
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        protected void UpdateMaxCount() {
            DebugPrint("JPanelFormat::UpdateMaxCount()");
            int max = CardCmdPanel.getMaxCount();
            // The maximum grows by 5 each time the total reaches it. For example, a maximum of 10
            // and a total of 10 give 15.
            if (max == CardCmdPanel.getTotalCount()) {
                max = max + 5;
            }
            CardCmdPanel.setMaxCount(max);
        }

        /**
         * Procedure which sets the maximum allowable count at initialization 
         * time
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        protected void InitMaxCount(int max) {
            DebugPrint("JPanelFormat::InitMaxCount()");
            // At load time the maximum is 10, or the record count plus 5 when there are 10 or
            // more. For example, 3 records give 10 and 12 records give 17.
            if (max >= 10) {
                max = max + 5;
            } else {
                max = 10;
            }
            CardCmdPanel.setMaxCount(max);
        }

        /**
         * Procedure which is used to initialise the tab panel
         *
         * @param totalCount the total number of records in the vector
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        protected void InitFormatDef(int totalCount) {
            DebugPrint("JPanelFormat::InitFormatDef()");
            CardCmdPanel.setTotalCount(totalCount);
            // The position starts on the last record. posField shows the count, which is also the
            // last 1-based position, or "0" when the list is empty. For example, 4 records give
            // index 3 and "4".
            if (totalCount == 0) {
                CardCmdPanel.setCurrentCount(0);
            } else {
                CardCmdPanel.setCurrentCount(totalCount - 1);
            }
            CardCmdPanel.posField.setText(Integer.toString(totalCount));
            InitMaxCount(totalCount);

            if (totalCount == 0) {
                // An empty list shows defaults with only the attribute fields disabled, so "add
                // new" stays available.
                SetEnabled(false, false);
                InitAttribFields();
            } else {
                SetEnabled(true, true);
                UpdateAttribFields();
            }
        }

        /**
         * Activates/Deactivates all sub-panel and data entry components
         *
         * @param enabled whether to activate (<CODE>true</CODE>) or deactivate 
         * (<CODE>false</CODE>) the family of components in this Panel
         * @param isOuter whether the outer navigation panel is affected as 
         * well as the inner attribute fields. When false only the inner 
         * editor fields are activated / deactivated.
         */
        public void SetEnabled(boolean enabled, boolean isOuter) {
            DebugPrint("JPanelFormat::SetEnabled()");
            // When isOuter is false, only the attribute fields change and the navigation buttons
            // stay as they were.
            if (isOuter) {
                this.setEnabled(enabled);
                Component[] comps = CardCmdPanel.getComponents();
                for (Component comp : comps) {
                    comp.setEnabled(enabled);
                }
                CardCmdPanel.setEnabled(enabled);
            }
            Component[] comps = JPanelAttrib.getComponents();
            for (Component comp : comps) {
                comp.setEnabled(enabled);
            }
            JPanelAttrib.setEnabled(enabled);
        }
    }

    /**
     * JPanelFormat specific to the display and manipulation of 
     * <code>CHARDEF</code>s.
     *
     * @see JPanelFormat
     */
    class JPanelCharDef extends JPanelFormat {

        // Define the standard CHARDEF names, their meanings and default values
        String[] CharDefName = {"DECPT", "OQUOTE", "CQUOTE", "ESCAPE", "PAD",
                "CPAD", "NPAD", "LF", "FF", "TAB"};
        /**
         * Meaning and DefValue are parallel to CharDefName: entry i of each array describes the
         * same name. All three must keep the same order and length.
         */
        String[] Meaning = {"Decimal Point", "Open Quote", "Close Quote",
                "Escape Character", "Pad Character",
                "String Pad Character", "Numerical Pad Character",
                "Line Feed", "Form Feed", "Tab Character"};
        String[] DefValue = {".", "\"", "\"", "\\", "0x20", 
                "PAD", "PAD", "0x0a",
                "0x0c", "0x09"};
        /**
         * Holds the current PAD value. It starts at the standard PAD default and follows the PAD
         * record as it is loaded, saved or deleted.
         */
        String PadString = DefValue[4];
        private JLabel JLabelCDName = new JLabel();
        private JComboBox JComboBoxCDName = new JComboBox(CharDefName);
        private JLabel JLabelCDCurNameVal = new JLabel();
        private JLabel JLabelCDMeaning = new JLabel();
        private JLabel JLabelCDMeaningVal = new JLabel();
        private JLabel JLabelCDDefValue = new JLabel();
        private JLabel JLabelCDDefValueVal = new JLabel();
        private JLabel JLabelCDValue = new JLabel();
        private JTextField JTextFieldCDValue = new JTextField();
        Vector CharDefs;

        /**
         * Creates a new instance of JPanelCharDef
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public JPanelCharDef() {
            super();
            DebugPrint("JPanelCharDef::JPanelCharDef()");
            // BuildPanel is called here rather than from the JPanelFormat constructor because this
            // class's field initializers only run after super() returns. An override called from
            // the base constructor would find these labels and fields still null.
            BuildPanel();
            RegisterFormatListeners();
        }

        /**
         * Adds common GUI components to this JPanel and sets its layout 
         * attributes
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void BuildPanel() {
            DebugPrint("JPanelCharDef::BuildPanel()");
            super.BuildPanel();
            CardCmdPanel.posField.setToolTipText("Current CHARDEF");
            CardCmdPanel.total.setToolTipText("Total Number of CHARDEFS");
            JLabelCDName.setText("Name:");
            JPanelAttrib.add(JLabelCDName);
            JLabelCDName.setBounds(8, 12, 82, 15);
            JPanelAttrib.add(JComboBoxCDName);
            JComboBoxCDName.setBounds(96, 10, 146, 24);
            JComboBoxCDName.setSelectedIndex(0);
            JComboBoxCDName.setToolTipText("CHARDEF Name");
            JPanelAttrib.add(JLabelCDCurNameVal);
            JLabelCDCurNameVal.setBounds(96, 10, 146, 20);
            JLabelCDCurNameVal.setVisible(false);
            JLabelCDCurNameVal.setToolTipText("CHARDEF Name");
            JLabelCDMeaning.setText("Meaning:");
            JPanelAttrib.add(JLabelCDMeaning);
            JLabelCDMeaning.setBounds(8, 42, 82, 15);
            JPanelAttrib.add(JLabelCDMeaningVal);
            JLabelCDMeaningVal.setBounds(96, 40, 146, 20);
            JLabelCDMeaningVal.setToolTipText("Meaning of this CHARDEF");
            JLabelCDDefValue.setText("Default Value:");
            JPanelAttrib.add(JLabelCDDefValue);
            JLabelCDDefValue.setBounds(8, 72, 82, 15);
            JPanelAttrib.add(JLabelCDDefValueVal);
            JLabelCDDefValueVal.setBounds(96, 70, 146, 20);
            JLabelCDDefValueVal.setToolTipText(
                    "Default Value for this CHARDEF");
            JLabelCDValue.setText("Value:");
            JPanelAttrib.add(JLabelCDValue);
            JLabelCDValue.setBounds(8, 102, 82, 15);
            JPanelAttrib.add(JTextFieldCDValue);
            JTextFieldCDValue.setBounds(96, 100, 146, 26);
            JTextFieldCDValue.setToolTipText("Enter new CHARDEF Value here");
        }

        /**
         * Register all of the data entry field related listeners for this panel
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void RegisterFormatListeners() {
            DebugPrint("JPanelCharDef::RegisterFormatListeners()");

            // Add a combobox listener to obtain the associated meaning and 
            // default values and to set the focus on the text field
            JComboBoxCDName.addActionListener(new ActionListener() {
                // This fires on every selection change, including those made in code, and each
                // time moves focus to the value field.
                public void actionPerformed(ActionEvent e) {
                    String name = (String) ((JComboBox) e.getSource()).
                            getSelectedItem();
                    FindCharDefName(name);
                    JTextFieldCDValue.requestFocus();
                }
            });
            super.RegisterFormatListeners();
        }

        /**
         * Set the GUI to its default display state for a CharDef
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void InitAttribFields() {
            DebugPrint("JPanelCharDef::InitAttribFields()");
            JComboBoxCDName.setVisible(true);
            JLabelCDCurNameVal.setVisible(false);
            // Resets the selection to DECPT. If this changes the selection, the combo box listener
            // fires as well.
            JComboBoxCDName.setSelectedIndex(0);
            JLabelCDCurNameVal.setText(CharDefName[0]);
            JLabelCDMeaningVal.setText(Meaning[0]);
            JLabelCDDefValueVal.setText(DefValue[0]);
            JTextFieldCDValue.setText("");
        }

        /**
         * Set the GUI to its default display state for a CharDef when that 
         * item is selected in the main object cycler
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void ResetAttribFields() {
            DebugPrint("JPanelCharDef::ResetAttribFields()");
            JComboBoxCDName.setVisible(true);
            JLabelCDCurNameVal.setVisible(false);
            // This keeps the combo box's current choice rather than going back to the first name,
            // and refreshes that name's meaning and default.
            String name = (String) JComboBoxCDName.getSelectedItem();
            JLabelCDCurNameVal.setText(name);
            FindCharDefName(name);
            JTextFieldCDValue.setText("");
        }

        /**
         * This procedure dynamically changes the <code>CharDef</code> displayer
         * as the user moves from element to element
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        public void UpdateAttribFields() {
            DebugPrint("JPanelCharDef::UpdateAttribFields()");
            int index = CardCmdPanel.getCurrentCount();
            Format.CharacterDefinition temp =
                    (Format.CharacterDefinition) CharDefs.get(index);
            // A saved record shows its name as a fixed label, with the combo box hidden, so the
            // name cannot be edited.
            if (JComboBoxCDName.isVisible()) {
                JComboBoxCDName.setVisible(false);
                JLabelCDCurNameVal.setVisible(true);
            }
            JLabelCDCurNameVal.setText(temp.name);
            FindCharDefName(temp.name);
            JTextFieldCDValue.setText(temp.data);

        }

        /**
         * Initialize the Format Specifications for <code>CharDef</code>s
         *
         * @param CharDefs the character definitions to display
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public void InitFormatDef(Vector CharDefs) {
            DebugPrint("JPanelCharDef::InitFormatDef()");
            this.CharDefs = CharDefs;
            int CharDefsCount = CharDefs.size();
            Format.CharacterDefinition temp;
            // Only the first PAD record is used. It is read before super.InitFormatDef, so the
            // CPAD and NPAD defaults shown by UpdateAttribFields already reflect it.
            PadString = DefValue[4];
            for (int i = 0; i < CharDefsCount; i++) {
                temp = (Format.CharacterDefinition) CharDefs.get(i);
                if (temp.name.equals("PAD")) {
                    PadString = temp.data;
                    break;
                }
            }
            super.InitFormatDef(CharDefsCount);
        }

        /**
         * Procedure which creates a new character definition and adds it to the 
         * Vector array of character definitions
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void NewFormatDef() {
            DebugPrint("JPanelCharDef::NewFormatDef()");
            String value = JTextFieldCDValue.getText();
            String name = (String) JComboBoxCDName.getSelectedItem();
            Format.CharacterDefinition newCharDef =
                    new Format.CharacterDefinition(name, value);
            CharDefs = AddCharDef(newCharDef);
            JTextFieldCDValue.requestFocus();
        }

        /**
         * Perform the following operations:<br>
         * Update the CharDef vector at the specified index with all relavent 
         * attribute data<br>
         * Validate the vector to ensure compliance with the imposed constraints
         *
         * @return validationResult whether validation has succeeded
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        public boolean UpdateFormatDef() {
            DebugPrint("JPanelCharDef::UpdateFormatDef()");
            int index = CardCmdPanel.getCurrentCount();
            Format.CharacterDefinition temp =
                    (Format.CharacterDefinition) CharDefs.get(index);
            String value = JTextFieldCDValue.getText();
            if (value == null || value.equals("")) {
                // Display a please enter some data before changing error 
                // message

                JOptionPane jop = new JOptionPane();
                jop.showMessageDialog(this,
                        "A Character Definition Value must be entered before " +
                                "continuing!",
                        "Validation Error", JOptionPane.ERROR_MESSAGE);
                JTextFieldCDValue.requestFocus();
                return false;

            }
            // The value must differ from the default shown for the name. For CPAD and NPAD that
            // default is the current PadString, so with a PAD of "*" a CPAD of "*" is rejected.
            if (value.equals(JLabelCDDefValueVal.getText())) {
                // display a "this value is same as default, 
                // please chose diff error"
                JOptionPane jop = new JOptionPane();
                jop.showMessageDialog(this,
                        "Please enter a Character Definition Value other " +
                                "than the default before continuing!",
                        "Validation Error", JOptionPane.ERROR_MESSAGE);
                JTextFieldCDValue.requestFocus();
                return false;

            }
            temp.data = value;
            // A visible combo box means the record came from "add new" and has not been saved yet.
            // A saved record shows its name in the read-only label instead.
            if (JComboBoxCDName.isVisible()) {
                temp.name = (String) JComboBoxCDName.getSelectedItem();
                // Each standard name may be used by only one CHARDEF, so the name leaves the combo
                // box once its record is saved, and DeleteFormatDef puts it back. Removing the
                // selected item moves the selection and fires the combo box's action listener.
                // That listener refreshes the meaning and default labels for the newly selected
                // name.
                JComboBoxCDName.removeItem(temp.name);
            } else {
                temp.name = JLabelCDCurNameVal.getText();
            }
            // PadString must follow the saved PAD value, because it is shown as the default for
            // CPAD and NPAD.
            if (temp.name.equals("PAD")) {
                PadString = temp.data;
            }
            return true;
        }

        /**
         * Delete the current element of the vector associated with the given 
         * JPanel
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void DeleteFormatDef() {
            DebugPrint("JPanelCharDef::DeleteFormatDef()");
            // UpdateAttribFields fills this label, so it holds the name of the record being
            // deleted.
            String name = JLabelCDCurNameVal.getText();
            boolean addItem = true;
            int count = JComboBoxCDName.getItemCount();
            String str;
            // Put the deleted name back into the combobox unless it is already 
            // listed there
            for (int i = 0; i < count; i++) {
                str = (String) JComboBoxCDName.getItemAt(i);
                // Guava's Objects.equal treats two nulls as equal and never calls equals on a
                // null.
                if (Objects.equal(name, str)) {
                    addItem = false;
                    break;
                }
            }
            // Re-adding the name makes it available for a new record again. The check stops a name
            // that was never removed, such as that of an unsaved new record, from being listed
            // twice.
            if (addItem) {
                JComboBoxCDName.addItem(name);
            }
            // With PAD gone, CPAD and NPAD fall back to the standard PAD default.
            if (name.equals("PAD")) {
                PadString = DefValue[4];
            }
            // This must run while the current position still names the record to delete.
            int index = CardCmdPanel.getCurrentCount();
            CharDefs.remove(index);
        }

        /**
         * Leaves the maximum allowable count unchanged, as there are only 10 
         * standard <code>CharDef</code> names.
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void UpdateMaxCount() {
            DebugPrint("JPanelCharDef::UpdateMaxCount()");
        }

        /**
         * Procedure which sets the maximum allowable count at initialisation time
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void InitMaxCount(int max) {
            DebugPrint("JPanelCharDef::InitMaxCount()");
            // The maximum matches the ten standard names. It never grows, because UpdateMaxCount
            // does nothing in this class.
            CardCmdPanel.setMaxCount(10);
        }

        /**
         * Procedure which reads through the pre-defined string array of standard
         * CharDef names and displays their associated meaning and default value.
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        private void FindCharDefName(String name) {
            DebugPrint("JPanelCharDef::FindCharDefName()");
            if (name == null || name.equals("")) {
                return;
            } else {
                //Compares input cardef to main data
                for (int i = 0; i < CharDefName.length; i++) {
                    if (name.equals(CharDefName[i])) {
                        JLabelCDMeaningVal.setText(Meaning[i]);
                        // A default of "PAD" stands for the current PAD setting, so PadString is
                        // shown in its place. For example, CPAD shows "0x20" until a PAD record
                        // with another value is loaded or saved.
                        if (DefValue[i].equals("PAD")) {
                            JLabelCDDefValueVal.setText(PadString);
                        } else {
                            JLabelCDDefValueVal.setText(DefValue[i]);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * JPanelFormat specific to the display and manipulation of 
     * <code>Delimiter</code>s
     *
     * @see JPanelFormat
     */
    class JPanelDelimiter extends JPanelFormat {

        // Define the standard DELIMITER types, positions, applies to etc....
        String[] DelimType = {"FIXED", "CHAR", "STRING", "IMPLICIT",
                "TAG", "CSV"};
        String[] DelimAppliesTo = {"FIELD", "RECORD", "GROUP"};
        String[] DelimPosition = {"BEGIN", "END", "BOTH", "DEFAULT"};
        String[] DelimTagType = {"NORMAL", "BEGIN", "END", "EMPTY", "PI"};
        String[] DelimTagContent = {"NAME", "LITERAL"};
        private JLabel JLabelDValue = new JLabel();
        private JTextField JTextFieldDValue = new JTextField();
        private JLabel JLabelDType = new JLabel();
        private JComboBox JComboBoxDType = new JComboBox(DelimType);
        private JLabel JLabelDAppliesTo = new JLabel();
        private JComboBox JComboBoxDAppliesTo = new JComboBox(DelimAppliesTo);
        private JLabel JLabelDPosition = new JLabel();
        private JComboBox JComboBoxDPosition = new JComboBox(DelimPosition);
        private JLabel JLabelDTagType = new JLabel();
        private JComboBox JComboBoxDTagType = new JComboBox(DelimTagType);
        private JLabel JLabelDTagContent = new JLabel();
        private JComboBox JComboBoxDTagContent = new JComboBox(DelimTagContent);
        // noLast radio button label and buttons
        private JLabel JLabelDNoLast = new JLabel();
        private JRadioButton JRadioButtonDNoLastYes = new JRadioButton();
        private JRadioButton JRadioButtonDNoLastNo = new JRadioButton();
        Vector Delimiters;

        /**
         * Creates a new instance of JPanelDelimiter
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public JPanelDelimiter() {
            super();
            DebugPrint("JPanelDelimiter::JPanelDelimiter()");
            BuildPanel();
            RegisterFormatListeners();
        }

        /**
         * Adds common GUI components to this JPanel and sets its layout 
         * attributes
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void BuildPanel() {
            DebugPrint("JPanelDelimiter::BuildPanel()");
            super.BuildPanel();
            CardCmdPanel.posField.setToolTipText("Current DELIMITER");
            CardCmdPanel.total.setToolTipText("Total Number of DELIMITERS");
            JLabelDValue.setText("Value:");
            JPanelAttrib.add(JLabelDValue);
            JLabelDValue.setBounds(14, 12, 100, 15);
            JPanelAttrib.add(JTextFieldDValue);
            JTextFieldDValue.setBounds(120, 10, 100, 26);
            JTextFieldDValue.setToolTipText("Enter new DELIMITER Value here");
            JLabelDType.setText("Type:");
            JPanelAttrib.add(JLabelDType);
            JLabelDType.setBounds(14, 42, 100, 15);
            JPanelAttrib.add(JComboBoxDType);
            JComboBoxDType.setBounds(120, 40, 100, 24);
            // Index 4 selects "TAG". These defaults are repeated in InitAttribFields, and the two
            // places must be kept in step.
            JComboBoxDType.setSelectedIndex(4);
            JComboBoxDType.setToolTipText("Allowed DELIMITER Types");
            JLabelDAppliesTo.setText("Applies To:");
            JPanelAttrib.add(JLabelDAppliesTo);
            JLabelDAppliesTo.setBounds(14, 72, 100, 15);
            JPanelAttrib.add(JComboBoxDAppliesTo);
            JComboBoxDAppliesTo.setBounds(120, 70, 100, 24);
            JComboBoxDAppliesTo.setSelectedIndex(0);
            JComboBoxDAppliesTo.setToolTipText("Entity this DELIMITER Applies To");
            JLabelDPosition.setText("Position:");
            JPanelAttrib.add(JLabelDPosition);
            JLabelDPosition.setBounds(14, 102, 100, 15);
            JPanelAttrib.add(JComboBoxDPosition);
            JComboBoxDPosition.setBounds(120, 100, 100, 24);
            // Index 3 selects "DEFAULT".
            JComboBoxDPosition.setSelectedIndex(3);
            JComboBoxDPosition.setToolTipText("DELIMITER Position");
            JLabelDTagType.setText("Tag Type:");
            JPanelAttrib.add(JLabelDTagType);
            JLabelDTagType.setBounds(14, 132, 100, 15);
            JPanelAttrib.add(JComboBoxDTagType);
            JComboBoxDTagType.setBounds(120, 130, 100, 24);
            JComboBoxDTagType.setSelectedIndex(0);
            JComboBoxDTagType.setToolTipText("Type of Tag");
            JLabelDTagContent.setText("Tag Content:");
            JPanelAttrib.add(JLabelDTagContent);
            JLabelDTagContent.setBounds(14, 162, 100, 15);
            JPanelAttrib.add(JComboBoxDTagContent);
            JComboBoxDTagContent.setBounds(120, 160, 100, 24);
            JComboBoxDTagContent.setSelectedIndex(0);
            JComboBoxDTagContent.setToolTipText("Meaning of Tag Value");
            // noLast display components
            JLabelDNoLast.setText("Omit Final Tag?");
            JPanelAttrib.add(JLabelDNoLast);
            JLabelDNoLast.setBounds(14, 192, 100, 15);
            JRadioButtonDNoLastYes.setText("Yes");
            JRadioButtonDNoLastYes.setActionCommand("Yes");
            JPanelAttrib.add(JRadioButtonDNoLastYes);
            JRadioButtonDNoLastYes.setBounds(120, 186, 65, 27);
            JRadioButtonDNoLastYes.setToolTipText(
                    "Omit Any Trailing DELIMITERS");
            JRadioButtonDNoLastNo.setText("No");
            JRadioButtonDNoLastNo.setActionCommand("No");
            JPanelAttrib.add(JRadioButtonDNoLastNo);
            JRadioButtonDNoLastNo.setBounds(188, 186, 65, 27);
            JRadioButtonDNoLastNo.setToolTipText(
                    "Do Not Omit Any Trailing DELIMITERS");
            // create new button group
            ButtonGroup buttGrp = new ButtonGroup();
            buttGrp.add(JRadioButtonDNoLastYes);
            buttGrp.add(JRadioButtonDNoLastNo);
            // omit the final tag by default
            JRadioButtonDNoLastYes.setSelected(true);
        }

        /**
         * Set the GUI to its default display state for a 
         * <code>DELIMITER</code>
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void InitAttribFields() {
            DebugPrint("JPanelDelimiter::InitAttribFields()");
            JTextFieldDValue.setText("");
            JComboBoxDType.setSelectedIndex(4);
            JComboBoxDAppliesTo.setSelectedIndex(0);
            JComboBoxDPosition.setSelectedIndex(3);
            JComboBoxDTagType.setSelectedIndex(0);
            JComboBoxDTagContent.setSelectedIndex(0);
            // omit the final tag by default
            JRadioButtonDNoLastYes.setSelected(true);
            JRadioButtonDNoLastNo.setSelected(false);
        }

        /**
         * Set the GUI to its default display state for a <code>DELIMITER</code> 
         * when that item is selected in the main object cycler
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void ResetAttribFields() {
            DebugPrint("JPanelDelimiter::ResetAttribFields()");
            InitAttribFields();
        }

        /**
         * This procedure dynamically changes the <code>DELIMITER</code> array as 
         * the user moves from element to element.
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void UpdateAttribFields() {
            DebugPrint("JPanelDelimiter::UpdateAttribFields()");
            int index = CardCmdPanel.getCurrentCount();
            Format.Delimiter temp = (Format.Delimiter) Delimiters.get(index);
            JTextFieldDValue.setText(temp.data);
            // A non-editable JComboBox ignores setSelectedItem for a value that is not in its
            // list. A stored value outside these arrays therefore leaves the combo box on its
            // previous choice, and the next save writes that choice back.
            JComboBoxDType.setSelectedItem(temp.type);
            JComboBoxDAppliesTo.setSelectedItem(temp.appliesTo);
            JComboBoxDPosition.setSelectedItem(temp.position);
            JComboBoxDTagType.setSelectedItem(temp.tagType);
            JComboBoxDTagContent.setSelectedItem(temp.tagContent);

            // Display the noLast attribute value
            if (temp.noLast)  // omit last tag
            {
                JRadioButtonDNoLastYes.setSelected(true);
                JRadioButtonDNoLastNo.setSelected(false);
            } else  // no omit last tag
            {
                JRadioButtonDNoLastYes.setSelected(false);
                JRadioButtonDNoLastNo.setSelected(true);
            }
        }

        /**
         * Initialize the Format Specifications for <code>DELIMITER</code>s
         *
         * @param Delimiters the delimiters to display
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public void InitFormatDef(Vector Delimiters) {
            DebugPrint("JPanelDelimiter::InitFormatDef()");
            this.Delimiters = Delimiters;
            super.InitFormatDef(this.Delimiters.size());
        }

        /**
         * Procedure which creates a new <code>DELIMITER</code> and adds it to 
         * the Vector array of Delimiters.
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void NewFormatDef() {
            DebugPrint("JPanelDelimiter::NewFormatDef()");
            String value = JTextFieldDValue.getText();
            // Now initialise the FormatDef with the attributes of the new object
            String type = (String) JComboBoxDType.getSelectedItem();
            String appliesTo = (String) JComboBoxDAppliesTo.getSelectedItem();
            String position = (String) JComboBoxDPosition.getSelectedItem();
            String tagType = (String) JComboBoxDTagType.getSelectedItem();
            String tagContent = (String) JComboBoxDTagContent.getSelectedItem();
            boolean noLast = true;
            // Yes means the final delimiter is omitted, so noLast is true.
            if (JRadioButtonDNoLastYes.isSelected())  // omit last tag
            {
                noLast = true;
            } else  // no omit last tag
            {
                noLast = false;
            }
            Format.Delimiter newDelimiter = new Format.Delimiter(type,
                    appliesTo, position, tagType, tagContent, noLast,
                    value);
            Delimiters = AddDelimiter(newDelimiter);
            JTextFieldDValue.requestFocus();
        }

        /**
         * Perform the following operations:<br>
         * Update the Delimiter vector at the specified index with all relavent 
         * attribute data<br>
         * Validate the vector to ensure compliance with the imposed constraints
         *
         * @return validationResult whether validation has succeeded
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        public boolean UpdateFormatDef() {
            DebugPrint("JPanelDelimiter::UpdateFormatDef()");
            int index = CardCmdPanel.getCurrentCount();
            Format.Delimiter temp = (Format.Delimiter) Delimiters.get(index);
            // Delimiter records are saved without checks, so this always returns true.
            temp.data = JTextFieldDValue.getText();
            temp.type = (String) JComboBoxDType.getSelectedItem();
            temp.appliesTo = (String) JComboBoxDAppliesTo.getSelectedItem();
            temp.position = (String) JComboBoxDPosition.getSelectedItem();
            temp.tagType = (String) JComboBoxDTagType.getSelectedItem();
            temp.tagContent = (String) JComboBoxDTagContent.getSelectedItem();
            // Set the noLast value from the selected radio button
            if (JRadioButtonDNoLastYes.isSelected())  // omit last tag
            {
                temp.noLast = true;
            } else  // no omit last tag
            {
                temp.noLast = false;
            }
            return true;
        }

        /**
         * Delete the current element of the vector associated with the given 
         * JPanel
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void DeleteFormatDef() {
            DebugPrint("JPanelDelimiter::DeleteFormatDef()");
            int index = CardCmdPanel.getCurrentCount();
            Delimiters.remove(index);
        }
    }

    /**
     * JPanelFormat specific to the display and manipulation of <code>FIELDFMT
     * </code>s
     *
     * @see JPanelFormat
     */
    class JPanelFieldFmt extends JPanelFormat {
        // Define the standard FIELDFMT NUMBERS and STRINGS arrays
        String[] FieldFmtJustify = {"LEFT", "RIGHT", "CENTER", "NONE"};
        String[] FieldFmtTrim = {"LEFT", "RIGHT", "BOTH", "NONE"};
        String[] FieldFmtDataType = {"JDouble", "JInteger", "JDate", "JTime",
                "JString", "JBoolean",
                "all"};
        // Translates between the value used for the datatype attribute in the
        // XML document and the value used to display the datatype in the
        // combobox.
        private final HashMap<String, String> FieldFmtDataTypeMap =
                new HashMap<String, String>();
        private JLabel JLabelFFValue = new JLabel();
        public JTextField JTextFieldFFValue = new JTextField();
        private JLabel JLabelFFWriteValue = new JLabel();
        public JTextField JTextFieldFFWriteValue = new JTextField();
        private JLabel JLabelFFLength = new JLabel();
        public JTextField JTextFieldFFMinLength = new JTextField();
        public JTextField JTextFieldFFMaxLength = new JTextField();
        private JLabel JLabelFFJustify = new JLabel();
        public JComboBox JComboBoxFFJustify = new JComboBox(FieldFmtJustify);
        private JLabel JLabelFFTrim = new JLabel();
        public JComboBox JComboBoxFFTrim = new JComboBox(FieldFmtTrim);
        private JLabel JLabelFFDataType = new JLabel();
        public JComboBox JComboBoxFFDataType = new JComboBox(FieldFmtDataType);
        private JLabel JLabelFFName = new JLabel();
        public JTextField JTextFieldFFName = new JTextField();
        private JLabel JLabelFFKeyType = new JLabel();
        public JTextField JTextFieldFFKeyType = new JTextField();
        private JLabel JLabelFFDesc = new JLabel();
        public JTextField JTextFieldFFDesc = new JTextField();
        Vector FieldFmts;

        /**
         * Creates a new instance of JPanelFieldFmt
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public JPanelFieldFmt() {
            super();
            DebugPrint("JPanelFieldFmt::JPanelFieldFmt()");
            BuildPanel();
            RegisterFormatListeners();
        }

        /**
         * Adds common GUI components to this JPanel and sets its layout 
         * attributes
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void BuildPanel() {
            DebugPrint("JPanelFieldFmt::BuildPanel()");
            super.BuildPanel();

            // Map between the value used for the datatype attribute in the 
            // document and the value used to display that same datatype
            FieldFmtDataTypeMap.put("JDouble", "FLOAT");
            FieldFmtDataTypeMap.put("JInteger", "INT");
            FieldFmtDataTypeMap.put("JDate", "DATE");
            FieldFmtDataTypeMap.put("JTime", "TIME");
            FieldFmtDataTypeMap.put("JString", "STRING");
            FieldFmtDataTypeMap.put("JBoolean", "BOOLEAN");
            FieldFmtDataTypeMap.put("FLOAT", "JDouble");
            FieldFmtDataTypeMap.put("INT", "JInteger");
            FieldFmtDataTypeMap.put("DATE", "JDate");
            FieldFmtDataTypeMap.put("TIME", "JTime");
            FieldFmtDataTypeMap.put("STRING", "JString");
            FieldFmtDataTypeMap.put("BOOLEAN", "JBoolean");
            FieldFmtDataTypeMap.put("all", "all");

            CardCmdPanel.posField.setToolTipText("Current FIELDFMT");
            CardCmdPanel.total.setToolTipText("Total Number of FIELDFMTS");
            JLabelFFValue.setText("Format:");
            JPanelAttrib.add(JLabelFFValue);
            JLabelFFValue.setBounds(14, 12, 100, 15);
            JPanelAttrib.add(JTextFieldFFValue);
            JTextFieldFFValue.setBounds(120, 10, 120, 25);
            JTextFieldFFValue.setToolTipText("Enter new FIELDFMT Value here");

            JLabelFFWriteValue.setText("Write Format:");
            JPanelAttrib.add(JLabelFFWriteValue);
            JLabelFFWriteValue.setBounds(14, 37, 100, 15);
            JPanelAttrib.add(JTextFieldFFWriteValue);
            JTextFieldFFWriteValue.setBounds(120, 35, 120, 25);
            JTextFieldFFWriteValue.setToolTipText(
                    "Enter new FIELDFMT Write Value here");
            JLabelFFLength.setText("Min/Max Length:");
            JPanelAttrib.add(JLabelFFLength);
            JLabelFFLength.setBounds(14, 62, 100, 15);
            JPanelAttrib.add(JTextFieldFFMinLength);
            JTextFieldFFMinLength.setBounds(120, 60, 40, 25);
            JTextFieldFFMinLength.setToolTipText("Minimum Field Length");
            JPanelAttrib.add(JTextFieldFFMaxLength);
            JTextFieldFFMaxLength.setBounds(180, 60, 40, 25);
            JTextFieldFFMaxLength.setToolTipText("Maximum Field Length");
            JLabelFFJustify.setText("Justify:");
            JPanelAttrib.add(JLabelFFJustify);
            JLabelFFJustify.setBounds(14, 87, 100, 15);
            JPanelAttrib.add(JComboBoxFFJustify);
            JComboBoxFFJustify.setBounds(120, 85, 120, 25);
            // Index 3 selects "NONE" in both the justify and trim lists.
            JComboBoxFFJustify.setSelectedIndex(3);
            JComboBoxFFJustify.setToolTipText("Field Justification");
            JLabelFFTrim.setText("Trim:");
            JPanelAttrib.add(JLabelFFTrim);
            JLabelFFTrim.setBounds(14, 112, 100, 15);
            JPanelAttrib.add(JComboBoxFFTrim);
            JComboBoxFFTrim.setBounds(120, 110, 120, 25);
            JComboBoxFFTrim.setSelectedIndex(3);
            JComboBoxFFTrim.setToolTipText("Trim pad characters on read");
            JLabelFFDataType.setText("Data Type:");
            JPanelAttrib.add(JLabelFFDataType);
            JLabelFFDataType.setBounds(14, 137, 100, 15);
            JPanelAttrib.add(JComboBoxFFDataType);
            JComboBoxFFDataType.setBounds(120, 135, 120, 25);
            // Index 6 selects "all".
            JComboBoxFFDataType.setSelectedIndex(6);
            JComboBoxFFDataType.setToolTipText("Data Type(s) to apply format to");
            JLabelFFName.setText("Name:");
            JPanelAttrib.add(JLabelFFName);
            JLabelFFName.setBounds(14, 162, 100, 15);
            JPanelAttrib.add(JTextFieldFFName);
            JTextFieldFFName.setBounds(120, 160, 120, 25);
            JTextFieldFFName.setToolTipText("Field Name(s) to apply format to");


            JLabelFFKeyType.setText("Key Type:");
            JPanelAttrib.add(JLabelFFKeyType);
            JLabelFFKeyType.setBounds(14, 187, 100, 15);
            JPanelAttrib.add(JTextFieldFFKeyType);
            JTextFieldFFKeyType.setBounds(120, 185, 120, 25);
            JTextFieldFFKeyType.setToolTipText(
                    "Field Key Type(s) to apply format to");
            JLabelFFDesc.setText("Description:");
            JPanelAttrib.add(JLabelFFDesc);
            JLabelFFDesc.setBounds(14, 210, 100, 15);
            JPanelAttrib.add(JTextFieldFFDesc);
            JTextFieldFFDesc.setBounds(120, 208, 120, 25);
            JTextFieldFFDesc.setToolTipText(
                    "Field Descriptions(s) to apply format to");
        }

        /**
         * Set the GUI to its default display state for a feildFmt
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void InitAttribFields() {
            DebugPrint("JPanelFieldFmt::InitAttribFields()");
            JTextFieldFFValue.setText("");
            JTextFieldFFWriteValue.setText("");
            JTextFieldFFMinLength.setText("");
            JTextFieldFFMaxLength.setText("");
            JComboBoxFFJustify.setSelectedIndex(3);
            JComboBoxFFTrim.setSelectedIndex(3);
            JComboBoxFFDataType.setSelectedIndex(6);
            JTextFieldFFName.setText("all");
            // default values for keyType and desc attributes
            JTextFieldFFKeyType.setText("all");
            JTextFieldFFDesc.setText("all");
        }

        /**
         * Set the GUI to its default display state for a <code>FIELDFMT</code> 
         * when that item is selected in the main object cycler
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void ResetAttribFields() {
            DebugPrint("JPanelFieldFmt::ResetAttribFields()");
            InitAttribFields();
        }

        /**
         * This procedure dynamically changes the <code>FIELDFMT</code> array as 
         * the user moves from element to element
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        public void UpdateAttribFields() {
            DebugPrint("JPanelFieldFmt::UpdateAttribFields()");
            int index = CardCmdPanel.getCurrentCount();
            Format.FieldFormat temp =
                    (Format.FieldFormat) FieldFmts.get(index);
            JTextFieldFFValue.setText(temp.data);
            // Update the write format, minLength and maxLength textfields 
            // from the current Format Element.
            JTextFieldFFWriteValue.setText(temp.writeFormat);
            JTextFieldFFMinLength.setText(temp.minLength.toString());
            JTextFieldFFMaxLength.setText(temp.maxLength.toString());
            JComboBoxFFJustify.setSelectedItem(temp.justify);
            JComboBoxFFTrim.setSelectedItem(temp.trim);
            // Translate the dataType value from the fieldFormat into the 
            // corresponding display value using the hashMap created in 
            // BuildPanel()
            JComboBoxFFDataType.setSelectedItem(
                    FieldFmtDataTypeMap.get(temp.dataType));
            JTextFieldFFName.setText(temp.name);

            // Update the current keyType and Description fields
            JTextFieldFFKeyType.setText(temp.keyType);
            JTextFieldFFDesc.setText(temp.desc);
        }

        /**
         * Initialize the Format Specifications for <code>FIELDFMT</code>s
         *
         * @param FieldFmts the field formats to display
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        public void InitFormatDef(Vector FieldFmts) {
            DebugPrint("JPanelFieldFmt::InitFormatDef()");
            this.FieldFmts = FieldFmts;
            super.InitFormatDef(this.FieldFmts.size());
        }

        /**
         * Procedure which creates a new <code>FIELDFMT</code> and adds it to the 
         * Vector array of Field Formats.
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void NewFormatDef() {
            DebugPrint("JPanelFieldFmt::NewFormatDef()");
            // Now initialise the FormatDef with the attributes of the new object
            String data = JTextFieldFFValue.getText();
            // Retrieve the new format specification's write format and 
            // min and max lengths
            String writeFormat = JTextFieldFFWriteValue.getText();
            Integer minLength = MinString2Integer();
            Integer maxLength = MaxString2Integer();

            String justify = (String) JComboBoxFFJustify.getSelectedItem();
            String trim = (String) JComboBoxFFTrim.getSelectedItem();
            // Convert the displayed data type to the actual value used in 
            // the xml document.
            String dataType =
                    FieldFmtDataTypeMap.get(JComboBoxFFDataType.getSelectedItem());
            // A blank name, key type or description is stored as "all".
            String name = ValidateTextAttribs(JTextFieldFFName.getText());
            String keyType = ValidateTextAttribs(JTextFieldFFKeyType.getText());
            String desc = ValidateTextAttribs(JTextFieldFFDesc.getText());
            // Now create the new field Format Object using this information
            Format.FieldFormat newFormat = new Format.FieldFormat(minLength,
                    maxLength,
                    justify, trim, dataType,
                    name, keyType, desc,
                    data, writeFormat);
            FieldFmts = AddFieldFmt(newFormat);
            JTextFieldFFValue.requestFocus();
        }

        /**
         * Perform the following operations:<br>
         * Update the FieldFmt vector at the specified index with all relavent 
         * attribute data<br>
         * Validate the vector to ensure compliance with the imposed constraints
         *
         * @return validationResult whether validation has succeeded
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        public boolean UpdateFormatDef() {
            DebugPrint("JPanelFieldFmt::UpdateFormatDef()");
            int index = CardCmdPanel.getCurrentCount();
            Format.FieldFormat temp =
                    (Format.FieldFormat) FieldFmts.get(index);

            Integer minLength;
            Integer maxLength;
            try {
                minLength = MinString2Integer();
                maxLength = MaxString2Integer();
            } catch (NumberFormatException ex) {
                JOptionPane jop = new JOptionPane();
                jop.showMessageDialog(this,
                        "The Min/Max Length must be a whole number before " +
                                "continuing!",
                        "Validation Error", JOptionPane.ERROR_MESSAGE);
                JTextFieldFFMinLength.requestFocus();
                return false;
            }
            temp.data = JTextFieldFFValue.getText();
            temp.writeFormat = JTextFieldFFWriteValue.getText();
            temp.minLength = minLength;
            temp.maxLength = maxLength;
            temp.justify = (String) JComboBoxFFJustify.getSelectedItem();
            temp.trim = (String) JComboBoxFFTrim.getSelectedItem();
            // Store the dataType as the translated value used in the document
            temp.dataType =
                    FieldFmtDataTypeMap.get(JComboBoxFFDataType.getSelectedItem());
            temp.name = ValidateTextAttribs(JTextFieldFFName.getText());
            temp.keyType = ValidateTextAttribs(JTextFieldFFKeyType.getText());
            temp.desc = ValidateTextAttribs(JTextFieldFFDesc.getText());
            return true;
        }

        /**
         * Delete the current element of the vector associated with the given 
         * JPanel
         */
        @SuppressWarnings({"CallToThreadDumpStack"})
        @Override
        protected void DeleteFormatDef() {
            DebugPrint("JPanelFieldFmt::DeleteFormatDef()");
            int index = CardCmdPanel.getCurrentCount();
            FieldFmts.remove(index);
        }

        /**
         * Returns the Integer representation of the specified <code>
         * JTextField</code>'s min length. A blank field yields 0.
         *
         * @return the minimum length as an <code>Integer</code>
         */
        private Integer MinString2Integer() {
            String str = JTextFieldFFMinLength.getText();
            if (str == null || str.equals("")) {
                return new Integer(0);
            }
            return Integer.valueOf(str);
        }

        /**
         * Returns the Integer representation of the specified <code>
         * JTextField</code>'s maxlength. A blank field yields 
         * <code>Integer.MAX_VALUE</code>.
         *
         * @return the maximum length as an <code>Integer</code>
         */
        private Integer MaxString2Integer() {
            String str = JTextFieldFFMaxLength.getText();
            if (str == null || str.equals("")) {
                return Integer.MAX_VALUE;
            }
            return Integer.valueOf(str);
        }

        /**
         * This method takes a string as valuein and either returns that string 
         * or "all" if the string is null of empty.
         * <p>This is used in the implementation of the <code>name</code>, 
         * <code>keyType</code> and <code>description</code> attributes.
         *
         * @param valuein the value to check, will be instantiated or null
         * @return the validated string OR 'all' if the input string was null 
         * or empty
         */
        private String ValidateTextAttribs(String valuein) {
            if (valuein == null || valuein.equals("")) {
                return "all";
            }
            return valuein;
        }
    }
}
