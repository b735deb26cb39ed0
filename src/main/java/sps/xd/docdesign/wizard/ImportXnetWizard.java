/*
 * Turns the import form's command into a conversion adapter, runs it through the inherited
 * conversion action, and keeps the outcome so the file and conversion result can be read
 * afterwards. The matrix import wraps its work in an inline adapter. That adapter produces its
 * output file during conversion and, when writing, hands the file back or only reports where it
 * is.
 */
package sps.xd.docdesign.wizard;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import sps.xd.docdesign.XDApp;
import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.ImmutableConversionResult;
import sps.xd.docdesign.converter.byexample.XDMapByExampleAdapter;
import sps.xd.docdesign.converter.xdata.XDXDataConversionAdapter;
import sps.xd.docdesign.importer.sip.XDMatrixAdapter;
import sps.xd.docdesign.wizard.ui.ImportXnetUI;
import sps.xd.docdesign.wizard.ui.WizardUIBase;

/**
 * Handles the workflow of importing X-Nets
 * User selects SIP matrix, XData Spec File or map by example
 * Then we launch ConversionAdapter with the user's input mapped to appropriate fields
 * The ConversionAdapter does the work of then save the file to disk
 * And we located/return a File object so that xdocdesign can auto-open the new file
 *
 */
public class ImportXnetWizard extends WizardBase {
	

	/**
	 * Stays null until doAction succeeds, so both getters return null before then or after a
	 * failed import.
	 */
	protected ConversionAdapterActionResult result;
	
	
	public void doAction(Window creator, WizardInput input, Map formOutput) throws Throwable {
		ConversionAdapter adapter = getImporter(creator, formOutput);
		
		if(adapter == null){
			throw new IllegalArgumentException("Unable to find adapter to handle this import");
		}
		
		result = doConversionAdapterAction(creator, adapter, formOutput);
		
	}



	public static ConversionAdapter getImporter(final Window creator, Map formOutput) {
		// A null or empty form yields no adapter, which doAction turns into an
		// IllegalArgumentException.
		if(formOutput == null || formOutput.keySet().size() <= 0) return null;
		
		// A missing command becomes the text null and so matches none of the branches.
		String command = String.valueOf(formOutput.get("command"));
		if(command.equals("Import From Specs")) {
			return new XDXDataConversionAdapter();
			
		} else if(command.equals("Import SPS Matrix")) {
			return new ConversionAdapter() {
				// Set by doConversion and read by the write step, so conversion must run before
				// the result is written.
				File resultFile;
				protected ConversionResult doConversion(Map config,
						ConversionProgressListener conversionProgressListener) throws IOException {
					resultFile = XDMatrixAdapter.importFromMatrix(config);
					if(!resultFile.exists()){
						throw new IOException("Unable to create new Map from SIP Matrix. Check console for errors.");
					}
					
					return new ImmutableConversionResult(this, null, config);
				}

				public File writeConversionResultToStandardLocation(ConversionResult result,
						ConversionProgressListener listener) throws IOException {
					// Report Only must be a String in the config. A missing value reads as false,
					// while a true value shows the path in a dialog and returns null instead of
					// the file.
					if(Boolean.valueOf((String)result.getConfig().get("Report Only"))){
						JOptionPane.showMessageDialog(creator, "Report location at " + resultFile.getAbsolutePath(), "Report", JOptionPane.INFORMATION_MESSAGE);
						return null;
					}else{
						return resultFile;
					}
				}
				
			};
		} else if(command.equals("Map By Example")){
			return new XDMapByExampleAdapter();
		}
		
		return null;
	}
	
	

	public java.io.File getXTLFile() {
		return result == null ? null : result.file;
	}
	
	public ConversionResult getConversionResult() {
		return result == null ? null : result.conversionResult;
	}
	
	
	public WizardUIBase getComponent() {
		return new ImportXnetUI();
	}
	
	
	/**
	 * Manual launch that shows the wizard in a throwaway frame, prints what show returns and the
	 * wizard info, then exits the JVM.
	 */
	public static void main(String[] args){
		XDApp.init();
		ImportXnetWizard wizard = new ImportXnetWizard();
		System.out.println(wizard.show(new JFrame()));
		System.out.println(wizard.getInfo());
		System.exit(0);
	}

}
