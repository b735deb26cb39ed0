// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc.jtypes;

import sps.doc.util.Property;
import sps.types.BooleanI;

/** Yes/no field stored as "Y"/"N" ("" when never set). */
public class JBoolean extends JString implements BooleanI {
    /** "" stays empty; any other text is stored as "Y" when Property.toBoolean holds, else "N". */
    public void setString(String s) {
        super.setString(s == null || s.length() == 0 ? s : Property.toString(Property.toBoolean(s)));
    }

    public boolean getState() {
        return Property.toBoolean(getString());
    }

    public void setState(boolean b) {
        setString(Property.toString(b));
    }

    public Object getData() {
        return hasData() ? Boolean.valueOf(getState()) : null;
    }
}
