/*
 * Stacks three selection rows (read, write, and save location) in a vertically centred MigLayout.
 * Each row spans the width, grows horizontally and wraps. The read row is fixed to the source side
 * and the write row to the target side.
 */
package sps.xd.docdesign.wizard.ui;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.wizard.WizardInput;
import sps.xd.docdesign.wizard.newMapWizard.ConditionalXtencilSelectionUI;
import sps.xd.docdesign.wizard.newMapWizard.XtencilSelectionUI;
import sps.xd.docutils.MapSide;

public class MapWizardPanel extends WizardPanelBase
{
  public XtencilSelectionUI readPanel = new XtencilSelectionUI("Create Read XTL From: ");
  public XtencilSelectionUI writePanel = new XtencilSelectionUI("Create Write XTL From: ");
  public ConditionalXtencilSelectionUI savePanel = new ConditionalXtencilSelectionUI("Save Created XTLs To: "); 

  public MapWizardPanel()
  {
    setLayout(new MigLayout(new LC().alignY("center")));
    add(readPanel, new CC().span().pushX().growX().wrap());
    add(writePanel, new CC().span().pushX().growX().wrap());
    add(savePanel, new CC().span().pushX().growX().wrap());
    readPanel.setMapSide(MapSide.SOURCE);
    writePanel.setMapSide(MapSide.TARGET);
  }

  /**
   * Always returns null; NewXnetFromSourceUIFrame gathers this panel's values by walking its
   * components instead.
   */
  public WizardInput getInput()
  {
    return null;
  }
}
