/*
 * A wizard page that embeds the chooser from XtencilDesigner, with its approve and cancel buttons
 * hidden, and returns the current selection. Both constructors end in the same setup, and the
 * chooser fills the page.
 */
package sps.xd.docdesign.wizard.ui;

import java.io.File;

import javax.swing.JFileChooser;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtlFileOpener;

public class XtlFileOpenPanel extends WizardPanelBase {

    JFileChooser chooser;

    
    /**
     * @wbp.parser.constructor
     */
    public XtlFileOpenPanel(){
        this(-1, -1);
    }
    
    public XtlFileOpenPanel(int width, int height){

        
        MigLayout mgr = new MigLayout();
        this.setLayout(mgr);
        chooser = XtencilDesigner.getChooser();
        
        // Remove the approve and cancel buttons from the JFileChooser
        chooser.setControlButtonsAreShown(false);

        XtlFileOpener.getFileName(this, chooser, 0, "", null, true);
        add(chooser, new CC().push().grow());
    }
    
    
    /**
     * Returns null while nothing is selected.
     */
    public File getSelectedFile() {

        return chooser.getSelectedFile();
    }
    
    
}
