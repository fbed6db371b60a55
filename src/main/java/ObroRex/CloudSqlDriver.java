/*
 * Driver entry that reports a fixed JDBC driver class name and creates new instances of itself.
 */
package ObroRex;

class CloudSqlDriver extends DriverBase {
    @Override
    public String getDriverClassName() {
        return "com.google.cloud.sql.Driver";
    }

    @Override
    public Driver newInstance() {
        return new CloudSqlDriver();
    }
}
