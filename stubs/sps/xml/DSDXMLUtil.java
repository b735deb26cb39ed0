// Small working replacement of an absent outside library (sps.xml), written from its callers.
package sps.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Minimal pull tokenizer for small XML settings files. */
public class DSDXMLUtil {

    private static final DSDXMLUtil INSTANCE = new DSDXMLUtil();
    private static final Pattern TAG_NAME = Pattern.compile("^/?[^\\s/]*");

    private DSDXMLUtil() {}

    public static DSDXMLUtil instance() {
        return INSTANCE;
    }

    /**
     * Puts the next token into sb: a tag with its brackets (1 opening, 2 closing) or trimmed text
     * (0). Blank text, declarations, comments and DOCTYPE are skipped. -1 at the end of input
     * or on a read error.
     */
    public int readNextXML(PushbackInputStream in, StringBuffer sb) {
        sb.setLength(0);
        try {
            while (true) {
                int c = in.read();
                if (c < 0)
                    return -1;
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (c == '<') {
                    buf.write(c);
                    String tag = readTag(in, buf);
                    if (tag == null)
                        return -1;
                    if (tag.startsWith("<?") || tag.startsWith("<!"))
                        continue;
                    sb.append(tag);
                    return tag.startsWith("</") ? 2 : 1;
                }
                while (c >= 0 && c != '<') {
                    buf.write(c);
                    c = in.read();
                }
                if (c == '<')
                    in.unread(c);
                String text = unescape(utf8(buf).trim());
                if (text.length() > 0) {
                    sb.append(text);
                    return 0;
                }
                if (c < 0)
                    return -1;
            }
        } catch (IOException e) {
            sb.setLength(0);
            return -1;
        }
    }

    // reads up to the closing '>' (of "-->" for a comment); null when the input ends first
    private static String readTag(PushbackInputStream in, ByteArrayOutputStream buf) throws IOException {
        for (int c; (c = in.read()) >= 0;) {
            buf.write(c);
            if (c == '>') {
                String s = utf8(buf);
                if (!s.startsWith("<!--") || s.endsWith("-->"))
                    return s;
            }
        }
        return null;
    }

    /** "</GROUP>" gives "/GROUP", "<FIELD name='a'>" gives "FIELD". */
    public String getXMLTagName(String tagText) {
        String s = tagText.trim();
        if (s.startsWith("<"))
            s = s.substring(1);
        if (s.endsWith(">"))
            s = s.substring(0, s.length() - 1);
        if (s.endsWith("/"))
            s = s.substring(0, s.length() - 1);
        Matcher m = TAG_NAME.matcher(s.trim());
        m.find();
        return m.group();
    }

    /** The attribute value without quotes; "" when the tag has no such attribute. */
    public String getXMLTagAtt(String tagText, String attr) {
        Matcher m = Pattern.compile("\\s" + Pattern.quote(attr) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tagText);
        if (!m.find())
            return "";
        return unescape(m.group(2) != null ? m.group(2) : m.group(3));
    }

    private static String utf8(ByteArrayOutputStream buf) {
        try {
            return buf.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
