/*
 * A Swing wizard panel that collects a vendor matrix path, a template path, an output directory, a
 * vendor name and two option flags. The constructor seeds the path fields from XDProperties,
 * normalizes them with ensureDirectoryWithSeparator, builds three file choosers with their
 * filters, and lays the rows out with MigLayout. The panel is its own listener: actionPerformed
 * routes each "..." button by its action command to the matching chooser and writes the canonical
 * selection back into that button's text field. focusLost re-normalizes the matrix and output
 * fields whenever focus leaves the matrix field.
 */
package sps.xd.docdesign.importer.sip;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import sps.util.Dbug;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.wizard.ui.WizardPanelBase;

@SuppressWarnings("serial")
public
class XDMatrixAdapterPanel extends WizardPanelBase implements ActionListener, FocusListener {

    public static final String MATRIX_NAME_PROMPT = "Matrix Name:";
    public static final String TEMPLATE_PROMPT = "Template:";
    public static final String OUTPUT_DIR_PROMPT = "Output Directory:";
    public static final String VENDOR_NAME_PROMPT = "Vendor:";
    public static final String DELETE_UNUSED_PROMPT = "Delete Unused Nodes";
   
    public static final String REPORT_ONLY_PROMPT = "Report Only";
    
    // Gui components
    JLabel vendorMatrixLabel = new JLabel(MATRIX_NAME_PROMPT);
    JTextField vendorMatrixTextField = new JTextField();
    JButton vendorMatrixButton = new JButton("...");
    /**
     * Each button's action command is one of these constants, and actionPerformed compares against
     * them to decide which chooser to open.
     */
    static final String VENDOR_BUTTON_ACTION_COMMAND = "VENDOR";
    
    JLabel templateLabel = new JLabel(TEMPLATE_PROMPT);
    JTextField templateTextField = new JTextField();
    JButton templateButton = new JButton("...");
    static final String TEMPLATE_BUTTON_ACTION_COMMAND = "TEMPLATE";
    
    JLabel outputLabel = new JLabel(OUTPUT_DIR_PROMPT);
    JTextField outputTextField = new JTextField();
    JButton outputButton = new JButton("...");
    static final String OUTPUT_BUTTON_ACTION_COMMAND = "OUTPUT";
    
    JLabel venderLabel = new JLabel(VENDOR_NAME_PROMPT);
    JTextField vendorTextField = new JTextField();
    
    JCheckBox deleteCheckBox = new JCheckBox(DELETE_UNUSED_PROMPT);
    
    JCheckBox reportOnly = new JCheckBox(REPORT_ONLY_PROMPT);
    
    /**
     * The choosers are built once in the constructor and reused on every button click.
     */
    private JFileChooser vendorMatrixFileChooser;
    private JFileChooser templateFileChooser;
    private JFileChooser outputFileChooser;

    public 
    XDMatrixAdapterPanel(String sectionName) {
        // Each row ends with a wrap constraint, so the panel forms a label / field / button grid
        // whose content is centered vertically.
        setLayout(new MigLayout(new LC().alignY("center")));
        
        String matrixPath = XDProperties.getProperty("sps.xd.path.matrix");
        String outputPath = XDProperties.getProperty("sps.xd.path.output");

        // A null or empty property gives an empty field, because ensureDirectoryWithSeparator
        // returns "" for both.
        vendorMatrixTextField.setText(ensureDirectoryWithSeparator(matrixPath));
        vendorMatrixTextField.addFocusListener(this);
        vendorMatrixButton.setActionCommand(VENDOR_BUTTON_ACTION_COMMAND);
        vendorMatrixButton.addActionListener(this);

        vendorMatrixFileChooser = new JFileChooser(matrixPath);
        // Both files and directories can be picked; actionPerformed adds a trailing separator when
        // a directory is chosen.
        vendorMatrixFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        vendorMatrixFileChooser.setFileFilter(new FileFilter() {
            public boolean accept(File file) { 
                // Need to return true if directory, for JFileChooser to navigate
                String name = file.getName();
                // The extension must have text on both sides of the last dot, so ".csv" (dot at 0)
                // and "data." (dot at the end) are rejected. "Data.XLS" gives idx 4 and the
                // lowercased extension "xls", so it is accepted.
                int idx = name.lastIndexOf('.');
                if (file.isFile()) {  
                    if ((idx > 0) && (idx < name.length() - 1)) {
                        String extension = name.substring(idx + 1).toLowerCase();
                        if ("xls".equals(extension) || "csv".equals(extension)) {
                            return true;
                        }
                    }
                }
                else if (file.isDirectory()) { return true; }
                return false;
            }
            
            public String getDescription() { return "Excel File (*.xls) or CSV File (*.csv)"; }
        });

        add(vendorMatrixLabel); 
        // pushX and growX let the text field take up the extra row width, keeping the label and
        // button at their natural size.
        add(vendorMatrixTextField,  new CC().pushX().growX());
        add(vendorMatrixButton,     new CC().wrap());
        
        String templatePath = XDProperties.getProperty("sps.xd.path.template");
        // The template path is shown exactly as stored, unlike the matrix and output paths, which
        // are canonicalized.
        templateTextField.setText(templatePath);
        templateButton.setActionCommand(TEMPLATE_BUTTON_ACTION_COMMAND);
        add(templateLabel);  
        add(templateTextField,  new CC().pushX().growX());
        add(templateButton,     new CC().wrap());

        templateButton.addActionListener(this);
        templateFileChooser = new JFileChooser();
        templateFileChooser.setFileFilter(new FileFilter() {
            public boolean accept(File file) { 
                if (file.isDirectory()) { return true; }
                String name = file.getName();
                int idx = name.lastIndexOf('.');
                if ((idx > 0) && (idx < name.length() - 1)) {
                    String extension = name.substring(idx + 1).toLowerCase();
                    if ("xtl".equals(extension)) { return true; }
                }
                return false;
            }
            public String getDescription() { return  "Map Template (*.xtl)"; }
            
        });
        // A null template property passes a null directory, which makes the chooser start in its
        // default directory.
        templateFileChooser.setCurrentDirectory(templatePath == null ? null : new File(templatePath));
        
        // When no output directory is configured, the output field falls back to the matrix
        // location.
        if (outputPath != null && outputPath.length() > 0) {
            outputTextField.setText(ensureDirectoryWithSeparator(outputPath));
        }
        else {
            outputTextField.setText(ensureDirectoryWithSeparator(matrixPath));
        }
        outputButton.setActionCommand(OUTPUT_BUTTON_ACTION_COMMAND);
        outputButton.addActionListener(this);
        add(outputLabel);  
        add(outputTextField,  new CC().pushX().growX());
        add(outputButton,     new CC().wrap());
        
        // The output chooser's starting directory uses the same fallback to the matrix path as the
        // output text field above.
        if (outputPath != null && outputPath.length() > 0) {
            outputFileChooser = new JFileChooser(new File(ensureDirectoryWithSeparator(outputPath)));
        }
        else {
            outputFileChooser = new JFileChooser(new File(ensureDirectoryWithSeparator(matrixPath)));
        }
        // Only directories can be chosen here, which is why the output branch of actionPerformed
        // always appends a separator.
        outputFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        add(venderLabel); 
        // The vendor row has no button, so the field spans the rest of the row.
        add(vendorTextField, new CC().growX().span().wrap());
        
        // skip() leaves the label column empty, and split() puts both check boxes into one cell
        // that lines up under the text fields.
        add(deleteCheckBox,  new CC().skip().split().span());
        
        reportOnly.addActionListener(this);
        add(reportOnly);
    }
    
    /**
     * Returns the canonical form of path, with a trailing separator added when it names an
     * existing directory. It returns "" when the canonical form is empty or when canonicalization
     * throws IOException; the exception message is printed to standard output.
     */
    String
    ensureSeparator(String path) {
        File pathFile = new File(path);
        try { 
            String canonicalPath = pathFile.getCanonicalPath();
            if (canonicalPath.length() > 0) {
                if (pathFile.isDirectory() && (! canonicalPath.endsWith(File.separator))) {
                    canonicalPath = canonicalPath + File.separator;
                }
            } else {
                return "";
            }
            return canonicalPath;
        }
        catch(IOException ex) { System.out.println(ex.getLocalizedMessage()); return "";}
    }
    
    /**
     * Drops exactly one trailing separator: with "/" as the separator, "/data/out/" becomes
     * "/data/out", and a path without one comes back as given.
     */
    String
    removeSeparator(String path) {
    	if (path.endsWith(File.separator)) {
    		return path.substring(0, path.length() - 1);
    	} else {
    		return path;
    	}
    }
    
    /*
     * Returns the canonical form of the path, with a trailing separator when it names a directory
     */
    String 
    ensureDirectoryWithSeparator(String path) {
    	// Null or empty input returns "" at once, without touching the file system.
    	if (path == null || path.length() == 0)
    	{
	        return "";
    	}

        String result = "";
        File userPath = new File(path);
        try {
            result = userPath.getCanonicalPath();
            // For an existing file, a trailing separator is stripped. An existing directory goes
            // through ensureSeparator, so "/data/matrix" becomes "/data/matrix/". A path that does
            // not exist keeps its canonical form as is. If canonicalization throws, the result
            // stays "".
            if ( userPath.isFile() ) {
                int lastIndex = result.lastIndexOf( File.separator );
                if ( lastIndex != -1 && lastIndex == result.length() - 1 ) {
                    result = result.substring( 0, lastIndex );
                }
            } else if ( userPath.isDirectory() ) {
                result = ensureSeparator(result);
            }
        } catch ( IOException ioex ) {
            Dbug.print( this, ioex.getLocalizedMessage() );
        }
		return result;
    }
        
    public void
    actionPerformed(ActionEvent e) {
        
        if ( e.getActionCommand().equals(VENDOR_BUTTON_ACTION_COMMAND) ) {
            // The selection is canonicalized before it is shown, so relative or dotted paths
            // appear in their resolved form.
            vendorMatrixFileChooser.setDialogTitle("Select a Vendor Matrix File");
            if (vendorMatrixFileChooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
                File file = vendorMatrixFileChooser.getSelectedFile();
                try {
                    String path = file.getCanonicalPath();
                    if (path.length() > 0) {
                        // A chosen directory gets a trailing separator so it looks the same as
                        // directories typed into the field and normalized on focus loss.
                        if (file.isDirectory() && (! path.endsWith(File.separator))) {
                            path = path + File.separator;
                        }
                        vendorMatrixTextField.setText(path);
                        // The output field is filled in only when it is empty, so an output
                        // directory the user already set is never overwritten. Choosing
                        // "/data/m.xls" with an empty output field fills it with "/data/" (the
                        // file's parent). Choosing a directory uses that directory itself.
                        if (outputTextField.getText().length() == 0) {
                            outputTextField.setText(ensureDirectoryWithSeparator(file.isDirectory() ? path : new File(path).getParent()));
                            
                        }
                    }
                }
                catch(IOException ex) { System.out.println(ex.getLocalizedMessage()); }
            }
        }
        else if (e.getActionCommand().equals( TEMPLATE_BUTTON_ACTION_COMMAND ) && (! reportOnly.isSelected()) ) {
            // This branch runs only while Report Only is unchecked; with it checked, a template
            // button click does nothing.
            templateFileChooser.setDialogTitle( "Select a Template File" );
            if (templateFileChooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
                File file = templateFileChooser.getSelectedFile();
                try {
                    String path = file.getCanonicalPath();
                    if (path.length() > 0) {
                        templateTextField.setText(path);
                    }
                }
                catch(IOException ex) { System.out.println(ex.getLocalizedMessage()); }
            }
        }
        else if (e.getActionCommand().equals( OUTPUT_BUTTON_ACTION_COMMAND ) ) {
            outputFileChooser.setDialogTitle("Select a Output Directory");
            if (outputFileChooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
                File file = outputFileChooser.getSelectedFile();
                try {
                    String path = file.getCanonicalPath();
                    if (path.length() > 0) {
                        // The output chooser only returns directories, so the separator is added
                        // without checking isDirectory.
                        if (! path.endsWith(File.separator)) {
                            path = path + File.separator;
                        }
                        outputTextField.setText(path);
                    }
                }
                catch(IOException ex) { System.out.println(ex.getLocalizedMessage()); }
            }
        }
    }

    /**
     * Intentionally empty; only losing focus matters.
     */
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        
        // Only the matrix field registers this listener. Leaving it re-normalizes the matrix field
        // and also the output field, so either typed path ends up canonical with a directory
        // separator. An empty output field stays "".
        if ( (JComponent)e.getSource() == vendorMatrixTextField ) {
            vendorMatrixTextField.setText( ensureDirectoryWithSeparator(vendorMatrixTextField.getText()) );
            outputTextField.setText( ensureDirectoryWithSeparator(outputTextField.getText()) );
        }
    }
}
