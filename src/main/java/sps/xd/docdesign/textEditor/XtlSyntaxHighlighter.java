/*
 * Splits text at spaces and newlines into words, looks each word up in a table of keyword and
 * block styles, and merges neighbouring words of the same style into DataWithStyle chunks. parse
 * resets the per-run state and feeds every word and separator to parseWord, which keeps a stack of
 * open blocks so unstyled words take the innermost block's style. The iterator over the chunks is
 * made only on the first hasNext or getNext and replaced only by reset, so parse must run first
 * and reset is needed to walk a later parse. Style numbers index the static styles array built in
 * the constructor.
 */
package sps.xd.docdesign.textEditor;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Parses Java and XTL code and provides color & font information for that
 * code. Note several simplifying assumptions: All keywords must be surrounded
 * by white space (space or new line). Strings may not contain white space. All
 * string delimiters must be surrounded by white space.
 * 
 * NOT WELL TESTED, ALSO NOT THREAD SAFE!
 * 
 */
public class XtlSyntaxHighlighter implements ISyntaxHighlighter {

	public static final int NORMAL = 0;

	// Java styles
	public static final int JAVA_CODE = 1;
	public static final int JAVA_KEYWORD = 2;
	public static final int JAVA_COMMENT = 3;

	// XTL styles
	public static final int XTL_KEYWORD = 4;
	public static final int XTL_ELEMENT_NAME = 5;
	public static final int XTL_HELP = 6;

	/**
	 * Each attribute set starts as a copy of its parent, so every style keeps NORMAL's Courier 12;
	 * JAVA_KEYWORD and JAVA_COMMENT build on JAVA_CODE, and XTL_HELP builds on XTL_KEYWORD, so
	 * help text is bold as well as gray and italic. Every new instance rewrites the shared static
	 * array.
	 */
	public XtlSyntaxHighlighter() {
		styles[NORMAL] = new SimpleAttributeSet();
		StyleConstants.setFontFamily(styles[NORMAL], "Courier");
		StyleConstants.setFontSize(styles[NORMAL], 12);

		styles[JAVA_CODE] = new SimpleAttributeSet(styles[NORMAL]);
		StyleConstants.setForeground(styles[JAVA_CODE], new Color(0x14, 0x55,
				0x88)); // DARK_BLUE

		styles[JAVA_KEYWORD] = new SimpleAttributeSet(styles[JAVA_CODE]);
		StyleConstants.setForeground(styles[JAVA_KEYWORD], new Color(0x14,
				0x14, 0xFF)); // PURE_BLUE

		styles[JAVA_COMMENT] = new SimpleAttributeSet(styles[JAVA_CODE]);
		StyleConstants.setForeground(styles[JAVA_COMMENT], new Color(0x80, 0x80,
				0x80)); // GRAY
		StyleConstants.setItalic(styles[JAVA_COMMENT], true);

		styles[XTL_KEYWORD] = new SimpleAttributeSet(styles[NORMAL]);
		StyleConstants.setBold(styles[XTL_KEYWORD], true);

		styles[XTL_ELEMENT_NAME] = new SimpleAttributeSet(styles[NORMAL]);
		StyleConstants.setForeground(styles[XTL_ELEMENT_NAME], new Color(0x99,
				0x14, 0x14)); // DARK_RED
		StyleConstants.setBold(styles[XTL_ELEMENT_NAME], true);

		styles[XTL_HELP] = new SimpleAttributeSet(styles[XTL_KEYWORD]);
		StyleConstants.setForeground(styles[XTL_HELP], new Color(0x80, 0x80,
				0x80)); // GRAY
		StyleConstants.setItalic(styles[XTL_HELP], true);

		init();
	}

	@Override
	public void putBlockStyle(BlockStyle newStyle) {
		// Keyed by the exact word text; a later entry with the same text replaces the earlier one.
		styleGuide.put(newStyle.data, newStyle);
	}

	@Override
	public void putKeyWordStyle(KeyWordStyle newStyle) {
		styleGuide.put(newStyle.data, newStyle);
	}

	/**
	 * Separators go through parseWord as words of their own so a newline can close line blocks
	 * such as // or <FIELDDEF, and the last word is flushed so the final run is emitted. Example:
	 * "// a\nb" yields an empty NORMAL chunk, then "// a\n" as JAVA_COMMENT, then "b" as NORMAL.
	 */
	@Override
	public synchronized void parse(String s) {
		data = new LinkedList<DataWithStyle>();
		lastString = new StringBuffer();
		currStyle = NORMAL;
		inBlock = null;
		nestedBlocks.clear();

		StringBuffer currBuffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == ' ' || ch == '\n') {
				parseWord(currBuffer.toString(), false);
				parseWord(String.valueOf(ch), false);
				currBuffer = new StringBuffer();
			} else {
				currBuffer.append(ch);
			}
		}
		parseWord(currBuffer.toString(), true);
	}

	/**
	 * A word with no style of its own takes the open block's style, so a block's end word is still
	 * painted in that block's style before the block closes. A run is emitted only when the style
	 * changes, and lastString then restarts with the new word.
	 */
	public void parseWord(String string, boolean flush) {
		DataWithStyle style = getMatchingStyle(string);

		if (style instanceof BlockStyle) {
			// A block opened inside another is pushed so the outer block resumes when the inner
			// end word arrives.
			if (inBlock != null) {
				nestedBlocks.add(inBlock);
			}
			inBlock = (BlockStyle) style;
		}

		int newStyle;
		if (style == null) {
			newStyle = (inBlock == null ? NORMAL : inBlock.style);
		} else {
			newStyle = style.style;
		}

		if (newStyle == currStyle) {
			lastString.append(string);
		}

		if (newStyle != currStyle || flush) {
			data.add(new DataWithStyle(lastString.toString(), currStyle));
			// With a changed style on flush, the last word is emitted here, since no later call
			// will emit lastString.
			if (flush && newStyle != currStyle)
				data.add(new DataWithStyle(string, newStyle));
			currStyle = newStyle;
			lastString = new StringBuffer(string);
		}

		if (inBlock != null && string.equals(inBlock.blockEnd)) {
			if (nestedBlocks.isEmpty()) {
				inBlock = null;
			} else {
				inBlock = nestedBlocks.getLast();
				nestedBlocks.removeLast();
			}
		}
	}

	@Override
	public synchronized boolean hasNext() {
		prepareIterator();
		return dataIterator.hasNext();
	}

	@Override
	public synchronized DataWithStyle getNext() {
		prepareIterator();
		return dataIterator.next();
	}

	@Override
	public synchronized void reset() {
		dataIterator = data.iterator();
	}

	@Override
	public SimpleAttributeSet getStyle(int i) {
		return styles[i];
	}

	protected DataWithStyle getMatchingStyle(String s) {
		DataWithStyle style = styleGuide.get(s);
		return (style != null ? style : getCustomStyle(s));
	}

	/**
	 * To support custom styles e.g. signatures.
	 * 
	 * For example add in
	 * 
	 * <pre>
	 * if (s.startsWith(&quot;name=&quot;))
	 *     return new KeyWordStyle(s, XTL_ELEMENT_NAME);
	 * </pre>
	 */
	protected DataWithStyle getCustomStyle(String s) {
		// The whole word takes the style, not just the prefix: "name=foo" gets XTL_ELEMENT_NAME.
		// Other words get null and fall back to the block or NORMAL style.
		KeyWordStyle style = null;
		if (s.startsWith("name="))
			style = new KeyWordStyle("name=", XTL_ELEMENT_NAME);
		return style;
	}

	private void init() {
		// XTL
		putKeyWordStyle(new BlockStyle("<DOCUMENTDEF", "\n", XTL_KEYWORD));
		putKeyWordStyle(new BlockStyle("<GROUPDEF", "\n", XTL_KEYWORD));
		putKeyWordStyle(new BlockStyle("<FIELDDEF", "\n", XTL_KEYWORD));

		// Block styles are stored through putKeyWordStyle as well, since both kinds share one map
		// and parseWord tells them apart by type.
		putKeyWordStyle(new BlockStyle("<HELP>", "</HELP>", XTL_HELP));

		// Keywords
		putKeyWordStyle(new KeyWordStyle("public", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("protected", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("private", JAVA_KEYWORD));

		putKeyWordStyle(new KeyWordStyle("boolean", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("char", JAVA_KEYWORD));

		putKeyWordStyle(new KeyWordStyle("if", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("else", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("while", JAVA_KEYWORD));

		putKeyWordStyle(new KeyWordStyle("true", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("false", JAVA_KEYWORD));

		putKeyWordStyle(new KeyWordStyle("import", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("int", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("long", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("int", JAVA_KEYWORD));

		putKeyWordStyle(new KeyWordStyle("new", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("null", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("return", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("int", JAVA_KEYWORD));

		putKeyWordStyle(new KeyWordStyle("try", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("catch", JAVA_KEYWORD));

		// XTL-Reference Keywords
		putKeyWordStyle(new KeyWordStyle("me", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("_root()", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("getRoot()", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("source()", JAVA_KEYWORD));
		putKeyWordStyle(new KeyWordStyle("getSource()", JAVA_KEYWORD));

		// Java Code
		putKeyWordStyle(new BlockStyle("<?java", "?>", JAVA_CODE));

		// Comments
		putKeyWordStyle(new BlockStyle("/**", "*/", JAVA_COMMENT));
		putKeyWordStyle(new BlockStyle("//", "\n", JAVA_COMMENT));
	}

	private void prepareIterator() {
		if (dataIterator == null)
			reset();
	}

	Map<String, KeyWordStyle> styleGuide = new HashMap<String, KeyWordStyle>();
	List<DataWithStyle> data;
	Iterator<DataWithStyle> dataIterator;

	StringBuffer lastString = new StringBuffer();
	/**
	 * Innermost open block; nestedBlocks holds the outer ones, the last element being the next to
	 * resume.
	 */
	BlockStyle inBlock;
	LinkedList<BlockStyle> nestedBlocks = new LinkedList<BlockStyle>();
	protected int currStyle = NORMAL;

	/**
	 * Shared by all instances and indexed by the style constants 0 to 6.
	 */
	static public SimpleAttributeSet[] styles = new SimpleAttributeSet[7];

	/**
	 * Prints each chunk of a sample or of the first argument; in the sample, <GROUPDEF> with its >
	 * is not a table word and stays NORMAL.
	 */
	public static void main(String[] args) {
		ISyntaxHighlighter newStyler = new XtlSyntaxHighlighter();
		String testString = "<GROUPDEF>\n<?java\npublic void checkDocument();\n?>";
		if (args.length > 0)
			testString = args[0];
		newStyler.parse(testString);
		while (newStyler.hasNext()) {
			DataWithStyle nextItem = newStyler.getNext();
			System.out.print(nextItem);
		}
	}
}
