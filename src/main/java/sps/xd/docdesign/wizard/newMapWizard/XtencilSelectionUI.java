package sps.xd.docdesign.wizard.newMapWizard;

import com.google.common.io.Files;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.converter.ui.AbstractJWizardPanel;
import sps.xd.docutils.MapSide;

/**
 * A titled row with one path field and a browse button: the file a side of a new map is made
 * from (.xtl, .xsd, a type a plug-in imports, or blank for an empty Xtencil). The form reads
 * the path field by its order, so this panel holds exactly one text field and no combo box.
 */
public class XtencilSelectionUI extends JPanel implements ActionListener {

  /** The line of a SIP (RSX) schema that names its EDI document. */
  private static final Pattern SIP_SCHEMA_PATTERN = Pattern.compile("SIP XML\\s+.*\\(EDIDOC\\s+(\\d\\d\\d)");
  private static final int SCAN_MAX_LINES = 50;

  protected final JTextField pathField = new JTextField();
  protected MapSide mapSide;

  public XtencilSelectionUI(String title) {
    setLayout(new MigLayout(new LC().insets("0").fillX()));
    add(new JLabel(title));
    add(pathField, new CC().spanX(2).pushX().growX());
    JButton browse = new JButton(AbstractJWizardPanel.FILE_CHOOSER_LABEL);
    browse.setMnemonic('.');
    browse.addActionListener(this);
    add(browse, new CC().wrap());
  }

  public void setMapSide(MapSide mapSide) {
    this.mapSide = mapSide;
  }

  public void actionPerformed(ActionEvent evt) {
    JFileChooser chooser = createChooser();
    if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
      pathField.setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }

  /**
   * Starts in the Xtencil directory and offers .xtl, .xsd and the extensions of the importer
   * plug-ins.
   */
  protected JFileChooser createChooser() {
    JFileChooser chooser = new JFileChooser(XDProperties.getProperty(XDProperties.xtlSrcDirKey));
    final Set<String> extensions = new HashSet<String>();
    extensions.add("xtl");
    extensions.add("xsd");
    Map<String, String> plugins = XDProperties.getPropertyAsMap("sps.xd.importer.plugins", ",", "=>");
    if (plugins != null) {
      extensions.addAll(plugins.keySet());
    }
    chooser.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        return f.isDirectory() || extensions.contains(Files.getFileExtension(f.getName()));
      }

      public String getDescription() {
        return "Xtencil sources " + extensions;
      }
    });
    chooser.setDialogTitle((mapSide == MapSide.TARGET ? "Write" : "Read") + " side of the new map");
    return chooser;
  }

  /**
   * True if the schema is a SIP (RSX) schema: its head names the EDI document as
   * "SIP XML ... (EDIDOC nnn". An unreadable file is no SIP schema.
   */
  public static boolean isRSXSchema(String path) {
    try {
      BufferedReader reader = new BufferedReader(new FileReader(path));
      try {
        String line;
        for (int i = 0; i < SCAN_MAX_LINES && (line = reader.readLine()) != null; i++) {
          if (SIP_SCHEMA_PATTERN.matcher(line).find()) {
            return true;
          }
        }
      } finally {
        reader.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }
}
