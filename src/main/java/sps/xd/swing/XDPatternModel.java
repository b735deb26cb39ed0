package sps.xd.swing;

import org.jdesktop.swingx.search.PatternModel;

/** PatternModel without the exception! We need to be able to enter any
 text easily. Too many keystrokes while we construct the intermediate
 strings. So, we catch the exception and notify listeners via a
 "pattern" property change.
 */

public class XDPatternModel extends PatternModel
{
  /**
   * True only after an exception was swallowed. Each setRawText or setMatchRule call clears it
   * first.
   */
  private boolean invalidRawRegexp = false;

  public XDPatternModel()
    {
    }
  
  /** Extends to catch invalid expressions. */
  public void setRawText(String rawText)
    {
    try {
      // Cleared before delegating, so a successful call drops an earlier invalid state.
      invalidRawRegexp = false;
      super.setRawText(rawText);
      }
    catch (RuntimeException e) {
      handleInvalidMatchRule(e);
      }
    }

  /** Extends to catch invalid expressions. */
  public void setMatchRule(String matchRule)
    {
    try {
      invalidRawRegexp = false;
      super.setMatchRule(matchRule);
      }
    catch(RuntimeException e) {
      handleInvalidMatchRule(e);
      }
    }

  /** Returns whether the current pattern corresponds to an invalid raw regexp. */
  public boolean isInvalidRawRegexp()
    {
    return invalidRawRegexp;
    }

  private void handleInvalidMatchRule(RuntimeException e)
    {
    // only swallow the error when the match rule is empty
    if (! getMatchRule().equals("")) {
      throw e;
      }
    invalidRawRegexp = true;
    // Passing null as the old value makes the event fire even when the pattern object did not
    // change.
    firePropertyChange("pattern", null, getPattern());
    }
  }
