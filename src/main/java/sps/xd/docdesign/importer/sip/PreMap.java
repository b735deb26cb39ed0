package sps.xd.docdesign.importer.sip;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

public class PreMap {

    public static final String CSV_EXTENSION = "csv";
    public static final String XTL_EXTENSION = "xtl";
    public static final String XLS_EXTENSION = "xls";
    public static final String DEFAULT_OUT_PATH = "result" + File.separator;

    /**
     * creates processedFiles structure with XTencils information from file, and
     * also generates the ExcelExceptionReport based on the expector.
     *
     */
    public void generateXtencilsAndReport() throws IOException {
        // All nulls: output goes to DEFAULT_OUT_PATH under the working directory, and FilterFiles
        // picks files through its no-argument lookup.
        generateXtencilsAndReport(null, null, null, null, false);
    }

    /**
     * Creates the processedFiles structure with XTencils information from xtl
     * files and also creates ExcelExceptionReport that is based on the expector
     *
     * @param reportName the name of the report file
     * @param extFilters xtl files that exists in extFilters directories will be
     * processed.
     * @param outPath outpath where results are stored.
     * @param vendor the vendor name
     * @param generateXTDoc if true XTDOC file will be also generated
     */
    public void generateXtencilsAndReport(String reportName, String[] extFilters, File outPath, String vendor, boolean generateXTDoc) 
            throws IOException {
        outPath=getOutPath(extFilters,outPath);
        // Logging is pointed at outPath before FileController is built, so everything from here on
        // lands there. Debug output goes only to the file; errors go to both the console and the
        // file.
        LogUtil.setDebugLoggingOptions(outPath, false, true);
        LogUtil.setErrorLoggingOptions(outPath, true, true);
        FileController fileController = new FileController(vendor, generateXTDoc, reportName, outPath,false);
        SipRecords sipRecords = fileController.getSipRecords();
        try {
            if (sipRecords != null && sipRecords.continueToProcess()) {
                processAllFiles(sipRecords, extFilters, outPath, generateXTDoc);
            }
        } finally {
            // The logs are closed on every path, including when there are no records or
            // processing stops.
            LogUtil.closeDebugAndError(true, true);
        }
    }

    //This method creates reports based only on import
    //It doesn't write to any xtencil file
    public File generateReportOnly(String reportName, File outPath, String vendor, boolean generateXTDoc) 
            throws IOException {
        outPath = getOutPath(null, outPath);
        LogUtil.setDebugLoggingOptions(outPath, false, true);
        LogUtil.setErrorLoggingOptions(outPath, true, true);
        FileController fileController = new FileController(vendor, generateXTDoc, reportName, outPath, true);
        SipRecords sipRecords = fileController.getSipRecords();//Notice that ProcessFiles was never called
        // Closed straight away because no files are processed in report-only mode.
        LogUtil.closeDebugAndError(true, true);
        if (sipRecords != null && sipRecords.getReportFile() != null) {
            return sipRecords.getReportFile();
        }
        // Null when there are no records or no report file was produced.
        return null;
    }

    private void processAllFiles(SipRecords sipRecords, String[] extFilters, File outPath, boolean generateXTDoc) {
        LinkedHashMap records = sipRecords.getSipRecords();
        LinkedHashMap edis = sipRecords.getEdiInformation();
        LinkedHashMap groups = sipRecords.getGroupInformation();
        //filesToProcessNames the list of the XTL files that will be processed
        Object[] filesToProcessNames = (extFilters != null && extFilters.length != 0) ? FilterFiles.getFilesToProcess(extFilters) : FilterFiles.getFilesToProcess();
        // Every name is logged before any file is processed. Each entry must be an XTLFile, or the
        // cast throws.
        for (Object filesToProcessName : filesToProcessNames) {
            LogUtil.out((XTLFile) filesToProcessName);
        }
        for (Object thisFile : filesToProcessNames) {
            ProcessFiles processFiles = new ProcessFiles(thisFile, records, edis, groups, generateXTDoc);
            processFiles.processFile(outPath);
        }
    }

    /**
     * An explicit outPath wins. Otherwise the result directory sits beside the first filter path:
     * with "/" as separator, "in/a.xtl" gives "in/result/".
     */
    private File getOutPath(String targetPaths[], File outPath) {
        if (outPath != null) {
            return outPath;
        }
        if (targetPaths == null || targetPaths.length <= 0) {
            return new File(DEFAULT_OUT_PATH);
        } else {            
            String firstPath = targetPaths[0];
            // lastIndexOf gives -1 when there is no separator, so the prefix kept is empty.
            int lastSlash = firstPath.lastIndexOf(File.separator) + 1;
            String newPath = firstPath.substring(0, lastSlash);
            return newPath.isEmpty() ? new File(DEFAULT_OUT_PATH) : new File(newPath, DEFAULT_OUT_PATH);
        }

    }

    public static void main(String[] args) throws IOException {
        PreMap preMap = new PreMap();
        preMap.generateXtencilsAndReport();
    }
}
