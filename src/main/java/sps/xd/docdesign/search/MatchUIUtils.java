/*
 * Brings a search hit into view. For each open frame whose document is the matched entity's root,
 * it selects the entity and picks the editor that matches the recorded searcher class. It then
 * resolves the stored component path inside that editor, selects the enclosing tabs and focuses
 * the component, and finally runs the match's helper. Failures are printed to standard error
 * rather than thrown.
 */
package sps.xd.docdesign.search;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Iterator;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.JDocEditor;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.swing.SwingPathUtil;
import sps.xd.swing.XDSwingUtil;

public class MatchUIUtils {
    public static void focusOnMatch(XtencilDesigner xtencilDesigner, Match match) {
        // focus every open frame showing the match's document
        for (XtencilFrame frame : xtencilDesigner.getXtencilFrames()) {
            if (frame.getJDocument() == match.getEntity().getRoot()) {
                frame.requestFocusInWindow();

                // The cast requires the matched entity to be a JEntity.
                frame.selectEntity((JEntity) match.getEntity());

                JDocEditor jDocEditor = getJDocEditor(match.getMatcher(), frame);

                // Matches without a path, or from a searcher with no corresponding editor, stop
                // once the entity is selected.
                if (match.getPath() != null && jDocEditor != null) {
                    try {
                        Component comp = null;

                        Iterator<Component> iterator = SwingPathUtil.getComponentFromPath(
                                Arrays.asList((Container) jDocEditor.getEditor()),
                                match.getPath().iterator())
                                .iterator();

                        // Only the first component resolved for the path is used.
                        if (iterator.hasNext()) {
                            comp = iterator.next();
                        }

                        if (comp != null) {
                            // make sure we select all enclosing tabs...
                            XDSwingUtil.selectTabsInPath(comp, frame);

                            comp.requestFocusInWindow();

                            MatchUIHelper uiHelper = match.getUIHelper();
                            if (uiHelper != null) {
                                uiHelper.focus(match, jDocEditor);
                            }
                        } else {
                            System.err.println("Unable to find " + match.getPath());
                        }
                    } catch (Exception e) {
                        System.err.println("Unable to focus on " + match.getPath() + " due to error:");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected static JDocEditor getJDocEditor(Class matcher, XtencilFrame xtencilFrame) {

        // Maps the searcher class recorded in the match to the frame editor that searcher scanned.
        // Any other class yields null.
        if (XDJavaCodeSearcher.class.equals(matcher)) {
            return xtencilFrame.getNormJDocJavaCodeEditor();
        } else if (XDEntityPropertySearcher.class.equals(matcher)) {
            return xtencilFrame.getJdocPropertiesEditor();
        }

        return null;
    }
}
