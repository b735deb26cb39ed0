/*
 * A two-row form for choosing source and target XTL files, each a text field with a browse control
 * made by createBrowseFilePanel under its own action command. actionPerformed routes each command
 * to chooseFile with the ".xtl" extension, the field's current text and the xtlDir directory, and
 * writes the returned value back into that field.
 */
package sps.xd.docdesign.wizard.ui;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.converter.ui.AbstractJWizardPanel;

public class NewXnetFromSourceWizardPanel extends AbstractJWizardPanel
{
  public static final String SRC_XTL = "Source XTL";
  public static final String TGT_XTL = "Target XTL";

  private JTextField         srcXtl;
  private JTextField         tgtXtl;
  private String             xtlDir;

  private static final String BROWSE_SRC_XTL_CMD = "BROWSE_SRC_XTL_FILE";
  private static final String BROWSE_TGT_XTL_CMD = "BROWSE_TGT_XTL_FILE";

  public NewXnetFromSourceWizardPanel()
  {
    init();
  }

  protected void init()
  {
    // The directory is read only once, in init, so a later change to sps.xd.xtl.dir is not seen by
    // this panel.
    xtlDir = XDProperties.getProperty("sps.xd.xtl.dir");

    setLayout(new MigLayout(new LC().alignY("center")));

    srcXtl = new JTextField();
    createBrowseFilePanel(SRC_XTL, srcXtl, BROWSE_SRC_XTL_CMD, new CC().wrap());

    tgtXtl = new JTextField();
    createBrowseFilePanel(TGT_XTL, tgtXtl, BROWSE_TGT_XTL_CMD, new CC().wrap());
  }

  @Override
  public void actionPerformed(ActionEvent ae)
  {
    // Commands other than the two browse commands are ignored.
    if (ae.getActionCommand().equals(BROWSE_SRC_XTL_CMD))
    {
      srcXtl.setText(chooseFile(".xtl", srcXtl.getText(), xtlDir));
    }
    else if (ae.getActionCommand().equals(BROWSE_TGT_XTL_CMD))
    {
      tgtXtl.setText(chooseFile(".xtl", tgtXtl.getText(), xtlDir));      
    }
  }
}
