// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc.jtypes;

/** Choice field whose choices are code:label pairs; the value is the code. */
public class JMappedSet extends JStringSet {
    /** The label of a code, or the code itself when it has none. */
    public String getDescriptiveString(String code) {
        for (String c : getChoices()) {
            int i = c.indexOf(':');
            if (i >= 0 && c.substring(0, i).trim().equals(code))
                return c.substring(i + 1).trim();
        }
        return code;
    }
}
