/*
 * Maps the caret in a Swing text component that shows an entity's code to an offset in the
 * regenerated Java source. getContainingClass picks the class that holds that code from the
 * entity's Java name and the code type. findPosition passes the text before the caret, and the UI
 * text's header and trailing comment, to JavaParser.findTextInFunc, falling back to the source's
 * length when no match is found.
 */
package sps.xd.docdesign.java.parser;

import java.util.logging.Logger;

import javax.swing.text.JTextComponent;

import sps.editdoc.jdoc.JEntity;
import sps.xd.docutils.CodeType;

public class XTLPositionHelper {
	/** 
	 * Maps the caret position of the UI text to a position in the class source; falls back to the source length
	 * */ 
	public static int findPosition(JTextComponent textUI, String newSource, JEntity ent, CodeType type) {
		String fText = textUI.getText();
		int pos = 0;
		String containingClass = getContainingClass(ent, type);
		try {
			// Only the text up to the caret is matched against the source.
			String prevText = textUI.getText(0, textUI.getCaretPosition());
			String uiVars = null;
			String uiTrailer = null;
			// The header before the first "{" and the tail from the last "//" are sent only when
			// the UI text contains a brace after its first character.
			if (fText.indexOf("{") > 0) {
				uiVars = fText.substring(0, fText.indexOf("{"));
				if (fText.lastIndexOf("//") > -1) {
					uiTrailer = fText.substring(fText.lastIndexOf("//"), fText.length());
				}
			}
			pos = JavaParser.findTextInFunc(prevText, containingClass, uiVars, uiTrailer, newSource);
			if (pos == -1) {
				String trailer = "";
				String newSrc = JavaParser.getClassSource(containingClass, newSource);
				logger.warning(("Java source out of synch at " + trailer + " in\n" + "UI:" + "\n" + fText + "SRC:" + "\n" + newSrc));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A -1 from the parser becomes the end of the source; if an exception is thrown before the
		// parser returns, pos is still 0 and 0 is returned.
		pos = ((pos >= 0) ? pos : newSource.length());
		return pos;
	}

	public static String getContainingClass(JEntity ent, CodeType type) {
		String containingClass = null;
		// For an entity named "Order", validation code lives in "OrderHandler", prevalidation code
		// in "OrderPreHandler", and all other code in "Order".
		if (type == CodeType.VALIDATION) {
			containingClass = (ent.getJavaName() + HANDLER);
		} else if (type == CodeType.PREVALIDATION) {
			containingClass = (ent.getJavaName() + PREVALIDATION_HANDLER);
		} else {
			containingClass = (ent.getJavaName());
		}
		return containingClass;
	}

	private static final String HANDLER = "Handler";

	private static final String PREVALIDATION_HANDLER = "PreHandler";

	private static Logger logger = Logger.getLogger(XTLPositionHelper.class.getName());
}
