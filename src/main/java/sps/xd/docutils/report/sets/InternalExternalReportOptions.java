package sps.xd.docutils.report.sets;

import java.net.URI;
import java.util.List;

import sps.svn.SVN;
import sps.xd.docutils.XtencilMap;

/**
 * Defines the report options for the internal/external reports.
 * 
 */
public interface InternalExternalReportOptions {
    
    /**
     * The map for the current report.
     */
    XtencilMap getMap();

    /**
     * Internal takes precedence: when both flags are set, only the internal reports are built, and
     * when neither is set the report list is empty.
     */
    boolean isInternalReport();
    boolean isExternalReport();
    /**
     * Only read for internal reports, and it has an effect only when getVersionControl returns a
     * handle.
     */
    boolean isRevisionReport();
    Integer getRevisionReportLatestRevLimit();
    
    /**
     * Optional URIs for the XTL that exist in the map (to be examined for the last revision).
     */
    List<URI> getMapXtlURIs();
    
    /**
     * Optional version control handle.
     */
    SVN getVersionControl();

}
