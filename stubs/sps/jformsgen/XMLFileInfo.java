// Small working replacement of an absent outside library (XTL reader/writer), written from its callers.
package sps.jformsgen;

/** Header facts of an XTL file, kept on the document so a re-save writes the same header. */
public class XMLFileInfo {
    /** System id of the DOCTYPE (the reader leaves null when the file has none). */
    public String dtdPath = "xtencil.dtd";
    /** Encoding named in the XML declaration, null if none. */
    public String encoding;
    public String xmlVersion = "1.0";
}
