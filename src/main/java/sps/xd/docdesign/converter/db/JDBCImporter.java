package sps.xd.docdesign.converter.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import sps.editdoc.factory.JDocViewer;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.jtypes.JBoolean;
import sps.editdoc.jdoc.jtypes.JDate;
import sps.editdoc.jdoc.jtypes.JDouble;
import sps.editdoc.jdoc.jtypes.JInteger;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.jdoc.jtypes.JTime;

/**
 * Exposes a JDBC data source as a JDocument: each table becomes a JGroup and each column a
 * JElement. Selection is kept as a Boolean "selected" property on every entity, and every entity
 * built here starts unselected.
 */
public class JDBCImporter implements Importer {
    /**
     * Database connection string
     */
    private String dbURL = "";

    /**
     * Database JDBC connection
     */
    private Connection jdbcConnection = null;

    /**
     * JDocViewer used to initialize the JDoc document.
     */
    private JDocViewer viewer = new JDocViewer();
    /**
     * Names of the groups that can be imported
     **/
    private Vector Groups = new Vector();


    /** the following values represent the current database instance **/
    /**
     * The data source name.
     */
    protected String DataSourceName = "";
    /**
     * The database type.
     */
    protected String Type = "";
    /**
     * The JDBC driver class name.
     */
    protected String Driver = "";
    /**
     * The server URL.
     */
    protected String Server = "";
    /**
     * The database user name.
     */
    protected String UserName = "";
    /**
     * The database password.
     */
    protected String Password = "";
    /**
     * The database source name, appended to the server URL.
     */
    protected String SourceName = "";

    /**
     * The main document that represents the full data source
     **/
    protected JDocument SchemaDoc = null;

    public JDBCImporter() {
    }

    /**
     * Sets the data source properties and builds the connection string
     *
     * @param dataSourceName Data source name
     * @param type           database type
     * @param driver         JDBC Driver
     * @param server         Server URL
     * @param userName       User's user name
     * @param password       User's password
     * @param sourceName     database source name
     */
    @Override
    public void setDataSource(String dataSourceName,
                              String type,
                              String driver,
                              String server,
                              String userName,
                              String password,
                              String sourceName) {

        DataSourceName = dataSourceName;
        Type = type;
        Driver = driver;
        Server = server;
        UserName = userName;
        Password = password;
        SourceName = sourceName;

        // generate the connection string
        if ((Server == null) || Server.equals("")) {
            // No server gives an empty URL, which openConnection rejects.
            dbURL = "";
        } else {
            dbURL = Server;
            if ((SourceName != null) && !SourceName.equals("")) {
                dbURL += SourceName;
            }
        }
    }

    /**
     * Retrieves the JDBC Metadata and generates groups/columns
     */
    private void retrieveDataSourceSchema()
            throws ImportException {

        ResultSet rs = null;
        DatabaseMetaData dmd = null;

        // if the connection has not been opened then open it
        if (jdbcConnection == null) {
            // The connection is opened once and then reused by later calls; openConnection throws
            // on every failure.
            if (!this.openConnection()) {
                return;
            }
            if (jdbcConnection == null) {
                throw new ImportException("jdbcConnection object is null after open attempt.");
            }
        }

        // get all of the tables in the database
        try {
            dmd = jdbcConnection.getMetaData();
            // The null catalog and schema with the "%" pattern take every table the driver
            // reports; only type TABLE is listed, so views are not included.
            rs = dmd.getTables(null, null, "%", new String[]{"TABLE"});
        } catch (SQLException sqle) {
            throw new ImportException("Failed to retrieve tables:\n\n", sqle);
        }

        // create the document name and java name
        SchemaDoc = new JDocument();
        SchemaDoc.setLabel(DataSourceName);
        SchemaDoc.setJavaName(createJavaName(DataSourceName));

        // init the document
        viewer.initJDoc(SchemaDoc);
        SchemaDoc.setProperty("name", SchemaDoc.getLabel());
        SchemaDoc.setProperty("javaName", SchemaDoc.getJavaName());
        SchemaDoc.setProperty("xtencilType", "Database");

        // do document post-processing
        this.setSelected(SchemaDoc, false);

        try {
            // loop through all of the table names and create JGroups
            while (rs.next()) {
                // Groups get only their label and names here; columns are read per table by
                // getGroupSchema. The Groups vector keeps the raw table names.
                String s = rs.getString("TABLE_NAME");
                JGroup group = new JGroup();

                // create the group's name and javaname
                group.setLabel(s);
                group.setJavaName(createJavaName(s));
                group.setProperty("name", group.getLabel());
                group.setProperty("javaName", group.getJavaName());

                // do group post-processing
                this.setSelected(group, false);

                // add the group to the document
                if (group != null) {
                    SchemaDoc.add(group);

                    // add the group to the Groups Vector
                    Groups.add(s);
                }
            }
        } catch (SQLException sqle) {
            // Cleared so the next getDataSourceSchema call rebuilds instead of returning a partly
            // filled document.
            SchemaDoc = null;
            Groups.clear();
            throw new ImportException("Failed to retrieve table information:\n\n", sqle);
        } finally {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Fetches the JDBC Metadata for the data source and returns JDocument representing the schema.
     *
     * @return JDocument
     */
    @Override
    public JDocument getDataSourceSchema() throws ImportException {

        // first check to see if we have retrieved this schema before
        if (SchemaDoc == null) this.retrieveDataSourceSchema();

        // The document is built only on the first call and then cached; a later setDataSource does
        // not clear it.
        return SchemaDoc;
    }

    /**
     * Returns list of JDBC groups
     *
     * @return Vector
     */
    @Override
    public Vector getDataSourceGroups() {
        return Groups;
    }

    /**
     * Retrieves the group and all of the columns underneath it
     *
     * @param groupName group name
     */
    @Override
    public JGroup getGroupSchema(String groupName)
            throws ImportException {

        // Needs a connection opened earlier by getDataSourceSchema or openConnection.
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        // get all of the columns within the group
        try {
            stmt = jdbcConnection.createStatement();
            rs = stmt.executeQuery("SELECT * FROM " + groupName);
            // Only the result set metadata is used; no rows are read.
            rsmd = rs.getMetaData();
        } catch (SQLException sqle) {
            closeStatement(stmt);
            throw new ImportException("Failed to retrieve group schema:\n\n", sqle);
        }

        // create the group
        JGroup group = new JGroup();
        group.setLabel(groupName);
        group.setJavaName(createJavaName(groupName));
        group.setProperty("name", group.getLabel());
        group.setProperty("javaName", group.getJavaName());

        // do group post-processing
        this.setSelected(group, false);

        try {
            // loop through all of the columns
            int colCount = rsmd.getColumnCount();
            // JDBC column indexes start at 1.
            for (int i = 1; i <= colCount; i++) {
                String s1 = rsmd.getColumnName(i);
                int type = rsmd.getColumnType(i);
                JElement element = null;
                String xtlDataType = null;
                String txt = null;

                // create the element type
                switch (type) {
                    // boolean
                    case java.sql.Types.BIT:
                        element = new JBoolean();
                        xtlDataType = "JBoolean";
                        break;

                    // decimal
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.REAL:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.DOUBLE:
                        element = new JDouble();
                        xtlDataType = "JDouble";
                        break;

                    // number
                    case java.sql.Types.TINYINT:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.BIGINT:
                        element = new JInteger();
                        xtlDataType = "JInteger";
                        break;

                    // string
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                    case java.sql.Types.LONGVARCHAR:
                        element = new JString();
                        xtlDataType = "JString";
                        break;

                    // date
                    case java.sql.Types.DATE:
                        element = new JDate();
                        xtlDataType = "JDate";
                        break;

                    // time
                    case java.sql.Types.TIME:
                    // TIME and TIMESTAMP columns both become JTime elements.
                    case java.sql.Types.TIMESTAMP:
                        element = new JTime();
                        xtlDataType = "JTime";
                        break;

                    // binary
                    case java.sql.Types.BINARY:
                    case java.sql.Types.VARBINARY:
                    case java.sql.Types.LONGVARBINARY:
                        txt = "Skipping Unsupported Binary data type: " + Integer.toString(type);
                        System.out.println(txt);
                        continue;

                    // null
                    case java.sql.Types.NULL:
                        txt = "Skipping Null data type: " + Integer.toString(type);
                        System.out.println(txt);
                        continue;

                    // unknown
                    default:
                        txt = "Skipping Unknown data type: " + Integer.toString(type);
                        System.out.println(txt);
                        continue;
                }

                // create the element's name and javaname
                element.setLabel(s1);
                // Column names that differ only in non-alphanumeric characters map to the same
                // java name; lookups by java name then return the first one.
                element.setJavaName(createJavaName(s1));
                element.setProperty("name", element.getLabel());
                element.setProperty("javaName", element.getJavaName());
                element.setProperty("dataType", xtlDataType);

                // do post-processing
                this.setSelected(element, false);

                group.add(element);
            }
        } catch (SQLException sqle) {
            throw new ImportException("Failed to retrieve column information:\n\n", sqle);
        } finally {
            closeStatement(stmt);
        }

        return group;
    }

    /**
     * Gets the selected DB Schema, clone of JDBC DB Schema with only the selected groups and elements
     *
     * @return selected DB Schema
     */
    @Override
    public JDocument getSelectedDataSourceSchema()
            throws ImportException {

        // create a new document
        JDocument SelSchemaDoc = new JDocument();
        // Requires the full schema to have been built. Only selected groups are copied, and within
        // them only selected elements.
        viewer.initJDoc(SelSchemaDoc);

        // copy the document properties
        SelSchemaDoc.shallowCopy(SchemaDoc);

        // loop through the selected groups
        for (Enumeration enu = SchemaDoc.getChildren(); enu.hasMoreElements(); ) {
            // Every child of the schema document is expected to be a JGroup.
            JGroup SelPgroup, Pgroup = (JGroup) enu.nextElement();

            if (this.isSelected(Pgroup)) {

                // copy the group
                SelPgroup = new JGroup();
                SelPgroup.shallowCopy(Pgroup);
                SelSchemaDoc.add(SelPgroup);

                // copy the selected elements into the new group
                for (Enumeration enu1 = Pgroup.getChildren(); enu1.hasMoreElements(); ) {
                    JElement newGroupElement, oldGroupElement = (JElement) enu1.nextElement();
                    if (this.isSelected(oldGroupElement)) {

                        // Each element is rebuilt with its own class before its properties are
                        // copied; any other class aborts the whole copy.
                        if (oldGroupElement instanceof JDate)
                            newGroupElement = new JDate();
                        else if (oldGroupElement instanceof JTime)
                            newGroupElement = new JTime();
                        else if (oldGroupElement instanceof JBoolean)
                            newGroupElement = new JBoolean();
                        else if (oldGroupElement instanceof JDouble)
                            newGroupElement = new JDouble();
                        else if (oldGroupElement instanceof JInteger)
                            newGroupElement = new JInteger();
                        else if (oldGroupElement instanceof JString)
                            newGroupElement = new JString();
                        else
                            throw new ImportException("Unsupported data type");

                        newGroupElement.shallowCopy(oldGroupElement);
                        SelPgroup.add(newGroupElement);
                    }
                }
            }
        }
        return SelSchemaDoc;
    }

    /**
     * Retrieves only the group names that have been selected
     *
     * @return Vector
     */
    @Override
    public Vector getSelectedDataSourceGroups() {

        Vector SelectedGroups = new Vector();

        // loop through the selected groups
        for (Enumeration enu = SchemaDoc.getChildren(); enu.hasMoreElements(); ) {
            JGroup Pgroup = (JGroup) enu.nextElement();
            if (isSelected(Pgroup)) {
                // Returns java names, unlike getDataSourceGroups, which returns raw table names.
                SelectedGroups.add(Pgroup.getJavaName());
            }
        }
        return SelectedGroups;
    }

    /**
     * Sets all groups and elements to the specified value
     *
     * @param selected true for selected and false for not selected
     */
    public void setAllSelection(boolean selected) {

        // loop through the selected groups
        for (Enumeration enu = SchemaDoc.getChildren(); enu.hasMoreElements(); ) {
            JGroup Pgroup = (JGroup) enu.nextElement();

            // set the group
            this.setSelected(Pgroup, selected);
            // loop through the elements
            for (Enumeration enu1 = Pgroup.getChildren(); enu1.hasMoreElements(); ) {
                JEntity PgroupElement = (JElement) enu1.nextElement();

                // set the element
                this.setSelected(PgroupElement, selected);
            }
        }
    }

    /**
     * Sets the selection of the specified group and all of its elements in the schema
     *
     * @param group    the group to select
     * @param selected true for selected and false for not selected
     */
    @Override
    public void setGroupSelection(JGroup group, boolean selected) {

        // find the group
        String groupJavaName = group.getJavaName();
        // The search is depth-first from the document itself, and the first entity with that java
        // name wins. An unknown group is silently ignored.
        JGroup Pgroup = (JGroup) this.findEntityByName(SchemaDoc, groupJavaName);
        if (Pgroup == null) return;

        // set the group
        this.setSelected(Pgroup, selected);

        // loop through the elements
        for (Enumeration enu1 = Pgroup.getChildren(); enu1.hasMoreElements(); ) {
            JEntity PgroupElement = (JEntity) enu1.nextElement();

            // set the element
            this.setSelected(PgroupElement, selected);
        }

    }

    /**
     * Sets the selected group and element to the schema parts
     *
     * @param group    the group to select
     * @param ele      the element to select
     * @param selected true for selected and false for not selected
     */
    @Override
    public void setElementSelection(JGroup group, JElement ele, boolean selected) {

        // find the group
        String grpJavaName = group.getJavaName();
        JGroup Pgroup = (JGroup) this.findEntityByName(SchemaDoc, grpJavaName);
        if (Pgroup == null) return;

        // find the element
        String elementjavaname = ele.getJavaName();
        // The element is searched only inside the group that was found.
        JElement element = (JElement) this.findEntityByName(Pgroup, elementjavaname);
        if (element == null) return;

        // set the element
        this.setSelected(element, selected);

        // set the group if the element is selected.
        if (selected) {
            this.setSelected(Pgroup, selected);
        }
    }

    /**
     * Returns true or false depending if the group/element is selected
     *
     * @param entity the Entity to test
     * @return boolean
     */
    @Override
    public boolean isSelected(JEntity entity) {
        // Only valid for entities that carry the "selected" property, as all entities created here
        // do.
        return ((Boolean) entity.getProperty("selected")).booleanValue();
    }

    /**
     * Adds the boolean value as a property to the JEntity
     *
     * @param bool true or false
     */
    private void setSelected(JEntity entity, boolean bool) {
        entity.setProperty("selected", new Boolean(bool));
    }

    /**
     * finds an Element given the specified label
     */
    public JEntity findEntityByLabel(JEntity Pdrnode, String s) {
        // Pre-order depth-first search: the node is checked before its children, and the first
        // match is returned.
        if (Pdrnode.getLabel().equals(s))
            return Pdrnode;
        // loop through all the children
        int count = Pdrnode.getChildrenCount();
        for (int i = 0; i < count; i++) {
            JEntity found = findEntityByLabel((JEntity) Pdrnode.getChild(i), s);
            if (found != null) return found;
        }
        return null;

    }

    /**
     * finds an Element given the specified java name
     */
    public JEntity findEntityByName(JEntity Pdrnode, String s) {
        if (Pdrnode.getJavaName().equals(s))
            return Pdrnode;
        // loop through all the children
        int count = Pdrnode.getChildrenCount();
        for (int i = 0; i < count; i++) {
            JEntity found = findEntityByName((JEntity) Pdrnode.getChild(i), s);
            if (found != null) return found;
        }
        return null;

    }

    /**
     * Opens the JDBC connection to the data source.
     *
     * @return success flag
     */
    public boolean openConnection() throws ImportException {
        // first check to make sure all of the JDBC stuff is valid
        if ((Driver == null) || Driver.equals("")) {
            throw new ImportException("Unspecified database driver");
        }
        if ((dbURL == null) || dbURL.equals("")) {
            throw new ImportException("Unspecified database URL");
        }
        // next try to get the JDBC driver class
        try {
            // Loading the class lets drivers that register themselves in a static initializer
            // become visible to DriverManager.
            Class.forName(Driver);
        } catch (java.lang.ClassNotFoundException e) {
            String txt = "Unknown database driver:\n" + e.getMessage();
            throw new ImportException(txt);
        }

        // now try to get a connection
        try {
            // Overwrites any previously held connection reference.
            jdbcConnection = DriverManager.getConnection(dbURL, UserName, Password);
        } catch (SQLException sqle) {
            throw new ImportException("Failed to open connection:\n\n", sqle);
        }

        return true;
    }

    /**
     * Executes a user defined SQL statement in aim to validate the table or query statement
     */
    public void validate(String sql)
            throws ImportException {
        ResultSet rs;
        Statement stmt = null;

        try {
            // The query is run only to see whether it fails; the result is not read.
            stmt = jdbcConnection.createStatement();
            rs = stmt.executeQuery(sql);
        } catch (SQLException sqle) {
            throw new ImportException("Validation Failed:\n\n", sqle);
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * Closes the statement, and with it its result set, ignoring close errors.
     */
    private void closeStatement(Statement stmt) {
        if (stmt == null) return;
        try {
            stmt.close();
        } catch (SQLException e) {
        }
    }

    /**
     * Creates a legal java name from the given group/element name
     *
     * @param name the name of the group or element to be created
     */
    public String createJavaName(String name) {

        // Drops everything before the first letter, lowercases that letter, then keeps only
        // letters and digits; e.g. "2nd Order_Id" gives "ndOrderId". A name with no letters is
        // returned unchanged, e.g. "123", and an empty name gives "".
        String s1 = "";
        if (name.length() > 0) {
            int i = findFirstLetterIndexOf(name);
            if (i >= 0) {
                s1 = name.substring(i, i + 1).toLowerCase();
                for (int j = i + 1; j < name.length(); j++)
                    if (Character.isLetterOrDigit(name.charAt(j)))
                        s1 = s1 + name.charAt(j);

            } else {
                s1 = name;
            }
        }
        return s1;
    }

    /**
     * Returns the index of the first alphabet character.
     */
    private int findFirstLetterIndexOf(String s1) {
        for (int i = 0; i < s1.length(); i++)
            if (Character.isLetter(s1.charAt(i)))
                return i;

        // Also returned for an empty string.
        return -1;
    }

    // end public class JDBCImporter
}
