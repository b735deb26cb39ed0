package sps.xd.docutils.report.sets;

/**
 * Defines the report options for the two-stage comparison reports.
 * 
 */
public interface TwoStageReportOptions {

    /**
     * Sender Xtencil map names.
     */
    Iterable<String> getSenderMaps();

    /**
     * Receiver Xtencil map names.
     */
    Iterable<String> getReceiverMaps();

}
