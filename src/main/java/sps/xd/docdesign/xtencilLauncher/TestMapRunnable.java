/*
 * Runs a map test on a background thread by building a command line for the platform's map script
 * and passing it to FIAdapter. Each document's xtencilType property selects its format. The input
 * falls back to input.txt in the sps.xd.fi.dir folder, and results go to output.txt there. Any
 * exception is printed and the run ends.
 */
package sps.xd.docdesign.xtencilLauncher;

import java.io.File;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.fi.FIAdapter;

public class TestMapRunnable implements Runnable {
	private File inputFile;
	private JDocument sourceDoc;
	private JDocument targetDoc;

	public TestMapRunnable(String inputFile, JDocument sourceDoc, 
								JDocument targetDoc) {
		// An empty path is stored as null so run() uses the default input.txt instead.
		this.inputFile = inputFile.equals("") ? null : new File(inputFile);
		this.sourceDoc = sourceDoc;
		this.targetDoc = targetDoc;
	}
	
	public void run() {
		try{
            FIAdapter fi = new FIAdapter();
            String inputFileFormat = sourceDoc.getPropertyString("xtencilType");
			String outputFileFormat = targetDoc.getPropertyString("xtencilType");
			
			// Only XML and FEDS pass through unchanged; any other type, for example CSV, is sent
			// as APP. The output format below follows the same rule.
			if (inputFileFormat.equals("XML") || inputFileFormat.equals("FEDS")) {
			} else {
				inputFileFormat = "APP";
			}

			if(outputFileFormat.equals("XML") || outputFileFormat.equals("FEDS")) {
			} else {
				outputFileFormat = "APP";
			}

			fi.setInputFormat(inputFileFormat);
			fi.setOutputFormat(outputFileFormat);

			File input;
			input = inputFile != null ? inputFile : new File(XDProperties.getProperty("sps.xd.fi.dir") + File.separator + "input.txt");
			File output = new File(XDProperties.getProperty("sps.xd.fi.dir") + File.separator + "output.txt");
			if (!output.exists()) output.createNewFile();
			
			fi.setInputFile( input);
			fi.setOutputFile( output);
			fi.setLogFile(null);

			String javaName = sps.xd.docutils.Documents.getFullyQualifiedJavaClassName(targetDoc);

            String osStr = System.getProperty("os.name").toLowerCase();
			String FIdir = XDProperties.getProperty("sps.xd.fi.dir");
			String mapScript;
            // Any os.name that contains win, once lower-cased, picks the Windows batch script;
            // every other system uses the unix dflt shell script.
            if (osStr.indexOf("win") >= 0)
				mapScript = FIdir + File.separator + "bin" + File.separator + "win" + File.separator + "map.bat";
            else // Unix and Linux
				mapScript = FIdir + File.separator + "bin" + File.separator + "unix" + 
							File.separator + "dflt" + File.separator + "map.sh";
            
            // Each argument is wrapped in double quotes so paths with spaces stay single
            // arguments. The order is script, input format, input file, output format, output
            // file, and then the target document's fully qualified Java class name.
            fi.executeCommand("\"" + mapScript + "\"" + " \"" + inputFileFormat + "\"" + " \"" + input + 
										"\"" + " \"" + outputFileFormat + "\"" + " \"" + output + 
										"\"" + " \"" + javaName + "\"");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
