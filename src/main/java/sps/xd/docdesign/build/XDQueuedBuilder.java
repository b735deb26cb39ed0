/*
 * Builds a queue of xtencil frames one after another and can then offer to package the results as
 * a jar. Frames are queued with add; compileAll resets the per-run lists, cleans, and starts the
 * first compile. Each finished compile (xtencilCompileFinished) records its compiled files and
 * pulls the next frame, so frames compile in queue order. buildComplete reaches the base class
 * only once the queue is empty. When the build window closes in jar mode with no build errors,
 * createJar gathers files and package names from the built frames for the jar dialog, so
 * setBuildForJar must be called before that.
 */
package sps.xd.docdesign.build;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.apache.tools.ant.BuildEvent;

import sps.ant.BuildXtencilTask;
import sps.xd.docdesign.JCreateJarDialog;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docutils.Documents;

/**
 * Subclass of XDBuilder that can build a list of xtencils.
 * 
 *
 */
public class XDQueuedBuilder extends XDBuilder {
	
	// set if building jar
	private boolean buildingForJar = false;
	/**
	 * In xnet mode every built frame feeds the jar and only a frame flagged as target names it;
	 * otherwise only selected frames are used and the last one seen names it.
	 */
	private boolean xnetMode = false;

	/**
	 * Consumed from the head by buildFromQueue, while add appends to the tail, so frames compile
	 * in the order they were added.
	 */
	private java.util.Queue<XtencilFrame> buildQueue = new LinkedList<XtencilFrame>();
	/**
	 * Frames taken from the queue during the current compileAll, in order; createJar reads this
	 * list, and it stays null until compileAll runs.
	 */
	private java.util.List<XtencilFrame> built;
	private java.util.List<File> builtXtencils;
	
	private static Logger logger = Logger.getLogger(XDBuilder.class
			.getName());
	
	public XDQueuedBuilder(JFrame mdiDesktop, XDBuildListener buildListener) {
		super( mdiDesktop, buildListener );
	}
	
	public boolean add( XtencilFrame tf ) {
		return this.buildQueue.add( tf );
	}
	
	/**
	 * Both lists are replaced here, so a second compileAll forgets the frames and files of the
	 * previous run.
	 */
	public void compileAll() {
		this.built = new ArrayList<XtencilFrame>();
		this.builtXtencils = new ArrayList<File>();
		this.buildClean( );
		buildFromQueue( );
	}
	
	
	/**
	 * poll returns null on an empty queue, and then nothing is compiled; a build exception goes to
	 * handleException and this call starts no other frame.
	 */
	private void buildFromQueue( ) {
		XtencilFrame xf = null;
		if( this.buildQueue != null ) {
			xf = this.buildQueue.poll( );
			this.built.add( xf );
			if( xf != null ) {
				try {
					this.compileOne( xf );
				} catch (XDBuildException e) {
					handleException( e );
				}
			}
		}
	}
	
	private void createJar( ) throws XDBuildException {
		Vector<File> externalXtls = new Vector<File>( );
		Vector<String> externalPkg = new Vector<String>( );	

		XtencilFrame targetX = null;
		List<File> xtls = new LinkedList<File>();
		List<String> pkgs = new LinkedList<String>();
		File targetXtl = null;
		
		// Example, not xnet mode: built A (selected) and B (unselected) gives only A's package and
		// file, and A names the jar.
		for(XtencilFrame xf : this.built ) {
			if( !xnetMode && !xf.isSelected( ) ) {
				continue;
			}

			if(  (xnetMode && xf.isTarget()) || !xnetMode ) {
				targetX = xf;
			}
			String pkg = Documents.getFullyQualifiedJavaClassName( xf.getJDocument() );
			if( ! Strings.isNullOrEmpty(  pkg ) ) {
				// Target entries go to index 0 so the target leads both lists; built A, T, B with
				// T as target gives T, A, B.
				if( xf.isTarget() ) {
					pkgs.add(0, pkg);
				} else {
					pkgs.add( pkg );
				}
			}

			File xtl = null;
			try {
				xtl = xf.getFile( );
			} catch (IOException e) { 
				// this can happen if the document doesn't actually live in a "real" file
				System.err.println( "Unable to add xtl file for " + xf.getTitle() + " (comes from a non-file source)" );		
				e.printStackTrace( );
			}
			if( xtl != null ) {
				if( xf.isTarget() ) {
					targetXtl = xtl;
					xtls.add(0, xtl);
				} else {
					xtls.add( xtl );
				}
			}
		}
		
		if( externalXtls.size() > 0 ) {
			xtls.addAll( externalXtls );
		}
		if( externalPkg.size() > 0 ) {
			pkgs.addAll( externalPkg );
		}
		// Stays empty when no frame qualified as target, for instance xnet mode with no target
		// frame.
		String jarFileBase = "";
		if( targetX != null ) {
			jarFileBase = XtencilDesigner.buildJarName( targetX );
		}
		JCreateJarDialog jcj = new JCreateJarDialog( jarFileBase );
		jcj.setXtlList(xtls);
		jcj.setPackages(  pkgs );
		jcj.setCurrentFrame( targetX );
		jcj.setLocationRelativeTo( this.parent );
		jcj.setVisible( true );
		jcj.dispose( );
	}

	@Override
	protected void xtencilCompileFinished( XtencilFrame xf, BuildXtencilTask xtencilTask, BuildEvent e ) {
		// The files are recorded before the base class handles completion, then the next frame is
		// started only while frames remain, which chains the compiles.
		this.builtXtencils.addAll(  xtencilTask.getXtencilsToCompile( ) );
		super.xtencilCompileFinished( xf, xtencilTask, e );
		if( this.buildQueue.size() != 0 ) {
			buildFromQueue( );
		}
	}

	@Override
	protected void buildComplete( ) {
		// Holding this back until the queue is drained makes the base completion run once for the
		// whole batch rather than once per frame.
		if( this.buildQueue.size() == 0 ) {
			super.buildComplete( );
		}
	}
	
	/**
	 * intentionally does nothing for the queued builder
	 */
	@Override
	protected void buildSuccessful( ) {
	}

	@Override
	protected void buildWindowClosed( ) {
		// buildErrors comes from the base class; any Throwable from createJar is wrapped as an
		// XDBuildException and handled here instead of escaping the window callback.
		if( this.buildingForJar ) {
			try {
				if( ! this.buildErrors ) {
					createJar( );
				}
			} catch (Throwable e) {
				XDBuildException be = new XDBuildException( "Failed to create JAR", e );
				handleException( be );
			}
		} 
	}

	public void setBuildForJar( boolean buildingJar, boolean xnetMode ) {
		this.buildingForJar = buildingJar;
		this.xnetMode = xnetMode;
	}


}
