/*
 * Edits the conditionExp text property of one entity in a text area. setCondition loads the text
 * and remembers the entity, and each loss of focus writes the text back to that remembered entity
 * through update.
 */
package sps.xd.docdesign;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.Trace;

class JConditionDisplayer extends JPanel
{
  protected JTextArea cond = new JTextArea(12, 30);
  protected JEntity en = null;
  private FocusListener focusCondition = new FocusAdapter()
  {
    public void focusLost(FocusEvent evt)
    {
      Trace.print("Focus lost");
      update();
    }

    public void focusGained(FocusEvent evt)
    {
      Trace.print("Focus gained");
    }

  };

  public JConditionDisplayer()
  {
    cond.setBackground(Color.white);
    cond.setSelectedTextColor(Color.blue);
    cond.addFocusListener(focusCondition);
    add("Center", new JScrollPane(cond));
  }

  public void setCondition(JEntity en)
  {
    this.en = en;
    cond.setText("");
    cond.append((String) en.getProperty("conditionExp"));
  }

  /**
   * Writes the text to the entity passed in, not to the remembered one.
   */
  public void getCondition(JEntity en)
  {
    en.setProperty("conditionExp", cond.getText());
  }

  /**
   * Uses the entity from the last setCondition call, so that call must come before the area first
   * loses focus.
   */
  public void update()
  {
    Trace.print("Update");
    en.setProperty("conditionExp", cond.getText());
  }

}
