/*
 * Callback run after a match's component is focused, to adjust its editor.
 */
package sps.xd.docdesign.search;

import sps.xd.docdesign.JDocEditor;

public interface MatchUIHelper {
    public void focus(Match match, JDocEditor editorValuesEditor);
}
