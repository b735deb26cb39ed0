// Small working replacement of an absent outside library (sps.gui.swing.file), written from its callers.
package sps.gui.swing.file;

import java.awt.Point;

/** Told the caret position of a file view: x = column, y = row, both from 1. */
public interface PositionListener {
    void notifyPositionChanged(Point pos);
}
