/*
 * Offers XSD, CSV and database-table imports for a new Xtencil, with label-keyed panels, icons and
 * shortcut keys as in the other wizard UIs. It also keeps a preset Java package and map side and
 * pushes them into the current panel in two cases: whenever a preset is set, and again after every
 * new panel is created. Presets set before a panel exists are therefore held and applied on
 * creation, and presets set later reach the panel at once.
 */
package sps.xd.docdesign.wizard.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import sps.xd.Resources;
import sps.xd.docdesign.converter.ui.AbstractJWizardPanel;
import sps.xd.docdesign.converter.ui.csv.CSVConversionWizardPanel;
import sps.xd.docdesign.converter.ui.db.DBConversionWizardPanel;
import sps.xd.docdesign.converter.ui.xsd.SchemaConversionWizardPanel;
import sps.xd.docutils.MapSide;

public class ImportXtencilUI extends WizardUIBase
{
  /**
   * Stays null until setJavaPackage(String) is called; the value is reapplied to every panel
   * createSelectionPanel builds.
   */
  protected String presetJavaPackage;
  protected MapSide presetMapSide;

  protected static String TITLE = "New Xtencil";

  protected static final String INTRO_TEXT = "Select the Xtencil format to import:";

  public static final String ICON_XSD = "xsd.gif";
  public static final String LBL_XSD = "Import XSD";
  public static final char   KEY_XSD = 'x';
  public static final char   KEY_CSV = 'c';
  public static final String ICON_CSV = "csv.gif";
  public static final String LBL_CSV = "Import CSV";
  public static final char   KEY_DB = 'd';
  public static final String ICON_DB = "db.gif";
  public static final String LBL_DB = "Import DB Table";

  public ImportXtencilUI()
  {
    super(TITLE);

    init();
  }
  public String getIntroText()
  {
    return INTRO_TEXT;
  }
  
  public void setJavaPackage(String javaPackage)
  {
    this.presetJavaPackage = javaPackage;
    
    // Applies the preset at once if a panel already exists; otherwise it waits for
    // createSelectionPanel.
    setJavaPackage();
  }
  protected void setJavaPackage()
  {
    // Only AbstractJWizardPanel panels take the preset; a null or other panel fails instanceof and
    // is skipped.
    if (wizardPanel instanceof AbstractJWizardPanel)
    {
      ((AbstractJWizardPanel)wizardPanel).setJavaPackage(presetJavaPackage);
    }
  }
  public void setMapSide(MapSide mapSide)
  {
    this.presetMapSide = mapSide;
    
    setMapSide();
  }
  protected void setMapSide()
  {
    // Same rule as the package preset: the side reaches only AbstractJWizardPanel panels.
    if (wizardPanel instanceof AbstractJWizardPanel)
    {
      ((AbstractJWizardPanel)wizardPanel).setMapSide(presetMapSide);
    }
  }

  protected WizardPanelBase createSelectionPanel(String cmd)
  {
    info = null;

    currentCmd = cmd;

    // An unknown label leaves the previous panel in place, and the presets below are reapplied to
    // it.
    if (cmd.equals(LBL_XSD))
    {
      wizardPanel = new SchemaConversionWizardPanel();
    }
    else if (cmd.equals(LBL_CSV))
    {
      wizardPanel = new CSVConversionWizardPanel();
    }
    else if (cmd.equals(LBL_DB))
    {
      wizardPanel = new DBConversionWizardPanel();
    }

    // Both presets are pushed into the fresh panel, including null values if the setters were
    // never called.
    setJavaPackage();
    setMapSide();
    
    return wizardPanel;
  }
  
  protected Map<String,ImageIcon> getActionIcons()
  {
    if (actionIcons == null)
    {
      actionIcons = new HashMap<String,ImageIcon>();

      // Built once, with "images/icon-" plus the file name, e.g. "images/icon-xsd.gif".
      actionIcons.put(LBL_XSD, new ImageIcon(Resources.get("images/icon-" + ICON_XSD), LBL_XSD));
      actionIcons.put(LBL_CSV, new ImageIcon(Resources.get("images/icon-" + ICON_CSV), LBL_CSV));
      actionIcons.put(LBL_DB, new ImageIcon(Resources.get("images/icon-" + ICON_DB), LBL_DB));
    }

    return actionIcons;
  }

  protected Map<String,ImageIcon> getFadedActionIcons()
  {
    if (fadedActionIcons == null)
    {
      fadedActionIcons = new HashMap<String,ImageIcon>();

      // Same entries with the "iconoff-" prefix, e.g. "images/iconoff-csv.gif".
      fadedActionIcons.put(LBL_XSD, new ImageIcon(Resources.get("images/iconoff-" + ICON_XSD), LBL_XSD));
      fadedActionIcons.put(LBL_CSV, new ImageIcon(Resources.get("images/iconoff-" + ICON_CSV), LBL_CSV));
      fadedActionIcons.put(LBL_DB, new ImageIcon(Resources.get("images/iconoff-" + ICON_DB), LBL_DB));
    }

    return fadedActionIcons;
  }

  protected char getKeyCmd(String cmd)
  {
    if (cmd.equals(LBL_XSD))
    {
      return KEY_XSD;
    }
    else if (cmd.equals(LBL_CSV))
    {
      return KEY_CSV;
    }
    else if (cmd.equals(LBL_DB))
    {
      return KEY_DB;
    }

    // An unknown label gives a space character.
    return ' ';
  }

  protected String getCmdForKey(char key)
  {
    if (key == KEY_XSD)
    {
      return LBL_XSD;
    }
    else if (key == KEY_CSV)
    {
      return LBL_CSV;
    }
    else if (key == KEY_DB)
    {
      return LBL_DB;
    }

    // Any key other than 'x', 'c' or 'd' gives null; matching is case sensitive.
    return null;
  }
}
