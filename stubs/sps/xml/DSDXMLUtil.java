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

    public static final int END = -1, TEXT = 0, OPEN_TAG = 1, CLOSE_TAG = 2;

    private static final DSDXMLUtil INSTANCE = new DSDXMLUtil();
    private static final Pattern TAG_NAME = Pattern.compile("^/?[^\\s/]*");

    private DSDXMLUtil() {}

    public static DSDXMLUtil instance() {
        return INSTANCE;
    }

    /**
     * Puts the next token into sb: a tag with its brackets (OPEN_TAG / CLOSE_TAG) or trimmed text
     * (TEXT). Blank text, declarations, comments and DOCTYPE are skipped. END at the end of input
     * or on a read error.
     */
    public int readNextXML(PushbackInputStream in, StringBuffer sb) {
        sb.setLength(0);
        try {
            while (true) {
                int c = in.read();
                if (c < 0)
                    return END;
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (c == '<') {
                    buf.write(c);
                    String tag = readTag(in, buf);
                    if (tag == null)
                        return END;
                    if (tag.startsWith("<?") || tag.startsWith("<!"))
                        continue;
                    sb.append(tag);
                    return tag.startsWith("</") ? CLOSE_TAG : OPEN_TAG;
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
                    return TEXT;
                }
                if (c < 0)
                    return END;
            }
        } catch (IOException e) {
            sb.setLength(0);
            return END;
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
