package sps.xd.docdesign.textEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextScrollPane;

import sps.xd.docdesign.importer.sip.Tab;
import sps.xd.Resources;
import sps.xd.docdesign.XtencilDesigner;

/**
 * XtencilSource Editor is a simple Xtencil source (XML) editor.
 * 
 * This source editor will display the currently selected Xtencil
 * in XML form (not the compiled Xrt file).
 */
public class XtencilSourceEditor extends JPanel implements ActionListener,
		KeyListener, IXtencilSourceEditor {
	/**
	 * Builds the UI at once, either inside a JPanel given under "panel" or in its own frame.
	 */
	public XtencilSourceEditor(IXSEConfig config) {
		init(config);
	}

	public void show(File f) {
		this.loadFile(f);
		// The frame is shown only when this editor built its own frame and the file was opened;
		// otherwise an error dialog appears.
		if (this.f != null && this.fileExists) {
			this.f.setVisible(true);
		} else {
			JOptionPane
					.showMessageDialog(
							null,
							"You must compile the Xtencil before viewing its source.",
							"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void registerListener(IXSEListener l) {
		if (l != null) {
			this.listeners.add(l);
		}
	}

	// respond to actions
	public void actionPerformed(ActionEvent e) {
		// Commands are matched against the exact button and menu labels, so renaming a label
		// breaks dispatch.
		String s = e.getActionCommand();
		if (s.equals("Save"))
			this.doSave();
		else if (s.equals("Cancel"))
			this.doExit();
		else if (s.equals("Find Next"))
			this.doFind();
		else if (s.equals("Find")) {
			this.findText.requestFocus();
			this.findText.selectAll();
		} else if (s.equals("Undo"))
			this.doUndo();
		else if (s.equals("Redo"))
			this.doRedo();
		else if (s.equals("Exit"))
			this.doExit();
	}

	// respond to key pressed
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();

		// Only findText has this listener, so F3 and Enter act only while it has focus.
		switch (keyCode) {
		case KeyEvent.VK_F3:
			this.doFind();
			break;
		}
		if (this.findText.hasFocus() || this.find.hasFocus()) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				this.doFind();
			}
		}

	}

	public void keyReleased(KeyEvent arg0) {
		// empty
	}

	public void keyTyped(KeyEvent arg0) {
		// empty
	}

	public void setType(String type) {
		this.type = type;
	}

	// override to change type
	protected String getType() {
		return this.type;
	}

	// override to change word wrap style
	protected boolean getWordWrapEnabled() {
		return true;
	}

	/**
	 * A number jumps to that line. Other text has surrounding quotes removed and is then trimmed,
	 * so "\" abc \"" searches for "abc". Empty input is ignored.
	 */
	protected void doFind() {
		// determine what to find (number of line or text to find)
		String numText = this.findText.getText();
		int lineNumber = 0;
		try {
			// try to parse int
			lineNumber = Integer.parseInt(numText);
			this.goToLine(lineNumber);
		} catch (NumberFormatException nfe) {
			if (numText.startsWith("\"") && numText.endsWith("\""))
					numText = numText.substring(1, numText.length() - 1);
			if (numText.length() > 0)
				this.findNext(numText.trim());
		}
	}

	/**
	 * Finds text and selects it if found
	 * 
	 * @return index of the occurrence of text found, -1 if not found
	 */
	protected int findNext(String text) {
		// Searching from one past the caret moves a repeated search beyond the current selection,
		// and skips a match that starts at the caret.
		return this.findNext(text, ta.getCaretPosition() + 1);
	}

	/**
	 * Finds text and selects it if found
	 * 
	 * @return index of the occurrence of text found, -1 if not found
	 */
	protected int findNext(String text, int startIndex) {
		// use plain \n line separators while searching
		String prop = (String) doc.getProperty("__EndOfLine__");
		// The document's line separator is set to \n for the search and restored afterwards.
		doc.putProperty("__EndOfLine__", "\n");

		ta.requestFocus();

		// grab current textual content
		String s = ta.getText();

		// do the find
		int i = s.indexOf(text, startIndex);
		// The selection covers the match, so "abc" found at 10 selects 10 to 13.
		int end = i + text.length() - 1;
		// single characters select up to the end of the line
		if (text.length() < 2)
			end = s.indexOf("\n", i + text.length());
		if (i != -1) {
			ta.select(i, end + 1);
		}

		// restore the previous line separator
		ta.getDocument().putProperty("__EndOfLine__", prop);

		// Returns -1 when nothing is found, and the selection is then left as it was.
		return i;
	}

	/**
	 * goToLine will put the cursor at the specified line number.
	 * 
	 * @param lineNumber
	 *            the line to which the cursor will go.
	 */
	protected void goToLine(int lineNumber) {
		// The findNext call selects text of its own; the select call here replaces that selection.
		int j = this.getIndexOfLine(lineNumber);
		ta.setCaretPosition(j);
		this.ta.select(j, this.findNext("\n"));
	}

	/**
	 * getIndexOfLine will return the offset of the start of the passed
	 * line number
	 * 
	 * @param lineNum
	 *            The line number.
	 */
	public int getIndexOfLine(int lineNum) {
		// Line numbers start at 1. A number above the line count falls back to the last line,
		// so 10 lines asked for 50 gives line 10, and an empty document gives 0. Otherwise zero or
		// a negative number throws IndexOutOfBoundsException.
		if (this.lineIndices.isEmpty())
			return 0;
		if (lineNum > this.lineIndices.size())
			lineNum = this.lineIndices.size();
		return ((Integer) this.lineIndices.get(lineNum - 1)).intValue();
	}

	/**
	 * Undo implements the Undo function that is incorporated into the RedoAction
	 * and the UndoAction objects.
	 */
	public void doUndo() {
		// Both actions are refreshed because an undo changes what can be redone.
		try {
			this.undoManager.undo();
		} catch (CannotUndoException ex) {
			System.out.println("Unable to undo: " + ex);
			ex.printStackTrace();
		}
		this.undoAction.updateUndoState();
		this.redoAction.updateRedoState();
	}

	/**
	 * redo implements the Redo function that is incorporated into the RedoAction
	 * and the UndoAction objects.
	 */
	public void doRedo() {
		try {
			this.undoManager.redo();
		} catch (CannotRedoException ex) {
			System.out.println("Unable to redo: " + ex);
			ex.printStackTrace();
		}
		this.redoAction.updateRedoState();
		this.undoAction.updateUndoState();
	}

	public void doSave() {
		// Listeners are notified only after the write attempt. A failed write shows an error and
		// keeps the editor open without notifying them.
		if (!saveFile(this.doc, this.file)) {
			JOptionPane.showMessageDialog(this.f, "The file could not be saved.",
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// notify listener that the source was edited and saved
		Iterator i = this.listeners.iterator();
		while (i.hasNext()) {
			IXSEListener xtl = (IXSEListener) i.next();
			xtl.reloadEditedSource(this.file);
		}

		if (this.f != null)
			this.f.dispose();

	}

	public void doExit() {
		// Prompt for save if something has changed
		if (this.undoManager.canUndo()) {
			// Prompts only when there is undo history. Any answer other than No, including closing
			// the dialog, discards the changes.
			int result = JOptionPane.showConfirmDialog(this.f,
					"Are you sure you want\nto discard your changes\nand exit?",
					"Discard Changes", JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.NO_OPTION) {
				return;
			}
		}
		if (this.f != null)
			this.f.dispose();
	}

	private void init(IXSEConfig config) {
		Object panel = config.get("panel");
		if (panel != null && panel instanceof JPanel)
			this.panel = (JPanel) panel;
		else {
			String title = (String) config.get("title");
			this.f = new JFrame(title);

			int width, height, xpos, ypos;

			// These entries must be non-null Integers, or a ClassCastException or
			// NullPointerException is thrown.
			width = ((Integer) config.get(IXSEConfig.WIDTH)).intValue();
			height = ((Integer) config.get(IXSEConfig.HEIGHT)).intValue();
			xpos = ((Integer) config.get(IXSEConfig.XPOS)).intValue();
			ypos = ((Integer) config.get(IXSEConfig.YPOS)).intValue();
			this.f.setSize(new Dimension(width, height));
			this.f.setLocation(xpos, ypos);
			// Set a border layout
			this.f.getContentPane().setLayout(new BorderLayout());

			// create the JPanel and layout
			this.panel = new JPanel();
			this.f.getContentPane().add(this.panel, BorderLayout.CENTER);

			// we want to dispose of our frame on close, not exit.
			this.f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}

		// Order matters: createScrollPane creates ta, and doc is read from ta only after it.
		this.panel.removeAll();
		// set borderlayout to comps
		this.panel.setLayout(new BorderLayout());
		this.panel.add(this.createCommandPanel(), BorderLayout.NORTH);
		this.panel.add(this.createScrollPane(), BorderLayout.CENTER);

		// save document for possible saving
		this.doc = (RSyntaxDocument) this.ta.getDocument();

		// create the buttonPanel
		this.panel.add(this.createSavePanel(), BorderLayout.SOUTH);

		this.createMenus();
	}

	/**
	 * Initialize the menu bar.
	 */
	private void createMenus() {
		JMenu fileMenu = new JMenu("File");
		this.saveItem = fileMenu.add(new String("Save"));
		this.saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK));
		this.saveItem.addActionListener(this);
		this.fileItem = fileMenu.add(new String("Exit"));
		this.fileItem.addActionListener(this);

		JMenu editMenu = new JMenu("Edit");
		this.undoAction = new UndoAction();
		editMenu.add(this.undoAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		this.redoAction = new RedoAction();
		editMenu.add(this.redoAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
		JMenuItem find = editMenu.add(new String("Find"));
		find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK));
		find.addActionListener(this);
		editMenu.addActionListener(this);

		JMenuBar mb = new JMenuBar();
		mb.add(fileMenu);
		mb.add(editMenu);
		if (this.f != null)
			this.f.setJMenuBar(mb);
	}

	private JPanel createCommandPanel() {
		// create the command panel and layout
		this.commandPanel = new JPanel();
		// Empty labels pad the six-cell row so the field and button sit in the middle cells.
		this.commandPanel.setLayout(new GridLayout(1, 6));

		this.commandPanel.add(new JLabel(""));
		this.commandPanel.add(new JLabel(""));
		this.findText = new JTextField("");
		this.findText.addKeyListener(this);
		// Tab stays in the field instead of moving focus.
		this.findText.setFocusTraversalKeysEnabled(false);
		this.commandPanel.add(this.findText);
		this.find = new JButton("Find Next");
		this.find.setMnemonic('F');
		this.find.addActionListener(this);
		this.commandPanel.add(this.find);
		this.commandPanel.add(new JLabel(""));
		this.commandPanel.add(new JLabel(""));
		return this.commandPanel;
	}

	private JScrollPane createScrollPane() {
		// Create the text area and configure it.
		this.ta = new RSyntaxTextArea();

		this.ta.setSyntaxEditingStyle(this.getType());

		Tab t = new Tab();
		t.indent();
		// Tab width equals one Tab indent string, so displayed indents match what Tab produces.
		ta.setTabSize(t.toString().length());

		this.ta.setFont(XtencilDesigner.fixedFont);
		this.ta.setTextAntiAliasHint("VALUE_TEXT_ANTIALIAS_ON");
		this.ta.restoreDefaultSyntaxScheme();

		// Package it in a scrollable text area
		RTextScrollPane sp = new RTextScrollPane(ta, true);
		Gutter gutter = sp.getGutter();
		try {
			ImageIcon ico = new ImageIcon(ImageIO.read(Resources.get(ICON_BKMRK_FILENAME)));
			// If the icon cannot be read, bookmarking stays off, because enabling comes after the
			// read.
			gutter.setBookmarkingEnabled(true);
			gutter.setBookmarkIcon(ico);
		} catch (Throwable t1) {
			t1.printStackTrace();
		}
		
		sp.setPreferredSize(new Dimension(800, 600));

		if (this.getWordWrapEnabled()) {
			this.ta.setLineWrap(true);
			this.ta.setWrapStyleWord(this.getWordWrapEnabled());
		}

		// A Swing component has only one parent, so init adding the returned pane to panel moves
		// it out of this one.
		this.add(sp);
		return sp;
	}

	private JPanel createSavePanel() {
		this.buttons = new JPanel();
		this.buttons.setLayout(new GridLayout(1, 6));
		this.buttons.add(new JLabel(""));
		this.buttons.add(new JLabel(""));
		this.cancel = new JButton("Cancel");
		this.cancel.setMnemonic('C');
		this.buttons.add(this.cancel);
		this.cancel.addActionListener(this);
		this.cancel.requestFocus();

		this.save = new JButton("Save");
		this.save.setMnemonic('S');
		this.buttons.add(this.save);
		this.buttons.add(new JLabel(""));
		this.buttons.add(new JLabel(""));
		this.save.addActionListener(this);

		return this.buttons;
	}

	private void loadFile(File f) {
		FileReader reader = null;

		try {
			this.fileExists = false;
			this.file = f;
			reader = new FileReader(f);
			BufferedReader in = new BufferedReader(reader);
			// Set only once the reader has opened, so a missing file leaves it false.
			this.fileExists = true;
			String contents = null;
			StringBuffer sb = new StringBuffer();

			try {
				while ((contents = in.readLine()) != null) {
					// Each line's start offset is recorded before that line is appended with "\n",
					// so "ab" and "cd" give offsets 0 and 3.
					this.lineIndices.add(new Integer(sb.length()));
					sb.append(contents + "\n");
				}

				this.highlighter.parse(sb.toString());
				while (this.highlighter.hasNext()) {
					ISyntaxHighlighter.DataWithStyle dws = this.highlighter.getNext();
					try {
						// Highlighter pieces are appended in order at the end of the document.
						this.doc.insertString(this.doc.getLength(),dws.data, this.highlighter.getStyle(dws.style));
					} catch (BadLocationException bl){
						bl.printStackTrace();
					}
				}
				ta.setCaretPosition(0);

				// need to listen to text modifications
				this.doc.addUndoableEditListener(new XSEUndoListener());
			} catch (IOException ie) {
				ie.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException ex) {
				}
			}
		} catch (FileNotFoundException fe) {
			System.err
					.println("Warning: the file " + f + " does not exist.");
		}

	}

	// save file; false when it could not be written
	private static boolean saveFile(AbstractDocument d, File f) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(f);
			DefaultEditorKit kit = new DefaultEditorKit();
			// DefaultEditorKit writes plain text only, so styling is not saved.
			kit.write(writer, d, 0, d.getLength());

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (BadLocationException e) {
			e.printStackTrace();
		} finally {
			try {
				// The writer is null when the FileWriter constructor threw.
				if (writer != null)
					writer.close();
			} catch (IOException ex) {
			}
		}
		return true;
	}

	// testing main method
	public static void main(String[] args) {
		XSEConfig config = new XSEConfig();
		XtencilSourceEditor xse = new XtencilSourceEditor(config);
		// Expects the file path as the first argument.
		xse.show(new File(args[0]));
	}

	File file = null;
	boolean fileExists = false;
	String type = SyntaxConstants.SYNTAX_STYLE_XML;
	JFrame f = null;
	JPanel panel = null;
	// command panel and its components
	JPanel commandPanel;
	JButton find;
	JTextField findText;
	RSyntaxTextArea ta = null; // let derived classes get/set
	JMenuItem saveItem;
	JMenuItem fileItem;
	AbstractDocument doc = null;
	// a list of line (\n) indices
	ArrayList lineIndices = new ArrayList();
	// button panel and its components
	JPanel buttons = null;
	JButton save = null;
	JButton cancel = null;
	// listeners notified when the source is saved
	LinkedList<IXSEListener> listeners = new LinkedList<IXSEListener>();
	// undo support
	UndoManager undoManager = new UndoManager();
	UndoAction undoAction;
	RedoAction redoAction;
	ISyntaxHighlighter highlighter = new XtlSyntaxHighlighter();
	private static final String ICON_BKMRK_FILENAME = "images/bookmark.png";

	// undoable edit listener class
	protected class XSEUndoListener implements UndoableEditListener {
		public void undoableEditHappened(UndoableEditEvent e) {
			// keep track on edits
			XtencilSourceEditor.this.undoManager.addEdit(e.getEdit());
			XtencilSourceEditor.this.undoAction.updateUndoState();
			XtencilSourceEditor.this.redoAction.updateRedoState();
		}
	}

	// undo action listener class
	class UndoAction extends AbstractAction {
		public UndoAction() {
			super("Undo");
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				XtencilSourceEditor.this.undoManager.undo();
			} catch (CannotUndoException ex) {
				ex.printStackTrace();
			}
			this.updateUndoState();
			XtencilSourceEditor.this.redoAction.updateRedoState();
		}

		protected void updateUndoState() {
			// The label shows the pending undo's presentation name and falls back to "Undo" when
			// there is nothing to undo.
			if (XtencilSourceEditor.this.undoManager.canUndo()) {
				this.setEnabled(true);
				this
						.putValue(Action.NAME, XtencilSourceEditor.this.undoManager
								.getUndoPresentationName());
			} else {
				this.setEnabled(false);
				this.putValue(Action.NAME, "Undo");
			}
		}
	}

	class RedoAction extends AbstractAction {
		public RedoAction() {
			super("Redo");
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				XtencilSourceEditor.this.undoManager.redo();
			} catch (CannotRedoException ex) {
				ex.printStackTrace();
			}
			this.updateRedoState();
			XtencilSourceEditor.this.undoAction.updateUndoState();
		}

		protected void updateRedoState() {
			if (XtencilSourceEditor.this.undoManager.canRedo()) {
				this.setEnabled(true);
				this
						.putValue(Action.NAME, XtencilSourceEditor.this.undoManager
								.getRedoPresentationName());
			} else {
				this.setEnabled(false);
				this.putValue(Action.NAME, "Redo");
			}
		}
	}

}
