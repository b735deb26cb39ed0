/*
 * Offers three ways to start a new map (building from spec paths, importing a matrix, or mapping
 * by example) as choices in a wizard dialog built on WizardUIBase. Each choice is identified by
 * its label string. createSelectionPanel turns a label into the panel to show, and getKeyCmd and
 * getCmdForKey convert between a label and its shortcut character. The two icon getters map each
 * label to a normal image and a faded image. The constructor passes the title up and then calls
 * the inherited init.
 */
package sps.xd.docdesign.wizard.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import sps.xd.Resources;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.converter.ui.XDataConversionWizardPanel;
import sps.xd.docdesign.converter.ui.byexample.MapByExampleWizardPanel;
import sps.xd.docdesign.importer.sip.XDMatrixAdapterPanel;

public class ImportXnetUI extends WizardUIBase
{
  protected static String TITLE = "New Map";
  
  public static final String ICON_MB = "mapbuilder.gif";
  public static final String LBL_MB = "Import From Specs";
  public static final char   KEY_MB = 'm';
  public static final String ICON_MTX = "matrix.gif";
  public static final String LBL_MTX = "Import SPS Matrix";
  public static final char   KEY_MTX = 's';
  public static final String ICON_BY_EXAMPLE = "mapbyexample.gif";
  public static final String LBL_BY_EXAMPLE = "Map By Example";
  public static final char   KEY_BY_EXAMPLE = 'e';

  protected static final String INTRO_TEXT = "Select the map format to Import:";

  public ImportXnetUI()
  {
    super(TITLE);

    init();
  }

  public String getIntroText()
  {
    return INTRO_TEXT;
  }

  protected WizardPanelBase createSelectionPanel(String cmd)
  {
    // Drops the inherited info value and records the chosen label before any panel is built.
    info = null;

    currentCmd = cmd;
    
    // cmd is dereferenced directly, so a null label throws NullPointerException here.
    if (cmd.equals(LBL_MB))
    {
      // The panel receives three directory settings read from properties: the xdata, mapBuilder
      // and matrix paths.
      wizardPanel = new XDataConversionWizardPanel(XDProperties.getProperty("sps.xd.path.xdata"),
          XDProperties.getProperty("sps.xd.path.mapBuilder"),
          XDProperties.getProperty("sps.xd.path.matrix"));
    }
    // if import from mapping matrix was chosen
    else if (cmd.equals(LBL_MTX))
    {
      wizardPanel = new XDMatrixAdapterPanel("Matrix Importer");
    }
    // if map by example was chosen
    else if (cmd.equals(LBL_BY_EXAMPLE))
    {
      wizardPanel = new MapByExampleWizardPanel();
    }

    // When the label matches none of the three choices, wizardPanel is not touched, so the
    // previous panel (or null if none was built) is returned.
    return wizardPanel;
  }

  protected Map<String,ImageIcon> getActionIcons()
  {
    // The map is built lazily on the first call, and every later call returns the same map; for
    // example, "images/icon-" + "mapbuilder.gif" gives the resource "images/icon-mapbuilder.gif",
    // and the label doubles as the icon description.
    if (actionIcons == null)
    {
      actionIcons = new HashMap<String,ImageIcon>();

      actionIcons.put(LBL_MB, new ImageIcon(Resources.get("images/icon-" + ICON_MB), LBL_MB));
      actionIcons.put(LBL_MTX, new ImageIcon(Resources.get("images/icon-" + ICON_MTX), LBL_MTX));
      actionIcons.put(LBL_BY_EXAMPLE, new ImageIcon(Resources.get("images/icon-" + ICON_BY_EXAMPLE), LBL_BY_EXAMPLE));
    }

    return actionIcons;
  }

  protected Map<String,ImageIcon> getFadedActionIcons()
  {
    if (fadedActionIcons == null)
    {
      fadedActionIcons = new HashMap<String,ImageIcon>();

      // Faded icons use the "iconoff-" prefix instead, e.g. "images/iconoff-matrix.gif".
      fadedActionIcons.put(LBL_MB, new ImageIcon(Resources.get("images/iconoff-" + ICON_MB), LBL_MB));
      fadedActionIcons.put(LBL_MTX, new ImageIcon(Resources.get("images/iconoff-" + ICON_MTX), LBL_MTX));
      fadedActionIcons.put(LBL_BY_EXAMPLE, new ImageIcon(Resources.get("images/iconoff-" + ICON_BY_EXAMPLE), LBL_BY_EXAMPLE));
    }

    return fadedActionIcons;
  }

  protected char getKeyCmd(String cmd)
  {
    if (cmd.equals(LBL_MB))
    {
      return KEY_MB;
    }
    else if (cmd.equals(LBL_MTX))
    {
      return KEY_MTX;
    }
    else if (cmd.equals(LBL_BY_EXAMPLE))
    {
      return KEY_BY_EXAMPLE;
    }

    // An unknown label yields a space character rather than a shortcut.
    return ' ';
  }

  protected String getCmdForKey(char key)
  {
    if (key == KEY_MB)
    {
      return LBL_MB;
    }
    else if (key == KEY_MTX)
    {
      return LBL_MTX;
    }
    else if (key == KEY_BY_EXAMPLE)
    {
      return LBL_BY_EXAMPLE;
    }

    // Matching is case sensitive, so 'M' is not 'm' and falls through to null.
    return null;
  }
}
