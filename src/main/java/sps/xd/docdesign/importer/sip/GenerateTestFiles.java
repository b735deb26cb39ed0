package sps.xd.docdesign.importer.sip;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GenerateTestFiles implements Values{

	private boolean getAttibutes = false;
	public static final String XTL_EXTENSION = "xtl";
	
	/**
	 * This list is never cleared, so each generation appends to the documents of earlier ones and
	 * writes them all again.
	 */
	private List<Document> documents;
	
	//Generates the test files on construction
	GenerateTestFiles() {
		documents = new ArrayList<Document>();
		go();
	}
	//Create test files
	public void generateFiles() {
		generateFiles(null,null,null);
	}
	//Create test files
	public void generateFiles(LinkedHashMap errorFiles, LinkedHashMap errorFilesAllTestFiles, Object[] filterAttributes) {
		Object[] files = filterAttributes;
		// With no files given, the working directory is scanned and the shared all-attributes flag
		// is switched on. Calls with explicit files are processed outside all-attributes mode.
		boolean allAttributes = false;
		if (files == null || files.length == 0) {
			FilterFiles.processAllFiles = true;
			allAttributes = true;
			files = FilterFiles.getFilesToProcess();
		}
		generateFiles(errorFiles,errorFilesAllTestFiles,files,allAttributes);
		generateSystemOutput(allAttributes);
		
	}
	//Create test files
	public void go() {
		generateFiles(null,null,null);
	}	
	//Sets whether the attributes are printed; when not set and all files are processed, an extra xml file without attributes is written.
	public void setPrintAttibutes(boolean printEachAttributeInSingleFile) {
		getAttibutes = printEachAttributeInSingleFile;
	}
	//Writes the output files for each document
	private void generateSystemOutput(boolean allAttributesFlag) {
		// One counter per call numbers every file written, e.g. "Inv_100.txt", then "Inv_101.xml".
		// It restarts at 100 on each call, so a later call reuses the same names.
		int counter = 100;
		for (Document thisFile :  documents) {	
			if (thisFile.getType().equals("Multiple")) {
				String outputFileName;
				// Delimited or fixed-length text is written only outside all-attributes mode; the
				// XML file is always written.
				if (!allAttributesFlag) {
					outputFileName = thisFile.getName() + "_" + counter++ + ".txt";
					PrintStream out = Util.OpenTestFile(outputFileName);
					if (out == null) {
						LogUtil.out("Output file " + outputFileName + " is null");
						// Skipping here also skips this document's XML output.
						continue;
					} else {
						thisFile.setOutputFile(out);	
						if (thisFile.getDelimiter() == null)
							thisFile.outputFixedLength();
						else thisFile.outputDelimited();
						out.close();
					}
				}
				//Output the xml file
				outputFileName = thisFile.getName() + "_" + counter++ + ".xml";
				PrintStream out = Util.OpenTestFile(outputFileName);
				if (out == null) {
					LogUtil.out("Output file " + outputFileName + " is null");
					continue;
				}
				else {
					thisFile.setOutputFile(out);
					thisFile.outputXML(allAttributesFlag);
					out.close();
					// In all-attributes mode with printing off, a second XML file without
					// attributes follows.
					if (allAttributesFlag && !getAttibutes) {
						outputFileName = thisFile.getName() + "_" + counter++ + ".xml";
						out = Util.OpenTestFile(outputFileName);
						if (out == null) {
							LogUtil.out("Output file " + outputFileName + " is null");
							continue;
						} else {
							thisFile.setOutputFile(out);
							thisFile.outputXML(false);
							out.close();
						}
					}
				}
			}
			else if (thisFile.getType().equals("FEDS")) {
				//Output the feds to test files
				String outputFileName = thisFile.getName() + "_" + counter++ + ".txt";
				PrintStream out = Util.OpenTestFile(outputFileName);
				if (out == null) {
					LogUtil.out("Output file " + outputFileName + " is null");
					continue;
				}
				else {
					LogUtil.out("Output FEDS to " + outputFileName);
					thisFile.setOutputFile(out);
					thisFile.outputFeds(allAttributesFlag);
					out.close();
				}
			}
		}
	}
	//Collects the documents of all the XTL files
	private void generateFiles(LinkedHashMap errorMissingDefaults, LinkedHashMap errorMissingAllAttributes, Object[]files, boolean allAttributesFlag) {

		for (Object file : files) {
			GenerateTestFilesFromXTL gf = new GenerateTestFilesFromXTL(file,errorMissingDefaults,errorMissingAllAttributes,allAttributesFlag);
			gf.setPrintAttributes(getAttibutes);
			gf.processFile(); 
			documents.addAll(gf.getDocuments());
		}
	
	}

    public static void main(String[] args) {    	
    	// The constructor already generated once with printing off. The go() below runs again with
    	// printing on and rewrites the accumulated documents.
    	GenerateTestFiles fileGeneration = new GenerateTestFiles();
        fileGeneration.setPrintAttibutes(true); //Optional
        fileGeneration.go();
       
    }    
	//Display the files to process
	private void printFilesToProcess(Object[] files) {    	
		for (Object file : files) {
			LogUtil.out((XTLFile)file);
		}
	}
}
