/*
 * Standalone window for running map reports, backed by an SVN client that the constructor sets up
 * before building the UI. The single-map path opens a dialog where the user types or browses a
 * repository URI with an optional @revision suffix. It then checks that map out through
 * XtencilMapSVN and shows an options prompt built from it. The consolidated path opens the
 * two-stage prompt without map completion. Both paths end in doReport, which passes the prompt and
 * its report set to ReportGenerator together with report.html in the working directory.
 */
package sps.xd.docdesign.report;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClient;

import sps.jformsgen.java.JavaFormCreationException;
import sps.svn.SVN;
import sps.svn.swing.SVNFileChooser;
import sps.xd.Resources;
import sps.xd.docdesign.XDApp;
import sps.xd.docdesign.XDSVNConfig;
import sps.xd.docutils.report.sets.InternalExternalReportSet;
import sps.xd.docutils.report.sets.ReportSet;
import sps.xd.docutils.report.sets.TwoStageReportSet;
import sps.xd.docutils.svn.XtencilMapSVN;
import sps.xml.helpers.FileFormatException;

/**
 * Standalone window for running xtencil map reports without the rest of XD.
 */
public class XtencilReporting {

	/**
	 * Root that the repository browser starts from; the single-map dialog also accepts any URI
	 * typed by hand.
	 */
	protected URI repoUri;
	protected SVN svn;
	protected SVNClient client;
	
    protected JFrame frame;
    
    protected JLabel xrLabel;
    protected JButton singleMapButton;
    protected JButton consolidatedButton;
    protected JButton quitButton;

	/**
	 * SVN access is set up before any window exists, so a configuration or client failure throws
	 * out of the constructor and main reports it instead of showing the frame.
	 */
	public XtencilReporting() throws URISyntaxException, ClientException, IOException {
		super();
		
		XDSVNConfig conf = new XDSVNConfig("Implementation Map Repository", "sps.xd.svn.impl", "svn-host.example");
		
		// The config directory is resolved against the working directory.
		svn = new SVN(new File("svnconfig/"), conf);
		repoUri = new URI("svn+ssh://svn-host.example/svn/imp/trunk/maps/");
		client = svn.getClient();
		
		frame = new JFrame("Xtencil Reporting");
		
		initComponents();
		initLayout();
		
		frame.pack();
		frame.setLocationRelativeTo(null);
		
		// Closing disposes the frame rather than exiting, so the application ends once no windows
		// remain.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		frame.setVisible(true);
	}
	
	protected void initComponents(){
		BufferedImage xrImage;

        try {
        	// An IOException while reading the banner image falls back to a text label instead of
        	// stopping startup.
        	xrImage = ImageIO.read(Resources.get("images/xr.png"));
        	xrLabel = new JLabel(new ImageIcon(xrImage));
		} catch (IOException e) {
			e.printStackTrace();
			xrLabel = new JLabel("<image not found>");
		}
        
        singleMapButton = new JButton("Single Map Report");
        consolidatedButton = new JButton("Consolidated Report");
        quitButton = new JButton("Quit");
        
        // Derived from the current button font, so size and family are kept and only bold is
        // added.
        Font buttonFont = singleMapButton.getFont().deriveFont(Font.BOLD);
        singleMapButton.setFont(buttonFont);
        consolidatedButton.setFont(buttonFont);
        quitButton.setFont(buttonFont);
        
        singleMapButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doSingleReport(frame);
			}
        });
        consolidatedButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Passing a null map cache leaves the sender and receiver areas without
				// completion.
				TwoStageReportOptionsPrompt reportOptionsPrompt = new TwoStageReportOptionsPrompt(frame, null);
				
				doReport(frame, reportOptionsPrompt, new TwoStageReportSet(reportOptionsPrompt)); 
			}
        });
        
        quitButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
        });
	}
	
	protected void initLayout(){
		frame.setLayout(new MigLayout());
		
		// span and wrap put the banner alone on the first row, and pushX on the description label
		// gives spare width to the second column.
		frame.add(xrLabel, new CC().span().growX().pushX().wrap());
		frame.add(singleMapButton, new CC().gapTop("related").growX());
		frame.add(new JLabel("Report on the read and write side of a single map"), new CC().growX().pushX().wrap());
		frame.add(consolidatedButton, new CC().growX().wrap());

		frame.add(quitButton, new CC().growX());
		
		// Not resizable, so the packed size chosen from the banner and buttons is kept.
		frame.setResizable(false);
	}

	public static void main(String[] args) throws IOException, ClientException, URISyntaxException, JavaFormCreationException{
		// Application-wide setup runs before any window is created.
		XDApp.init();
		try {
			new XtencilReporting();
		} catch(Exception e){
			String errDesc = "Failed to start Xtencil Reporting";
			
			if(e instanceof ClientException)
				errDesc = "Failed to initialize version control";
			
			JOptionPane.showMessageDialog(null, errDesc + ":\n" + e.getLocalizedMessage(), "Xtencil Reporting Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void doSingleReport(Frame owner){
		// Modal, so doSingleReport returns only after this dialog is disposed.
		final JDialog dialog = new JDialog(owner, "Single Map Report", true);
		dialog.setLayout(new MigLayout());
		
		final JTextField mapTextField = new JTextField();
		
		JButton mapChooserButton = new JButton("...");
		mapChooserButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				XRSVNFileChooser fc = new XRSVNFileChooser(client, repoUri);
				
				if(fc.showDialog(dialog) == SVNFileChooser.ChooserResult.OK){
					// A null selection leaves the field text unchanged.
					String mapUri = fc.getSelectedUriRevision();
					if(mapUri!=null)
						mapTextField.setText(mapUri);
				}
			}
		});
		
		final JButton runButton = new JButton("Ok");
		runButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try {
					String text = mapTextField.getText();
					String uris = text;
					String revision = null;
					
					// input has the form <uri>[@<revision>]
					int indexOfAt = text.indexOf('@');
					
					// Splits at the first @: "maps/a.xml@1234" gives URI "maps/a.xml" and revision
					// "1234", while text with no @ keeps the whole text as URI and a null
					// revision.
					if(indexOfAt!=-1)
						uris = text.substring(0, indexOfAt);
					
					if(indexOfAt!=-1 && text.length()>=indexOfAt+1)
						revision = text.substring(indexOfAt+1);
					
					Revision rev = null;
					// A null or empty suffix, as with a trailing @, means HEAD; a non-numeric
					// suffix shows an error and keeps the dialog open.
					if(revision!=null && !revision.isEmpty()){
						try{
							rev = Revision.getInstance(Long.parseLong(revision));
						} catch(NumberFormatException nfe){
							JOptionPane.showMessageDialog(dialog, "The revision number `" + revision + "` is invalid", "Invalid Revision", JOptionPane.ERROR_MESSAGE);
							
							return;
						}
					} else
						rev = Revision.HEAD;
					
					// Only the URI part is trimmed; a syntax error falls to the catch below and is
					// shown as a report failure.
					URI mapUri = new URI(uris.trim());
					
					// The dialog closes only on a true result, so a declined or failed report
					// leaves it open for another try.
					if(runSingleReport(dialog, mapUri, rev))
						dialog.dispose();
				} catch (Exception e1) {
					e1.printStackTrace();
					
					JOptionPane.showMessageDialog(dialog, "Failed to create report: " + e1.getLocalizedMessage(), "Error Creating Report", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		
		dialog.add(new JLabel("Map:"));
		dialog.add(mapTextField, new CC().minWidth("300lp").pushX().growX());
		dialog.add(mapChooserButton, new CC().wrap());
		
		// split and span put Ok and Cancel together on the last row, and the tags let MigLayout
		// order them by platform convention.
		dialog.add(runButton, new CC().split().span().tag("ok"));
		dialog.add(cancelButton, new CC().tag("cancel"));
		
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
	
	/**
	 * Checks the map out at the given revision, builds the options prompt from the checked-out
	 * copy and its version control URIs, and returns doReport's result.
	 */
	public boolean runSingleReport(Window owner, URI map, Revision revision) throws IOException, URISyntaxException, ClientException, JavaFormCreationException, FileFormatException{
		XtencilMapSVN mapRepo = null;
		
		try {
			// The wait cursor covers only the checkout, and finally restores it even when the
			// checkout throws; that exception then propagates to the Ok handler's error dialog.
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			mapRepo = XtencilMapSVN.fromSVN(svn, map, revision);
		} finally {
			owner.setCursor(Cursor.getDefaultCursor());
		}
		
		ReportOptionsPrompt reportOptionsPrompt = new ReportOptionsPrompt(mapRepo, mapRepo.getMapVersionControlURIs());
		// Runs with a null owner window, while the consolidated path passes the main frame.
		return doReport(null, reportOptionsPrompt, new InternalExternalReportSet(reportOptionsPrompt));
	}
	
	/**
	 * @return the result of handling the report set
	 */
	public boolean doReport(Window owner, ReportPromptBase reportPrompt, ReportSet reportSet){
		// An empty path is made absolute so the report is written to the working directory.
		File pwd = new File("").getAbsoluteFile();
		
		// The report file is report.html in that directory; for example, run from /work it is
		// /work/report.html.
		return ReportGenerator.handleReportSet(owner, new File(pwd, "report.html"), reportPrompt, reportSet);
	}
	
	/**
	 * Repository browser that adds a note about revisions below the standard chooser layout.
	 */
	protected class XRSVNFileChooser extends SVNFileChooser {

		public XRSVNFileChooser(SVNClient client, URI root) {
			super(client, root);
		}

		@Override
		protected void layoutComponents(){
			// The base layout runs first, so the note is added after its components and appears
			// last.
			super.layoutComponents();
			
			add(new JLabel("Note: most recent revision is not necessarily the revision in production"), new CC().span());
		}
	}
}
