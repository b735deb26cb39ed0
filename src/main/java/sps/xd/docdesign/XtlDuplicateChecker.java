package sps.xd.docdesign;

import java.awt.Component;
import java.io.File;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import sps.editdoc.factory.DGEProperties;

public class XtlDuplicateChecker {

	/**
	 * compares all packageName declarations to the existing directories for the user's
	 * base package directory.
	 * 
	 * Verifies whether the case of a package name matches the case of the existing
	 * directory on the file system.
	 * 
	 * Shows an error dialog to the user if a package name conflicts due to case sensitivity,
	 * e.g. com.utils.a vs. com.Utils.a
	 * 
	 * @param DocFrames - an array of JInternalFrame.  Only instances of XtencilFrame will be processed
	 * @return boolean whether a duplicate case-insensitive package name was found
	 */
	public static boolean checkForDuplicateCaseInsensitiveDirectory(JInternalFrame[] DocFrames) {
		boolean result = false;

		String xtencilFrameSrcPath = System.getProperty(XDProperties.jFormKey);
		File baseDir = new File(xtencilFrameSrcPath);
		// listFiles gives null when the path is not a readable directory; nothing is then checked
		// and the result is false.
		File[] baseDirFiles = baseDir.listFiles();
		if(baseDirFiles != null) {
			for(int baseIdx = 0; baseIdx < baseDirFiles.length; baseIdx++) {
				for(int docFrameIdx = 0; docFrameIdx < DocFrames.length; docFrameIdx++) {
					if(DocFrames[docFrameIdx] instanceof XtencilFrame) {
						XtencilFrame xtencilFrame = (XtencilFrame) DocFrames[docFrameIdx];
						String packageName = (String) xtencilFrame.jdoc.getProperty(DGEProperties.javaPackageName.key);

						//can not analyze a null packageName
						if(packageName == null) continue;
						
						//only scan if the directory names are different
						if(!baseDirFiles[baseIdx].getName().equals(packageName)) {
							// A top-level entry named exactly like the whole package is skipped.
							// Any other entry is walked against the dotted name.
							if((hasDuplicates(baseDirFiles[baseIdx], packageName, "."))) {
								showErrorAlert(xtencilFrame, 
									"The java package name of '" + packageName + "' on " +
									DocFrames[docFrameIdx].getTitle() + " conflicts with an existing package name due to case sensitivity.  \n" +
									"Either rename the java package or clean out " +
									baseDir.getAbsolutePath() + " to remove conflicting files.",
									"Error: Java Package Name Conflict");
								
								// Stops at the first conflict, so at most one dialog is shown per
								// call.
								return true;
							}
						}
					}
				}
			}
		}
		// This is reached only when no conflict was found, so it is always false here.
		return result;
	}
	
	/**
	 * recursive method to check all levels of the given fileDir
	 * @param fileDir - the File to search deeper in, if it is a directory
	 * @param packageName - the packageName of the File to analyze (as a path)
	 * @param delimiter - the delimiter of the packageName of the File to analyze
	 * @return true if case-insensitive duplicate directories are found at any level
	 */
	private static boolean hasDuplicates(File fileDir, String packageName, String delimiter) {
		//evaluate whether a file is a directory that has the same name apart from case.
		//if it does, then the packages would be equivalent on case-insensitive file systems,
		//even if they're substantively different.
		if(fileDir.isDirectory()) {
			// For example, with com.utils.a an entry com recurses into its children with utils.a.
			// A child Utils then differs only in case and reports a conflict.
			if(packageName.contains(".")) {
				String origPackageName = packageName;
				String leadingElement = packageName.substring(0, packageName.indexOf(delimiter));
				
				if(fileDir.getName().equals(leadingElement)) {
					//keep looking deeper to evaluate the directory names
					for(String baseFile : fileDir.list()) {
						String newPackageName = origPackageName.substring(origPackageName.indexOf(delimiter) + 1);
						boolean foundDuplicates = hasDuplicates(new File(fileDir, baseFile), newPackageName, delimiter);
						if(foundDuplicates) return true;
					}
				} else if(fileDir.getName().equalsIgnoreCase(leadingElement)) {
					//the directory names differ only in case
					return true;
				}
			} else {
				// For the last package element, an exact match is fine and a match that differs
				// only in case is a conflict.
				if(fileDir.getName().equals(packageName)) {
					return false;
				} else if (fileDir.getName().equalsIgnoreCase(packageName)) {
					return true;
				}
			}
		}
		// Plain files never count, and neither do directories that match no element even ignoring
		// case.
		return false;
	}

	/**
	 * helper shortcut method to alert the user
	 * @param parent - the parent frame to center on
	 * @param message - the message to display to the user
	 * @param title - the dialog title
	 */
	private static void showErrorAlert(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
