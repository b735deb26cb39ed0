// Small working replacement of an absent outside library (sps.gui.swing.file), written from its callers.
package sps.gui.swing.file;

import java.awt.Color;
import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/** A data file view that marks the lines holding ERROR or WARN. */
public class LogFileDisplayer extends DataFileDisplayer {

    public LogFileDisplayer(String fileName) throws IOException {
        super(fileName);
        DefaultHighlighter.DefaultHighlightPainter error = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 200, 200));
        DefaultHighlighter.DefaultHighlightPainter warn = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 240, 180));
        try {
            for (int i = 0; i < getLineCount(); i++) {
                int start = getLineStartOffset(i), end = getLineEndOffset(i);
                String line = getText(start, end - start);
                if (line.contains("ERROR"))
                    getHighlighter().addHighlight(start, end, error);
                else if (line.contains("WARN"))
                    getHighlighter().addHighlight(start, end, warn);
            }
        } catch (BadLocationException e) {
            // offsets come from the text itself
        }
    }
}
