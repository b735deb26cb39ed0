/*
 * Builds the Find dialog, which collects a term, a scope, the places to look and a regex flag,
 * then steps through matches one per Find press. Checkbox and radio states are restored when the
 * dialog is built and saved on each search. Each press compares the current options with those of
 * the last search. Equal options continue the stored iterator, different ones build a new one, and
 * an exhausted iterator clears the stored options so the next press starts over.
 */
package sps.xd.docdesign.search;

import com.google.common.base.Objects;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.doc.entity.Entity;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.swing.FindBar;
import sps.xd.swing.SwingPropertyPersister;
import sps.xd.swing.XDDialog;
import sps.xd.swing.XDSwingUtil;

public class SearchDialog {

    private static Logger logger = LoggerFactory.getLogger(SearchDialog.class);

    private XDDialog dialog;
    private SwingPropertyPersister persister;
    private JTextField searchTerm;
    private JCheckBox regex;
    private JRadioButton scopeAllXtencils;
    private JRadioButton scopeSelectedEntity;
    /**
     * Captured when the dialog is built or shown, not when Find is pressed, so the scoped entity
     * stays fixed until the dialog is shown again.
     */
    private Entity selectedEntity; // cached selected entity
    private JCheckBox lookEntityNames;
    private JCheckBox lookEntityProperties;
    private JCheckBox lookJavaCode;
    private JButton find;
    private JButton cancel;
    // state from finding
    private SearchOptions existingSearchOptions = null;
    /**
     * Lazy iterator over matches; each Find press advances it by one.
     */
    private Iterator<Match> existingSearch = null;

    public SearchDialog(final XtencilDesigner xd, Window owner) {
        dialog = new XDDialog(owner, "Find");
        dialog.setLayout(new MigLayout());
        dialog.add(new JLabel("Find:"), new CC().split().span());
        dialog.add(searchTerm = new JTextField(), new CC().pushX().growX().wrap());

        // scope
        JPanel scopePanel = new JPanel(new MigLayout());
        scopePanel.setBorder(BorderFactory.createTitledBorder("Scope"));
        scopePanel.add(scopeAllXtencils = new JRadioButton("All open xtencils"), new CC().wrap());
        scopePanel.add(scopeSelectedEntity = new JRadioButton("Selected entity [$selected]"), new CC().wrap());
        // Must follow creation of the radio button, because it sets that button's enabled state
        // and text.
        setSelectedEntity(xd);

        XDSwingUtil.buttonGroup(scopeAllXtencils, scopeSelectedEntity);
        dialog.add(scopePanel, new CC().grow().pushX());

        // look in
        JPanel lookInPanel = new JPanel(new MigLayout());
        lookInPanel.setBorder(BorderFactory.createTitledBorder("Look in"));
        lookInPanel.add(lookEntityNames = new JCheckBox("Entity names", true), new CC().wrap());
        lookInPanel.add(lookEntityProperties = new JCheckBox("Entity properties", true), new CC().wrap());
        lookInPanel.add(lookJavaCode = new JCheckBox("Java code", true), new CC().wrap());
        dialog.add(lookInPanel, new CC().grow().pushX().wrap());

        // options
        JPanel optionsPanel = new JPanel(new MigLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        optionsPanel.add(regex = new JCheckBox("Regex"), new CC());
        optionsPanel.add(new JXHyperlink(FindBar.getRegexHelpAction()), new CC().wrap());
        dialog.add(optionsPanel, new CC().grow().span().wrap());

        dialog.add(find = new JButton("Find"), new CC().gapTop("unrelated").split().span().tag("ok"));
        dialog.add(cancel = new JButton("Cancel"), new CC().tag("cancel"));

        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSearch(xd);
            }
        };

        // Pressing Enter in the term field runs the same search as the Find button.
        searchTerm.addActionListener(actionListener);
        find.addActionListener(actionListener);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.cancel();
            }
        });

        dialog.pack();

        // property persisting
        scopeAllXtencils.setName("scope_all_xtencils");
        scopeSelectedEntity.setName("scope_selected_entity");
        lookEntityNames.setName("look_entity_names");
        lookEntityProperties.setName("look_entity_properties");
        lookJavaCode.setName("look_java_code");
        regex.setName("regex");

        persister = new SwingPropertyPersister("sps.xd.finddialog.",
                scopeAllXtencils, scopeSelectedEntity,
                lookEntityNames, lookEntityProperties, lookJavaCode,
                regex);

        persister.restore();
    }

    private void setSelectedEntity(XtencilDesigner xd) {
        selectedEntity = getSelectedEntity(xd);
        // With no selection this scope option is disabled and its label reads "Selected entity
        // []".
        scopeSelectedEntity.setEnabled(selectedEntity != null);
        scopeSelectedEntity.setText("Selected entity [$selected]".
                replace("$selected",
                        selectedEntity == null ? "" : selectedEntity.getLabel()));
    }

    public void doSearch(XtencilDesigner xd) {
        try {
            // save state for next time
            persister.save();
        } catch (Exception e) {
            // A failed save is only logged, so the search still runs.
            logger.warn("Failed to persist dialog state", e);
        }

        // we need an iterator of match results, not just an iterable
        // try to match up where we are in the previous search with the current search
        SearchOptions currentOptions = new SearchOptions(
                searchTerm.getText(), regex.isSelected(), false,
                lookEntityNames.isSelected(), lookEntityProperties.isSelected(), lookJavaCode.isSelected(),
                (scopeSelectedEntity.isSelected() ?
                        SearchOptions.SearchScope.SELECTED_ENTITY : SearchOptions.SearchScope.ALL_XTENCILS),
                        selectedEntity);

        // caseSensitive is passed as false here. Options compare by value, including the selected
        // entity. Pressing Find again with an unchanged term, scope and checkboxes therefore
        // continues the earlier iterator instead of restarting it.
        if (!Objects.equal(existingSearchOptions, currentOptions)) {
            // is different, start from the beginning
            existingSearch = null;
            // Both fields are cleared before building, so a failed build leaves no stale search to
            // continue.
            existingSearchOptions = null;
            try {
                existingSearch = currentOptions.build(xd);
                existingSearchOptions = currentOptions;
            } catch (IllegalArgumentException e) {
                String preText = "";

                // An invalid regex gets a prefix. Other IllegalArgumentExceptions, such as having
                // no place to look selected, show only their message.
                if (e instanceof PatternSyntaxException) {
                    preText = "Illegal regular expression:\n";
                }
                JOptionPane.showMessageDialog(xd, preText + e.getMessage());
            }
        }

        // Still null after a failed build, in which case nothing more happens.
        if (existingSearch != null) {
            if (existingSearch.hasNext()) {
                MatchUIUtils.focusOnMatch(xd, existingSearch.next());
            } else {
                // reset, and keep going from the beginning...
                existingSearchOptions = null;
                // Because null never equals the new options, the next press rebuilds the search
                // and shows the first match again.
                JOptionPane.showMessageDialog(xd, "No matches left");
            }
        }
    }

    private Entity getSelectedEntity(XtencilDesigner xd) {
        // A null designer, as in main, or no active frame yields no selection.
        XtencilFrame xtencilFrame = xd == null ? null : xd.getActiveFrame();
        Entity selected = null;
        if (xtencilFrame != null) {
            selected = xtencilFrame.getSelectedJEntity();
        }
        return selected;
    }

    public void show(Component parent) {
        // Only a designer parent refreshes the selected entity; any other parent keeps the one
        // cached earlier.
        if (parent instanceof XtencilDesigner) {
            XtencilDesigner xd = (XtencilDesigner) parent;
            setSelectedEntity(xd);
        }

        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    public static void main(String[] args) {
        // Shows the dialog with no designer, so the selected-entity scope starts disabled.
        new SearchDialog(null, null).show(null);
    }
}
