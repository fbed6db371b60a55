package ObroRex;

/**
 * Reports provider errors that do not fail the statement.
 */
public class MessageCatalog2 {
  /** Writes the error to the connection's log. */
  public static void reportError(ConnectionInfo connection, Exception e) {
    connection.getLogger().log(1, LogCodes.ERROR, e);
  }
}
