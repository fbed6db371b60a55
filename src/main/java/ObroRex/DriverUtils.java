package ObroRex;

import cdata.jdbc.github.GitHubConnection;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Helpers of the JDBC layer: the settings string of a URL, the conversion of failures to the
 * driver's SQLException, and the context behind a connection.
 */
public class DriverUtils {
  /** The settings string after the URL prefix, without surrounding blanks. */
  public static String readSettings(String settings) {
    // Null gives the empty string.
    return settings == null ? "" : settings.trim();
  }

  /**
   * The failure as an SQLException: SQLExceptions stay as they are, others become a
   * DriverSQLException with the code of their error record. Null gives null.
   */
  public static SQLException toSQLException(Throwable e) {
    if (e == null || e instanceof SQLException) {
      // Casting null is allowed, so null returns null. SQLExceptions pass through unwrapped.
      return (SQLException) e;
    }
    // The vendor code comes from a DataException or PacketException; otherwise it is 0.
    int code = e instanceof DataException ? ((DataException) e).getCode()
        : e instanceof PacketException ? ((PacketException) e).getCode() : 0;
    // When the message is null, toString is used instead.
    String message = e.getMessage() != null ? e.getMessage() : e.toString();
    // The SQL state is always HY000, the general error.
    return new DriverSQLException(message, "HY000", code, e);
  }

  /** The DriverConnectionContext of a driver connection (or of the physical one under a pooled one). */
  public static Object getContext(Connection connection) throws SQLException {
    if (connection instanceof PooledLogicalConnection) {
      // This recurses, so pooled wrappers nested in one another unwrap down to the physical
      // connection.
      return getContext(((PooledLogicalConnection) connection).getPhysicalConnection());
    }
    if (connection instanceof GitHubConnection) {
      return ((GitHubConnection) connection).getContext();
    }
    // A null connection also ends here.
    throw new SQLException("Not a connection of this driver: " + connection);
  }

  /** The object as the interface it implements (Wrapper.unwrap of the driver's objects). */
  public static <T> T unwrap(Object self, Class<T> iface) throws SQLException {
    // isInstance is false for null, so a null self throws.
    if (iface.isInstance(self)) {
      return iface.cast(self);
    }
    throw new SQLException("Not a wrapper of " + iface.getName());
  }
}
