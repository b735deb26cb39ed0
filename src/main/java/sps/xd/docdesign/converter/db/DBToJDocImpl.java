/*
 * Turns one database table into a JDocument. JDBCImporter connects and reads the table's columns
 * as a group, which is renamed after the table and cleared of selection marks. That group becomes
 * the only child of a new Database document. Listeners hear progress at 10, 40 and 70 percent.
 */
package sps.xd.docdesign.converter.db;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docutils.DocumentDefaults;
import sps.xd.docutils.MapSide;

/**
 * Imports one database table as a document through JDBCImporter: the table becomes a group of
 * the new document and its columns the group's fields.
 */
public class DBToJDocImpl {

    /**
     * Listeners must be added before parse to receive its progress.
     */
    private final Collection<ConversionProgressListener> listeners = new LinkedList<ConversionProgressListener>();

    public void addListener(ConversionProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * The document is named after the table. A schema, when given, qualifies the table in the
     * query.
     */
    public JDocument parse(DBConverterConfig cfg) throws IOException {
        // A null or blank table fails before any connection is made.
        String table = cfg.getTable() == null ? "" : cfg.getTable().trim();
        if (table.length() == 0) {
            throw new IOException("No table name given");
        }
        String schema = cfg.getSchema() == null ? "" : cfg.getSchema().trim();
        // For example, schema "sales" and table "orders" give "sales.orders"; a blank schema
        // leaves "orders".
        String qualifiedTable = schema.length() == 0 ? table : schema + "." + table;

        JDBCImporter importer = new JDBCImporter();
        importer.setDataSource(cfg.getDbName(), null, cfg.getDriver(), cfg.getUrl(), cfg.getUsn(), cfg.getPwd(), null);
        JGroup group;
        try {
            notifyProgress(10, "Connecting to " + cfg.getUrl());
            importer.openConnection();
            notifyProgress(40, "Reading the columns of " + qualifiedTable);
            group = importer.getGroupSchema(qualifiedTable);
        } catch (ImportException e) {
            throw new IOException(e.getMessage(), e);
        }

        // The Java name comes from the unqualified table, so the schema never appears in it.
        String javaName = importer.createJavaName(table);
        group.setLabel(table);
        group.setJavaName(javaName);
        // "selected" only serves JDBCImporter's own selection
        group.removeProperty("selected");
        // The same selection property is removed from each column.
        for (Enumeration<JEntity> e = group.getChildren(); e.hasMoreElements(); ) {
            e.nextElement().removeProperty("selected");
        }

        JDocument doc = new JDocument();
        doc.setLabel(table);
        doc.setJavaName(javaName);
        doc.setProperty(DGEProperties.javaPackageName.key, cfg.getPkg());
        doc.setProperty(DGEProperties.xtencilType.key, "Database");
        doc.setProperty(DGEProperties.dbName.key, cfg.getDbName());
        DocumentDefaults.setResolverDefaults(doc, MapSide.fromIsTarget(cfg.isTarget()));
        doc.add(group);
        notifyProgress(70, "Imported " + group.getChildrenCount() + " columns of " + qualifiedTable);
        return doc;
    }

    private void notifyProgress(int percent, String message) {
        for (ConversionProgressListener listener : listeners) {
            listener.notifyProgress(percent, message);
        }
    }
}
