/*
 * Loads each named sender and receiver map while reporting progress, then registers them as two
 * stages of a MultiStage that relates entities through a label-based resolver. It returns a
 * consolidated report followed by one link report per map, senders first. The order in which the
 * stages are registered depends on whether the first sender map's target document has a matching
 * owner value. Loading fails with ReportException when a map can't be found or has no source
 * documents. dbg prints the stage relations to the console, and main renders a fixed
 * sender/receiver set to a temporary HTML file and opens it.
 */
package sps.xd.docutils.report.sets;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.Visitor;
import sps.editdoc.factory.DGEProperties;
import sps.jformsgen.java.JavaFormCreationException;
import sps.xd.docdesign.report.ReportGenerator;
import sps.xd.docdesign.report.ReportProgress;
import sps.xd.docutils.Entities;
import sps.xd.docutils.MapSide;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.XtencilMaps;
import sps.xd.docutils.multistage.MapStage;
import sps.xd.docutils.multistage.MultiStage;
import sps.xd.docutils.multistage.related.LabelRelatedEntityResolver;
import sps.xd.docutils.report.Report;
import sps.xd.docutils.report.ReportException;
import sps.xd.docutils.report.ReportProgressListener;
import sps.xd.docutils.report.ReportRunner;
import sps.xd.docutils.report.reports.ConsolidatedReport;
import sps.xd.docutils.report.reports.LinkReport;
import sps.xml.helpers.FileFormatException;

/**
 * Defines a two-stage report that compares sender and receiver maps.
 * 
 */
public class TwoStageReportSet implements ReportSet {

    private TwoStageReportOptions options;
    /**
     * Gates the console dump at the end of getReports.
     */
    private boolean debug = false;

    public TwoStageReportSet(TwoStageReportOptions options) {
        this.options = options;
    }

    /**
     * Checks if the document is part of the SIP.
     * 
     * @param document
     *            the document to check
     * @return If the document's owner is SPS.
     */
    public static boolean isSIPDocument(Document document) {
        // The owner property is cast to String. A null owner gives false, because equals is called
        // on the literal.
        String owner = (String) document.getProperty(DGEProperties.owner.key);
        return "SPS".equals(owner) || "SPS Commerce".equals(owner);
    }

    /**
     * Load the map.
     * 
     */
    protected static XtencilMap getXtencilMapImpl(String xtencilName) throws ReportException, IOException,
            URISyntaxException, JavaFormCreationException, FileFormatException {
        try {
            // Only FileNotFoundException is turned into a ReportException naming the map; other
            // I/O errors propagate unchanged.
            XtencilMap map = XtencilMaps.loadFromName(xtencilName);
            // A map without source documents is rejected, since comparison needs its read side.
            if (Iterables.isEmpty(map.getSourceDocuments())) {
                throw new ReportException("Unable to find linked read-side documents in " + xtencilName);
            }

            return map;
        } catch (FileNotFoundException e) {
            throw new ReportException("Unable to find the map " + xtencilName, e);
        }
    }

    /**
     * Performs intermap analysis and collects the subreports.
     */
    @Override
    public List<Report> getReports(ReportProgressListener reportProgressListener) throws IOException,
            URISyntaxException, JavaFormCreationException, ReportException, FileFormatException {

        // Both option iterables are walked twice, once to count and once to load, so they must be
        // re-iterable. When both are empty the loops never divide by zero.
        int total = Iterables.size(options.getSenderMaps()) + Iterables.size(options.getReceiverMaps());
        int i = 0;

        List<XtencilMap> senderXtencilMaps = new LinkedList<XtencilMap>();
        for (String xtn : options.getSenderMaps()) {
            // Multiplying before dividing keeps the integer percentage from truncating to 0. For
            // example, 1 sender and 3 receivers report 0, 25, 50 and 75.
            reportProgressListener.reportProgress(100 * i++ / total, "Locating " + xtn);
            senderXtencilMaps.add(getXtencilMapImpl(xtn));
        }

        List<XtencilMap> receiverXtencilMaps = new LinkedList<XtencilMap>();
        for (String xtn : options.getReceiverMaps()) {
            reportProgressListener.reportProgress(100 * i++ / total, "Locating " + xtn);
            receiverXtencilMaps.add(getXtencilMapImpl(xtn));
        }

        List<Report> reports = new LinkedList<Report>();

        MultiStage multiStage = new MultiStage(new LabelRelatedEntityResolver());
        MapStage senderStage, retailerStage;
        // When the first sender map targets a SIP-owned document, the receiver stage is registered
        // before the sender stage. An empty sender list falls into the else branch.
        if (!senderXtencilMaps.isEmpty()
                && isSIPDocument(Iterables.getFirst(senderXtencilMaps, null).getTargetDocument())) {
            retailerStage = multiStage.addStage("receiver", receiverXtencilMaps);
            senderStage = multiStage.addStage("sender", Lists.newArrayList(senderXtencilMaps));
        } else {
            senderStage = multiStage.addStage("sender", Lists.newArrayList(senderXtencilMaps));
            retailerStage = multiStage.addStage("receiver", receiverXtencilMaps);
        }

        // The consolidated comparison comes first, then link reports for senders, then for
        // receivers.
        reports.add(new ConsolidatedReport(multiStage, senderStage, retailerStage));
        for (XtencilMap map : senderXtencilMaps) {
            reports.add(new LinkReport(map));
        }
        for (XtencilMap map : receiverXtencilMaps) {
            reports.add(new LinkReport(map));
        }

        // suppress print outs
        if (debug && Iterables.getFirst(senderXtencilMaps, null) != null) {
            dbg(multiStage, Iterables.getFirst(senderXtencilMaps, null), retailerStage);
        }
        return reports;
    }

    /**
     * Prints the source-side entities of the retailer maps with their related entities, then the target-side
     * entities of the given map with their multistage-related linked entities, indented by level.
     */
    public static void dbg(final MultiStage multiStage, final XtencilMap writeXtencilMap,
            final MapStage retailerStage) {
        // Walks the source documents of every receiver map, printing each entity label and then
        // its related entities prefixed with "~".
        for (XtencilMap xtencilMap : retailerStage.getMaps()) {
            for (Document document : xtencilMap.getSourceDocuments()) {
                document.traverse(new Visitor() {
                    @Override
                    public boolean visit(Entity entity) {
                        indent(entity, "\t");
                        System.out.println(entity.getLabel());

                        for (Entity e2 : multiStage.getRelatedEntities(entity)) {
                            indent(e2, "\t");
                            System.out.println("~ " + e2.getLabel());
                        }
                        return super.visit(entity);
                    }
                });
            }
        }

        // For the given map's target document, prints each label with its root's Java package,
        // then the multistage-related linked entities in the receiver stage, prefixed with "->".
        writeXtencilMap.getTargetDocument().traverse(new Visitor() {
            @Override
            public boolean visit(Entity entity) {
                indent(entity, "\t");
                System.out.println(entity.getLabel() + " "
                        + entity.getRoot().getProperty(DGEProperties.javaPackageName.key));
                for (Entity e2 : multiStage.getMultistageRelatedLinkedEntities(entity, retailerStage, MapSide.TARGET)) {
                    indent(e2, "\t");
                    System.out.println("-> " + e2.getLabel() + " (" + Entities.getFullyQualifiedJavaName(e2) + "/"
                            + e2.getRoot().getProperty(DGEProperties.javaPackageName.key) + ")");
                }
                return super.visit(entity);
            }
        });
    }

    /**
     * Write out text to indicate levels (add an additional key string for each level).
     */
    private static void indent(Entity entity, String ind) {
        // Starts from the parent, so a root prints no indent and an entity at depth N gets N
        // copies of ind.
        entity = entity.getParent();
        while (entity != null) {
            System.out.print(ind);
            entity = entity.getParent();
        }
    }

    /**
     * Runs the set with one sender and three receiver names, writing through a ReportRunner into a
     * temporary .html file, and then opens that file.
     */
    public static void main(String[] args) throws IOException, URISyntaxException, JavaFormCreationException,
            InterruptedException, XMLStreamException, ReportException, FileFormatException {

        final String[] retailerMapNames = new String[] { "conglomerate.groupOne.retailerOne.v700.e4050.co.in.inFedsWrite",
                "H074RetailerTwo.v700.co.inDRE.inFedsWrite", "retailerThree.v700.e4010.co.inDRE.inFedsWrite" };

        File tf = File.createTempFile("report", ".html");
        PrintWriter tw = new PrintWriter(new FileWriter(tf));
        ReportRunner rp = new ReportRunner(tw);
        rp.run(new TwoStageReportSet(new TwoStageReportOptions() {
            @Override
            public Iterable<String> getSenderMaps() {
                return Arrays.asList("formats.supplierOne.v700.in.inSipWrite");
            }

            @Override
            public Iterable<String> getReceiverMaps() {
                return Arrays.asList(retailerMapNames);
            }
        }).getReports(new ReportProgress(null)));
        // The runner is closed before the PrintWriter it writes to, and the file is shown only
        // after both are closed.
        rp.close();
        tw.close();

        ReportGenerator.showReport(tf.getAbsolutePath());
    }
}
