/*
 * Collects the report options from a modal dialog: either an internal report, which may include
 * revision history limited to the last N revisions or covering all of them, or an external report.
 * The private constructor builds the Swing controls, and the public constructors add the map along
 * with either a designer window or a fixed list of map XTL URIs. SVN access and the XTL URI list
 * are each computed on first request and then cached behind a flag, so later calls return the same
 * result, even when it is null. reportRunnerErrors relies on the SVN configuration created by
 * getVersionControl.
 */
package sps.xd.docdesign.report;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.tigris.subversion.javahl.ClientException;

import sps.svn.SVN;
import sps.xd.docdesign.XDSVNConfig;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.report.ReportLogMessage;
import sps.xd.docutils.report.sets.InternalExternalReportOptions;
import sps.xd.swing.XDSwingUtil;

/**
 * Prompt for report creation options.
 */
public class ReportOptionsPrompt extends ReportPromptBase implements InternalExternalReportOptions {

	protected XtencilDesigner xd = null;
  // new report
  protected final JRadioButton
    newReportButton;
  protected final JCheckBox
    newReportVersions;
  protected final JRadioButton
    newReportVersions_allRevisions,
    newReportVersions_latestXRevisions;
  protected final JTextField
    newReportVersions_latestRevisionsCount;

  // external report
  protected final JRadioButton externalReportButton;

  private XtencilMap map;
  private boolean svnInitialized = false;
  private SVN svn = null;
  private XDSVNConfig svnConfig;

  private boolean mapXtlURIsInitialized = false;
  private List<URI> mapXtlURIs = null;

  private ReportOptionsPrompt(Frame parentFrame) {
    super(parentFrame, "Report Options");

    dialog.setLayout(new MigLayout());

    // what kind of report to generate
    dialog.add(new JLabel("Select which report to create:"), new CC().wrap());
    dialog.add(newReportButton = new JRadioButton("Internal Report", true), new CC().wrap());
    // The revision checkbox is indented by one radio-button width and the revision choices by two,
    // so each option sits under the control it depends on.
    int radioButtonSize = XDSwingUtil.getRadioButtonSize(newReportButton);
    dialog.add(newReportVersions = new JCheckBox("Include revision history"), new CC().gap(radioButtonSize+"px").wrap());
    dialog.add(newReportVersions_latestXRevisions = new JRadioButton("last"), new CC().gap((2*radioButtonSize)+"px").split());
    // The count field starts at 5, but neither revision radio button is selected at first.
    dialog.add(newReportVersions_latestRevisionsCount = new JTextField("5"), new CC().minWidth("30lp").gapLeft("related"));
    JLabel lbl;
    dialog.add(lbl=new JLabel("revisions"), new CC().wrap());
    XDSwingUtil.selectOnEdit(newReportVersions_latestRevisionsCount, newReportVersions_latestXRevisions);
    XDSwingUtil.focusAndSelectAllOnClick(newReportVersions_latestXRevisions, newReportVersions_latestRevisionsCount);
    dialog.add(newReportVersions_allRevisions = new JRadioButton("all revisions"), new CC().gap((2*radioButtonSize)+"px").wrap());
    XDSwingUtil.linkEnabledTo(newReportVersions, newReportVersions_latestXRevisions, newReportVersions_latestRevisionsCount, lbl, newReportVersions_allRevisions);
    XDSwingUtil.linkEnabledTo(newReportButton, newReportVersions);
    dialog.add(externalReportButton = new JRadioButton("External Report"), new CC().wrap());
    // There are two separate groups, one for the report kind and one for the revision range, so
    // choosing a range never clears the report kind.
    XDSwingUtil.buttonGroup(newReportButton, externalReportButton);
    XDSwingUtil.buttonGroup(newReportVersions_latestXRevisions, newReportVersions_allRevisions);

    init();

    dialog.setResizable(false);
    dialog.pack();
  }

  /**
   * Only this constructor sets xd, so the other constructor's instances must never need the
   * designer-based lookups.
   */
  public ReportOptionsPrompt(XtencilDesigner xd) {
    this((Frame)xd);
    this.xd = xd;
		this.map = xd.toXtencilMap();
  }

  public ReportOptionsPrompt(XtencilMap map, List<URI> mapXtlURIs) {
    this((Frame)null);
    this.mapXtlURIs = mapXtlURIs;
    // Marking the URIs as initialized stops getMapXtlURIs from querying the designer, which is
    // null here.
    this.mapXtlURIsInitialized = true; // we have given the uris
    this.map = map;
  }

	public XtencilMap getMap(){
		return map;
	}

  public SVN getVersionControl() {
    // only lazy-init because prompting might irritate the user, and we don't want to butt ahead of their actions
    if (!svnInitialized) {
      svnConfig = new XDSVNConfig("Implementation Map Repository", "sps.xd.svn.impl", "spsc-cvs");
      if (svnConfig.doFirstRunConfig(xd)) {
        svn = new SVN(new File("svnconfig/"), svnConfig);
      } else {
        JOptionPane.showMessageDialog(xd, "Skipping Revision Report due to aborted SVN configuration");
      }
      // The flag is set even after an aborted configuration, so the user is prompted only once and
      // later calls return null.
      svnInitialized = true;
    }
    // this may return null if the user cancels the dialog
    return svn;
  }

  /**
   * Handle errors returned from the report runner.  Messages caused by SVN client exceptions are passed on to
   * the SVN configuration to handle an invalid working copy
   * @param errors the log messages from the report runner
   */
  @Override
  public void reportRunnerErrors(List<ReportLogMessage> errors) {
    for (ReportLogMessage msg : errors) {
			if (msg.getCause() instanceof ClientException) {
        svnConfig.handleInvalidWorkingCopyException(dialog, (ClientException)msg.getCause());
      }
    }
  }

  public boolean isInternalReport(){
    return newReportButton.isSelected();
  }

  public boolean isExternalReport(){
    return externalReportButton.isSelected();
  }

  public boolean isRevisionReport(){
    return newReportVersions.isSelected();
  }

  public List<URI> getMapXtlURIs() {
		// The result is cached even when it is null or empty, so the warning appears at most once.
		if (!mapXtlURIsInitialized) {
			mapXtlURIs = getMapXtlURIs(xd);
			if (mapXtlURIs == null || mapXtlURIs.isEmpty()) {
				JOptionPane.showMessageDialog(xd, "Map XTLs could not be found. Some reports may be skipped.");
			}
			mapXtlURIsInitialized = true;
		}
		return mapXtlURIs;
	}

	/**
	 * Lists the target XTL first and then each source XTL. An IOException on any file makes the
	 * whole result null rather than a partial list.
	 */
	protected static List<URI> getMapXtlURIs(XtencilDesigner xd) {
		List<URI> ret = new LinkedList<URI>();
		if (xd.getLinkModel() != null) {
			XtencilFrame targetXtl = xd.getLinkModel().getTargetXtencil();
			if (targetXtl != null) {
				try {
					ret.add(targetXtl.getFile().toURI());
				} catch (IOException e) {
					return null;
				}
			}
		}
		for (XtencilFrame sourceXtl : xd.getSourceFrames()) {
			try {
				ret.add(sourceXtl.getFile().toURI());
			} catch (IOException e) {
				return null;
			}
		}
		return ret;
	}

  /**
   * For example, with "last" selected and the field holding 5, this returns 5. A text such as
   * "abc", or a selection of "all revisions" or no selection, returns null, meaning no limit.
   */
  public Integer getRevisionReportLatestRevLimit() {
    if (newReportVersions_latestXRevisions.isSelected()) {
      try {
        return Integer.parseInt(newReportVersions_latestRevisionsCount.getText());
      } catch (NumberFormatException e) {
        // not a number: no limit
      }
    }
    return null;
  }
}
