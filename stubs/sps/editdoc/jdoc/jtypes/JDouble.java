// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc.jtypes;

import sps.util.Str;

/** Decimal field. */
public class JDouble extends JString {
    public void setString(String s) {
        if (Str.HasData(s)) {
            try {
                Double.parseDouble(s.trim());
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Not a number: " + s);
            }
            s = s.trim();
        }
        super.setString(s);
    }

    public Object getData() {
        return hasData() ? Double.valueOf(getString()) : null;
    }
}
