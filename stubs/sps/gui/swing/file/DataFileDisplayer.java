// Small working replacement of an absent outside library (sps.gui.swing.file), written from its callers.
package sps.gui.swing.file;

import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

/** Read-only, monospaced view of a data file that reports its caret position. */
public class DataFileDisplayer extends JTextArea {

    private final List<PositionListener> listeners = new ArrayList<PositionListener>();

    public DataFileDisplayer(String fileName) throws IOException {
        super(new String(Files.readAllBytes(new File(fileName).toPath()), Charset.defaultCharset()));
        setEditable(false);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        setCaretPosition(0);
        addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                firePosition(e.getDot());
            }
        });
    }

    public void addPositionListener(PositionListener l) {
        listeners.add(l);
    }

    /** Selects the next occurrence after the caret, wrapping to the start, and scrolls to it. */
    public void scrollToNext(String text) {
        String all = getText();
        int at = all.indexOf(text, getCaretPosition());
        if (at < 0)
            at = all.indexOf(text);
        if (at < 0 || text.length() == 0)
            return;
        setCaretPosition(at);
        moveCaretPosition(at + text.length());
        getCaret().setSelectionVisible(true);
        try {
            scrollRectToVisible(modelToView(at));
        } catch (BadLocationException e) {
            // offset comes from the text itself
        }
    }

    public boolean hasData() {
        return getDocument().getLength() > 0;
    }

    private void firePosition(int dot) {
        try {
            int row = getLineOfOffset(dot);
            Point p = new Point(dot - getLineStartOffset(row) + 1, row + 1);
            for (PositionListener l : listeners)
                l.notifyPositionChanged(p);
        } catch (BadLocationException e) {
            // dot is always inside the document
        }
    }
}
