/*
 * Builds the list of reports for one map, choosing either an internal set (element tree, optional
 * revision, links, lookups, code, table, work description, properties, alternate names) or a
 * smaller external set (table, tree, lookups, links) from the options. The table report is
 * assembled from column objects: for each side, source then target, one entity column, followed by
 * detail columns after the side whose document supplies the rows. The detail columns read entity
 * properties. The start-position column keeps a running sum between rows, so it relies on one
 * table handling its rows in order.
 */
package sps.xd.docutils.report.sets;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import sps.busdoc.xtlType.XTLTypeHelper;
import sps.busdoc.xtlType.XTLTypes;
import sps.doc.entity.Document;
import sps.doc.entity.Element;
import sps.doc.entity.Entity;
import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Lookup;
import sps.editdoc.jdoc.JEntity;
import sps.svn.SVN;
import sps.xd.docutils.Documents;
import sps.xd.docutils.Entities;
import sps.xd.docutils.FlatteningEntityIterable;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;
import sps.xd.docutils.MapSide;
import sps.xd.docutils.XtencilMap;
import sps.xd.docutils.XtencilType;
import sps.xd.docutils.report.Report;
import sps.xd.docutils.report.ReportException;
import sps.xd.docutils.report.ReportProgressListener;
import sps.xd.docutils.report.ReportRunner;
import sps.xd.docutils.report.ReportStatus;
import sps.xd.docutils.report.reports.AlternateNamesReport;
import sps.xd.docutils.report.reports.BasicElementTreeReport;
import sps.xd.docutils.report.reports.EntityCodeReport;
import sps.xd.docutils.report.reports.EntityPropertyReport;
import sps.xd.docutils.report.reports.LinkReport;
import sps.xd.docutils.report.reports.LookupReport;
import sps.xd.docutils.report.reports.RevisionReport;
import sps.xd.docutils.report.reports.TableElementTreeReport;
import sps.xd.docutils.report.reports.WorkDescriptionReport;
import sps.xd.docutils.report.utils.IndentingHTMLStreamWriter;

/**
 * Defines the internal/external reports.
 * 
 */
public class InternalExternalReportSet implements ReportSet {

    /**
     * Held by reference, so each getReports call reads the option values current at that moment.
     */
    private InternalExternalReportOptions reportOptions;

    public InternalExternalReportSet(InternalExternalReportOptions reportOptions) {
        this.reportOptions = reportOptions;
    }

    @Override
    public List<Report> getReports(ReportProgressListener reportProgressListener) {
        XtencilMap map = reportOptions.getMap();

        List<Report> reports = new ArrayList<>();
        // Internal is tested first, so when both the internal and external flags are true only the
        // internal set is built.
        if (reportOptions.isInternalReport()) {
            reports.add(new BasicElementTreeReport(map));

            // The URI list and the revision limit are passed to RevisionReport exactly as the
            // options return them, including null.
            if (reportOptions.isRevisionReport()) {
                // only show the revision report if a version control handle is provided
                SVN versionControl = reportOptions.getVersionControl();
                if (versionControl != null) {
                    reports.add(new RevisionReport(versionControl, reportOptions.getMapXtlURIs(),
                            reportOptions.getRevisionReportLatestRevLimit()));
                }
            }

            // LinkReport is added only when the map has a target document, in both the internal
            // and the external branch.
            if (map.getTargetDocument() != null) {
                reports.add(new LinkReport(map));
            }

            reports.add(new LookupReport(map));
            reports.add(new EntityCodeReport(map));
            reports.add(getTableReport(map));
            reports.add(new WorkDescriptionReport(map));
            reports.add(new EntityPropertyReport(map));
            reports.add(new AlternateNamesReport(map));
        } else if (reportOptions.isExternalReport()) {
            reports.add(getTableReport(map));
            reports.add(new BasicElementTreeReport(map));
            reports.add(new LookupReport(map));

            if (map.getTargetDocument() != null) {
                reports.add(new LinkReport(map));
            }
        }

        return reports;
    }

    /**
     * Prepare the table view, including document detail columns.
     * 
     */
    public static TableElementTreeReport getTableReport(XtencilMap xtencilMap) {
        // find which side should be included in the document details (MapSide.SOURCE if the target document is
        // SIP, otherwise MapSide.TARGET)
        MapSide includeDocumentDetailsSide = null;
        // With no target document the side stays null. Then no detail columns are added and
        // documentDetail stays null.
        if (xtencilMap.getTargetDocument() != null) {
            includeDocumentDetailsSide =
                    XTLTypeHelper.getInstance().isSip((JEntity) xtencilMap.getTargetDocument()) ? MapSide.SOURCE
                            : MapSide.TARGET;
        }

        ImmutableList.Builder<TableElementTreeReport.Column> columns = ImmutableList.builder();
        Document documentDetail = null;
        if (includeDocumentDetailsSide != null) {
            // Guava's getOnlyElement throws if that side holds no document or more than one.
            documentDetail = Iterables.getOnlyElement(xtencilMap.getDocuments(includeDocumentDetailsSide));
        }
        // Example: the target is SIP, so the side is SOURCE. This gives "Source Entity" as a plain
        // entity column, then the detail columns, then "Target Entity", which lists the linked
        // target entities of each source row.
        for (MapSide currentSide : Arrays.asList(MapSide.SOURCE, MapSide.TARGET)) {
            addTableEntityColumn(columns, currentSide, includeDocumentDetailsSide);

            if (currentSide == includeDocumentDetailsSide && documentDetail != null) {
                addTableDetailColumns(columns, XTLTypeHelper.getInstance().getType((JEntity) documentDetail),
                        Documents.getXtencilType(documentDetail));
            }
        }

        // Rows come from flattening the detail document, so the other side only shows up through
        // its links.
        return new TableElementTreeReport(new FlatteningEntityIterable(documentDetail), columns.build());
    }

    /**
     * Adds a column, the entity code or linked entity codes.
     * 
     * @param columns
     *            The column list to modify
     * @param currentSide
     *            The side for the starting column (the entity code)
     * @param tableSide
     *            The side to use to print out the entity code (if currentSide != tableSide, write out linked entity
     *            names).
     */
    public static void addTableEntityColumn(final ImmutableList.Builder<TableElementTreeReport.Column> columns,
            final MapSide currentSide, final MapSide tableSide) {
        // On the non-table side, the rows are entities of the other side, so the cell shows the
        // far end of each link rather than the entity itself.
        if (currentSide != tableSide) {
            columns.add(new TableElementTreeReport.Column() {
                @Override
                public void handle(Entity entity, TableElementTreeReport.Decorations decorations, ReportRunner runner,
                        IndentingHTMLStreamWriter writer) throws Exception {
                    // Makes one linkEntity call per link, so an entity with no links leaves an
                    // empty cell and one with several links lists them all.
                    for (Link link : LinkGuests.getLinks(entity)) {
                        runner.linkEntity(link.getOppositeEntity(entity));
                    }
                }

                @Override
                public String getDisplayName() {
                    return currentSide.displayName() + " Entity";
                }
            });
        } else {
            // On the table's own side, the standard entity column shows the row entity under the
            // heading "<side> Entity".
            columns.add(TableElementTreeReport.getEntityColumn(currentSide.displayName() + " Entity"));
        }
    }

    /**
     * Prepares additional columns for lower-level documents, such as SIP, RSM.
     * 
     * @param columns
     *            The column list to modify
     * @param xtlType
     *            The xtlType of the map (used to determine whether this is a FedS)
     * @param flatFileType
     *            The xtencilType of the map (used to determine whether a StartPositionColumn should be included)
     */
    public static void addTableDetailColumns(final ImmutableList.Builder<TableElementTreeReport.Column> columns,
            XTLTypes xtlType, XtencilType flatFileType) {
        // Drops a single leading "J" from the data type; for example "JString" is shown as
        // "String", while "Date" is left as is.
        columns.add(new TableElementTreeReport.PropertyColumn(DGEProperties.dataType) {
            @Override
            public String getValue(Entity element, TableElementTreeReport.Decorations decorations) {
                String typeName = super.getValue(element, decorations);
                if (typeName.startsWith("J")) {
                    return typeName.substring(1);
                }

                return typeName;
            }
        });

        // Segment and element position columns appear only for FEDS documents.
        if (xtlType == XTLTypes.FEDS) {
            columns.add(new TableElementTreeReport.PropertyColumn(DGEProperties.segment),
                    new TableElementTreeReport.PropertyColumn(DGEProperties.elementPosition));
        }

        // A new StartPositionColumn is made on each call, so running totals are never shared
        // between tables.
        if (flatFileType == XtencilType.FLAT_FILE) {
            columns.add(new StartPositionColumn());
        }

        // The mandatory column gets a predicate that is true when the mandatory property reads
        // true, with false passed as the fallback argument.
        columns.add(new TableElementTreeReport.PropertyColumn(DGEProperties.mandatory, new Predicate<Entity>() {
            @Override
            public boolean apply(Entity entity) {
                return DGEProperties.mandatory.isTrue(entity, false);
            }
        }), new TableElementTreeReport.PropertyColumn(DGEProperties.choices) {
            @Override
            public void write(String value, TableElementTreeReport.Decorations decorations, ReportRunner runner,
                    IndentingHTMLStreamWriter streamWriter) throws XMLStreamException {
                // Each comma-separated choice is trimmed and written back with its comma, followed
                // by a wbr element so the browser can wrap long lists. For example, "A, B" becomes
                // "A,", wbr, "B", wbr.
                for (Iterator<String> it = Splitter.on(",").trimResults().split(value).iterator(); it.hasNext();) {
                    streamWriter.writeCharacters(it.next());
                    if (it.hasNext()) {
                        streamWriter.writeCharacters(",");
                    }
                    streamWriter.writeElement("wbr", null);
                }
            }
        }, new TableElementTreeReport.PropertyColumn(DGEProperties.minRepetitions,
                TableElementTreeReport.IS_ENTITY), new TableElementTreeReport.PropertyColumn(
                DGEProperties.maxRepetitions, TableElementTreeReport.IS_ENTITY),
                new TableElementTreeReport.Column() {

                    @Override
                    public void handle(Entity entity, TableElementTreeReport.Decorations decorations,
                            ReportRunner runner, IndentingHTMLStreamWriter writer) throws Exception {
                        // The Details cell writes up to two divs: "Has Lookup" for either kind of
                        // lookup, and "Has Logic" when any of the code properties has a non-empty
                        // value.
                        if (Lookup.hasLookup((JEntity) entity) || Lookup.hasTurnaroundLookup((JEntity) entity)) {
                            writer.writeElement("div", "Has Lookup");
                        }
                        if (Iterables.any(Arrays.asList(EntityCodeReport.JAVA_CODE_PROPERTIES),
                                new Predicate<Property>() {
                                    @Override
                                    public boolean apply(Property input) {
                                        // A property that is null or empty does not count as
                                        // logic.
                                        String value = input.get(entity, null);
                                        return value != null && !value.isEmpty();
                                    };
                                })) {
                            writer.writeElement("div", "Has Logic");
                        }

                    }

                    @Override
                    public String getDisplayName() {
                        return "Details";
                    }
                }, new TableElementTreeReport.PropertyColumn(DGEProperties.workDescription));
    }

    /**
     * Store the start position (used for flat files).
     * 
     */
    private static class StartPositionColumn implements TableElementTreeReport.Column {

        /**
         * Starts at 1 and is carried between rows, so its value depends on the order in which rows
         * reach handle.
         */
        int startPosition = 1;

        @Override
        public void handle(Entity entity, TableElementTreeReport.Decorations decorations, ReportRunner runner,
                IndentingHTMLStreamWriter writer) throws Exception {
            // Example: elements with maxLength 5 then 3 show 1 and 6, and the next element shows
            // 9. A non-element row resets the count so that the next element shows 1.
            if (entity instanceof Element) {
                writer.writeCharacters(Integer.toString(startPosition));
                try {
                    // A missing maxLength adds 0. An invalid one is logged as a warning and leaves
                    // the position unchanged, so every later position in that run is shifted.
                    startPosition += DGEProperties.maxLength.getInt(entity, 0);
                } catch (RuntimeException ex) {
                    runner.log(ReportStatus.WARNING,
                            new ReportException(
                                    "Invalid value in maxLength for " + Entities.getFullyQualifiedJavaName(entity)
                                            + ": start position may be calculated incorrectly", ex));
                }
            } else {
                // reset the count when a non-element entity is reached
                startPosition = 1;
            }
        }

        @Override
        public String getDisplayName() {
            return "Start Position";
        }
    }
}
