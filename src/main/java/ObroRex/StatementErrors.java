package ObroRex;

/**
 * The errors of statements and operations, with texts whose {0}, {1} ... are filled.
 */
public class StatementErrors {
  public static String format(String format, Object... args) {
    return StringUtil.format(format, args);
  }

  public static ProcessingException error(String format, Object... args) {
    return new DataException(format(format, args));
  }

  public static ProcessingException operationError(String format, Object... args) {
    return new DataException(format(format, args));
  }

  public static ProcessingException statementError(String format, Object... args) {
    // Only statement errors carry the STMT category; the other two builders set no category.
    return new DataException(format(format, args)).setCategory(ErrorCategory.STMT);
  }

  /** Whether the error ends the work: any failure but a DataException marked non-fatal. */
  public static boolean isFatal(Exception e) {
    // Any exception type other than DataException counts as fatal without being asked.
    return !(e instanceof DataException) || ((DataException) e).isFatal();
  }

  /** Writes the error to the connection's log. */
  public static void reportError(ConnectionInfo connection, Exception e) {
    connection.getLogger().log(1, LogCodes.ERROR, e);
  }
}
