// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc.jtypes;

import sps.util.Str;

/** Whole-number field. */
public class JInteger extends JString {
    public void setString(String s) {
        if (Str.HasData(s)) {
            try {
                s = String.valueOf(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Not a whole number: " + s);
            }
        }
        super.setString(s);
    }

    /** The value, 0 when empty. */
    public Integer getNumber() {
        return hasData() ? Integer.valueOf(getString()) : Integer.valueOf(0);
    }

    public Object getData() {
        return hasData() ? getNumber() : null;
    }
}
