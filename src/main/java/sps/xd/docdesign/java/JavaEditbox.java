/*
 * Edits the Java code text of one JElement in a syntax-highlighted area with a bookmark gutter, a
 * Ctrl+F find bar and threaded auto-completion. Every document change copies the text back into
 * the element, while refresh loads the element's text into the area and rebinds the completion
 * engine to that element and its document. The engine can also hand back normalised code, which
 * replaces the element's value if that element is still the one shown. On focus loss the scroll
 * rectangle and caret are saved under the code's hash, and refresh restores them when the same
 * code is shown again.
 */
package sps.xd.docdesign.java;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextScrollPane;

import sps.editdoc.editor.ElementDisplayer;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.xd.Resources;
import sps.xd.docdesign.XDProperties;
import sps.xd.swing.FindBar;
import sps.xd.swing.JTextComponentSearchable;
import sps.xd.swing.XDSyntaxTextArea;

public class JavaEditbox extends ElementDisplayer 
	implements NormJavaCodeListener<JElement> {
	
	public static final String findAction = "find-incremental";
	
	/**
	 * Ignored once the box has switched to another element, so normalised code from an older
	 * element never overwrites the current one.
	 */
	public void notifyCodeChanged(String normalizedCd, JElement oldE) {
		if (element.equals(oldE)) {
			modifyElement(normalizedCd);
		}
	}
	
	public static final String JDOC_PROP = "jdoc";
	
	private static final int DEFAULT_TAB_SIZE = 4;
	private static final String ICON_BKMRK_FILENAME = "images/bookmark.png";
	
	@Override
		public void refresh() {
			// Runs only when the text differs, so refreshing an unchanged element leaves the caret
			// and scroll untouched.
			if (!ta.getText()
					.equals(element.getString())) {
				// Replacing the text can fire a removal before the insert; the flag stops
				// copyValue from writing that in-between text into the element.
				refreshing = true;
				ta.setText(element.getString());
				refreshing = false;
				
				JDocument jdoc = (JDocument) element.getJRoot().getProperty(JDOC_PROP);
				jc.setJDocument(ta, jdoc);
				jc.setKey(ta, element);
				
				// Rebinding the listener and key makes completion results and cancellation refer
				// to the newly shown element.
				jc.addCompletionListener(ac, element);
				if (acListener != null)
					acListener.setKey(element);
				
				Integer pos = getLastPos(element);
				Rectangle rect = getLastVisible(element);
				if (rect != null) {
					ta.scrollRectToVisible(rect);
					if (pos != null)
						ta.select(pos, pos);
				}
				else {
					ta.select(0, 0);
				}
			}
		}

	@Override
	protected void postEntitySwap(JEntity newEnt) {
		super.postEntitySwap(newEnt);
		refresh();
		if (!hasFocus())
			ta.requestFocus();
	}

	public JavaEditbox(Component parent, JEntity entity) {
		init();
		setEntity(entity);
	}

	protected void focusGainedImpl(FocusEvent e) {
	}

	protected void focusLostImpl(FocusEvent e) {
		// The element's completion threads are stopped only when the text actually changed.
		boolean stopCmpl = copyValue();
		if (stopCmpl) {
			// stop threads
			ac.stop(element);
		}
		storeLastVisible();
		storeLastPos();
	}
	
	
	private boolean copyValue() {
		// Text that refresh() puts in is the element's own, not a user change.
		if (refreshing)
			return false;
		String oldVal = element.getString();
		String sel = ta.getText();	
		if (!oldVal.equals(sel)) {
			modifyElement(sel);
			return true;
		}
		return false;
	}

	private void init() {
		// hideMode(2) gives a hidden component zero size and zero gaps, so the closed find bar
		// takes no space.
		setLayout(new MigLayout(new LC().hideMode(2)));
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setPreferredSize(new Dimension(1280, 1024));
		
		ta = new XDSyntaxTextArea();
		ta.setDisableInternalUndo(true);
		ta.setSyntaxEditingStyle(XDSyntaxTextArea.SYNTAX_STYLE_JAVA);
		
		ta.addFocusListener(this);
		ta.setTabSize(DEFAULT_TAB_SIZE);
		String fontNm = System.getProperty("sps.xd.layout.codearea_font");
		int fontSize = Integer.parseInt(System.getProperty("sps.xd.layout.codearea_font.size"));
		ta.setFont(new Font(fontNm, Font.PLAIN, fontSize));
		ta.setTextAntiAliasHint("VALUE_TEXT_ANTIALIAS_ON");
		ta.restoreDefaultSyntaxScheme();

		// Keeps the element in step with every edit, so its value never lags behind the visible
		// text.
		ta.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				copyValue();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				copyValue();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				copyValue();
			}
		});

		jc = new XTLJavaCompletion<JElement>();
		ac = new ThreadedAutoCompletion<JElement>(jc);
		
		ac.setListCellRenderer(new JCellRenderer());
		ac.setShowDescWindow(true);
		// Completion names carry their own parameter list, e.g. "_root()".
		ac.setParameterAssistanceEnabled(false);
	    // Splits the 680-pixel width between choices and description: 680 / 2 - 5 = 335 pixels
	    // each, 340 high.
	    ac.setChoicesWindowSize(prefAcWidth / 2 - 5, prefAcHeight);
	    ac.setDescriptionWindowSize(prefAcWidth / 2 - 5, prefAcHeight );

		ac.install(ta);
		
		String autoCompleteProp = XDProperties.getProperty("sps.xd.editor.java.autocomplete");
		// Delayed completion after a dot is installed only when the property is exactly "true".
		if ("true".equals(autoCompleteProp)) {
			acListener = new AutoCompleteInitiationListener<JElement>(ta.getDocument(), ac);
			
			try {
				String acDelProp = XDProperties.getProperty("sps.xd.editor.java.autocomplete_delay_seconds");
				float acDelay = Float.valueOf(acDelProp);
				// Seconds become milliseconds, e.g. "1.5" gives 1500; a missing or malformed value
				// is logged and the listener keeps its 3000 ms default.
				long acDelMili = new Float(acDelay * 1000).longValue();
				acListener.setWaitTime(acDelMili);
			}
			catch (NumberFormatException | NullPointerException nfe) {
				logger.warning("Unable to set auto complete delay as property value is invalid ... " + nfe.getMessage());
			}
			
			ta.getDocument().addDocumentListener(acListener);
		}
		
		jc.addNormJavaCodeListener(this);

		RTextScrollPane sp = new RTextScrollPane(ta, true);
		Gutter gutter = sp.getGutter();
		
		ImageIcon bkmrkIcon;
		try {
			bkmrkIcon = new ImageIcon(ImageIO.read(Resources.get(ICON_BKMRK_FILENAME)));
			if (bkmrkIcon != null) {
				gutter.setBookmarkingEnabled(true);
				gutter.setBookmarkIcon(bkmrkIcon);
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		// The box takes the scroll pane's border and the pane drops its own, so a single border
		// surrounds both the find bar and the code.
		setBorder(sp.getBorder());
		sp.setBorder(BorderFactory.createEmptyBorder());

		FindBar findBar = new FindBar(new JTextComponentSearchable(ta));
		findBar.setVisible(false);
		
		findBar.getActionMap().put("close", new AbstractAction("Close") {
			@Override
			public void actionPerformed(ActionEvent e) {
				findBar.setVisible(false);
			}
		});
					
		// This local ac is the find action, not the completion field; Ctrl+F maps to its name in
		// the input map, and the action map resolves that name to it.
		Action ac = new AbstractAction(findAction) {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// show find bar
				findBar.setVisible(true);
				findBar.requestFocusInWindow();
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(findBar);
			}
		};
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
		ta.getInputMap().put(ks, ac.getValue(Action.NAME));
		ta.getActionMap().put(ac.getValue(Action.NAME), ac);
		

		add(findBar, new CC().dockNorth());
		
		add(sp, new CC().grow().push());
	}

	private void storeLastVisible() {
		Rectangle visRect = ta.getVisibleRect();
		// Keyed by the text's hash, so a view is found again only for identical code; the maps are
		// static, so two elements with the same code share an entry.
		codeToVisRectMap.put(ta.getText().hashCode(), visRect);
	}

	private static Rectangle getLastVisible(JElement e) {
		return codeToVisRectMap.get(e.getString().hashCode());
	}
	
	private void storeLastPos() {
		Integer pos = ta.getCaretPosition();
		if (pos == 0)
			pos = ta.getSelectionStart();
		if (pos != null)
			codeToPosMap.put(ta.getText().hashCode(), pos);
	}
	
	private static Integer getLastPos(JElement e) {
		return codeToPosMap.get(e.getString().hashCode());
	}

	private XDSyntaxTextArea ta;
	private boolean refreshing = false;
	private ThreadedAutoCompletion<JElement> ac;
	private AutoCompleteInitiationListener<JElement> acListener = null;
	
	private static final int prefAcWidth = 680;
	private static final int prefAcHeight = 340;
	
	private XTLJavaCompletion<JElement> jc;
	
	/**
	 * Saved scroll rectangle and caret offset per code hash, written on focus loss and read in
	 * refresh.
	 */
	private static Map<Integer, Rectangle> codeToVisRectMap = new HashMap<Integer, Rectangle>();
	private static Map<Integer, Integer> codeToPosMap = new HashMap<Integer, Integer>();
}
