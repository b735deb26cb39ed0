/*
 * Presents a single Map Wizard choice, which the constructor opens straight away and which shows a
 * MapWizardPanel. getAllInfoInForms returns the form as a string map: the current command plus
 * values gathered by a recursive, depth-first walk of this container's components, in which text
 * fields are named by the order they are met. The private info field hides the inherited one, so
 * the assignments here touch only this class's copy.
 */
package sps.xd.docdesign.wizard.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import sps.xd.Resources;
import sps.xd.docdesign.wizard.newMapWizard.ConditionalXtencilSelectionUI;

public class NewXnetFromSourceUIFrame extends WizardUIBase
{
  public static final String LBL_MAP_WIZARD = "Map Wizard";
  
  private static final char  KEY_MAP_WIZARD = 'w';
  private static final String ICON_MAP_WIZARD = "wizard"; 

  /**
   * Hides the inherited info; it holds the last map built by getAllInfoInForms and is reset to
   * null when a panel is created.
   */
  private Map<String,String> info;

  public NewXnetFromSourceUIFrame()
  {
    super("New Map");

    init();

    // Hands the only label to handleCmd right after init, so the wizard panel appears without the
    // user picking it.
    handleCmd(LBL_MAP_WIZARD);
  }

  public String getIntroText()
  {
    return "Select files to link:";
  }

  protected Map<String, ImageIcon> getActionIcons()
  {
    if (actionIcons == null)
    {
      actionIcons = new LinkedHashMap<String,ImageIcon>();

      // The name has no extension, so ".png" is appended: "images/icon-wizard.png".
      actionIcons.put(LBL_MAP_WIZARD, new ImageIcon(Resources.get("images/icon-" + ICON_MAP_WIZARD + ".png"), LBL_MAP_WIZARD));
    }

    return actionIcons;
  }
  
  protected Map<String,ImageIcon> getFadedActionIcons()
  {
    if (fadedActionIcons == null)
    {
      fadedActionIcons = new HashMap<String,ImageIcon>();

      fadedActionIcons.put(LBL_MAP_WIZARD, new ImageIcon(Resources.get("images/iconoff-" + ICON_MAP_WIZARD + ".png"), LBL_MAP_WIZARD));
    }

    return fadedActionIcons;
  }

  protected WizardPanelBase createSelectionPanel(String cmd)
  {
    info = null;

    currentCmd = cmd;
    
    if (cmd.equals(LBL_MAP_WIZARD))
    {
      wizardPanel = new MapWizardPanel();
    }
 
    return wizardPanel;
  }

  protected char getKeyCmd(String cmd)
  {
    if (cmd.equals(LBL_MAP_WIZARD))
    {
      return KEY_MAP_WIZARD;
    }
    
    // Any label but "Map Wizard" yields a space character.
    return ' ';
  }

  protected String getCmdForKey(char key)
  {
    if (key == KEY_MAP_WIZARD)
    {
      return LBL_MAP_WIZARD;
    }
       
    return null;
  }
  
  protected Map getAllInfoInForms()
  {
    info = new HashMap<String,String>();
    
    // "command" is stored first; none of the keys written by getAllInfoIn is "command", so it is
    // not overwritten.
    info.put("command", currentCmd);
    
    info.putAll(getAllInfoIn(this, null));
    
    return info;
  }
  
protected Map<String,String> getAllInfoIn(Container cont, Map<String,String> info)
  {
    if (info == null)
    {
      info = new HashMap<String,String>();
    }

    for (Component comp : cont.getComponents())
    {
      if (comp instanceof JTextField)
      {
        // Text fields are named by arrival order: the first becomes source, the second target, the
        // third saveDir, and any later field goes under "" and overwrites the previous one. For
        // fields a, b, c, d this gives source=a, target=b, saveDir=c, ""=d. If a combo box has
        // already set saveDir, every following text field lands on "".
        String name = info.containsKey("saveDir") ? "" : (info.containsKey("target") ? "saveDir" : (info.containsKey("source") ? "target" : "source"));
        info.put(name, ((JTextField)comp).getText());
      }
      else if (comp instanceof JComboBox)
      {
        // The selected item is cast to String, so a non-String item throws ClassCastException; a
        // later combo box overwrites an earlier one's saveDir.
        info.put("saveDir", (String)((JComboBox)comp).getSelectedItem());
      }
      else if (comp instanceof ConditionalXtencilSelectionUI)
      {
        ConditionalXtencilSelectionUI panel = (ConditionalXtencilSelectionUI)comp;

        // Copies the five values of the conditional panel, then walks into its children so that
        // text fields inside it are also counted in the naming order.
        info.put("companyName", panel.getCompanyName());
        info.put("docType", panel.getDocType());
        info.put("readVersion", panel.getReadVersion());
        info.put("writeVersion", panel.getWriteVersion());
        info.put("hubID", panel.getHubID());
        
        getAllInfoIn((Container)comp, info);
      }
      else if (comp instanceof Container)
      {
        // JTextField and JComboBox are also Containers, but they are matched earlier, so only
        // other containers are descended into.
        getAllInfoIn((Container)comp, info);
      }
    }

    return info;
  }
}
