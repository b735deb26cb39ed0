/*
 * MigLayout form for choosing a source file and its type, a MapBuilder file, and a target file and
 * its type. Each "..." button sends its command back to actionPerformed, which opens a chooser
 * whose start directory depends on the chosen type and writes the chosen path into the matching
 * field. The type getters decode the file name's suffix and ignore the combo selection. The
 * instance-field initializers at the end run before the constructor body, so the components exist
 * when the constructor lays them out.
 */
package sps.xd.docdesign.converter.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.converter.JDocConverter;
import sps.xd.docdesign.wizard.ui.WizardPanelBase;

public class XDataConversionWizardPanel extends WizardPanelBase implements ActionListener {
	
  public static final String SRC_TYPE_LABEL     = " Type";
  public static final String TGT_TYPE_LABEL     = " Type";
  public static final String MAP_FILE_LABEL     = "MapBuilder";
  public static final String SRC_FILE_LABEL     = "Source      ";
  public static final String TGT_FILE_LABEL     = "Target      ";
  	
  public static final String FILE_CHOOSER_LABEL = "..."; 
  
  public static final String XDATA_CHOICE  = "XData";
  public static final String XDATA_EXT     = ".xsd";
  public static final String XTL_EXT       = ".xtl";
  public static final String XTL_CHOICE    = "XTL";    
  
  public static final String BROWSE_SRC_CMD = "CHOOSE_SRC";
  public static final String BROWSE_MAP_CMD = "CHOOSE_MAP";
  public static final String BROWSE_TGT_CMD = "CHOOSE_TGT";
  
  private String tmpltDir;
  private String mapBuilderDir;
  private String xdataDir;
  
  /**
   * Constructor.
   * 
   * @param xdataDir    Default starting directory for source File Chooser.
   * @param mapBuilderDir Default starting directory for mapBuilder File Chooser.
   * @param tmpltDir    Default starting directory for target File Chooser.
   */
  public XDataConversionWizardPanel(String xdataDir, String mapBuilderDir, 
	  String tmpltDir) {
    super();  
		    
    setLayout(new MigLayout(new LC().alignY("center")));
    
    this.xdataDir = xdataDir;
    this.mapBuilderDir = mapBuilderDir;
    this.tmpltDir    = tmpltDir;
	
	// First row: type label and combo box, then the source label, a stretching field and a button
	// that wraps the row.
	addLabelAndField(SRC_TYPE_LABEL, srcTypeChoice); 
	addBrowseFile(SRC_FILE_LABEL, srcFileField, BROWSE_SRC_CMD, 
        new CC().pushX().growX(), new CC().wrap());	
	
	// This row has no type combo box. The field cell is split and spans the row, so the field and
	// its button fill the full width.
	addBrowseFile(MAP_FILE_LABEL, mapBuilderFileField, BROWSE_MAP_CMD, 
			new CC().split().span().growX(), new CC().wrap());
	
	addLabelAndField(TGT_TYPE_LABEL, tgtTypeChoice);
    addBrowseFile(TGT_FILE_LABEL, tgtFileField, BROWSE_TGT_CMD, 
      new CC().pushX().growX(), new CC().wrap());
  }

  /**
   * Adds a label and a field; a disabled placeholder combo box is used
   * when no field is given.
   */
  protected void addLabelAndField(String label, JComponent field) {
    if (null == label) label = SRC_TYPE_LABEL;
    if (null == field) {
      field = new JComboBox(new String[] {"Excel "});
      field.setEnabled(false);
    }
    add(new JLabel(label));
    add(field);
  }
  
  protected void addBrowseFile(String label, JTextField field, 
	  String actionCmd, CC fieldConstraints, CC endConstraints) {
		
	add(new JLabel(label));
	add(field, fieldConstraints);
	
	JButton button = new JButton(FILE_CHOOSER_LABEL);
	button.setMnemonic('.');
	button.setActionCommand(actionCmd);
	button.addActionListener(this);
	add(button, endConstraints);
  }

  /** 
   * Accessor method: 
   * @returns Source file name.
   */
  public String getSrcFileName() {
    return srcFileField.getText();
  }

  /** 
   * Accessor method: 
   * @returns Source file type chosen. 
   */
  public int getSrcFileType() {
    return getType(getSrcFileName());
  }
  
  /** 
   * Accessor method: 
   * @returns MapBuilder file name.
   */
  public String getMapBuilderFileName() {
    return mapBuilderFileField.getText(); 
  }
  
  /** 
   * Accessor method: 
   * @returns Target file name.
   */
  public String getTgtFileName() {
    return tgtFileField.getText();
  }

  /** 
   * Accessor method: 
   * @returns Target file type chosen.
   */
  public int getTgtFileType() {
    return getType(getTgtFileName());
  }
  
  /** 
   * Respond to choose-a-file-name requests. 
   * 
   * @param evt
   */
  public void actionPerformed(ActionEvent evt) {
    if ((evt.getActionCommand()).equals(BROWSE_SRC_CMD)) {
        // getSelectedObjects()[0] is the combo box's selected option, "XTL" or "XData". So XTL
        // starts the chooser in tmpltDir and XData starts it in xdataDir.
        srcFileField.setText(
           chooseFile((String) srcTypeChoice.getSelectedObjects()[0],
                 getSrcFileName()));
    } else if ((evt.getActionCommand()).equals(BROWSE_MAP_CMD)) 
        mapBuilderFileField.setText(chooseFile(MAP_FILE_LABEL, getMapBuilderFileName()));    
    else if ((evt.getActionCommand()).equals(BROWSE_TGT_CMD)) 
        tgtFileField.setText(
          chooseFile((String) tgtTypeChoice.getSelectedObjects()[0], 
            getTgtFileName()));		
  }
  
  protected static JComboBox initTypeChoice() {
	// XTL is listed first, so a new combo box starts with XTL selected.
	return new JComboBox(new String[] {XTL_CHOICE, XDATA_CHOICE});
  }
  
  // Type codes: 0 = unknown, 1 = XTL, 2 = XData.
  protected int getType(String field) {
    int type = JDocConverter.UNKNOWN_TYPE;
    if (field != null) {
      // The test is case-insensitive. For example, "Order.XSD" lowercases to "order.xsd", which
      // ends with ".xsd" and gives XDATA_TYPE.
      if (field.toLowerCase().endsWith(XDATA_EXT))
        type = JDocConverter.XDATA_TYPE;
      else if (field.toLowerCase().endsWith(XTL_EXT))
          type = JDocConverter.XTL_TYPE;
    }
    return type;
  }
  
  protected JTextField initFileField() {
	return new JTextField();
  }
  
  /**
   * Returns the canonical path of the first plain file, in listing order, whose lowercased name
   * ends with extension. With no match it returns the directory's own canonical path, and if
   * resolving a path throws, the last value reached (possibly "") is returned. extension must be
   * lowercase to ever match.
   */
  protected String getFieldDefaultFromDir(File dir, String extension) {
    String fileName = "";
    try {
      fileName = dir.getCanonicalPath();
      if (dir.exists()) {
        File[] files = dir.listFiles();
        
        for (File file : files) {
          if (!file.isDirectory()) {  
            String fname = file.getCanonicalPath();
            if (fname.toLowerCase().endsWith(extension)) {
              return fname;
            }
          }
        }
      }
      
    } catch (IOException ioex) {
      ioex.printStackTrace();
    }
    
    return fileName;
  }
  
  /**
   * Presets the source as XData and the target as XTL, then fills each field from the first
   * matching file in its directory.
   */
  protected void init() {
    srcTypeChoice.setSelectedItem("XData");
    tgtTypeChoice.setSelectedItem("XTL");
	    
        srcFileField.setText(getFieldDefaultFromDir(new File(xdataDir), XDATA_EXT));
        tgtFileField.setText(getFieldDefaultFromDir(new File(tmpltDir), XTL_EXT));
  }
     
  /**
   * "XTL" starts in tmpltDir, "MapBuilder" in mapBuilderDir when that is set. Any other type, null
   * included, starts in xdataDir. Returns "" when nothing is chosen, so the caller's field is then
   * set empty.
   */
  protected String chooseFile(String type, String currentFile) {
	String result = "";
	
	// A null type becomes "" so the equals checks cannot throw, and it then falls through to
	// xdataDir.
	if (null == type) type = "";
	
	File startDir;
	
	if (type.equals(XTL_CHOICE)) 
	  startDir = tmpltDir == null ? null : new File(tmpltDir);
	else if (type.equals(MAP_FILE_LABEL) && null != mapBuilderDir)
	  startDir = new File(mapBuilderDir);
	else
	  startDir = new File(xdataDir);

	JFileChooser fileChooser = new JFileChooser(startDir);
	// Any result other than approval, such as cancel or an error, returns "" without reading the
	// selection.
	if (JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(this))
	  return result;
		  
	try {
	  File file = fileChooser.getSelectedFile();
	  if (null != file)
		result = file.getCanonicalPath();
	} catch (IOException ioe) {
	  ioe.printStackTrace();
	}
   
	return result;
  }
	
  /**
   * Field initializers run after super() and before the constructor body, so these components are
   * non-null when the constructor adds them.
   */
  private JComboBox srcTypeChoice = initTypeChoice();
  private JTextField srcFileField = initFileField();
  private JTextField mapBuilderFileField = initFileField();
  private JComboBox tgtTypeChoice = initTypeChoice();
  private JTextField tgtFileField = initFileField();
}
