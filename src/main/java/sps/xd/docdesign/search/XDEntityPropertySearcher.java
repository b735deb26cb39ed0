package sps.xd.docdesign.search;

import sps.xd.docdesign.NormJDocPropertiesEditor;

/**
 * Searches entity properties by loading each entity into its own properties editor, separate from
 * any frame's editor.
 */
public class XDEntityPropertySearcher extends XDNormSearcherBase<NormJDocPropertiesEditor> implements Searcher {
    public XDEntityPropertySearcher() {
        super(new NormJDocPropertiesEditor(null));

        // never accidentally make some changes and save it...
        this.getEditor().setReadOnly(true);
    }
}
