// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc.jtypes;

import java.util.ArrayList;
import java.util.List;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JElement;

/**
 * Choice field: the choices are the comma-separated property "choices" (it may change at run
 * time); the value is the selected entry. Values outside the list are kept (XTL data).
 */
public class JStringSet extends JElement {
    public JStringSet() {
    }

    /** The entries of the "choices" property, trimmed. */
    public List<String> getChoices() {
        List<String> l = new ArrayList<String>();
        String c = getPropertyString(DGEProperties.choices.key);
        if (c != null)
            for (String s : c.split(","))
                if (s.trim().length() > 0)
                    l.add(s.trim());
        return l;
    }
}
