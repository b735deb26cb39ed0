/*
 * Builds and configures an FIAdapter from the designer's open frames so a map can be tested and
 * deployed. The constructor runs init, which reads each frame's document. The target frame
 * supplies the map class name, output format, target file, source files and jar location. Every
 * other frame may set the input format. The remaining methods pass straight through to the
 * FIAdapter, so setters must run before testMap or deploy.
 */
package sps.xd.docdesign.fi;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JInternalFrame;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docutils.Documents;

public class XDFIAdapter {
    public static final String LAST_SENDER_PROP = "sps.xd.docdesign.fi.lastSender";
    public static final String LAST_RECEIVER_PROP = "sps.xd.docdesign.fi.lastReceiver";
    public static final String LAST_FILE_PROP = "sps.xd.docdesign.fi.lastFile";
    
    private FIAdapter fi;
    private String classPath = null;
    
	public XDFIAdapter(JInternalFrame openFrames[]) {
		init(openFrames);
	}
	
	public void setClassPath(String classPath) {
		this.classPath = classPath;
		// Both copies are updated because init passed the field's value to the adapter while it
		// was still null.
		this.fi.classPath = classPath;
	}
	
	public void setSender(String s) {
		fi.setSender(s);
	}
	
	public void setReceiver(String s) {
		fi.setReceiver(s);
	}
	
	public void setFile(File f) {
		fi.setInputFile(f);
	}
	
	public boolean testMap() throws IOException {
		return fi.run();
	}
	
	public void deploy() throws IOException {
		fi.deploy();
	}
	
	public File getFile() {
		return fi.getOriginalInputFile();
	}
	
	public String getMap() {
		return fi.getMapClass();
	}
	
	public String getSender() {
		return fi.getSender();
	}
	
	public String getReceiver() {
		return fi.getReceiver();
	}

	
	private void init(JInternalFrame openFrames[]) {
		fi = new FIAdapter();
		// The FI working directory comes from a system property, not from any frame.
		fi.setFiDir(System.getProperty("sps.xd.fi.dir"));
		Collection /*File*/ srcXtlFiles = new LinkedList();
		for (JInternalFrame ff : openFrames) {
			// The cast assumes every open frame is an XtencilFrame.
			XtencilFrame frame = (XtencilFrame) ff;
			JDocument doc = frame.getJDocument();
			File dgeXtlFile = null;
			try { dgeXtlFile = new File(frame.getFilePath());}catch(IOException ioe) {
				// Only the target frame's path is required; a failure on any other frame is
				// printed and the loop goes on.
				if (frame.isTarget()) throw new IllegalStateException("Cannot read the file path of the target frame", ioe);
				ioe.printStackTrace();
			}
			if (frame.isTarget()) {
				String tmp;
				List<String> srcFiles = Documents.getAllSourceFiles(doc);
				File file;
				for (String srcFile : srcFiles) {
					// Source file names are resolved against the target file's directory, not the
					// working directory.
					file = new File(dgeXtlFile.getParentFile(), srcFile);
					srcXtlFiles.add(file);
				}
				String pkgName = (String) doc.getProperty(DGEProperties.javaPackageName.key);
				String clsName = (String) doc.getProperty(DGEProperties.javaName.key);
				// For package "com.acme" and class "Map" this gives "com.acme.Map"; a null or
				// blank package gives just "Map".
				fi.setMapClass(pkgName != null && pkgName.trim().length() > 0 ? pkgName + "." + clsName : clsName);
				fi.setOutputFormat((tmp = (String)doc.getProperty(DGEProperties.xtencilType.key)));
				fi.setTgtXtlFile(dgeXtlFile);
				
				// the jar goes into the map directory, which is created if missing
				tmp = System.getProperty("sps.xd.fi.mapdir");
				File destDir = new File(tmp);
				if (!destDir.exists()) destDir.mkdirs();
				fi.setJarName(new File(tmp, XtencilDesigner.buildJarName(frame)));
			}
			else {
				// database sources are not used as input format
				String type = (String)doc.getProperty(DGEProperties.xtencilType.key);
				if (type != null && !type.toLowerCase().equals("database")) {
					// With several non-database source frames, the last one in the array sets the
					// input format.
					fi.setInputFormat(type);
				}
			}
		}
		fi.setSrcXtlFiles(srcXtlFiles);
		// classPath is still null here because init runs inside the constructor.
		fi.setClassPath(classPath);
	}
}
