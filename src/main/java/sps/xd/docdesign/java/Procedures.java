/*
 * Holds a fixed list of eleven procedures, looked up by name. Converts between one code string, in
 * which each procedure's content sits between "//begin name" and "//end name" markers, and the
 * content of each procedure. parseJavaCode clears every procedure and then fills in the blocks it
 * finds. getJavaCode writes out only the procedures whose content is not blank.
 * createChoicesString lists the displayable labels for the procedure selector.
 */
package sps.xd.docdesign.java;

import java.util.HashMap;
import java.util.Map;

import sps.xd.docutils.CodeType;

public class Procedures {

    private final Map<String,Procedure> nameToProcedure;
    protected final Procedure[] procedures;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public Procedures(CodeType codeType) {
        procedures = createProcedures();
        nameToProcedure = createProceduresMap();

    }

    /**
     * This order sets the order of the selector choices and of the generated code; "init" has no
     * parameters, and the others take a ValidationEvent.
     */
    protected Procedure[] createProcedures() {
        return new Procedure[] {            
            new Procedure("init",""),
            new Procedure("documentCreated"),
            new Procedure("documentFinalize"),
            new Procedure("documentRestart"),
            new Procedure("documentCheck"),
            new Procedure("entityEdited"),
            new Procedure("entityAdded"),
            new Procedure("entityBeingDeleted"),
            new Procedure("entityDeleted"),
            new Procedure("refresh"),           
            new Procedure("every"),            
        };
    }


    /** Returns the procedure with label = aName (a trailing '*' is ignored)*/
    public Procedure getProcedure(String aName) {
        // One trailing "*" is removed, so a displayable label such as "init*" finds "init"; an
        // unknown name returns null.
        if (aName.endsWith("*")) {
            aName = aName.substring(0,aName.length()-1);
        }
        return nameToProcedure.get(aName);
    }

    public Procedure[] getProcedures() {
        return procedures;
    }

    /**
     * Example: when only init has content, the result starts "init*,documentCreated," and ends
     * with "every", with no trailing comma.
     */
    public String createChoicesString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < procedures.length; i++) {
            sb.append(procedures[i].getDisplayableLabel());
            if (i < procedures.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public void parseJavaCode(String jcode) {
        if (jcode == null) {
            jcode = "";
        }
        for (Procedure p : procedures) {
            // Content is cleared first, so a procedure without markers in the new code ends up
            // empty rather than keeping its old text.
            p.content = "";
            // Both markers are searched for from the start of the whole string, so the first
            // "//end" marker with that name closes the block; the content between the markers is
            // trimmed.
            int i = jcode.indexOf(p.begin);
            if (i >= 0) {
                i += p.begin.length();
                int j = jcode.indexOf(p.end);
                if (j >= 0) {
                    p.content = jcode.substring(i, j).trim();
                }
            }
        }
    }

    public String getJavaCode() {
        StringBuffer sb = new StringBuffer("");
        for (Procedure p : procedures) {
            // Blank procedures produce no block. Each written block is wrapped in line separators,
            // and parsing trims them away again.
            if (p.content.trim().length() == 0) {
                continue;
            }
            sb.append(LINE_SEPARATOR);
            sb.append(p.begin);
            sb.append(LINE_SEPARATOR);
            sb.append(p.content);
            sb.append(LINE_SEPARATOR);
            sb.append(p.end);
            sb.append(LINE_SEPARATOR);

        }
        return sb.toString();
    }

    /**
     * Labels are unique in createProcedures, so each name maps to exactly one procedure.
     */
    private Map<String,Procedure> createProceduresMap() {
        Map<String,Procedure> map = new HashMap<String,Procedure>();
        for (Procedure p : procedures) {
            map.put(p.label,p);
        }
        return map;
    }

}
