/*
 * Builds a new map folder holding a read.xtl made from the source input and a write.xtl made from
 * the target input, then links the write side back to the read side. Each input becomes a document
 * according to its extension: RSX schema, other schema, existing XTL, blank, or a configured
 * importer plugin. Each document is stamped with properties from the form map and saved. The
 * package name derived from the folder path must be set before either document is made, because
 * every document gets it, and the target file becomes the result.
 */
package sps.xd.docdesign.wizard;

import com.google.common.io.Files;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.converter.XtencilFileCreator;
import sps.xd.docdesign.converter.xsd.SchemaToJDocImpl;
import sps.xd.docdesign.wizard.newMapWizard.XtencilSelectionUI;
import sps.xd.docdesign.wizard.ui.NewXnetFromSourceUIFrame;
import sps.xd.docdesign.wizard.ui.WizardUIBase;
import sps.xd.docutils.MapSide;

public class NewXnetFromSourceWizard extends WizardBase {

	protected File file;
	private String javaPackageName;

	@Override
	public WizardUIBase getComponent() {
		return new NewXnetFromSourceUIFrame();
	}

	@Override
	public void doAction(Window owner, WizardInput i, Map info) throws IOException, MapCreationError {
		// Cleared first so that an empty form or a failed run leaves getXTLFile returning null.
		this.file = null;
		
		if(info == null || info.keySet().isEmpty()) {
			return;
		} else {
			// Kept in the inherited field because the property-setting and package-name steps read
			// the form from it.
			this.info = info;
		}
		
		String source = String.valueOf(info.get("source"));
		String target = String.valueOf(info.get("target"));
		String saveDir = String.valueOf(info.get("saveDir")) + File.separator;
		
		File folderForMap= new File(saveDir);
		// An existing folder is refused rather than reused, since the package name comes from the
		// path.
		if(folderForMap.exists())
			throw new MapCreationError("The specified filepath \"" + saveDir +"\" already exists.\n" +
					"Cannot overwrite existing directory (due to uniqueness requirements of javaPackageName).");
		else
			folderForMap.mkdirs();
		
		// Must run before the files are created; it does nothing after the first call on this
		// wizard, so a second run keeps the first package name.
		setJavaPackageName(saveDir);
		
		String xnetSourcePath = saveDir + "read.xtl";
		String xnetTargetPath = saveDir + "write.xtl";

		File sourceXtencil = createXTLFile(source, xnetSourcePath, MapSide.SOURCE);
		File targetXtencil = createXTLFile(target, xnetTargetPath, MapSide.TARGET);
		
		if(sourceXtencil == null || targetXtencil == null)
			throw new MapCreationError("Unable to create xtencil files in \"" + saveDir + "\".");
		
		linkXtls(sourceXtencil, targetXtencil);
		
		file = targetXtencil;
	}
	
	private File createXTLFile(String location, String par, MapSide side) throws MapCreationError {

		String importPluginsPath = "sps.xd.importer.plugins";
		// The property is split on commas and => into a map from extension to importer class,
		// which is consulted only after the built-in cases.
		Map importerPlugins = XDProperties.getPropertyAsMap(importPluginsPath, ",", "=>");
		String extension = Files.getFileExtension(location);
		
		//if file is an RSX schema
		if(extension.equals("xsd") && XtencilSelectionUI.isRSXSchema(location)){
			return createXtencilFromRSX(location, par, side);
		
		//if file is any other schema
		}else if(extension.equals("xsd")){
			return createXtencilFromXSD(location, par, side);
			
		//if file exists as xtl
		}else if(extension.equals("xtl")){
			return createXtencilFromXTL(location, par, side);
			
		//if no file has been specified
		}else if(location.equals("")){
			return createBlankXtencil(par, side);
		
		//if user has specified a custom importer for an arbitrary file type
		}else if(importerPlugins.containsKey(extension)){
			return createXtencilFromCustom(location, par, side, (String) importerPlugins.get(extension));
		}
		
		throw new MapCreationError("Unable to parse input file \"" + location + "\".");

	}
		
	
	protected File createXtencilFromRSX(String location, String pathname, MapSide side){
		try {
			File schemaPath = new File(location);
			// Drops the first s.xsd from the file name to get the name passed to the importer, so
			// orders.xsd gives order.
			String xtnName = schemaPath.getName().replaceFirst("s\\.xsd", "");
			return finalizeXSDImport(new SchemaToJDocImpl(schemaPath.getParent(), xtnName), schemaPath, pathname, side);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	protected File createXtencilFromXSD(String location, String pathname, MapSide side){
		File schemaPath = new File(location);
		return finalizeXSDImport(new SchemaToJDocImpl(schemaPath.getParent()), schemaPath, pathname, side);
	}
	
	
	/**
	 * A parse failure prints the trace and returns null, as does a failed save, and doAction
	 * reports either as a MapCreationError.
	 */
	protected File finalizeXSDImport(SchemaToJDocImpl xsdImporter, File schemaPath, String pathname, MapSide side){
		JDocument converted;
		try (FileInputStream schemaStream = new FileInputStream(schemaPath)) {
			converted = xsdImporter.parse(schemaStream, javaPackageName);
			setJDocumentProperties(converted, side);
			XtencilFrame frame = new XtencilFrame();
			frame.setJDocument(converted);
			return saveXtencil(frame, pathname);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	protected File createXtencilFromXTL(String location, String pathname, MapSide side){
		XtencilFrame xtn = openXtl(new File(location));
		setJDocumentProperties(xtn.getJDocument(), side);
    	return saveXtencil(xtn, pathname);
	}
	
	protected File createBlankXtencil(String pathname, MapSide side){
		XtencilFrame xtn = new XtencilFrame();
		xtn.newNorm();
		JDocument jdoc = xtn.getJDocument();
		DGEProperties.label.set(jdoc, "docType"); // label underneath root element
		setJDocumentProperties(jdoc, side);
	
		return saveXtencil(xtn, pathname);
	}
	
	
	protected File createXtencilFromCustom(String location, String par, MapSide side, String importer) throws MapCreationError {
		try {
			// The importer class needs a public no-argument constructor and must implement
			// XtencilFileCreator; its generated file is then handled like an existing XTL.
			XtencilFileCreator xtnConverter = (XtencilFileCreator) Class.forName(importer).newInstance();
			File xtn = xtnConverter.generateXtencilFromFile(location);
			return createXtencilFromXTL(xtn.getAbsolutePath(), par, side);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MapCreationError("Importer \"" + importer + "\" failed to execute properly.");
		}
	}
	
	protected File saveXtencil(XtencilFrame frame, String pathname){
    	try {
			 frame.saveFile(new File(pathname));
			 return frame.getFile(); 
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * @param xtn JDocument to store properties
	 * @param side direction of this document (source = read, target = write)
	 */
	private void setJDocumentProperties(JDocument xtn, MapSide side){
		
		setDirection(xtn, side);
		DGEProperties.javaPackageName.set(xtn, javaPackageName);
		// Missing form values become the text null rather than leaving the property unset.
		DGEProperties.owner.set(xtn, String.valueOf(info.get("companyName")));
		DGEProperties.type.set(xtn, String.valueOf(info.get("docType")));
		
		String version = null;
		
		if(side == MapSide.SOURCE){
			version = String.valueOf(info.get("readVersion"));
		}else{
			version = String.valueOf(info.get("writeVersion"));
		}
		
		// Strips every from and to, so a readVersion of from4010 is stored as 4010.
		xtn.setProperty("revision", version.replaceAll("from|to", ""));
		DGEProperties.javaName.set(xtn, side == MapSide.SOURCE ? "read" : "write");
	}
	
	//set resolverFetch/Insert properties of file
	private void setDirection(JDocument xtn, MapSide side){
		if(side == MapSide.SOURCE){
			DGEProperties.resolverFetch.set(xtn, "Y");
			DGEProperties.resolverInsert.set(xtn, "N");
			
		}else{
			DGEProperties.resolverFetch.set(xtn, "N");
			DGEProperties.resolverInsert.set(xtn, "Y");
		}
	}
	
	
	/**
	 * Evaluate the path to the xnet file and convert it into javaPackageName Xtencil property
	 * @param path
	 */
	private void setJavaPackageName(String path) {
		if(javaPackageName != null) return;
		
		// Example: C:\maps\formats\x12\ becomes ..maps.formats.x12. and the end dots are trimmed
		// to give maps.formats.x12. Because it contains formats, the name then starts there,
		// giving formats.x12.
		String jPackage = path.replaceAll("\\\\|/|C:", ".");
		jPackage = jPackage.replaceAll("file", "");
		jPackage = jPackage.replaceAll("^\\.*|\\.*$", "");
		jPackage = jPackage.replaceAll("\\.{2,}+", ".");
		
		if(jPackage.contains("formats")) 
			jPackage = jPackage.substring(jPackage.indexOf("formats"));
		
		else {
			
			// Without formats, the name is cut to start at the company name, then H plus the hub
			// ID is put in front with no separator.
			if(jPackage.contains(String.valueOf(info.get("companyName"))))
				jPackage = jPackage.substring(jPackage.indexOf(String.valueOf(info.get("companyName"))));
			
			if(String.valueOf(info.get("hubID")).length()>0)
				jPackage = "H"+String.valueOf(info.get("hubID")) + jPackage;
		}

		javaPackageName = jPackage;
	}
	
	
	private XtencilFrame openXtl(File inputFile){
		XtencilFrame iTargetFrame = new XtencilFrame();
		iTargetFrame.read(inputFile);

		return iTargetFrame;

	}
	
	
	private void linkXtls(File input, File output){
		XtencilFrame xtlInputBase = openXtl(input);
		XtencilFrame xtlOutputBase = openXtl(output);
		
		JDocument inputDoc = xtlInputBase.getJDocument();
		JDocument outputDoc = xtlOutputBase.getJDocument();
		
        // The target's source is the read document's package name plus its Java name, and
        // sourceFiles holds only the read file's bare name, as both files sit in one folder.
        String source = inputDoc.getPropertyString("javaPackageName");
        source += "." + inputDoc.getJavaName();
        
        DGEProperties.source.set(outputDoc, source);
        DGEProperties.sourceFiles.set(outputDoc, input.getName());
        // A save failure here is only printed, so doAction still reports the target file.
        try {
			xtlInputBase.saveFile(input);
			xtlOutputBase.saveFile(output);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	
	@Override
	public File getXTLFile() {
		return file;
	}
	
	/**
	 * Extends Throwable rather than Exception, so the catch (Exception) blocks in this class do
	 * not catch it.
	 */
	protected class MapCreationError extends Throwable {
		public MapCreationError(String errorMsg){
			super(errorMsg);
		}
	}

}
