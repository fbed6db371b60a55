package ObroRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The OAuth steps: the authorization URL, the token request (a verifier's code, or a refresh
 * token), its errors, and a connection's own sign-in by InitiateOAuth.
 */
public class OAuthFlow {
  /**
   * The token properties that are carried between sign-ins and stored together.
   */
  private static final String[] TOKENS = {"OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp"};

  /** Writes the row with the URL that the user opens to grant access: client id, callback, scope and state. */
  public static void getAuthorizationUrl(OAuthClient client, ResultWriter writer, boolean unused) {
    Map<String, String> query = new LinkedHashMap<String, String>();
    query.put("client_id", client.getSetting("oauthclientid"));
    query.put("redirect_uri", client.getSetting("CallbackUrl"));
    query.put("scope", client.getSetting("param:scope"));
    query.put("state", client.getSetting("State"));
    StringBuilder url = new StringBuilder(client.getSetting("authorize_url"));
    for (Map.Entry<String, String> e : query.entrySet()) {
      if (!StringUtil.isEmpty(e.getValue())) {
        // The first parameter gets '?' and the rest '&'. An authorize_url that already has a query
        // gets '&' from the start. Empty settings are left out.
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(StringUtil.encodeName(e.getValue()));
      }
    }
    // Exactly one row, with the URL as its only output.
    writer.setOutput("URL", url.toString());
    writer.writeRow();
  }

  /**
   * Asks for a token: with grant_type REFRESH by the refresh token, else by the verifier's code
   * (there is no browser to get one from here, whatever the mode).
   */
  public static void requestAccessToken(OAuthClient client, ResultWriter writer, boolean unused, int mode) throws DataException {
    Map<String, String> form = new LinkedHashMap<String, String>();
    form.put("client_id", client.getSetting("oauthclientid"));
    form.put("client_secret", client.getSetting("oauthclientsecret"));
    // REFRESH matches in any case. Any other grant_type, or none, exchanges a code.
    if ("REFRESH".equalsIgnoreCase(client.getSetting("grant_type"))) {
      form.put("grant_type", "refresh_token");
      // The refresh token comes from the request's inputs, not from the settings.
      form.put("refresh_token", GitHubApiUtils.getRequiredValue(writer, "OAuthRefreshToken"));
    } else {
      // Verifier wins over OAuthVerifier when both are set.
      String code = StringUtil.firstNonEmpty(client.getSetting("Verifier"), client.getSetting("OAuthVerifier"));
      if (StringUtil.isEmpty(code)) {
        throw ErrorReport.create(ErrorCategory.OAUTH, "Set OAuthVerifier to the code that GitHub sends to the callback URL "
            + "after the user opens the URL of GetOAuthAuthorizationURL.");
      }
      form.put("code", code);
      form.put("redirect_uri", client.getSetting("CallbackUrl"));
      form.put("state", client.getSetting("State"));
    }
    client.requestToken(form);
  }

  public static void raiseError(Object request, Object response, String error, String description, String uri) throws DataException {
    throw ErrorReport.create(ErrorCategory.OAUTH, "OAuth error [" + error + "]" + (StringUtil.isEmpty(description) ? "" : " " + description)
        + (StringUtil.isEmpty(uri) ? "" : " (" + uri + ")"));
  }

  /**
   * A connection's sign-in. InitiateOAuth=OFF: nothing (OAuthAccessToken is used as given).
   * REFRESH and GETANDREFRESH: the tokens kept at OAuthSettingsLocation (else the properties) are
   * read; GETANDREFRESH with no token exchanges OAuthVerifier; a token OAuthExpiresIn and
   * OAuthTokenTimestamp say has expired is refreshed with the refresh token. New tokens are kept
   * there and become the connection's properties.
   */
  public static void initiate(ConnectionContext connection) throws DataException {
    String mode = connection.getProperty("InitiateOAuth");
    // Empty or OFF does nothing. Any other value goes on, REFRESH included.
    if (StringUtil.isEmpty(mode) || mode.equalsIgnoreCase("OFF")) {
      return;
    }
    Properties tokens = new Properties();
    // The connection's own token properties are the starting values. Tokens read from the store
    // replace them.
    for (String name : TOKENS) {
      if (!StringUtil.isEmpty(connection.getProperty(name))) {
        tokens.setProperty(name, connection.getProperty(name));
      }
    }
    try {
      // Without a store nothing is locked, read or written, and the properties alone are used.
      TokenStore store = new TokenStoreFactory().create(connection, "GitHub", connection.getProperty("OAuthSettingsLocation"));
      if (store != null) {
        // The lock covers reading, refreshing and writing, so connections sharing the store do not
        // refresh at the same time. It is released in finally.
        store.acquireLock("OAuthSettings", connection.getIntSetting("Timeout", 60));
      }
      try {
        String kept = store == null ? null : store.readToken("OAuthSettings");
        if (kept != null) {
          tokens.loadFromXML(new ByteArrayInputStream(kept.getBytes(StandardCharsets.UTF_8)));
        }
        String token = tokens.getProperty("OAuthAccessToken");
        long expiresIn = StringUtil.parseInt(tokens.getProperty("OAuthExpiresIn"), 0);
        // The timestamp is in milliseconds and expiresIn in seconds. A timestamp of 1000000 with
        // 3600 expires at 4600000. Text that is not a number throws and is wrapped below.
        long timestamp = Long.parseLong(tokens.getProperty("OAuthTokenTimestamp", "0").trim());
        // expiresIn 0 means the lifetime is unknown, and the token never counts as expired.
        boolean expired = expiresIn > 0 && System.currentTimeMillis() >= timestamp + expiresIn * 1000;
        String operation = null;
        // GETANDREFRESH without a token fetches one. In any mode, a missing or expired token with
        // a refresh token is refreshed. Otherwise the token is used as it is.
        if (StringUtil.isEmpty(token) && mode.equalsIgnoreCase("GETANDREFRESH")) {
          operation = "GetOAuthAccessToken";
        } else if ((StringUtil.isEmpty(token) || expired) && !StringUtil.isEmpty(tokens.getProperty("OAuthRefreshToken"))) {
          operation = "RefreshOAuthAccessToken";
        }
        if (operation != null) {
          ResultWriter writer = new ResultWriter();
          writer.getInputs().set("operationName", operation);
          writer.getInputs().set("OAuthRefreshToken", tokens.getProperty("OAuthRefreshToken"));
          new GitHubOAuthHandler().handle(connection, null, new OperationRequest(SqlOperation.EXECUTE, writer));
          PropertySet row = writer.getRows().get(0);
          tokens.setProperty("OAuthAccessToken", row.get("OAuthAccessToken"));
          // A refresh answer without a new refresh token keeps the old one.
          tokens.setProperty("OAuthRefreshToken", StringUtil.ifEmpty(row.get("OAuthRefreshToken"), tokens.getProperty("OAuthRefreshToken", "")));
          tokens.setProperty("OAuthExpiresIn", row.get("ExpiresIn"));
          // The timestamp is taken after the answer, so the expiry counts from when the token
          // arrived.
          tokens.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
          if (store != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            tokens.storeToXML(out, "OAuth settings");
            store.writeToken("OAuthSettings", out.toString(StandardCharsets.UTF_8));
          }
        }
      } finally {
        if (store != null) {
          store.releaseLock("OAuthSettings");
        }
      }
    } catch (DataException e) {
      // DataException passes through unchanged, while anything else is wrapped.
      throw e;
    } catch (Exception e) {
      throw ErrorReport.wrap(e);
    }
    for (String name : tokens.stringPropertyNames()) {
      // Names are lower-cased the way the settings keep them. Stored tokens become the properties
      // even when nothing was refreshed.
      connection.getSettings().getProperties().put(name.toLowerCase(), tokens.getProperty(name));
    }
  }
}
