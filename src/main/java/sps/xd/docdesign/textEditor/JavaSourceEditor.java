/*
 * Read-only Java viewer: Java highlighting, no word wrap, and saving disabled.
 */
package sps.xd.docdesign.textEditor;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

public class JavaSourceEditor extends XtencilSourceEditor {

  public JavaSourceEditor(IXSEConfig config) {
    super(config);
    saveItem.setEnabled(false);
    ta.setEditable(false);
  }

  /**
   * The superclass constructor calls this, so it must not rely on this class's fields.
   */
  protected String getType(){
    return SyntaxConstants.SYNTAX_STYLE_JAVA;
  }

  protected boolean getWordWrapEnabled() {
    return false;
  }
}
