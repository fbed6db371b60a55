package ObroRex;

/**
 * Stand-in for a token store in the operating system's keyring (not part of the driver's own
 * work): there is no keyring here, so it declines every location and tokens go to a file or to
 * memory instead.
 */
public class KeyringTokenStore {
  public static boolean accepts(String root) {
    // Every root is declined, so callers store tokens elsewhere. open always throws.
    return false;
  }

  public static TokenStore open(ConnectionInfo connection, String root) throws DataException {
    throw new DataException("No keyring is available for the OAuth settings location " + root + ".");
  }
}
