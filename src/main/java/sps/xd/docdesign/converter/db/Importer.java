package sps.xd.docdesign.converter.db;

import java.util.Vector;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;

/**
 * Imports the schema of a data source as a JDocument: its groups (tables) and their elements
 * (columns), of which a selection can be made.
 */
public interface Importer {

    void setDataSource(String dataSourceName, String type, String driver, String server,
                       String userName, String password, String sourceName);

    JDocument getDataSourceSchema() throws ImportException;

    Vector getDataSourceGroups();

    JGroup getGroupSchema(String groupName) throws ImportException;

    JDocument getSelectedDataSourceSchema() throws ImportException;

    Vector getSelectedDataSourceGroups();

    void setGroupSelection(JGroup group, boolean selected);

    void setElementSelection(JGroup group, JElement ele, boolean selected);

    boolean isSelected(JEntity entity);
}
