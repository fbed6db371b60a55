package ObroRex;

/**
 * The OAuth application a connection signs in with. The driver's built-in application is kept
 * encoded and is not available here: a connection names its own with OAuthClientId and
 * OAuthClientSecret.
 */
public class OAuthClientConfig {
  /** The options apply takes when the caller has none of its own. */
  public static final Object defaultOptions = null;

  /**
   * Checks the settings for the application: given encoded built-in credentials (which are never
   * read here), or no client id and secret in the settings, it asks for OAuthClientId and
   * OAuthClientSecret.
   */
  public static void apply(ConnectionContext connection, PropertySet settings, String encodedClientId, String encodedClientSecret,
      Object options) throws DataException {
    // Passing any encoded credential fails, and so does a missing id or secret. Only the caller's
    // own pair gets through. connection and options are not read.
    if (encodedClientId != null || encodedClientSecret != null || StringUtil.isEmpty(settings.get("oauthclientid"))
        || StringUtil.isEmpty(settings.get("oauthclientsecret"))) {
      throw ErrorReport.create(ErrorCategory.OAUTH,
          "Set OAuthClientId and OAuthClientSecret to the client id and secret of your GitHub OAuth application.");
    }
  }
}
