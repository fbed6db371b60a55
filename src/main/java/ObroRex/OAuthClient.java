package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * One OAuth exchange with the sign-in service: the settings it runs with (authorize_url,
 * access_token_url, the client, scope, callback ...) and the parameters of the token answer.
 */
public class OAuthClient {
  private final PropertySet settings;
  /**
   * A Hashtable rejects nulls. asText never returns null, so every field of the answer can be
   * stored.
   */
  private final Hashtable<String, String> response = new Hashtable<String, String>();
  private TestContext http;

  private OAuthClient(PropertySet settings) {
    this.settings = settings;
  }

  public static OAuthClient create(PropertySet settings) {
    return new OAuthClient(settings);
  }

  /** The connection's HTTP settings the token request is sent with. */
  public void setHttpSettings(TestContext http) {
    this.http = http;
  }

  /**
   * Names are passed to the settings as they are, for example "oauthclientid" and "CallbackUrl".
   */
  String getSetting(String name) {
    return settings.get(name);
  }

  /** The answer's parameters (access_token, refresh_token, expires_in or error, error_description, error_uri). */
  public Hashtable getResponseParameters() {
    return response;
  }

  public String getAccessToken() {
    return response.get("access_token");
  }

  public String getRefreshToken() {
    return response.get("refresh_token");
  }

  /** Seconds the access token lasts; 0 when the answer does not say. */
  public long getExpiresIn() {
    return StringUtil.parseInt(response.get("expires_in"), 0);
  }

  /** Posts the form (names to values; empty values left out) to access_token_url and keeps the answer's parameters. */
  void requestToken(Map<String, String> form) throws DataException {
    StringBuilder body = new StringBuilder();
    for (Map.Entry<String, String> e : form.entrySet()) {
      // Empty values are skipped, so a setting that is not set is not sent at all.
      if (!StringUtil.isEmpty(e.getValue())) {
        // Only values are URL-encoded and keys are written as given. For example code "a b"
        // becomes code=a+b.
        body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
            .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
      }
    }
    // setHttpSettings must have run first. The HTTP settings are changed in place to make the
    // token request.
    http.setUrl(settings.get("access_token_url"));
    http.setContentType("application/x-www-form-urlencoded");
    http.setAcceptType("application/json");
    RequestSender sender = new RequestSender(http, null);
    sender.setBody(body.toString());
    sender.send("POST");
    JsonNode answer = JsonNavigator.read(sender.getResponse().getBody());
    // Every top-level field is stored as text. A later answer overwrites the same names and leaves
    // the others in place.
    for (Iterator<Map.Entry<String, JsonNode>> it = answer.fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> e = it.next();
      // asText of an object or array is "", so nested values are stored as empty.
      response.put(e.getKey(), e.getValue().asText());
    }
  }
}
