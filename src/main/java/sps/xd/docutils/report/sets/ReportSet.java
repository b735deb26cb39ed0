/*
 * Contract for a group of reports built from options fixed at construction. getReports returns the
 * reports as a list and may fail with I/O, URI, form-creation, report or file-format exceptions.
 */
package sps.xd.docutils.report.sets;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import sps.jformsgen.java.JavaFormCreationException;
import sps.xd.docutils.report.Report;
import sps.xd.docutils.report.ReportException;
import sps.xd.docutils.report.ReportProgressListener;
import sps.xml.helpers.FileFormatException;

/**
 * Defines a collection of reports, constructed with pre-set options.
 * 
 */
public interface ReportSet {
    
    /**
     * The listener receives progress while the reports are being assembled.
     */
    List<Report> getReports(ReportProgressListener reportProgressListener) 
            throws IOException, URISyntaxException, JavaFormCreationException, 
                       ReportException, FileFormatException;


}
