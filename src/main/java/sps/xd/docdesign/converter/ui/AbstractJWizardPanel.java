/*
 * Abstract base for wizard panels, with helpers that add right-aligned labels, text fields, combo
 * boxes and "..." browse buttons to the panel, plus a file chooser that returns the picked file's
 * canonical path. Each browse button registers this panel as its listener with the caller's action
 * command, so a subclass's actionPerformed decides which field to fill, usually through
 * chooseFile. The layout constraints are MigLayout CC objects, so the panel's layout must accept
 * them. javaPackageField and mapSideComboBox stay null here, and their setters do nothing until a
 * subclass assigns them.
 */
package sps.xd.docdesign.converter.ui;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.layout.CC;

import sps.xd.docdesign.wizard.ui.WizardPanelBase;
import sps.xd.docutils.MapSide;

public abstract class AbstractJWizardPanel extends WizardPanelBase implements ActionListener {
    		 
  /**
   * Null until a subclass creates it; setJavaPackage checks for null, so calling it earlier has no
   * effect.
   */
  protected JTextField javaPackageField = null;
  protected JComboBox  mapSideComboBox  = null;
  
  public void setJavaPackage(String javaPackage) {
    if (null != javaPackageField)
      javaPackageField.setText(javaPackage);
  }
  
  /**
   * Index 0 must be the source entry. TARGET selects index 1; null leaves the box as built.
   */
  public void setMapSide(MapSide mapSide) {
    // Any value other than SOURCE selects index 1, so the box must hold at least two entries.
    if (null != mapSideComboBox && null != mapSide)
      mapSideComboBox.setSelectedIndex(mapSide == MapSide.SOURCE ? 0 : 1);
  }
  
  /**
   * Adds three components in order: the label, the field stretched across free width, and the
   * button. endConstraints applies only to the button, so a wrap there ends the row after it.
   */
  protected void createBrowseFilePanel(String label, JTextField field,
      String actionCommand, CC endConstraints) {
    JLabel jlabel = new JLabel(label);
    jlabel.setHorizontalAlignment(JLabel.RIGHT);
    add(jlabel);
    
    add(field, new CC().pushX().growX());
    
    JButton jbutton = new JButton(FILE_CHOOSER_LABEL);
    // Alt+'.' activates the button, matching its "..." text.
    jbutton.setMnemonic('.');
    jbutton.setActionCommand(actionCommand); 
    jbutton.addActionListener(this);
    add(jbutton, endConstraints);
  }
  
  protected JTextField createLabelAndField(String label, CC constraints) {
    return createLabelAndField(label, (String)null, constraints);  
  }
  
  protected JTextField createLabelAndField(String label, String fieldText, CC constraints) {
    JLabel jlabel = createLabel(label);
    add(jlabel);    
    JTextField jfield = new JTextField();
    if (null != fieldText)
      jfield.setText(fieldText);
    // growX and pushX are applied to the caller's constraints, so the field always widens with the
    // panel whatever else those constraints say.
    add(jfield, constraints.growX().pushX());
    return jfield;
  }
  
  protected JComboBox createLabelAndComboBox(String label, String[] options, String startItem,
      CC constraints) {
    JLabel jlabel = createLabel(label);
    add(jlabel);
    
    JComboBox typeChoice = new JComboBox(options);
    // startItem must equal one of the options: an uneditable combo box ignores an unknown item, so
    // the first option stays selected.
    typeChoice.setSelectedItem(startItem);
    add(typeChoice, constraints);
    return typeChoice;
  }
  
  protected JLabel createLabel(String label) {
    JLabel jlabel = new JLabel(label);
    jlabel.setHorizontalAlignment(JLabel.RIGHT);
    return jlabel;
  }
    
  protected String chooseFile(String extension, String startFile) {
    return chooseFile(extension, startFile, null, JFileChooser.OPEN_DIALOG);
  }
  
  protected String chooseFile(String extension, String startFile, String startDir) {
    return chooseFile(extension, startFile, startDir, JFileChooser.OPEN_DIALOG);
  }

  protected String chooseFile(final String extension, String startFile, 
      String startDir, int dialogType) {
    String result = "";
    
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogType(dialogType);

    // A null extension adds no filter, and the chooser then shows every file.
    if (null != extension) {
      // FILES_ONLY is set only when the text holds a dot, as in ".xsd"; a value such as
      // "MapBuilder" keeps the chooser's default selection mode.
      if (extension.indexOf(".") >= 0)
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      
      FileFilter fileFilter = new FileFilter() {
        public boolean accept(File f) {
            // Directories always pass so the user can still navigate. The suffix test is
            // case-sensitive, so "a.XSD" fails an ".xsd" filter.
            return f.isDirectory() || f.getName().endsWith(extension);
        }
        
        public String getDescription() {
          return extension;
        }
      };      
      fileChooser.addChoosableFileFilter(fileFilter);
    }
    fileChooser.setSize(520, 680);
   
    // If the directory cannot be set, the trace is printed and the chooser keeps its default start
    // directory.
    if (startDir != null) {
      try {
        fileChooser.setCurrentDirectory(new File(startDir));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The file is read from getSelectedFile below only when the dialog is approved.
    int returnVal = fileChooser.showDialog(this, dialogType == JFileChooser.SAVE_DIALOG ? "Save" : "Open");

    // result stays "" when the user cancels, when no file is selected, or when resolving the
    // canonical path throws.
    try {
      File f = fileChooser.getSelectedFile();
      if (returnVal == JFileChooser.APPROVE_OPTION && null != f)
        result = f.getCanonicalPath();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return result;
  }
  
  public static final String FILE_CHOOSER_LABEL = "..."; 
}
