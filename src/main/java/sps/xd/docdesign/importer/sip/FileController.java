/*
 * Finds the .xls matrix files, checks how many there are and hands them to a new SipRecords, all
 * from within the constructor. A path naming a file gives a one-element array holding that path. A
 * directory, or the current directory when no path is given, gives the entries its listing accepts
 * through OnlyExt("xls"). checkFileArray must run before sendToSipRecords, because it throws when
 * nothing was found and rejects several files unless onlyReport is set.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileController
{	
	private Object [] fileArray;
	private boolean isDirectory;
	private SipRecords sipRecords;
	//Used only for directory
	private String filePath;
	private File outputPath;
	//Other
	private boolean deleteUnusedNodes;
	private String vendor;
	private boolean onlyReport;
	
	FileController (String vendor, boolean deleteUnusedNodes, String filePath, File outputPath, boolean onlyReport) throws IOException 
	{	
		if (!Strings.isNullOrEmpty(vendor))
		{
			// The vendor is upper-cased and has its whitespace removed by Util, and a null or
			// empty vendor becomes UNKNOWN.
			this.vendor = Util.RemoveContentWhiteSpaces (vendor.toUpperCase ());
		}
		else
		{
			this.vendor = "UNKNOWN";
		}
		
		this.deleteUnusedNodes = deleteUnusedNodes;
		this.filePath = filePath;
		this.outputPath = outputPath;
		this.onlyReport = onlyReport;
		initFiles ();
	}

	
	private void initFiles () throws IOException
	{
		if (!Strings.isNullOrEmpty(filePath))
		{
			LogUtil.out ("Found filePath(" + filePath + ")");
			File file = new File (filePath);
			if (file.isFile ())
			{
				LogUtil.out ("Is file");
				fileArray = new Object [1];
				// A single file is stored as its full path; in the directory case only names are
				// stored, so SipRecords also receives filePath.
				fileArray [0] = filePath;
				isDirectory = false;
			}
			else if (file.isDirectory ())
			{
				LogUtil.out ("Is directory");
				isDirectory = true;
				fileArray = getArrayFiles (file);
			}
		}
		else
		{
	    	//Look for xls files in the current directory.
			File file = new File (".");
			fileArray = getArrayFiles (file);
			if (fileArray != null)
			{
				LogUtil.out ("Number of files=" + fileArray.length);
			}
			if (fileArray != null && fileArray.length > 0)
			{
				// More than one file in the current directory is treated like a directory, so
				// checkFileArray rejects it unless onlyReport is true.
				if (fileArray.length > 1)
				{
					LogUtil.err ("ERROR.  Multiple matrix files available.");
					isDirectory = true;
				}
			}
			else
			{
				LogUtil.err ("ERROR. No matrix file specified.");
			}
			if (fileArray.length == 1)
			{
				isDirectory = false;
			}
		}
		checkFileArray ();
		sendToSipRecords ();
	}
    
   	private Object [] getArrayFiles(File directory) 
   	{
        // File.list returns bare names, not paths, or null if the directory cannot be listed.
        return directory.list(new OnlyExt("xls"));
    }

	private void sendToSipRecords () throws IOException
	{
		// The directory form passes the whole array plus filePath, while the single-file form
		// passes only the first entry.
		if (isDirectory == true)
		{
			sipRecords = new SipRecords (vendor, deleteUnusedNodes, fileArray, outputPath, filePath);
		}
		else
		{
			sipRecords = new SipRecords (vendor, deleteUnusedNodes, fileArray [0], outputPath);
		}
	}
	
	private void checkFileArray () throws IOException 
	{
		//Check just to make sure the file exists.  This may be due to a user using the wrong directory.
		if (fileArray == null || fileArray.length <= 0)
		{
			throw new FileNotFoundException ("Unable to find .xls SPS Matrix in " + filePath + ".");
		}
		else if (onlyReport == false && isDirectory == true && fileArray.length > 1)
		{
			throw new IOException ("Only one .xls file in permitted per directory when creating map. Found " + fileArray.length + " in " + filePath + ".");
		}
	}

	public SipRecords getSipRecords ()
	{
		return sipRecords;
	}
}
