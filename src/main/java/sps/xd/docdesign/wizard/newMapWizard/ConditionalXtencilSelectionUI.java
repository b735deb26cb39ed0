package sps.xd.docdesign.wizard.newMapWizard;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

import sps.xd.docdesign.XDProperties;

/**
 * The folder the new map is saved to, with the details of the map: company, hub, document type
 * and the versions of both sides. The folder field comes first, so the form reads it as the save
 * folder. Company and hub make the Java package when the folder is not under "formats".
 */
public class ConditionalXtencilSelectionUI extends XtencilSelectionUI {

  private final JTextField companyName = new JTextField();
  private final JTextField hubID = new JTextField();
  private final JTextField docType = new JTextField();
  private final JTextField readVersion = new JTextField();
  private final JTextField writeVersion = new JTextField();

  public ConditionalXtencilSelectionUI(String title) {
    super(title);
    addRow("Company Name:", companyName);
    addRow("Hub ID:", hubID);
    addRow("Doc Type:", docType);
    addRow("Read Version:", readVersion);
    addRow("Write Version:", writeVersion);
  }

  private void addRow(String label, JTextField field) {
    add(new JLabel(label), new CC().gapLeft("20"));
    add(field, new CC().spanX(2).growX().wrap());
  }

  /**
   * Picks a folder; a new folder name may be typed, as the map's folder must not exist yet.
   */
  protected JFileChooser createChooser() {
    JFileChooser chooser = new JFileChooser(XDProperties.getProperty(XDProperties.xtlSrcDirKey));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle("Folder for the new map");
    return chooser;
  }

  public String getCompanyName() {
    return companyName.getText().trim();
  }

  public String getHubID() {
    return hubID.getText().trim();
  }

  public String getDocType() {
    return docType.getText().trim();
  }

  public String getReadVersion() {
    return readVersion.getText().trim();
  }

  public String getWriteVersion() {
    return writeVersion.getText().trim();
  }
}
