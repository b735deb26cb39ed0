package sps.xd.docdesign.util;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.stream.XMLStreamException;

import sps.deployer.xtencil.find.FIXTLFinder;
import sps.deployer.xtencil.find.IXTLFinder;
import sps.doc.util.PropertyFilter;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLWriter;
import sps.util.Coll;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docutils.DocumentDefaults;

public class XTLFileUtils {

	public static void link(File source, File target) throws IOException {
		link(source, target, false);
	}
	
	/**
	 * Appends the source path to the target's comma-separated sourceFiles property and rewrites
	 * the target file. The path is made relative to the target where possible. Nothing happens if
	 * the source, named so, is already in the list.
	 */
	public static void link(File source, File target, boolean targetIsRead) throws IOException {
		JDocument targetJDoc = getJDoc(target);

		String sourcesStr = targetJDoc.getPropertyString(DGEProperties.sourceFiles.key);
		
		String sources = Strings.isNullOrEmpty(sourcesStr) ? "" : sourcesStr + ",";

		String oneSource = source.getPath();
		
		File parentFileSource = source.getParentFile();
		File parentFileTarget = target.getParentFile();
		if(!parentFileSource.getAbsolutePath().equals(parentFileTarget.getAbsolutePath())){
			List<String> sList = Coll.ToList(source.getPath(), System.getProperty("file.separator"));
			List<String> tList = Coll.ToList(target.getPath(), System.getProperty("file.separator"));
			Iterator<String> tIter = tList.iterator();
			String common = null;
			int numberOfCommonParents = 0;
			// Counts the leading path components that source and target share.
			for(String temp : sList){
				if(!tIter.hasNext()) continue;
				String temp2 = tIter.next();
				if(!temp.equals(temp2))	break;
				numberOfCommonParents++;
				common = temp;
			}
			if(common != null){
				String temp = "";
				// Adds one ".." per target component below the shared prefix, not counting the
				// file name. Example: source a/b/x/s.xtl and target a/b/y/t.xtl share 2
				// components, so 4-2-1 = 1 gives "../", and the result is "../x/s.xtl".
				for(int i = 1; i < tList.size() - numberOfCommonParents; i++){
					temp += ".." + System.getProperty("file.separator");
				}
				// Joins the source components that follow the shared prefix.
				String temp2 = Joiner.on(System.getProperty("file.separator")).join(sList.subList(numberOfCommonParents, sList.size()));
				oneSource = temp + temp2; 
			}
		}else{//if parent path names are the same, use filenames to link
			oneSource = source.getName();
		}
		if(Arrays.asList(sources.split(",")).contains(oneSource))
			return;

		sources += oneSource;
		
		targetJDoc.setProperty(DGEProperties.sourceFiles.key, sources);
		
		write(targetJDoc, target, DocumentDefaults.getEncoding());

	}

	
	/**
	 * Reads the file into a fresh XtencilFrame and builds its tree before handing back the
	 * document.
	 */
	public static JDocument getJDoc(File file){
		XtencilFrame xnet = new XtencilFrame();
		xnet.read(file);
		xnet.initTree();
		return xnet.getJDocument();
	}
	
	/**
	 * Returns filePath under the hub's folder in the XTL source directory. If that path does not
	 * exist yet, each component of the relative path is created as a directory.
	 */
	public static String createStandardPath(String hubName, String filePath){
		IXTLFinder xtlFinder = new FIXTLFinder();
    	String targetProject = xtlFinder.getXTLSrcDir();
    	String relativePath = xtlFinder.getHubFolderName(hubName) + "/" + filePath;
    	String file = targetProject + "/" + relativePath;
    	
    	
    	if(!(new File(file).exists()))
    	{
	    	File curDir = new File(xtlFinder.getXTLSrcDir());
	    	
	    	StringTokenizer st = new StringTokenizer(relativePath, "/");
	    	
	    	while(st.hasMoreTokens())
	    	{
	    		File test = new File(curDir, st.nextToken());
	    		test.mkdir();
	    		curDir = test;
	    	}
    	}
    	
    	return file;
	}
	
	/**
	 * Writes doc in the given encoding. XML stream errors are rethrown as IOException, and both
	 * streams are closed even when writing fails.
	 */
	public static void write(JDocument doc, File file, Charset encoding) throws IOException
	{
		FileOutputStream fos = null;
		OutputStreamWriter wr = null;

		try {
			fos = new FileOutputStream(file);
			wr = new OutputStreamWriter(fos, encoding);
			
			XTLWriter.write(wr, doc, (PropertyFilter) new XtencilFrame().getJdocPropertiesEditor());
			wr.close();

		} catch (XMLStreamException e) {
			throw new IOException(e);
	
		} finally {
			Closeables.closeQuietly(wr);
			Closeables.closeQuietly(fos);
		}
	}
}
