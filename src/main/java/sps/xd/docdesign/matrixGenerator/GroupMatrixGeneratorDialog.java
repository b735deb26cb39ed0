/*
 * Modal dialog that picks a source folder and builds matrices for every eligible .xsd schema in it
 * through GroupMatrixGenerator. Its starting folder comes from a saved property, falling back to
 * the user's home. It shares the column check boxes, browse handling and button routing of
 * MatrixDialogTemplate.
 */
package sps.xd.docdesign.matrixGenerator;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.XDProperties;

public class GroupMatrixGeneratorDialog extends MatrixDialogTemplate {


    public GroupMatrixGeneratorDialog(Frame parent) {
      super(parent);

      //set initial filepath properties
      filePath = XDProperties.getProperty("sps.xd.docdesign.default_create_matrices_from_dir") != null ? 
              XDProperties.getProperty("sps.xd.docdesign.default_create_matrices_from_dir") : 
                  System.getProperty("user.home");

      setTitle("Create Matrices From Directory");
      setModal(true);
      setLayout(new MigLayout());
      setVisible(false);
      SymAction lSymAction = new SymAction();
      // Built after filePath is set, since the panel copies it into filePathField.
      createFilePanel = getCreateMatrixPanel();
      add(createFilePanel, new CC().push().grow().wrap());

      save.setActionCommand("Save");
      save.setMnemonic(KeyEvent.VK_S);
      add(save, new CC().split().tag("ok"));
      cancel.setActionCommand("Cancel");
      cancel.setMnemonic(KeyEvent.VK_C);
      add(cancel, new CC().tag("cancel"));

      filePathFieldBrowseButton.addActionListener(lSymAction);
      fileChooser.setCurrentDirectory(new File(filePath));
      save.addActionListener(lSymAction);
      cancel.addActionListener(lSymAction);

      createFilePanel.requestFocusInWindow();
      createFilePanel.requestFocus();
      save.requestFocus();
      pack();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JPanel getCreateMatrixPanel() {
        JPanel filePanel = new JPanel();
        filePanel.setLayout( new MigLayout() );

        filePanel.add(new JLabel("Source Folder"));
        filePanel.add(filePathField, new CC().pushX().growX());
        filePathField.setText(filePath);
        filePanel.add(filePathFieldBrowseButton, new CC().wrap());

        // skip() leaves the label column empty so the check boxes sit under the folder field.
        filePanel.add( createColumnCheckBoxes(), new CC().skip().split().span().growY());
        return filePanel;
    }
    
    void save_actionPerformed() {
      String sourceDir = filePathField.getText();
      // generateMatrices starts one thread per schema and returns at once, so the dialog saves the
      // folder and hides without waiting for the matrices.
      new GroupMatrixGenerator().generateMatrices(sourceDir, getHiddenColumns());
      // Remembers the chosen folder as the next starting point; a failed save of the properties is
      // only reported to standard output.
      XDProperties.setProperty("sps.xd.docdesign.default_create_matrices_from_dir", filePathField.getText());
      try {
          XDProperties.saveProperties();
      }
      catch (IOException e) {
          System.out.println("unable to save new XD properties.");
      }
      XDProperties.setSystemProperties();
      System.gc();
      setVisible(false);
  }
}
