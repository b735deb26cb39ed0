/*
 * Searches an entity's Java code through a code editor. For each norm designer it selects every
 * parsed procedure in turn and scans that designer's displayer for matching text. The procedure
 * being scanned is kept in fields so that getMatch can attach a helper that reselects it when the
 * match is focused.
 */
package sps.xd.docdesign.search;

import com.google.common.base.Predicate;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

import sps.doc.entity.Entity;
import sps.xd.docdesign.JDocDesigner;
import sps.xd.docdesign.JDocEditor;
import sps.xd.docdesign.java.NormJDocJavaCodeEditor;
import sps.xd.docdesign.java.Procedure;
import sps.xd.docdesign.java.Procedures;
import sps.xd.docutils.CodeType;

public class XDJavaCodeSearcher extends XDNormSearcherBase<NormJDocJavaCodeEditor> implements Searcher {
    /**
     * Scan state shared between search and getMatch; it describes the procedure currently being
     * scanned.
     */
    private CodeType currentCodeType;
    private String currentProcedure;

    public XDJavaCodeSearcher() {
        super(new NormJDocJavaCodeEditor(null));
    }

    @Override
    protected void search(Entity entity, Predicate<String> compare, List<Match> matches) {

        JComponent editor = this.getEditor().getEditor(); // all editors live within this one

        // we need to cycle through discovered procedures
        for (JDocDesigner designer : this.getEditor().getNorms()) {
            Procedures procedures = null;
            try {
                // An IllegalArgumentException means the code could not be split into procedures.
                // The designer is then scanned once as a whole.
                procedures = this.getEditor().getProcedures(designer);
            } catch (IllegalArgumentException e) {
                // this is fine! it isn't valid java code
            }

            if (procedures != null) {
                for (Procedure procedure : procedures.getProcedures()) {
                    // make that procedure active, then search it
                    currentCodeType = this.getEditor().getCodeType(designer);
                    currentProcedure = procedure.getName();

                    // Selecting the procedure comes before the scan, so the displayer is searched
                    // with this procedure active.
                    this.getEditor().setSelectedProcedure(currentCodeType, currentProcedure);

                    super.searchIn(entity, designer.getDisplayer(), editor, compare, matches);
                }
            } else {
                // Clearing it makes matches from unparsed code carry no focus helper.
                currentProcedure = null; // call may not set it
                super.searchIn(entity, designer.getDisplayer(), editor, compare, matches);
            }
        }
    }

    @Override
    protected Match getMatch(Entity entity, Component component, List<String> path) {
        JavaCodeFocusHelper codeFocusHelper = null;
        // A null procedure gives the Match a null helper, so focusing skips procedure selection.
        if (currentProcedure != null) {
            codeFocusHelper = new JavaCodeFocusHelper(currentCodeType, currentProcedure);
        }
        return new Match(getClass(), entity, component, path, codeFocusHelper);
    }

    /**
     * Remembers a code type and procedure name and reselects that procedure when focusing. Editors
     * that are not Java code editors are ignored.
     */
    public class JavaCodeFocusHelper implements MatchUIHelper {
        private CodeType codeType;
        private String procedure;

        public JavaCodeFocusHelper(CodeType codeType, String procedure) {
            this.codeType = codeType;
            this.procedure = procedure;
        }

        @Override
        public void focus(Match match, JDocEditor jDocEditor) {
            if (jDocEditor instanceof NormJDocJavaCodeEditor) {
                NormJDocJavaCodeEditor javaCodeEditor = (NormJDocJavaCodeEditor) jDocEditor;
                // select the procedure the match was found in
                javaCodeEditor.setSelectedProcedure(codeType, procedure);
            }
        }
    }
}
