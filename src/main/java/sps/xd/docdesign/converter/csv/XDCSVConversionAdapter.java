/*
 * Reads a CSV file into a new JDocument through CSVToJDoc, using the settings in config, and wraps
 * that document and the same config in a conversion result.
 */
package sps.xd.docdesign.converter.csv;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Map;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionAdapter;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.ImmutableConversionResult;
import sps.xd.docutils.XtencilMaps;

/**
 * Imports a CSV file through CSVToJDoc. The result is written by the inherited
 * writeConversionResultToStandardLocation.
 */
public class XDCSVConversionAdapter extends ConversionAdapter {

    @Override
    protected ConversionResult doConversion(Map config, ConversionProgressListener progressListener)
            throws IOException {
        // Progress is reported only once, at 1 percent, before the parse starts.
        progressListener.notifyProgress(1, "Importing CSV");
        JDocument newJDocument = new CSVToJDoc().parse(config);
        // An empty list goes in as the first argument, so newJDocument is the only document given
        // to XtencilMaps.fromDocuments.
        return new ImmutableConversionResult(this, XtencilMaps.fromDocuments(ImmutableList.<JDocument>of(), newJDocument), config);
    }
}
