package sps.xd.docdesign;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import sps.deployer.xtencil.XtlLocator;
import sps.deployer.xtencil.find.FIXTLFinder;
import sps.deployer.xtencil.get.GetResult;
import sps.xd.docutils.Documents;

/**
 * This class is responsible for opening an Xtencil file for use in
 * designing documents. 
 * 
 */
public class XtlFileOpener {

	
    
    /**
     *  
     * @param mainFrame the main application frame, used as the parent of error dialogs.
     * @param xtlFile the Xtencil or jar file to open
     * @param newFrame the Xtencil frame that is being opened by the file. The opener should not 
     * create it because the caller will still need it if the file fails to open.
     *
     * @return non-null if success.
     * 
     */
    public static File openXtlFromFileInFrame(final JFrame mainFrame, final File xtlFile, XtencilFrame newFrame) {
        // Jar files are read through a URI resolved inside the jar, other files are read directly.
        // On success the given file itself is returned, on any failure null. Error dialogs are
        // shown only on the jar path.
        boolean success = false;
        // The extension test ignores case, so "Forms.JAR" is also treated as a jar.
        boolean isJar=xtlFile.getName().toLowerCase().endsWith(".jar");
        if(isJar){
            URI jarUri;
            try{
                // Any failure while resolving the URI is shown to the user and ends the open with
                // null.
                jarUri=Documents.getXtencilURIFromJar(xtlFile,"");
            }catch(Exception ex){
                errMsg(mainFrame, "Error opening jar\n"+ex.getLocalizedMessage());
                return null;
            }
            success = newFrame.read(jarUri);
            if(!success){
                errMsg(mainFrame,"Unable to open Xtencil from jar.");
                return null;
            }
        }else{
            success = newFrame.read(xtlFile);
        }
        if (success) {
            return xtlFile;
         } else {
             return null;   
        }

    }

    /**
     * These overloads pass a null top panel, which is the only case where the open dialog is
     * shown.
     */
    public static String getFileName(JFileChooser chooser,final int mode,String argumentFileName,
            XtencilFrame frame,boolean loadJar)
    {
        return getFileName(null,chooser,mode,argumentFileName,frame,loadJar);
    }
    public static File getFile(JFileChooser chooser,final int mode, String argumentFileName,XtencilFrame frame,boolean loadJar) 
    {
        return getFile(null,chooser,mode,argumentFileName,frame,loadJar);
    }
    public static String getFileName(JPanel topPanel, JFileChooser chooser,final int mode,String argumentFileName,
            XtencilFrame frame,boolean loadJar)
    {
        // Returns the chosen path, or null when no file is chosen or the name is rejected.
        File f=getFile(topPanel, chooser, mode,argumentFileName,frame,loadJar);
        if(f!=null){
            return f.getPath();
        }else{
            return null;
        }
    }

    /**
     * Mode 0 loads and any other value saves. Returns null on cancel, on a rejected name, or when
     * loading with a non-null top panel.
     */
    public static File getFile(JPanel topPanel, JFileChooser chooser,
            final int mode, String argumentFileName,
            XtencilFrame frame,boolean loadJar) { // 0=load, 1=save
        JCheckBox vcCheckBox = new JCheckBox(new ImageIcon("images/icon-vc.gif"),true);
        chooser.setAccessory(vcCheckBox);
        
        chooser.resetChoosableFileFilters();
        // After the reset the accept-all filter is the first entry, and it is removed so only the
        // jar and xtl filters remain.
        chooser.removeChoosableFileFilter(chooser.getChoosableFileFilters()[0]); // remove default
        // The jar filter is offered only when loading with loadJar true.
        if(mode==0 && loadJar){
            chooser.addChoosableFileFilter(new ChooserFilter("jar", "Jar Files"));
        }
        // The xtl filter, added last, is made the current one, so it starts out selected.
        ChooserFilter xtlFilter = new ChooserFilter("xtl", "Xtencil Files");
        chooser.addChoosableFileFilter(xtlFilter);
        chooser.setFileFilter(xtlFilter);

        // Stays -1 when loading with a top panel, because no dialog is shown and no file comes
        // back.
        int result = -1;
        if (mode == 0) {
            // Clears the previous selection so an earlier file is not preselected.
            chooser.setSelectedFile(null);
            if(topPanel==null){
                chooser.setDialogTitle("Open Xtencil");
                result = chooser.showOpenDialog(null);
            }
        } else {
            String title = "";
            if (argumentFileName == null) {
                title = "Specify a file name for the document";
                // The document's Java name is the suggested name. If that is null, the title text
                // itself becomes the suggested file name.
                argumentFileName = frame.jdoc.getJavaName();
                if (argumentFileName == null)
                    argumentFileName = title;
                
               
            } else {
                title = "Specify a new file name for the Xtencil "
                        + argumentFileName;
            }
            chooser.setSelectedFile(new File(argumentFileName));
            chooser.setDialogTitle(title);
            result = chooser.showSaveDialog(null);

        }

        File file = null;

        if (result == JFileChooser.APPROVE_OPTION) {
            ChooserFilter filter=null;
            // If dialog selection made with a standard file chooser
            try{
                // This cast fails when the current filter is not a ChooserFilter. Then the filter
                // stays null and no extension is appended.
                filter = (ChooserFilter) chooser.getFileFilter();
            }catch(Throwable ncdf){
                System.err.println("Note: you have an older file filter in Swing - filter cannot be applied");
            }

            // We have a single file to process (save or load).
            file = chooser.getSelectedFile();

            if (file == null) { // it happens: invalid characters are entered
                JOptionPane.showMessageDialog(null,
                        "The file name is invalid", "File Name Error",
                        JOptionPane.ERROR_MESSAGE);
                return null;
            } else if (!file.exists()
                    && file.getName().indexOf(".") < file.getName().lastIndexOf(
                            "."))
            {
                // Reached only for a missing file whose name has two or more dots. For example, in
                // "pkg.Doc.xtl" the first dot is at 3 and the last at 7. Such a name is resolved
                // through the locator instead of the chosen directory.
                file = getOrFind(file.getName());
                if (file == null) { 
                    return null;
                }
            }
            if (file.getPath().length() == 0) {
                JOptionPane.showMessageDialog(null,
                        "The file name is invalid", "File Name Error",
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }

            // now check if the vc file has correct name as well:
            if (file.getName().indexOf(' ') >= 0) {
                JOptionPane.showMessageDialog(null,
                        "File name must not contain spaces",
                        "File Name Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }

            // if the file name has no extension, add the selected filter's one:
            if(filter!=null){
                // A name with no usable extension gets the filter's one. "doc" becomes "doc.xtl",
                // and "doc." becomes "doc..xtl".
                if (filter.getExtension(file) == null) {
                    file = new File(file.getParentFile(), file.getName() + '.' + filter.getFilter());
                }
            }
            
            
            // warn if the file name doesn't match the standard name for the document
            if (frame != null && frame.jdoc.getJavaName() != null) {
                try {
                    final FIXTLFinder xtlf=new FIXTLFinder();
                    
                    // This is only a warning and the chosen file is still returned. A lookup
                    // failure is printed and the check is skipped.
                    String suggestedFileName = new File(xtlf.getXTLFileName(
                                frame.jdoc.getJavaName(),"file", false)).getPath();
                    String suggestedWebName = new File(xtlf.getXTLFileName(
                            frame.jdoc.getJavaName(),"web", false)).getPath();
                    // The paths are compared with endsWith, so any directory prefix in front of
                    // the standard name is accepted.
                    if (!file.getPath().endsWith(suggestedFileName) 
                            && !file.getPath().endsWith(suggestedWebName)) {                        
                        JOptionPane.showMessageDialog(null,
                                "It is suggested that you save this map to " + suggestedFileName
                                        + " or " +suggestedWebName+" instead of " + file,
                                        "The file name doesn't match the standard",
                                        JOptionPane.WARNING_MESSAGE);
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            }

        }
        return file;
    }
    
    /**
     * Returns null if the lookup throws anything. Whatever the locator finds, the file is placed
     * under the XTL source directory under the file name it returns.
     */
    public static File getOrFind(String fileName)
    {
    	File file = null;
    	try {
    		GetResult result = XtlLocator.getOrFind(fileName);
    		final FIXTLFinder xtlf=new FIXTLFinder();
          
    		file = new File(xtlf.getXTLSrcDir(),result.getFileName());
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
		return file;
    }

    /**
     * Opens the source Xtencils found for the document of <code>mdl</code>.
     * 
     * @param mdl
     *            the link model whose document the source Xtencils are searched for
     * @param firstDir
     *            the directory to search first; if <code>null</code>, the directory of the
     *            model's target Xtencil is used
     * @return never <code>null</code>
     * @throws IOException
     *             when it cannot open or read a source file
     * @throws URISyntaxException
     */
    public static ArrayList<XtencilFrame> openSourceXtencils(final LinkModel mdl,
            File firstDir,  boolean targetOnly) throws IOException, URISyntaxException
    {
        // Frames are opened for every source but added only when targetOnly is false. With
        // targetOnly true the list is always empty.
        ArrayList<XtencilFrame> sourceXtencilFrames = new ArrayList<XtencilFrame>();
    
        if (firstDir == null) {
            String tgtLoc = mdl.getTargetXtencil().getFilePath();
            // Backslashes are turned into slashes so getParentFile also splits Windows-style paths
            // on other platforms.
            tgtLoc = tgtLoc.replace('\\', '/');
            firstDir =		 new File(tgtLoc).getParentFile();
        }

        // find the source Xtencils:

        List<URI> sources = Documents.findSourceXtencils(mdl.jDoc, firstDir,targetOnly,null);

        for (URI sourceFile : sources) {
            System.out.println("Opening source:" + sourceFile);
            XtencilFrame f = new XtencilFrame(sourceFile);
            // A source that fails to read ends the open with an IOException.
            if (!f.read(sourceFile)) {
                throw new IOException("Unable to read source Xtencil " + sourceFile);
            }
            if (!targetOnly) {
                f.setTargetFlag(false);
                if (Documents.isMap(f.getJDocument()))
                    f.setXnetFlag(true);
                else
                    f.setXnetFlag(false);
                f.setLinkModel(mdl);
                sourceXtencilFrames.add(f);
                f.initTree();
            }
        }
    
    
        return sourceXtencilFrames;
    }


   
    /*
     * local filter class
     */
    
    static class ChooserFilter extends FileFilter {

	    
	    /**
	     * The extension has no dot. It must be lower case to match, because getExtension
	     * lower-cases the name's extension.
	     */
	    private String filter = null;
	    private String description = null;
	    
	 
	    public  ChooserFilter(){

	    }
	    
	    public ChooserFilter(String filter){
	        this(filter,null);	        
	    }
	    
	    public ChooserFilter(String filter, String description){
	        this();
	        this.filter = filter;
	        this.description = description;
	    }
	    
	    //Return true if this file should be shown in the directory pane, 
		//false if it shouldn't. 
		 public boolean accept(File f) {
		    if(f != null) {
		        if(f.isDirectory()) {
		            // Directories are always accepted so the user can navigate.
		            return true;
		        }
		        if(getExtension(f) != null && filter.equals(getExtension(f))) {
		            return true;
		        }
		    }
		    return false;
		}

	    

		//Return the extension portion of the file's name.
		public String getExtension(File f) {
		    if(f != null) {
		        return getExtension(f.getName());
		    }
		    return null;
		}


		//Return the extension portion of the file name
		public String getExtension(String fname) {
		    String ext = null;
		    if(fname != null) {
		        int i = fname.lastIndexOf('.');
		        // The name needs a dot that is neither the first nor the last character. ".xtl"
		        // and "doc." give null, and "Doc.XTL" gives "xtl".
		        if(i > 0 &&  i < fname.length() - 1) {
		            ext = fname.substring(i+1).toLowerCase();
		        }
		    }
		    return ext;
		}

		
		public String getFilter(){
		    return filter;
		}
		//The description of this filter
		public String getDescription() {
		    // For example "Jar Files (*.jar)".
		    return description+" (*."+filter+")";
		}

	 }

	
	/**
	 * The stack trace is always printed, but the dialog is shown only when mainFrame is non-null.
	 */
	public static void handleOpenXnetException(Exception e, JFrame mainFrame) {
		e.printStackTrace();
		errMsg("Unable to open map.\n" + e.getLocalizedMessage(), mainFrame);
		
	}
    private static void errMsg(String msg,JFrame mainFrame) {
		if(mainFrame!=null)
			JOptionPane.showMessageDialog(mainFrame,msg,"Error",JOptionPane.ERROR_MESSAGE);
		
	}
    /**
     * Always shows the dialog. A null frame just leaves it without a parent.
     */
    private static void errMsg(JFrame mainFrame, String msg) {
	    JOptionPane.showMessageDialog(mainFrame,msg,"Error",JOptionPane.ERROR_MESSAGE);

    }
    
}
