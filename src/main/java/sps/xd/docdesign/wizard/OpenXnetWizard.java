/*
 * Resolves the open form to an XTL file, either from a browsed path or by looking up a map name,
 * and keeps it for getXTLFile.
 */
package sps.xd.docdesign.wizard;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import sps.deployer.xtencil.XtlLocator;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.mapindex.MapCache;
import sps.xd.docdesign.wizard.ui.OpenXnetUI;
import sps.xd.docdesign.wizard.ui.WizardUserInputValidationException;

/**
 * Interacts with OpenXnetUI
 * So far nothing fancy, it just takes the user-specified file or map name
 */
public class OpenXnetWizard extends WizardBase {
	protected MapCache maps;
	
	protected File file;
	
	public OpenXnetWizard(MapCache m){ 
		super();
		this.maps = m;
	}
	
	public java.io.File getXTLFile() {
		return file;
	}
	
	public void doAction(Window owner, WizardInput i, Map formOutputs) throws IOException {
		// An empty form, like an unknown command, leaves the previous file in place.
		if(formOutputs == null || formOutputs.keySet().size() <= 0) return;
		

		String command = String.valueOf(formOutputs.get("command"));
		if(command.equals("Browse for XTL File")) {
			
			String name = (String) formOutputs.get("File Name:");
			
			if(name == null){
				throw new WizardUserInputValidationException("You must select an XTL to open");
			}
			
			// A name with no colon and no leading slash is taken as relative and joined to the
			// Look In folder.
			if(!(name.contains(":") || name.startsWith("/") || name.startsWith("\\")))
				name = formOutputs.get("Look In:") + System.getProperty("file.separator") + name;
		
			file = new File(name);
			
		} else if(command.equals("Get Map By Name")) {
			
			String name = (String) formOutputs.get("Map Name");
			file = getMapByName(name);
		}
	}
	
	public static File getMapByName(String mapName) throws IOException{
		try {
			// A null name throws here and, like a failed lookup, is wrapped in an IOException.
			mapName = mapName.trim();
			
			XtlLocator xtlLocator = XtlLocator.getOrFind(mapName);	
			String fname = xtlLocator.getFileName();
			
			File targetFile = new File(fname);
			
			// Falls back to the configured XTL folder; the returned file is not checked for
			// existence again.
			if(!targetFile.exists()){
				targetFile = new File(new File(XDProperties.getProperty("sps.xd.xtl.dir")), fname);
			}

			return targetFile;
		}catch(Throwable thr){
			throw new IOException("The map named " + mapName + " could not be found using the standard path." ,thr);
		}
	}

	/**
	 * A new form is built on each call, sharing the map cache given to the constructor.
	 */
	public OpenXnetUI getComponent() {
		return new OpenXnetUI(maps);
	}

}
