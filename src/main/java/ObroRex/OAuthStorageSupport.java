package ObroRex;

/**
 * How a connection keeps its OAuth tokens.
 */
public class OAuthStorageSupport {
  /** In memory when no OAuthSettingsLocation is set. */
  public static boolean useMemoryStorage(ConnectionInfo connection) {
    // Any non-empty location turns memory storage off.
    return StringUtil.isEmpty(connection.getProperty("OAuthSettingsLocation"));
  }
}
