/*
 * Compiles one Xtencil frame at a time on a background thread and shows the outcome in a results
 * window. compileOne runs the release check into the shared criteria model, saves a temporary copy
 * when needed, builds a BuildXtencilTask and starts it on a new thread. The Ant listener's
 * taskFinished then gathers compiler errors and calls xtencilCompileFinished, which ends in
 * buildComplete. The buildErrors and buildWarnings flags and both result models accumulate across
 * calls; this class only ever sets the flags to true. buildComplete closes the window only when
 * neither flag is set.
 */
package sps.xd.docdesign.build;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;

import sps.ant.BuildXtencilTask;
import sps.editdoc.jdoc.JDocument;
import sps.xd.Resources;
import sps.xd.build.BuildCompleteEvent;
import sps.xd.build.BuildResultsImpl;
import sps.xd.build.BuildXtencilThread;
import sps.xd.build.CompilerNotFoundException;
import sps.xd.build.EventResult;
import sps.xd.build.XtencilJavaCompiler;
import sps.xd.build.XtencilJavaCompilerFactory;
import sps.xd.docdesign.Utilities;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.build.displayer.BuildResultsFrame;
import sps.xd.docdesign.build.displayer.CompilationResultsPanel;
import sps.xd.docdesign.build.displayer.XDEventResult;
import sps.xd.docdesign.criteria.CriteriaResults;
import sps.xd.docdesign.criteria.ReleaseCheck;
import sps.xd.docdesign.criteria.ReleaseCheckFactory;
import sps.xd.docdesign.criteria.defaultImpl.CriteriaResultsImpl;
import sps.xd.docdesign.criteria.defaultImpl.DesignCriteriaSpecifiedImpl;
import sps.xd.docdesign.criteria.displayer.CriteriaResultDisplayer;

public class XDBuilder{

	
    private static Logger logger=Logger.getLogger(XDBuilder.class.getName());

    private static final String TEMP_FILENAME="inProgress";

	/**
	 * Set when a finished Ant task carries an exception; buildComplete reads it to pick the
	 * success or failure path and the success value of the completion event.
	 */
	protected boolean buildErrors=false;
	/**
	 * Set when a release check reports results present; with no errors it keeps the results window
	 * open with a warning message instead of closing it.
	 */
	protected boolean buildWarnings=false;

	private File tempDir=null;
    protected JFrame parent=null;

    /**
     * Criteria results from every compileOne call, each wrapped with its frame; the criteria panel
     * of the results window displays this model.
     */
    private CriteriaResults criteriaResults = new CriteriaResultsImpl();
    /**
     * Compiler errors from finished tasks, shown by the compilation panel;
     * processUnnotifiableResults also tests whether it is empty.
     */
    private BuildResultsImpl buildResults = new BuildResultsImpl();
    /**
     * Created by the first compileOne, and reset to null by buildComplete after a build with
     * neither errors nor warnings, so the next compile opens a fresh window.
     */
    private BuildResultsFrame buildResultDisplayer=null;
    /**
     * Belongs to the results window and is cleared together with it.
     */
    private JProgressBar progressBar=null;
    /**
     * May be null; each notification is guarded by a null check.
     */
    protected XDBuildListener buildListener=null;
    

    /**
     * Makes an XDBuilder to build designs using an optional GUI component <code>parent</code>.
     * 
     * @param parent
     *            the optional parent frame; the build results frame is positioned relative to it.
     * @param buildComplete
     *            a listener for build events, may be <code>null</code>.
     */
	public XDBuilder(JFrame parent, XDBuildListener buildComplete)
    {
        
        super();
        this.parent = parent;
        this.buildListener = buildComplete;
    }


    
    /**
     * Returns as soon as the build thread starts, and results arrive later through the Ant
     * listener. It throws only when saving a temporary copy fails; a missing compiler goes to the
     * listener through handleException instead.
     */
    public void compileOne(final XtencilFrame xtl) throws XDBuildException
    {
       
        // An open results window is reused, so repeated compiles add to the same models.
        if(buildResultDisplayer==null)
            createNewResultFrame();
        updateResultFrame(xtl.getJDocument());        
        try{
            CriteriaResults criteriaResults = releaseCheck(xtl.getJDocument());
            // The double cast views the raw collection as EventResults; each result is wrapped
            // with its frame before being added to the field's model.
            for (EventResult result : (Collection<EventResult>) (Collection) criteriaResults.getAll()) {
                this.criteriaResults.add(new XDEventResult(result, xtl));
            }
            // The local criteriaResults shadows the field here, and the OR-assignment keeps a
            // warning from an earlier compile set.
            this.buildWarnings|= criteriaResults.arePresent();
            File f = xtl.getFileNull();
            // A frame with no file, an edited document or a modified map in its MDI frame is
            // written to a temporary file with writeCopy; otherwise its existing file is compiled
            // as is.
            boolean savingRequired = f == null || xtl.isDocModified()
                    || xtl.getMdiFrame().isXnetModified();

            if (savingRequired) { // if there is no file; or modified..
                try {
                    f = xtl.createTempFile();
                    xtl.writeCopy(f);
                } catch (IOException e) {
                    throw new XDBuildException("Unable to save xtencil for compiling: "+e.getLocalizedMessage(),e);
                }
            }
           // f is non-null here, because either the frame had a file or a temporary one was
           // created; the task receives its directory as the work directory and its bare name.
           final BuildXtencilTask buildXtencilTask =
                getBuildXtencilTask(f.getParentFile(), f.getName());

            // wrap the task in a build thread
            final BuildXtencilThread xtencilThread=new BuildXtencilThread(buildXtencilTask);
            xtencilThread.setKey(this);

            // create a listener
            org.apache.tools.ant.BuildListener listener = new org.apache.tools.ant.BuildListener() {

                public void messageLogged(org.apache.tools.ant.BuildEvent e) {
                    logger.fine(e.getMessage());

                }

                public void targetStarted(org.apache.tools.ant.BuildEvent e) {
                    logger.fine("Target started.");
                }

                public void targetFinished(org.apache.tools.ant.BuildEvent e) {
                    logger.fine("Target done.");
                }

                public void taskStarted(org.apache.tools.ant.BuildEvent e) {                    
                    updateProgress(e);
                    logger.fine("Task started.");
                }

                // buildFinished is empty, so the end of this task, not of the Ant build, drives
                // completion: errors are collected first, then xtencilCompileFinished runs
                // buildComplete.
                public void taskFinished(org.apache.tools.ant.BuildEvent e) {
                    // An exception on the task is the only thing that marks the build as failed.
                    if(e.getException()!=null){
                        buildErrors=true;                    
                    }
                    logger.fine("Task done.");
                    processUnnotifiableResults(xtl,buildXtencilTask,e);
                    xtencilCompileFinished(xtl,buildXtencilTask,e);
                }

                public void buildStarted(org.apache.tools.ant.BuildEvent e) {
                    logger.fine("Build started.");
                }

                public void buildFinished(org.apache.tools.ant.BuildEvent e) {
                }

            }; // end of listener

            xtencilThread.addBuildListener(listener);

            // run the build on its own thread
            Thread runBuildThread = new Thread(xtencilThread);
            // Prefixes the thread's default name, giving a name such as "Build-Thread-3".
            runBuildThread.setName( "Build-" + runBuildThread.getName());

            // compileOne returns right after this, while the compile runs on the new thread.
            runBuildThread.start();
        } catch (CompilerNotFoundException e) {
            // Reported to the listener, not thrown, so compileOne's caller sees no exception for a
            // missing compiler.
            handleException(new XDBuildException("Failed to find Java compiler" ,e));
        }
    }
	
    
    /**
     * 
     * @param workDir the work directory in which the given Xtencil is to be compiled.
     * @param xtlFileName the file name of the Xtencil, not including directory prefix
     * @throws CompilerNotFoundException
     */
    private BuildXtencilTask getBuildXtencilTask(File workDir, String xtlFileName) throws CompilerNotFoundException {
        XtencilJavaCompiler javac = XtencilJavaCompilerFactory.getInstance().createCompiler();
        // Each sps.xd.compile property that is unset passes null through to the compiler.
        javac.setSourceVersion(System.getProperty("sps.xd.compile.sourceVersion",null));
        // The boot classpath property is passed through Resources.getAsSessionTemporaryFiles
        // before it reaches the compiler.
        javac.setBootClasspath(Resources.getAsSessionTemporaryFiles(
                        System.getProperty("sps.xd.compile.bootClasspath",null),true));
        javac.setTargetJreVersion(System.getProperty("sps.xd.compile.targetJre",null));
        String deploymentClasspath = XtencilDesigner.makeClassPathFromDeploymentPath();
        // The Xtencil is compiled by name inside workDir, and its output goes to
        // getCompileDirectory().
        return new BuildXtencilTask(javac, workDir.getAbsolutePath(), xtlFileName,
                                        getCompileDirectory(), null, deploymentClasspath, false);
    }
    
    /* template method to allow specialization of compile directory.
     */
    protected File getCompileDirectory(){
        // The property named by XDProperties.jFormKey must be set; new File(null) throws
        // NullPointerException.
        String compileDir=System.getProperty(XDProperties.jFormKey);
        return new File(compileDir);        
    }
    //compilation - an Ant operation
	public void compile(XtencilFrame xtl) throws XDBuildException {
		
		compileOne(xtl);
		
	}
	//deletes intermediate code.
	public void buildClean(){
		// Cleans both the configured compile directory and "temp", resolved against the working
		// directory.
		String compileDir=System.getProperty(XDProperties.jFormKey);
		logger.info("removing temporary files from compile directory "+compileDir);
		removeCompileDirectory(new File(compileDir));
		removeCompileDirectory(new File("temp"));		
	}
	
	private void removeCompileDirectory(File dir){
		// A missing directory is created rather than skipped, so after cleaning both directories
		// exist and are empty.
		if(!dir.exists()){
			dir.mkdirs();			
		}
		if(dir.canRead()){
			File[] children=dir.listFiles();
			for(File child:children){
				// Each child is deleted through Utilities.delete; a failed deletion is logged and
				// does not stop the loop, and the directory itself is kept.
				if(Utilities.delete(child)==false){
					logger.warning("failed to cleanup compile directory "+child);
				}
			}
		}else{
			logger.warning("the compile directory "+dir+" could not be removed");
		}
		
	}
    public static CriteriaResults releaseCheck(JDocument document) {
        // A value for sps.xd.releaseCheck is stored on the document as a string; without one, a
        // DesignCriteriaSpecifiedImpl object is stored under the same key, always before the check
        // runs.
        String dayCriteria = XDProperties.getProperty("sps.xd.releaseCheck");
        if (dayCriteria != null) {
            document.setProperty("sps.xd.docdesign.criteria.ReleaseCheckImpl.DesignCriteria", dayCriteria);
        } else {
            document.setProperty("sps.xd.docdesign.criteria.ReleaseCheckImpl.DesignCriteria",
                            new DesignCriteriaSpecifiedImpl());
        }
        ReleaseCheck rc = ReleaseCheckFactory.getInstance().getReleaseCheck();
        rc.check(document);
        // Returns successes as well as failures; compileOne calls arePresent on this to decide
        // whether to flag warnings.
        return rc.getSuccessesAndFailures();
    }
    private void createNewResultFrame(){
        // Disposes any earlier window before replacing it.
        if(buildResultDisplayer!=null){
            buildResultDisplayer.setVisible(false);
            buildResultDisplayer.dispose();
        }
        buildResultDisplayer=new BuildResultsFrame();
        // The bar stays indeterminate until buildComplete sets it to its maximum.
        progressBar=buildResultDisplayer.addIndeterminateProgressMeter();                
        //add panels
        CriteriaResultDisplayer crd = new CriteriaResultDisplayer();
        crd.setModel(criteriaResults);
        buildResultDisplayer.addCriteriaResultsPanel(crd);        
        CompilationResultsPanel cbp = new CompilationResultsPanel();
        cbp.setModel(buildResults);
        buildResultDisplayer.addCompilationResultsPanel(cbp);
        buildResultDisplayer.pack();
        buildResultDisplayer.setAlwaysOnTop(true);
        buildResultDisplayer.setLocationRelativeTo(parent);
        // Closing the window calls the buildWindowClosed hook, which is empty here.
        buildResultDisplayer.addWindowListener(new WindowAdapter(){
            public void windowClosed(WindowEvent e){
                buildWindowClosed();
            }
            });
        buildResultDisplayer.setVisible(true);
        buildResultDisplayer.setMessage("Preparing");
    }
    private void updateResultFrame(JDocument jdd){
        if(buildResultDisplayer!=null){
            buildResultDisplayer.setMessage("Building "+jdd.getLabel());
        }
    }
    /**
     * Empty hook, called from taskStarted.
     */
    private void updateProgress(BuildEvent be){ 
        
    }
    protected void xtencilCompileFinished(XtencilFrame frame,	BuildXtencilTask task, BuildEvent e){
    	// The finally block makes buildComplete run even if the listener throws, so the window and
    	// the completion event follow every finished task.
    	try{
    		if(buildListener!=null){
    			buildListener.notifyXtencilCompileFinished(this,frame,task);
    		}
    	}finally{
    		buildComplete();
    	}
    }

    protected void buildComplete(){
        
        if(progressBar!=null){
            progressBar.setIndeterminate(false);
            progressBar.setValue(progressBar.getMaximum());
        }
        // buildSuccessful is an empty hook for subclasses, called only when no error has been
        // recorded.
        if(buildErrors==false){
            buildSuccessful();
        }
		
        if(buildResultDisplayer!=null){
	        // With no errors and no warnings the window is disposed and both references are
	        // cleared, so the next compileOne creates a new one; otherwise it stays open with a
	        // message.
	        if(buildErrors==false && buildWarnings==false){
	            buildResultDisplayer.dispose();
	            buildResultDisplayer=null;
	            progressBar=null;
	            
	        }else if(buildErrors==false){
	            buildResultDisplayer.setMessage("Build succeeded, with warnings");
	        }else{
	            buildResultDisplayer.setMessage("Build failed");            
	        }
        }
        
        // get rid of temporary directory for temporary Xds
        
        Utilities.delete(tempDir);
        
    	// The event's success value is exactly the negation of buildErrors.
    	if(buildListener!=null){
    		buildListener.notifyBuildComplete(this,new BuildCompleteEvent(this,buildErrors==false));    		
        }
    }
    protected void buildSuccessful(){ 
        
        
    }
    protected void buildWindowClosed(){
        
    }
    
    /**
     * Forwards to the listener; with no listener the exception is dropped.
     */
    protected void handleException(XDBuildException e){
    	if(buildListener!=null){
    		buildListener.notifyBuildException(this,e);
    	}
    }
    private void processUnnotifiableResults(XtencilFrame xtl,
            BuildXtencilTask task, BuildEvent e)
    {
        // Each error the task recorded is wrapped with its frame and added to buildResults.
        for ( EventResult er : (Collection<EventResult>) (Collection) task.getErrors() ) {
            XDEventResult xder = new XDEventResult(er,xtl);
            buildResults.add(xder);
        }
        // If the task threw but no error entry exists, the exception itself goes to the listener.
        // buildResults also holds earlier compiles' errors, so this fires only when no compile so
        // far has recorded one.
        if(buildResults.getAll().isEmpty() &&
               e.getException()!=null){
        	XDBuildException x = new XDBuildException(e.getException().getMessage(),e.getException());
        	if(buildListener!=null){
        		buildListener.notifyBuildException(this,x);
        	}
        }
    }
	/**
	 * Returns the build results window.
	 * @return the build results window, or <code>null</code> if none is shown
	 */
	public Window getDialog(){
		// Null before the first compile and after a build with neither errors nor warnings.
		return buildResultDisplayer;
	}

}
