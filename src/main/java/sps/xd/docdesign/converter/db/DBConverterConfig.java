/*
 * Plain bean that DBToJDocImpl reads. Driver, url, usn, pwd and dbName go to the importer's data
 * source, schema and table form the query name, and pkg becomes the document's Java package.
 */
package sps.xd.docdesign.converter.db;

/**
 * Settings of a database table import.
 */
public class DBConverterConfig {
    private String driver;
    private String url;
    private String schema;
    /**
     * usn and pwd are passed as the userName and password arguments of setDataSource.
     */
    private String usn;
    private String pwd;
    private String table;
    private String pkg;
    private String dbName;
    /**
     * True selects the target map side through MapSide.fromIsTarget; the default false selects the
     * source side.
     */
    private boolean target;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getUsn() {
        return usn;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * The connection name: the simple name used in fi.properties to configure DB access.
     */
    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public boolean isTarget() {
        return target;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }
}
