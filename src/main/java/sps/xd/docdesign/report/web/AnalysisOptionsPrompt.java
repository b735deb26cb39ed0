/*
 * Builds a modal options dialog with two text areas, one for integration map names and one for web
 * map names, entered one per line. When a map cache is given, both areas get autocompletion backed
 * by one shared completion provider. ReportPromptBase.init adds the Run and Cancel buttons. Its
 * Run action calls validate, which here blocks the report until at least one integration map is
 * entered. Callers read the parsed names through getIntegrationMaps and getWebMaps.
 */
package sps.xd.docdesign.report.web;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.fife.ui.autocomplete.AutoCompletion;

import sps.xd.docdesign.mapindex.MapCache;
import sps.xd.docdesign.mapindex.MapCompletionProvider;
import sps.xd.docdesign.mapindex.MapIndexer;

public class AnalysisOptionsPrompt extends ReportPromptBase  {
    private JTextArea integrationMaps;
    private JTextArea webMaps;

    public AnalysisOptionsPrompt(Window owner, MapCache cache) {
        super(owner, "Analysis Report Options");

        // Each text area is added with wrap, which ends its row, so the label and area pairs stack
        // vertically. The intro label spans the full width.
        dialog.setLayout(new MigLayout());
        dialog.add(
                 new JLabel("<html>Enter one or more integration map and if desired web map names. Maps reported on are your local, checked out copies and not necessarily the latest in version control.</html>"),new CC().width("500lp").span().wrap());

        dialog.add(new JLabel("Integration Maps"), new CC().flowY());
        integrationMaps = new JTextArea();
        dialog.add(new JScrollPane(integrationMaps), new CC().minWidth("350lp").height("150lp").pushX().grow().wrap());

        dialog.add(new JLabel("Web Maps"), new CC().flowY());
        webMaps = new JTextArea();
        dialog.add(new JScrollPane(webMaps), new CC().minWidth("350lp").height("150lp").push().grow().wrap());


        // A null cache still gives a working dialog, only without completion.
        if (cache != null) {
            MapCompletionProvider provider = new MapCompletionProvider(cache);

            AutoCompletion ac = new AutoCompletion(provider);
            ac.install(integrationMaps);
            MapIndexer.showOnKeypress(ac, integrationMaps);


            // Each text area gets its own AutoCompletion, while both share the same provider.
            AutoCompletion ac2 = new AutoCompletion(provider);
            ac2.install(webMaps);
            MapIndexer.showOnKeypress(ac2, webMaps);

        }

        // init appends the buttons, so it must come after the text areas. pack runs last so the
        // dialog is sized to all its components.
        init();
        dialog.pack();
    }

    @Override
    protected boolean validate() {
        // Only the integration list is required; the web map list may be empty.
        if (Iterables.isEmpty(getIntegrationMaps())) {
            JOptionPane.showMessageDialog(dialog.getOwner(), "Specify a integration map", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Splits on newlines, trims each line and drops blank ones, so "  A \n\n B " yields [A, B]. An
     * empty text gives an empty Iterable, not null.
     */
    protected Iterable<String> parseMapInput(String input) {
        return Splitter.on('\n').trimResults().omitEmptyStrings().split(input);
    }

    public Iterable<String> getIntegrationMaps() {
        return parseMapInput(integrationMaps.getText());
    }

    public Iterable<String> getWebMaps() {
        for (String map : parseMapInput(webMaps.getText())) {
            System.out.println(map);
        }
        return parseMapInput(webMaps.getText());
    }

}
