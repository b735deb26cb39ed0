// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Navigator over a list of records: first, previous, position, next, last, add, delete, total. */
public class CardCommandPanel extends JPanel {
    public JButton first = new JButton("<<"), previous = new JButton("<"), next = new JButton(">"), last = new JButton(">>");
    public JButton addNew = new JButton("New"), delete = new JButton("Delete");
    public JTextField posField = new JTextField("0");
    public JLabel total = new JLabel("of 0");
    private int totalCount, currentCount, maxCount = Integer.MAX_VALUE;

    public CardCommandPanel() {
        super(new GridLayout(2, 4));
        add(first);
        add(previous);
        add(posField);
        add(next);
        add(last);
        add(addNew);
        add(delete);
        add(total);
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** Also shows the total and allows adding only below the maximum. */
    public void setTotalCount(int n) {
        totalCount = n;
        total.setText("of " + n);
        addNew.setEnabled(totalCount < maxCount);
    }

    /** The 0-based current record (posField is set by the caller). */
    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int n) {
        currentCount = n;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int n) {
        maxCount = n;
        addNew.setEnabled(totalCount < maxCount);
    }
}
