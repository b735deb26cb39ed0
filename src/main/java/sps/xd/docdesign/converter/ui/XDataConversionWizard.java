/*
 * Modal dialog that wraps an XDataConversionWizardPanel, with Cancel and OK buttons below it. The
 * constructor builds, packs and shows the dialog. Because it is modal, setVisible blocks until the
 * dialog is disposed, so the constructor returns only after the user has closed it. The getters
 * then forward to the panel and read whatever its fields hold. isCancelled tells a Cancel press
 * apart from OK.
 */
package sps.xd.docdesign.converter.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class XDataConversionWizard extends JDialog implements ActionListener {
	  
  public static final String OK_CMD = "OK";
  public static final String CNCL_CMD = "Cancel";
  
  /**
   * Set only by the Cancel button. Closing the window disposes the dialog and leaves this false,
   * which looks the same as OK to the caller.
   */
  private boolean cancelled = false;
  private JPanel jpanel = new JPanel();

  private XDataConversionWizardPanel inputPanel = null;
  
  public XDataConversionWizard(String xdataDir, String mapBuilderDir, 
      String tmpltDir) {
    inputPanel = new XDataConversionWizardPanel(xdataDir, mapBuilderDir, tmpltDir);

	// Modality is switched on inside addComponents, so it must run before setVisible. Otherwise
	// setVisible would not block and the getters would read the fields before the user has filled
	// them.
	addComponents();
	pack();
	setVisible(true);
  }

  /** 
   * Accessor method: 
   * @returns Source file name.
   */
  public String getSrcFileName() {
    return inputPanel.getSrcFileName();
  }
  
  /** 
   * Accessor method: 
   * @returns Source file type chosen. 
   */
  public int getSrcFileType() {
    // The panel derives the type from the file name's suffix, not from the type combo box.
    return inputPanel.getSrcFileType();
  }
  
  /** 
   * Accessor method: 
   * @returns MapBuilder file name.
   */
  public String getMapBuilderFileName() {
    return inputPanel.getMapBuilderFileName(); 
  }
  
  /** 
   * Accessor method: 
   * @returns Target file name.
   */
  public String getTgtFileName() {
    return inputPanel.getTgtFileName();
  }
  
  /** 
   * Accessor method: 
   * @returns Target file type chosen.
   */
  public int getTgtFileType() {
    return inputPanel.getTgtFileType();
  }

  /** 
   * Catch user events, execute the appropriate action.
   * 
   * @param evt
   */
  public void actionPerformed(ActionEvent evt) {
    // dispose ends the modal wait, so the blocked constructor returns to its caller.
    if ((evt.getActionCommand()).equals(OK_CMD)) 
      dispose();
    else if ((evt.getActionCommand()).equals(CNCL_CMD)) { 
      cancelled = true;
      dispose();
    }
  }
  
  public boolean isCancelled() {
    return cancelled;
  }
  
  /** 
   * Render ui components in panel. 
   */
  protected void addComponents() {
    BorderLayout borderLayout = new BorderLayout();
    borderLayout.setHgap(40);
    borderLayout.setVgap(20);
	// The gaps matter only between the regions actually filled. Only CENTER is used, through the
	// content pane add below.
	setLayout(borderLayout);

	// Add Ok and Cancel buttons.	
	JPanel buttonPanel = new JPanel();
	
	JButton okButton = new JButton(OK_CMD);
    
	okButton.setActionCommand(OK_CMD);
	okButton.addActionListener(this);
	
	JButton cancelButton = new JButton(CNCL_CMD);
	cancelButton.setActionCommand(CNCL_CMD);
	cancelButton.addActionListener(this);
	
	// The panel's default flow layout puts Cancel to the left of OK, in the order they are added.
	buttonPanel.add(cancelButton);
	buttonPanel.add(okButton);
	
	jpanel.setLayout(new BorderLayout());

	// Blank labels act as spacers on three sides of the input panel, on top of the 20-pixel empty
	// border.
	jpanel.add(new JLabel(" "), BorderLayout.NORTH);
	jpanel.add(new JLabel(" "), BorderLayout.WEST);
	jpanel.add(inputPanel, BorderLayout.CENTER);
	jpanel.add(new JLabel(" "), BorderLayout.EAST);
	jpanel.add(buttonPanel, BorderLayout.SOUTH);
	
	jpanel.setBorder(new EmptyBorder(20, 20, 20, 20));
	
	getContentPane().add(jpanel);
	setModal(true);
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }
  
  /** 
   * Test application for {@link XDataConversionWizard}. 
   * 
   * @param args (not used).
   * @throws Exception on any failure.
   */
  public static final void main(String[] args) throws Exception {
		
	// Manual test harness that uses fixed local directories. Both builder directories share one
	// value, so swapping the first two constructor arguments changes nothing here.
	String xtlBuilderDir = "c:\\Documents and Settings\\jdoe\\My Documents\\"
        + "Acme\\SpecBuilder\\Guidelines";

	String xmlBuilderDir = xtlBuilderDir;
		
	String templateDir = "c:\\jv\\implementation\\maps\\standards\\file\\v700";
		
	XDataConversionWizard wizard = new XDataConversionWizard(xmlBuilderDir, xtlBuilderDir, templateDir);
		
	System.out.println("Source File:" + wizard.getSrcFileName());
	System.out.println("Source File Type:" + wizard.getSrcFileType());
	System.out.println("Target File:" + wizard.getTgtFileName());
	System.out.println("Target File Type:" + wizard.getTgtFileType());
	// Ends the JVM once the results are printed, after the modal dialog has returned.
	System.exit(0);
  }
}
