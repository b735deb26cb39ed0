/*
 * Imports an XData ".xsd" schema into a document and writes two linked ".xtl" files. doConversion
 * copies the caller's config and aliases "Source", "Target" and "MapBuilder" under this class's
 * keys. It then parses whichever side ends in ".xsd", preferring the source, and returns the
 * parsed document in the result. writeConversionResultToStandardLocation takes that result, reads
 * the same keys back and loads the other side's existing ".xtl". It then aligns names and the
 * package, adds source statements from the map builder file, and writes both documents into one
 * directory. isXdata decides each side only by its file suffix.
 */
package sps.xd.docdesign.converter.xdata;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.ImmutableConversionResult;
import sps.xd.docdesign.converter.mapbuilder.MapBuilderConverter;
import sps.xd.docdesign.util.JDocUtils;
import sps.xd.docdesign.util.XTLFileUtils;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.XtencilMaps;

public class XDXDataConversionAdapter extends ConversionAdapter {

    public static final String SRC_FILENAME = "SRC_FILENAME";
    public static final String MAPBUILDER_FILENAME = "MAPBUILDER_FILENAME";
    public static final String TGT_FILENAME = "TGT_FILENAME";

    public XDXDataConversionAdapter() {
    }

    public ConversionResult doConversion(Map myConfig, ConversionProgressListener listener) throws IOException {
        // Entries are copied into a new map, so the caller's map gains none of the alias keys.
        Map config = new HashMap();
        config.putAll(myConfig);
        config.put(SRC_FILENAME, ((String)myConfig.get("Source")));
        config.put(TGT_FILENAME, ((String)myConfig.get("Target")));
        config.put(MAPBUILDER_FILENAME, ((String)myConfig.get("MapBuilder")));

        // determine which file contains xdata
        String xdataFilename;
        // Source is tested first, so when both names end in ".xsd" the source file is the one
        // parsed.
        if(isXdata(new File((String)config.get(SRC_FILENAME)))) {
            xdataFilename = (String)config.get(SRC_FILENAME);
        }
        else if(isXdata(new File((String)config.get(TGT_FILENAME)))) {
            xdataFilename = (String)config.get(TGT_FILENAME);
        }
        else {
            throw new IOException("Please select at least one XData .xsd file to import.");
        }

        // determine java package and put to config
        config.put("Package", new XDataToJDocImpl().getJavaPackageName(xdataFilename));

        listener.notifyProgress(1, "Importing Xdata");
        XDataToJDoc converter = new XDataToJDocImpl();
        converter.addListener(listener);
        JDocument template;
        // try-with-resources closes the stream even if parse throws.
        try (FileInputStream xdataIn = new FileInputStream(xdataFilename)) {
            template = converter.parse(xdataIn, (String)config.get("Package"));
        }
        // The result holds the parsed document, an empty document list and the widened config that
        // the write step reads its file names from.
        return new ImmutableConversionResult(this, XtencilMaps.fromDocuments(ImmutableList.of(), template), config);
    }

    @Override
    public File writeConversionResultToStandardLocation(ConversionResult myResults, ConversionProgressListener listener) throws IOException {
        File srcFile = new File((String)myResults.getConfig().get(SRC_FILENAME));
        File tgtFile = new File((String)myResults.getConfig().get(TGT_FILENAME));
        JDocument xdataDoc ;
        JDocument templateDoc;
        JDocument xdataSideDoc;
        JDocument templateSideDoc;
        boolean differentPackage;
        // In both branches the parsed document is templateSideDoc. When the source is the schema,
        // the loaded target ".xtl" becomes templateDoc and xdataSideDoc, and its source names are
        // removed. When the target is the schema, the loaded source ".xtl" becomes templateDoc and
        // xdataDoc.
        if(isXdata(srcFile)) {
            templateSideDoc = xdataDoc = (JDocument)myResults.getResult().getTargetDocument();
            templateDoc = xdataSideDoc = XTLFileUtils.getJDoc(tgtFile);
            JDocUtils.removeSourceNames(xdataSideDoc);
            differentPackage = true;
        }
        else if(isXdata(tgtFile)) {
            templateSideDoc = xdataSideDoc = (JDocument)myResults.getResult().getTargetDocument();
            templateDoc = xdataDoc = XTLFileUtils.getJDoc(srcFile);
            differentPackage = false;
        }
        else {
            throw new IllegalStateException("neither src " + srcFile + " nor target " + tgtFile + " are xdata files");
        }

        // Either way the output directory is the parent of the ".xtl" input, because the target is
        // the ".xtl" side when differentPackage is true and the source otherwise.
        File outputDir = differentPackage ? tgtFile.getParentFile() : srcFile.getParentFile();

        // File names are taken before the javaName suffix is appended below. For a javaName of
        // "Order" the file is "Order.xtl" even though the document's javaName then becomes "Order"
        // plus the suffix.
        String srcXtlFilename = templateSideDoc.getProperty(DGEProperties.javaName.key) + ".xtl";
        File srcXtl = new File(outputDir, srcXtlFilename);

        String tgtXtlFilename = templateDoc.getProperty(DGEProperties.javaName.key) + ".xtl";
        File tgtXtl = new File(outputDir, tgtXtlFilename);

        // feedback
        File xdataSideXtl = differentPackage ? tgtXtl : srcXtl;
        // sourceFiles on xdataSideDoc names the file xdataDoc is written to. That is srcXtl when
        // the source is the schema and tgtXtl otherwise.
        String xsdDropped = differentPackage ? srcXtlFilename : tgtXtlFilename;
        xdataSideDoc.setProperty(DGEProperties.sourceFiles.key, xsdDropped);
	    String type = DocumentDefaults.getJavaNameSuffix(templateSideDoc);
	    String name = templateSideDoc.getProperty(DGEProperties.javaName.key) + type;
	    templateSideDoc.setProperty(DGEProperties.javaName.key, name);

        // The template document takes its package name from the parsed document.
        templateDoc.setProperty(DGEProperties.javaPackageName.key, templateSideDoc.getProperty(DGEProperties.javaPackageName.key));

        // set the <source> statements from the map builder file
	    connect(xdataDoc, xdataSideDoc, (String) myResults.getConfig().get(MAPBUILDER_FILENAME));
        listener.notifyProgress(80, "Set source statements");

        // write the target files
        XTLFileUtils.write(xdataDoc, differentPackage ? srcXtl : tgtXtl, DocumentDefaults.getEncoding());

        XTLFileUtils.write(xdataSideDoc, differentPackage ? tgtXtl : srcXtl, DocumentDefaults.getEncoding());
        listener.notifyProgress(100, "Wrote files");
        // Returns the path xdataSideDoc was written to.
        return xdataSideXtl;
    }

    /**
     * Does nothing when no "MapBuilder" entry was given. Any Throwable from MapBuilderConverter is
     * printed and swallowed, so the files are still written, just without source statements.
     */
    protected static void connect(JDocument xdataDoc, JDocument xdataSideDoc, String mapBuilderFilename) {
        if (mapBuilderFilename != null) {
            try {
                MapBuilderConverter.setSourceStatements(xdataDoc, xdataSideDoc, mapBuilderFilename);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static boolean isXdata(File file) {
        // Lower-casing and trimming make the test case-insensitive and ignore surrounding
        // whitespace. "Data.XSD " matches, and "data.xsd.bak" does not.
        return file.getPath().toLowerCase().trim().endsWith(".xsd");
    }

}
