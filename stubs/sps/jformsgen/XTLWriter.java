// Small working replacement of an absent outside library (XTL reader/writer), written from its callers.
package sps.jformsgen;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;

import sps.doc.util.PropertyFilter;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Format;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.jtypes.JString;
import sps.jformsgen.java.JavaCodeProperties;
import sps.xd.docutils.Documents;

/**
 * Writes a document as XTL: one start tag per line, tab indented, single-quoted attributes
 * (name, javaName and dataType first, the rest sorted), code and help as child blocks, then the
 * format, then the child DEFs. What it writes reads back the same through XTLReader.
 */
public class XTLWriter {
    private final Writer out;
    private final PropertyFilter filter;
    private final CharsetEncoder encoder;

    private XTLWriter(Writer out, PropertyFilter filter, String encoding) {
        this.out = out;
        this.filter = filter;
        this.encoder = Charset.forName(encoding).newEncoder();
    }

    /**
     * Writes the document. With a filter only the keys it returns are written as attributes,
     * otherwise every text, number or boolean property, and a document held under source as its
     * package-qualified Java name (the reference the reader and the link model resolve). The
     * writer is flushed, not closed.
     */
    public static void write(Writer out, JDocument doc, PropertyFilter filter) throws XMLStreamException, IOException {
        Object info = doc.getProperty("XMLFileInfo");
        XMLFileInfo fi = info instanceof XMLFileInfo ? (XMLFileInfo) info : new XMLFileInfo();
        String encoding = encoding(out, doc, fi);
        XTLWriter w = new XTLWriter(out, filter, encoding);
        out.write("<?xml version=\"" + (fi.xmlVersion == null ? "1.0" : fi.xmlVersion) + "\" encoding=\"" + encoding + "\"?>\n");
        if (fi.dtdPath != null)
            out.write("<!DOCTYPE DOCUMENTDEF SYSTEM \"" + fi.dtdPath + "\">\n");
        w.entity(doc, "");
        out.flush();
    }

    private static String encoding(Writer out, JDocument doc, XMLFileInfo fi) {
        try {
            if (out instanceof OutputStreamWriter)
                return Charset.forName(((OutputStreamWriter) out).getEncoding()).name();
            Object e = doc.getProperty("encoding");
            if (e instanceof String && ((String) e).trim().length() > 0)
                return Charset.forName(((String) e).trim()).name();
            if (fi.encoding != null)
                return Charset.forName(fi.encoding).name();
        } catch (IllegalArgumentException ex) {
            // unknown charset name
        }
        return "UTF-8";
    }

    private void entity(JEntity e, String indent) throws XMLStreamException, IOException {
        String tag = e instanceof JDocument ? "DOCUMENTDEF" : e instanceof JElement ? "FIELDDEF" : "GROUPDEF";
        out.write(indent + "<" + tag);
        for (String key : attributeKeys(e)) {
            Object v = e.getProperty(key);
            if (v instanceof JDocument)
                v = Documents.getFullyQualifiedJavaClassName((JDocument) v);
            if (key.equals(DGEProperties.dataType.key) && v == null)
                v = e.getClass().getSimpleName();
            if (!key.matches("[A-Za-z_][\\w.-]*"))
                throw new XMLStreamException("The property " + key + " of " + e + " cannot be an XML attribute");
            out.write(" " + key + "='" + escape(v.toString(), true) + "'");
        }
        Object fmt = e.getProperty(DGEProperties.format.key);
        Format format = fmt instanceof Format && !((Format) fmt).isEmpty() ? (Format) fmt : null;
        List<String[]> blocks = new ArrayList<String[]>();
        for (String key : JavaCodeProperties.CODE_KEYS) {
            Object code = e.getProperty(key);
            if (code instanceof String && ((String) code).trim().length() > 0)
                blocks.add(new String[] {JavaCodeProperties.xmlElementFor(key), (String) code});
        }
        if (blocks.isEmpty() && format == null && e.getChildrenCount() == 0) {
            out.write("/>\n");
            return;
        }
        out.write(">\n");
        String in = indent + "\t";
        for (String[] b : blocks)
            block(in, b[0], b[1]);
        if (format != null)
            format(in, format);
        for (Iterator<JEntity> i = e.iterator(); i.hasNext();)
            entity(i.next(), in);
        out.write(indent + "</" + tag + ">\n");
    }

    /** name, javaName and dataType (fields) first, then the other keys sorted. */
    private List<String> attributeKeys(JEntity e) {
        Set<String> keys = new LinkedHashSet<String>();
        if (filter != null) {
            Vector v = filter.getPropertyKeys(e);
            if (v != null)
                for (Object k : v)
                    keys.add(String.valueOf(k));
        } else {
            keys.addAll(e.getPropertyKeys());
        }
        List<String> rest = new ArrayList<String>();
        for (String k : keys) {
            Object v = e.getProperty(k);
            if ((v instanceof String || v instanceof Number || v instanceof Boolean
                    || v instanceof JDocument && k.equals(DGEProperties.source.key)) && JavaCodeProperties.xmlElementFor(k) == null)
                rest.add(k);
        }
        List<String> first = new ArrayList<String>();
        first.add(DGEProperties.label.key);
        first.add(DGEProperties.javaName.key);
        // the reader makes JString of a field without dataType, so only other types need it
        if (e instanceof JElement && (e.getProperty(DGEProperties.dataType.key) != null || e.getClass() != JString.class))
            first.add(DGEProperties.dataType.key);
        rest.removeAll(first);
        Collections.sort(rest);
        List<String> all = new ArrayList<String>();
        for (String k : first)
            if (e.getProperty(k) != null || k.equals(DGEProperties.dataType.key))
                all.add(k);
        all.addAll(rest);
        return all;
    }

    /**
     * A code block holds one java processing instruction; CDATA when the code would not survive
     * one (it contains "?>" or starts with white space), escaped text when it holds a CR or a
     * character the encoding cannot take. Help is always escaped text.
     */
    private void block(String indent, String tag, String code) throws XMLStreamException, IOException {
        if (tag.equals("HELP") || code.indexOf('\r') >= 0 || !encoder.canEncode(code)) {
            out.write(indent + "<" + tag + ">" + escape(code, false) + "</" + tag + ">\n");
            return;
        }
        escape(code, false); // checks for characters XML cannot hold
        out.write(indent + "<" + tag + ">\n");
        if (code.contains("?>") || Character.isWhitespace(code.charAt(0)))
            out.write("<![CDATA[" + code.replace("]]>", "]]]]><![CDATA[>") + "]]>\n");
        else
            out.write("<?java\n" + code + "\n?>\n");
        out.write(indent + "</" + tag + ">\n");
    }

    private void format(String indent, Format f) throws XMLStreamException, IOException {
        for (Format.CharacterDefinition c : f.getCharacterDefinitions())
            out.write(indent + "<CHARDEF" + att("name", c.name) + ">" + escape(c.data, false) + "</CHARDEF>\n");
        for (Format.Delimiter d : f.getDelimiters())
            out.write(indent + "<DELIMITER" + att("type", d.type) + att("appliesTo", d.appliesTo) + att("position", d.position)
                + att("tagType", d.tagType) + att("tagContent", d.tagContent) + att("noLast", d.noLast ? "Y" : "N") + ">"
                + escape(d.data, false) + "</DELIMITER>\n");
        for (Format.FieldFormat ff : f.getFieldFormats())
            out.write(indent + "<FIELDFMT" + att("minLength", String.valueOf(ff.minLength)) + att("maxLength", String.valueOf(ff.maxLength))
                + att("justify", ff.justify) + att("trim", ff.trim) + att("dataType", ff.dataType) + att("name", ff.name)
                + att("keyType", ff.keyType) + att("desc", ff.desc) + att("writeFormat", ff.writeFormat) + ">"
                + escape(ff.data, false) + "</FIELDFMT>\n");
    }

    private String att(String name, String value) throws XMLStreamException {
        return value == null ? "" : " " + name + "='" + escape(value, true) + "'";
    }

    /** Escapes markup; in attributes also TAB, LF and CR. Characters the encoding lacks become references. */
    private String escape(String s, boolean attribute) throws XMLStreamException {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            int c = s.codePointAt(i);
            if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c >= 0xD800 && c <= 0xDFFF || c == 0xFFFE || c == 0xFFFF)
                throw new XMLStreamException("Character 0x" + Integer.toHexString(c) + " cannot be written in XML");
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default:
                    String ch = new String(Character.toChars(c));
                    sb.append(encoder.canEncode(ch) ? ch : "&#x" + Integer.toHexString(c) + ";");
            }
        }
        return sb.toString();
    }
}
