/*
 * Maps the XSD, CSV and database-table import commands to their conversion adapters and runs the
 * chosen one through the inherited conversion action. It then exposes the resulting file and
 * conversion result, both null until an import has succeeded.
 */
package sps.xd.docdesign.wizard;

import java.awt.Window;
import java.io.File;
import java.util.Map;

import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.csv.XDCSVConversionAdapter;
import sps.xd.docdesign.converter.db.XDDBConversionAdapter;
import sps.xd.docdesign.converter.xsd.XDSchemaConversionAdapter;
import sps.xd.docdesign.wizard.ui.ImportXtencilUI;

public class ImportXtencilWizard extends WizardBase {
	

	protected ConversionAdapterActionResult result = null;
	/**
	 * Created once per wizard, so every getComponent call returns the same form.
	 */
	protected ImportXtencilUI ui = new ImportXtencilUI();
	
	
	public ImportXtencilUI getComponent(){
		return ui;
	}
	
	
	public void doAction(Window creator, WizardInput input, Map formOutput) throws Throwable {
		ConversionAdapter adapter = getImporter(formOutput);
		
		if(adapter == null){
			throw new IllegalArgumentException("Unable to find adapter to handle this import");
		}
		
		result = doConversionAdapterAction(creator, adapter, formOutput);
		
	}



	/**
	 * Returns null for a null or empty form or an unknown command; a missing command becomes the
	 * text null.
	 */
	public static ConversionAdapter getImporter(Map formOutput) {
		if(formOutput == null || formOutput.keySet().size() <= 0) return null;
		
		String command = String.valueOf(formOutput.get("command"));
		if(command.equals("Import XSD")){
			return new XDSchemaConversionAdapter();
			
		}else if(command.equals("Import CSV")){
			return new XDCSVConversionAdapter();
			
		}else if(command.equals("Import DB Table")){
			return new XDDBConversionAdapter();
		}

		return null;
	}
	
	

	public java.io.File getXTLFile() {
		return result == null ? null : result.file;
	}
	
	public ConversionResult getConversionResult() {
		return result == null ? null : result.conversionResult;
	}
	


}
