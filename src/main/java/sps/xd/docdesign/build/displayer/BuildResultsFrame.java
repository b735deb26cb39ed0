/*
 * Lays out a window for build feedback: a progress area at the top holding an optional status
 * label above a bar, a two-row grid in the middle for criteria and compilation result panels, and
 * an OK button at the bottom that disposes the window. The constructor creates every container,
 * and the add and set methods write into those containers. A ProgressMeter hooks itself in by
 * calling addProgressMeter. The bar and label are then re-placed whenever a new meter arrives.
 */
package sps.xd.docdesign.build.displayer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import sps.awt.swing.util.SwingUtil;

public class BuildResultsFrame extends JFrame {

	public BuildResultsFrame() {
		// Instance field initializers run before this body, so the frame is titled "Build Results"
		// and sized 640 by 200.
		init( DEFAULT_WIDTH, DEFAULT_HEIGHT );
	}

	/**
	 * Sets the text for display just above the progress meter.
	 * @param status The status message.
	 */
	public void setMessage( String status ) {
		// The first call creates the label and places it at the top of the progress area; later
		// calls only change its text, and invalidate marks the layout to be redone.
		if( this.msg == null ) {
			this.msg = new JLabel( status );
			this.progressContainer.add( this.msg, BorderLayout.NORTH );
		} else {
			this.msg.setText( status );
		}
		this.getContentPane( ).invalidate( );
	}
	
	/**
	 * Clears everything already in the progress area, including an earlier meter, before adding
	 * the new bar; the message label is put back above it.
	 */
	public JProgressBar addIndeterminateProgressMeter( ) {
		// The null check only guards removeAll; the add just below still needs the container that
		// the constructor always creates.
		if( this.progressContainer != null ) {
			this.progressContainer.removeAll( );
		}
		JProgressBar ip = new JProgressBar( );
		ip.setIndeterminate( true );
		this.progressContainer.add( ip, BorderLayout.CENTER );
		if( this.msg != null ) {
			this.progressContainer.add( this.msg, BorderLayout.NORTH );
			// Re-setting the same text reuses the setMessage path so the content pane is
			// invalidated after the rebuild.
			this.setMessage( this.msg.getText( ) );
		}
		return ip;
	}

	/**
	 * Removing the meter's component before adding it means registering the same meter twice
	 * leaves one bar; the bar goes in the centre under the message.
	 */
	public void addProgressMeter( ProgressMeter pm ) {
		if( this.progressContainer != null ) {
			this.progressContainer.remove( pm.getComponent( ) );
		}
		if( pm != null ) {
			this.progressContainer.add( pm.getComponent( ), BorderLayout.CENTER );
		}
		if( this.msg != null ) {
			this.setMessage( this.msg.getText( ) );
		}
	}

	public void addCriteriaResultsPanel( JPanel panel ) {
		if( panel != null && this.criteriaContainer != null ) {
			this.criteriaContainer.add( panel );
			// Each panel gets a 600 by 200 preferred size; the containers use BorderLayout and add
			// with no constraint fills the centre, so a later panel takes the place of an earlier
			// one.
			panel.setPreferredSize( new Dimension( 600, 200 ) );
			this.getContentPane( ).invalidate( );
		}
	}
	
	public void addCompilationResultsPanel( JPanel panel ) {
		if( panel != null && this.compilationContainer != null ) {
			this.compilationContainer.add( panel );
			panel.setPreferredSize( new Dimension( 600, 200 ) );
			this.getContentPane( ).invalidate( );
		}
	}
	
	private void init( int width, int height ) {
		this.setTitle( this.frameTitle );
		this.setSize( width, height );
		initPanels( );
		initControls( );
	}

	private void initPanels( ) {
		this.controlsContainer = new JPanel( new BorderLayout() );
		
		this.progressContainer = new JPanel( new BorderLayout( ) );
		
		// Two rows of one column give criteria results the upper half and compilation results the
		// lower half.
		this.buildResultsContainer = new JPanel ( new GridLayout( 2, 1 ) );
		this.criteriaContainer = new JPanel( new BorderLayout( ) );		
		this.buildResultsContainer.add( criteriaContainer );
		
		this.compilationContainer = new JPanel( new BorderLayout( ) );		
		this.buildResultsContainer.add( compilationContainer );
		this.getContentPane( ).setLayout( new BorderLayout( ) );
		this.getContentPane( ).add( this.progressContainer, BorderLayout.NORTH );
		this.getContentPane( ).add( this.buildResultsContainer, BorderLayout.CENTER );
		this.getContentPane( ).add( this.controlsContainer, BorderLayout.SOUTH );
	}
	
	private void initControls( ) {
		this.okButton = new JButton( "OK" );
		this.okButton.setPreferredSize( new Dimension( 30, 20 ) );
		this.okButton.addActionListener(
				new ActionListener() {
					// Implement the ActionListener interface for the "OK" button
					@Override
					public void actionPerformed( ActionEvent e ) {
						// A button's action command defaults to its text, so clicking OK matches
						// and closes the window.
						if ( e.getActionCommand( ).equals( "OK" ) ) {
							BuildResultsFrame.this.dispose( );
						}
					}
				}
		);
		this.controlsContainer.add( this.okButton, BorderLayout.SOUTH );
		this.okButton.requestFocus( );
	}

	
	/**
	 * Demo run: a meter with repeat off and tick ratio 2 fills after 200 ticks of about one second
	 * each, so the bar takes roughly 200 seconds to reach full.
	 */
	public static void main( String[] args ) {
		BuildResultsFrame brf = new BuildResultsFrame();
		ProgressMeter pm = new ProgressMeter( brf );
		brf.setMessage( "Building ..." );
		pm.setRepeat( false );
		pm.setTickRatio( 2 );
		pm.start( );
		
		brf.pack( );
		SwingUtil.centerFrameInScreen( brf );
		brf.setVisible( true );
	}
	
	protected String frameTitle = "Build Results";
	protected Container controlsContainer = null;
	protected Container progressContainer = null;
	protected Container buildResultsContainer = null;
	protected Container criteriaContainer = null;
	protected Container compilationContainer = null;
	protected JLabel msg = null;
	protected ProgressMeter pm = null;
	protected JButton okButton = null;

	private int DEFAULT_HEIGHT = 200;

	private int DEFAULT_WIDTH = 640;
}
