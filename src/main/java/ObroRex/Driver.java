package ObroRex;

/**
 * A JDBC driver of another product, known by its class name (not java.sql.Driver).
 */
public interface Driver {
  /**
   * The class name the other product's JDBC driver is known by.
   */
  String getDriverClassName();

  /**
   * Gives a new entry object; this one is not returned.
   */
  Driver newInstance();
}
