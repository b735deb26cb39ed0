// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import sps.doc.entity.Element;
import sps.editdoc.factory.DGEProperties;

/** A field: a leaf holding a text value. */
public abstract class JElement extends JEntity implements Element {
    private String value = "";

    /** The value as text, never null. */
    public String getString() {
        return value;
    }

    /**
     * Plain setter (null becomes ""): runs no handler and fires no event. A change keeps the
     * previous value in the property "oldValue". Subclasses may reject bad text.
     */
    public void setString(String s) {
        if (s == null)
            s = "";
        if (!s.equals(value))
            setProperty(DGEProperties.oldValue.key, value);
        value = s;
    }

    public boolean hasData() {
        return getString().length() > 0;
    }

    /** The typed value, null when empty; the text by default. */
    public Object getData() {
        return hasData() ? getString() : null;
    }
}
