package ObroRex;

/**
 * GitHubErrorHandler under another name, with the other names of two of its members.
 */
public class ErrorHandler extends GitHubErrorHandler {
  /**
   * The constructor is protected; the static members need no instance.
   */
  protected ErrorHandler() {
  }

  public static void handle(ResultWriter writer, ConnectionInfo connection, RequestResult response, Exception ex,
      DataException de, boolean ignoreNotFound) throws DataException {
    // Delegates with the arguments unchanged.
    handleDataError(writer, connection, response, ex, de, ignoreNotFound);
  }

  public static DataException createException(String key, Object... args) {
    return createError(key, args);
  }
}
