/*
 * Shows a dialog where the user picks one of the script engines the ScriptEngineManager finds,
 * types a script and runs it against the designer passed to the constructor. Each run asks the
 * chosen factory for an engine and binds the designer as "xd". It sends the script's printed
 * output, or the error message, into a string buffer and shows that buffer as HTML in the output
 * pane. The language list must exist before the widgets are built, because the combo box is filled
 * from it.
 */
package sps.xd.docdesign;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.html.HTMLEditorKit;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.xd.swing.XDDialog;

public class ScriptConsole {
  
  protected XtencilDesigner xd;
  protected List<ScriptingLanguage> languages;
  protected JComboBox languagesCombo;
  protected JTextArea scriptTextArea;
  protected JEditorPane outputTextArea;
  protected JButton runButton;
  protected JButton closeButton;
  
  public ScriptConsole(XtencilDesigner xd) {
    this.xd = xd;
    
    // One ScriptingLanguage is made per discovered factory; with no factories the combo stays
    // empty and run reports an error instead of evaluating.
    List<ScriptEngineFactory> engines = new ScriptEngineManager().getEngineFactories();
    languages = new ArrayList<>(engines.size());
    for (ScriptEngineFactory engine : engines) {
      languages.add(new ScriptingLanguage(engine));
    }
    
    initComponents();
    
    final XDDialog dialog = new XDDialog(xd, "Scripting Console");
    dialog.setLayout(new MigLayout());
    dialog.add(languagesCombo,        new CC().wrap());
    dialog.add(new JLabel("Script to execute"), new CC().wrap());
    dialog.add(new JScrollPane(scriptTextArea), new CC().push().grow().wrap());
    dialog.add(new JLabel("Output"),  new CC().wrap());
    dialog.add(new JScrollPane(outputTextArea), new CC().push().grow().wrap());
    // The "ok" and "cancel" tags let MigLayout place the two buttons in platform button order, on
    // one row that spans the dialog.
    dialog.add(runButton,  new CC().split().span().tag("ok"));
    dialog.add(closeButton, new CC().tag("cancel"));
    dialog.pack();
    dialog.setVisible(true);
    
    runButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        run();
      }
    });
    
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dialog.cancel();
      }
    });
    
    scriptTextArea.setFont(new Font( Font.MONOSPACED, Font.PLAIN, 12));
    
    // The HTML kit makes the pane render the markup that run passes to setText, rather than
    // showing the tags as text.
    outputTextArea.setEditorKit(new HTMLEditorKit());
  }
  
  private void initComponents() {
    languagesCombo  = new JComboBox(languages.toArray());
    scriptTextArea  = new JTextArea();
    outputTextArea  = new JEditorPane();
    runButton       = new JButton("Run");
    closeButton     = new JButton("Close");
  }
  
  /**
   * Clears the output first, so each run shows only its own output or error.
   */
  protected void run() {
    outputTextArea.setText("");
    
    StringWriter sWriter = new StringWriter();
    PrintWriter pWriter = new PrintWriter(sWriter);
    // The selected item is null only when the combo has no entries, that is, when no engine was
    // found.
    ScriptingLanguage language = (ScriptingLanguage)languagesCombo.getSelectedItem();
    if (language == null) {
      outputTextArea.setText("<html><pre><font color=\"red\">ERROR</font> No script engine is installed</pre></html>");
      return;
    }
    ScriptEngine engine = language.getFactory().getScriptEngine();
    // Anything the script prints through the context's writer lands in sWriter, the same buffer
    // the error text goes to, so both appear in one pane.
    engine.getContext().setWriter(pWriter);
    
    engine.put("xd", xd);
    
    try { 
      engine.eval(scriptTextArea.getText());
    } 
    catch (ScriptException ex) {
      sWriter.append("<font color=\"red\">ERROR</font> ").append(escape(ex.getMessage()));
    }
    
    // Closing flushes the PrintWriter, so all script output is in sWriter before toString reads
    // it.
    pWriter.close();
    // Newlines become <br> tags, so output "a\nb" shows on two lines; only the error message has
    // passed through escape.
    outputTextArea.setText("<html><pre>" + sWriter.toString().replace("\n", "<br>") + "</pre></html>");
  }
  
  protected static String escape(String s) {
    // "&" must be replaced first, or the "&" of the entities added later would be escaped again.
    // For example, "<a>" becomes "&lt;a&gt;".
    return s.replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("<", "&lt;")
            .replace(">", "&gt;");
  }
  
  public static void main(String[] args) {
    new ScriptConsole(null);
  }
  
  public static class ScriptingLanguage {
    private ScriptEngineFactory factory;
    private String displayName;
    
    public ScriptingLanguage(ScriptEngineFactory factory) {
      this.factory = factory;
      // Builds the combo label, used by toString: language "Lang" with engine "Eng" shows as "Lang
      // (Eng)".
      displayName = factory.getLanguageName() + " (" + factory.getEngineName() + ")";
    }
    
    public ScriptEngineFactory getFactory() {
      return factory;
    }
    
    @Override
    public String toString() {
      return displayName;
    }
  }
}
