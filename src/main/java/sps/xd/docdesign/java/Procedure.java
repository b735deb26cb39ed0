/*
 * One named handler whose code is shown in the UI as a complete method but stored as plain content
 * between the markers written by Procedures. An empty procedure is shown as an empty method
 * skeleton. updateFromUI turns an unchanged skeleton back into empty content, so
 * getDisplayableLabel adds "*" only when the procedure holds code.
 */
package sps.xd.docdesign.java;

public class Procedure {

    protected String label = null;

    protected String begin = null;
    protected String end = null;
    protected String procBegin = null;
    protected String procEnd = null;

    protected String content = "";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public Procedure(String aLabel, String aParameters) {
        label = aLabel;
        begin = "//begin " + aLabel;
        end = "//end " + aLabel;
        // For example, the label "entityEdited" gives "public void entityEdited(ValidationEvent e)
        // {".
        procBegin = "public void " + aLabel + "(" + aParameters + ")" + " {";
        procEnd = "}//end-method";
    }

    public Procedure(String aLabel) {
        this(aLabel, "ValidationEvent e");
    }

    public String getName() {
        return label;
    }

    public String getForUI() {
        if (content == null || content.length() == 0) {
            return procBegin + LINE_SEPARATOR + procEnd;
        }
        return content;
    }

    /**
     * The UI text is stored as given unless the header and closing marker are both found, the text
     * between them is blank, and nothing but whitespace follows the line of the closing marker. In
     * that case the content becomes "", so an untouched skeleton does not count as code.
     */
    public void updateFromUI(String uic) {
        int bi = uic.indexOf(procBegin);
        if (bi >= 0) {
            bi = bi + procBegin.length();
            int ei = uic.indexOf(procEnd);
            if (ei >= 0) {
                String c = uic.substring(bi, ei);
                if (c.trim().length() <= 0) {
                    // When no newline follows the closing marker, nothing comes after it, so the
                    // content is empty.
                    int nli = uic.indexOf('\n', ei);
                    if (nli >= 0) {
                        c = uic.substring(nli);
                        if (c.trim().length() <= 0) {
                            uic = "";
                        }
                    } else {
                        uic = "";
                    }
                }
            }
        }
        content = uic;
    }

    public String getDisplayableLabel() {
        if (content == null || content.length() <= 0) {
            return label;
        }
        return label + "*";
    }
}
