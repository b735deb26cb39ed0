/*
 * Imports a database table as a JDocument and writes it out as an .xtl file. doConversion copies
 * connection and table settings from the params map into a DBConverterConfig, lets DBToJDocImpl
 * parse it while reporting to the progress listener, and wraps the parsed document as the target
 * of an ImmutableConversionResult with no source documents.
 * writeConversionResultToStandardLocation then takes that target document back out, resolves a
 * directory from its package and java name properties, and writes the file there.
 */
package sps.xd.docdesign.converter.db;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import sps.deployer.xtencil.XtlLocator;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.ImmutableConversionResult;
import sps.xd.docdesign.util.XTLFileUtils;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.XtencilMaps;

public class XDDBConversionAdapter extends ConversionAdapter {
    /**
     * Keys looked up in the params map by doConversion, except the two DRIVER_ constants, which
     * hold JDBC driver class names.
     */
    public final static String TABLE_NAME = "Table Name";
    public final static String SCHEMA = "Schema";
    public final static String DRIVER = "Driver";
    public final static String DRIVER_ORACLE = "oracle.jdbc.driver.OracleDriver";
    public final static String DRIVER_MSSQLSERVER = "weblogic.jdbc.mssqlserver4.Driver";
    public final static String URL = "Database URL";
    public final static String USN = "User";
    public final static String PWD = "Password";
    public final static String DB_NAME = "Connection Name";
    public final static String IS_TARGET = "Target";

    @Override
    public ConversionResult doConversion(Map params,
                                         ConversionProgressListener progressListener)
            throws IOException {
        progressListener.notifyProgress(1, "Importing DB Table");
        DBConverterConfig dbConverterConfig = new DBConverterConfig();

        dbConverterConfig.setDriver((String) params.get(DRIVER));
        dbConverterConfig.setUrl((String) params.get(URL));
        dbConverterConfig.setSchema((String) params.get(SCHEMA));
        dbConverterConfig.setUsn((String) params.get(USN));
        dbConverterConfig.setPwd((String) params.get(PWD));
        dbConverterConfig.setTable((String) params.get(TABLE_NAME));
        dbConverterConfig.setPkg((String) params.get("Package"));
        dbConverterConfig.setDbName((String) params.get(DB_NAME));
        // String.valueOf turns a missing entry into "null", which parseBoolean reads as false, so
        // the flag is true only when the value prints as "true" in any letter case.
        dbConverterConfig.setTarget(Boolean.parseBoolean(String.valueOf(params.get(IS_TARGET))));
        DBToJDocImpl dbToJDoc = new DBToJDocImpl();
        dbToJDoc.addListener(progressListener);
        JDocument newJDocument = dbToJDoc.parse(dbConverterConfig);
        // The empty list means no source documents; the parsed document becomes the result's
        // target document.
        return new ImmutableConversionResult(this, XtencilMaps.fromDocuments(ImmutableList.<JDocument>of(), newJDocument), params);
    }


    @Override
    public File writeConversionResultToStandardLocation(ConversionResult conversionResult,
                                                        ConversionProgressListener progressListener)
            throws IOException {
        JDocument document = (JDocument) conversionResult.getResult().getTargetDocument();
        // The locator key joins package and java name, e.g. package "a.b" and name "orders" give
        // "a.b.orders".
        File startDir = XtlLocator.getOrCreateDirs(document.getProperty(DGEProperties.javaPackageName.key) + "." +
                document.getProperty(DGEProperties.javaName.key), XtlLocator.LocatorType.FI);
        // The file is placed in the parent of the located directory and named after the java name,
        // e.g. "orders.xtl".
        File xtl = new File(startDir.getParent(), document.getProperty(DGEProperties.javaName.key) +
                ".xtl");
        progressListener.notifyProgress(80, "Writing file");
        XTLFileUtils.write(document, xtl, DocumentDefaults.getEncoding());
        progressListener.notifyProgress(100, "Wrote files");
        return xtl;

    }

}
