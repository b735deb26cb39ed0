/*
 * Opens a map either by name, through a GetFromVCPanel backed by the supplied MapCache, or by
 * browsing for an XTL file. The dialog starts on the by-name choice. It also listens to the shared
 * chooser from XtencilDesigner, so approving a selection there clicks this dialog's default
 * button.
 */
package sps.xd.docdesign.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import sps.xd.Resources;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.deployer.GetFromVCPanel;
import sps.xd.docdesign.mapindex.MapCache;

public class OpenXnetUI extends WizardUIBase implements ActionListener
{
  private MapCache maps = null;
  protected static String TITLE = "Open Map";

  public static final String ICON_MAP_NAME = "mapbyname.gif";
  public static final String LBL_MAP_NAME = "Get Map By Name";
  public static final char   KEY_MAP_NAME = 'n';

  public static final String ICON_XTL = "folder.gif";
  public static final String LBL_XTL = "Browse for XTL File";
  public static final char   KEY_XTL = 'b';

  public OpenXnetUI(MapCache maps)
  {
    super(TITLE);
    
    this.maps = maps;

    init();
    
    drawPanels(LBL_MAP_NAME);
    
    // The listener is added only after init and drawPanels have run.
    XtencilDesigner.getChooser().addActionListener(this);
  }

  public void actionPerformed(ActionEvent ae)
  {
    // Reacts only while not gathering info and only to the "ApproveSelection" command (case
    // ignored); with no default button set, nothing happens.
    if (!isGettingInfo() && ae.getActionCommand().equalsIgnoreCase("ApproveSelection"))
    {
      JButton b = getRootPane().getDefaultButton();
      
      if (b != null)
      {
        b.doClick();
      }
    }
  }
  public String getIntroText()
  {
    return "Select the map to open:";
  }

  protected Map<String,ImageIcon> getActionIcons()
  {
    if (actionIcons == null)
    {
      actionIcons = new HashMap<String,ImageIcon>();

      actionIcons.put(LBL_MAP_NAME, new ImageIcon(Resources.get("images/icon-" + ICON_MAP_NAME), LBL_MAP_NAME));
      actionIcons.put(LBL_XTL, new ImageIcon(Resources.get("images/icon-" + ICON_XTL), LBL_XTL));
    }

    return actionIcons;
  }

  protected Map<String,ImageIcon> getFadedActionIcons()
  {
    if (fadedActionIcons == null)
    {
      fadedActionIcons = new HashMap<String,ImageIcon>();

      fadedActionIcons.put(LBL_MAP_NAME, new ImageIcon(Resources.get("images/iconoff-" + ICON_MAP_NAME), LBL_MAP_NAME));
      fadedActionIcons.put(LBL_XTL, new ImageIcon(Resources.get("images/iconoff-" + ICON_XTL), LBL_XTL));
    }

    return fadedActionIcons;
  }

  protected WizardPanelBase createSelectionPanel(String cmd)
  {
    info = null;

    currentCmd = cmd;

    if (cmd.equals(LBL_XTL))
    {
      // The file panel is sized from the right-hand panel's current width and height, which are 0
      // if that panel has not been laid out yet.
      wizardPanel = new XtlFileOpenPanel(rightMainPanel.getWidth(), rightMainPanel.getHeight());
    }
    else if (cmd.equals(LBL_MAP_NAME))
    {
      wizardPanel = new GetFromVCPanel(maps);
    }

    return wizardPanel;
  }

  protected char getKeyCmd(String cmd)
  {
    if (cmd.equals(LBL_XTL))
    {
      return KEY_XTL;
    }
    else if (cmd.equals(LBL_MAP_NAME))
    {
      return KEY_MAP_NAME;
    }

    // An unknown label yields a space character.
    return ' ';
  }

  protected String getCmdForKey(char key)
  {
    if (key == KEY_XTL)
    {
      return LBL_XTL;
    }
    else if (key == KEY_MAP_NAME)
    {
      return LBL_MAP_NAME;
    }

    // Keys other than 'b' and 'n' yield null; matching is case sensitive.
    return null;
  }
}
