/*
 * Shows simulated progress with no real measure behind it: a background runnable calls tick about
 * once a second, advancing a counter that is mapped onto a 0 to 100 bar. The constructor registers
 * with the frame, which fetches the bar through getComponent, so the bar exists before start uses
 * it. In repeat mode the counter wraps to zero when full, otherwise it stops at full and ends the
 * loop. stop fills the bar and ends the loop at once.
 */
package sps.xd.docdesign.build.displayer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressMeter {
	public ProgressMeter( BuildResultsFrame frame ) {

		if( frame != null ) {
			frame.addProgressMeter( this );
		}
	}
	
	public void setRepeat( boolean repeat ) {
		this.repeat = repeat;
	}
	
	/**
	 * set the number of ticks that should occur for a full progress bar
	 * as a multiple of the 100 simulated progress ticks
	 * @param ratio
	 */
	public void setTickRatio( float ratio ) {
		// tick divides the counter by this ratio, so it sets how many ticks make one full bar.
		this.tickRatio = ratio;
	}
	
	public void start( ) {
		this.pb.setValue( 0 );
		this.currentProgress = 0;
		lazyInitProgressThread( );
		// Cleared at each start, so a restarted meter ticks again after an earlier stop.
		this.progressThread.done = false;
		// Each start runs a new thread over the same runnable.
		this.baseThread = new Thread( this.progressThread );
		this.baseThread.start( );
	}
	
	public void stop() {
		this.pb.setValue( this.MAX_PROGRESS );
		if( baseThread != null ) {
			this.progressThread.done( );
			// Interrupting wakes the one-second sleep, so the loop sees done without waiting out
			// the pause.
			this.baseThread.interrupt( );
			}
	}
	
	public boolean progressComplete() {
		// With ratio 2 the meter is complete at 200 ticks.
		return this.currentProgress >= this.MAX_PROGRESS*tickRatio;
	}
	public void tick( ) {
		this.currentProgress++;
		if( this.repeat ) {
			if( this.progressComplete( ) ) {
				this.currentProgress = 0;
			} 
		} else {
			if( this.progressComplete( ) ) {
				this.currentProgress = (int)(this.MAX_PROGRESS*tickRatio);
				// shut down progress thread 
				this.progressThread.done( );
			}
		}
		
		// With ratio 2 a count of 150 shows 75; once complete the bar shows 100, so a clamped
		// count of 200 never wraps to 0.
		int val = this.progressComplete( ) ? this.MAX_PROGRESS : ((int)(this.currentProgress/tickRatio)) % this.MAX_PROGRESS;
		
		this.pb.setValue( val );
	}
	
	JComponent getComponent( ) {
		if( this.pb == null ) {
			this.pb = new JProgressBar(  );
			JLabel progressLabel = new JLabel( "building" );
			progressLabel.setLabelFor(  this.pb );
			this.pb.setMinimum( 0 );
			this.pb.setMaximum( this.MAX_PROGRESS );
			this.pb.setValue( 0 );
		}
		return this.pb;
	}
	
	private void lazyInitProgressThread( ) {
		if( this.progressThread == null ) {
			this.progressThread = new DumbProgressThread(this);
		}
	}
	
	JProgressBar pb = null;
	JLabel label = null;
	
	boolean repeat = false;
	float tickRatio = 1;
	int MAX_PROGRESS = 100;
	
	Thread baseThread = null;
	DumbProgressThread progressThread = null;
	
	class DumbProgressThread implements Runnable {
		ProgressMeter pm;
		DumbProgressThread( ProgressMeter pm ) {
			this.pm = pm;
		}
		/**
		 * volatile so a done set by stop or tick on another thread is seen by the running loop.
		 */
		private volatile boolean done;
		public void run() {
			while( !done ) {
				this.pm.tick( );
				try {
					// An interrupt is swallowed and the loop simply re-checks done.
					Thread.sleep( 1000 );
				} catch( InterruptedException e ) {
				}
			}
		}
		
		public void done( ) {
			done = true;
		}
	}
	
	int currentProgress = 0;
	
}
