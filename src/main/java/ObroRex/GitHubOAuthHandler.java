/*
 * Serves OAuth operations for a GitHub connection. handle reads the requested operation name, and
 * buildAuthRequest turns the request inputs and connection properties into a configured
 * OAuthClient. The handler then either produces the authorization URL or runs a token exchange.
 * After a token exchange, handleAuthResponse either raises the provider's error or writes the
 * access token, refresh token and expiry as one output row. Settings and connection are shared
 * mutable state: buildAuthRequest writes into both before the client is created.
 */
package ObroRex;

import java.util.Hashtable;

public class GitHubOAuthHandler
  implements OperationHandler {
  @Override
  public void handle(ConnectionContext connection, SourceLocation location, OperationRequest request)
    throws DataException {
    ResultWriter writer = request.getResultWriter();
    String operation = writer.getInputs().get("operationName");
    // Any operation other than GetOAuthAuthorizationURL, compared case-insensitively, is treated
    // as a token request, including a refresh.
    OAuthClient client = buildAuthRequest(writer, connection, operation);
    if (StringUtil.equalsIgnoreCase("GetOAuthAuthorizationURL", operation)) {
      OAuthFlow.getAuthorizationUrl(client, writer, false);
    } else {
      boolean webMode = StringUtil.equalsIgnoreCase("WEB", writer.getInput("authmode"));
      // The last argument is 1 only for a non-refresh operation outside WEB mode. For example,
      // operation GetOAuthAccessToken with authmode APP gives 1, while the same operation with
      // authmode web gives 0.
      OAuthFlow.requestAccessToken(client, writer, true, (!StringUtil.equalsIgnoreCase("RefreshOAuthAccessToken", operation)) && (!webMode) ? 1 : 0);
      handleAuthResponse(writer, client);
    }
  }

  private static OAuthClient buildAuthRequest(ResultWriter writer, ConnectionContext connection, String operation)
    throws DataException {
    PropertySet settings = writer.getSettings();
    StringUtil.copyInputs(writer.getInputs(), settings, false);
    String clientId = connection.getProperty("oauthclientid");
    String clientSecret = connection.getProperty("oauthclientsecret");
    // No client credentials configured: the built-in application is used.
    int useDefaultApp = (StringUtil.isNullOrEmpty(clientId)) && (StringUtil.isNullOrEmpty(clientSecret)) ? 1 : 0;
    ConnectionUtil.copySettings(settings, connection);
    String baseUrl = connection.getProperty("URL");
    baseUrl = StringUtil.defaultIfEmpty(baseUrl, "https://github.com");
    settings.set("authorize_url", GitHubApiUtils.joinPath(baseUrl, "/login/oauth/authorize"));
    settings.set("access_token_url", GitHubApiUtils.joinPath(baseUrl, "/login/oauth/access_token"));
    // The built-in client values are used only when both credentials are empty and no custom URL
    // is set. A custom host with no credentials takes the else branch and gets no built-in values.
    if ((useDefaultApp != 0) && (StringUtil.isNullOrEmpty(connection.getProperty("URL"))))
    {
      settings.set("UseCDataCallback", StringUtil.fromBoolean(true));
      OAuthClientConfig.apply(connection, settings, "TqqulqXs22QPqfJLnLYe0xBE64yqSq0Q6ORph4SmyR8=","56QQaORvqWaWx7BP2qUHnAW4AGQ6lTnzFEu7wOdVTHEm2vAwIItGy07sJf4kgwbO", OAuthClientConfig.defaultOptions);
    } else {
      // The connection's client id and secret properties are removed after they were read into
      // clientId and clientSecret and after copySettings ran. apply then receives null for both
      // built-in values.
      ConnectionUtil.removeProperty(connection, "oauthclientid");
      ConnectionUtil.removeProperty(connection, "oauthclientsecret");
      OAuthClientConfig.apply(connection, settings, null, null, OAuthClientConfig.defaultOptions);
    } 
    // A caller-supplied scope wins; only an empty one is replaced by the full default scope list,
    // which is sent as the scope parameter.
    settings.set("param:scope", StringUtil.defaultIfEmpty(settings.get("scope"), "user public_repo repo delete_repo repo_deployment repo:status read:repo_hook read:org admin:org read:public_key read:gpg_key project admin:enterprise gist"));
    if (StringUtil.equalsIgnoreCase("RefreshOAuthAccessToken", operation)) {
      // The grant type must be set before OAuthClient.create takes the settings a few lines below.
      settings.set("grant_type", "REFRESH");
    }
    OAuthClient client = OAuthClient.create(settings);
    // The client takes its HTTP settings from the connection rather than from settings.
    client.setHttpSettings(ConnectionUtil.getHttpSettings(connection));
    return client;
  }

  private static void handleAuthResponse(ResultWriter writer, OAuthClient client)
    throws DataException {
    Hashtable response = client.getResponseParameters();
    String error = (String)response.get("error");
    String errorUri = (String)response.get("error_uri");
    String errorDescription = (String)response.get("error_description");
    // A non-empty error parameter in the token response takes priority. Description and URI are
    // passed along even when null, and no row is written.
    if (!StringUtil.isNullOrEmpty(error)) {
      OAuthFlow.raiseError(null, null, error, errorDescription, errorUri);
    } else {
      writer.setOutput("OAuthAccessToken", client.getAccessToken());
      writer.setOutput("OAuthRefreshToken", client.getRefreshToken());
      writer.setOutput("ExpiresIn", StringUtil.fromNumber(client.getExpiresIn()));
      writer.writeRow();
    } 
  }
}
