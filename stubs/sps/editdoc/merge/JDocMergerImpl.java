// Small working replacement of an absent outside library (document merge), written from its callers.
package sps.editdoc.merge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;

/**
 * Pushes a freshly parsed source into an existing Xtencil. Children are matched level by level
 * by java name (else label); a match takes the structural properties of the parsed entity and
 * keeps everything else (code, links, display, format). Unmatched parsed children are added in
 * place, prior children missing from the parse are removed.
 */
public class JDocMergerImpl {
    private static final String[] STRUCTURAL = {"name", "dataType", "min", "max", "minLength", "maxLength", "choices", "mandatory", "precision"};

    public JDocMergerImpl() {
    }

    /** The prior document (its own properties kept), merged; the parsed one when there is no prior document. */
    public JDocument merge(JDocument prior, JDocument parsed) {
        if (prior == null)
            return parsed;
        if (parsed != null)
            mergeChildren(prior, parsed);
        return prior;
    }

    private void mergeChildren(JEntity into, JEntity from) {
        List<JEntity> old = new ArrayList<JEntity>();
        for (Iterator<JEntity> i = into.iterator(); i.hasNext();)
            old.add(i.next());
        List<JEntity> result = new ArrayList<JEntity>();
        for (Iterator<JEntity> i = from.iterator(); i.hasNext();) {
            JEntity c = i.next();
            JEntity m = take(old, key(c));
            if (m == null) {
                result.add(c);
                continue;
            }
            if (m.getClass() != c.getClass()) {
                JEntity n = c.newInstance();
                n.shallowCopy(m);
                for (Iterator<JEntity> k = m.iterator(); k.hasNext();)
                    n.add(k.next());
                m = n;
            }
            copyStructure(m, c);
            mergeChildren(m, c);
            result.add(m);
        }
        for (Iterator<JEntity> i = into.iterator(); i.hasNext();)
            into.delete(i.next());
        for (JEntity r : result)
            into.add(r);
    }

    private static void copyStructure(JEntity to, JEntity from) {
        for (String k : STRUCTURAL)
            if (from.getProperty(k) != null)
                to.setProperty(k, from.getProperty(k));
    }

    private static String key(JEntity e) {
        return e.getJavaName() != null ? e.getJavaName() : e.getLabel();
    }

    private static JEntity take(List<JEntity> list, String key) {
        for (Iterator<JEntity> i = list.iterator(); i.hasNext();) {
            JEntity e = i.next();
            if (key != null && key.equals(key(e))) {
                i.remove();
                return e;
            }
        }
        return null;
    }
}
