/*
 * Stand-in for the GitHub endpoints the driver's stored procedures call (part of the stand-in GitHub
 * API, not GitHub): repository deletion, collaborators, gist stars, code-scanning analysis deletion
 * and raw file downloads, answered from the stand-in's data; and a plain stand-in of GitHub's
 * sign-in service (/login/oauth/authorize, /login/oauth/access_token) that issues tokens for the
 * codes and refresh tokens it issued itself.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/** The procedures' endpoints and the sign-in service of the stand-in. */
public class ProcedureApi {
  private static final String OAUTH_DOCS = "https://docs.github.com/apps/oauth-apps/maintaining-oauth-apps/troubleshooting-oauth-app-access-token-request-errors";

  private final RestApi rest;
  private final GraphQlApi graphql;
  private final Set<String> codes = ConcurrentHashMap.newKeySet();
  private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

  public ProcedureApi(RestApi rest, GraphQlApi graphql) {
    this.rest = rest;
    this.graphql = graphql;
  }

  /** Whether the sign-in service issued this access token. */
  public boolean issued(String token) {
    return accessTokens.contains(token);
  }

  /** Answers the procedures' requests (under /api/v3) and raw downloads; else false. */
  public boolean handle(HttpExchange ex, String path) throws IOException {
    String method = ex.getRequestMethod();
    String p = path.startsWith("/api/v3/") ? path.substring(7) : path;
    Matcher m;
    // One shared starred list serves every caller, unlike GitHub, where each user has their own
    // stars.
    if ((m = RestApi.match("/gists/([^/]+)/star", p)) != null) {
      ArrayNode starred = (ArrayNode) rest.store.get("starred");
      int at = indexOf(starred, m.group(1));
      if (rest.gist(m.group(1)) == null || method.equals("GET") && at < 0) {
        RestApi.error(ex, 404, "Not Found");
        return true;
      }
      if (method.equals("PUT") && at < 0) {
        starred.add(m.group(1));
      } else if (method.equals("DELETE") && at >= 0) {
        starred.remove(at);
      }
      GitHubApiStub.send(ex, 204, "");
    } else if (method.equals("DELETE") && (m = RestApi.match("/repos/([^/]+/[^/]+)", p)) != null) {
      Map<String, Object> repo = graphql.repository(m.group(1));
      if (repo == null) {
        RestApi.error(ex, 404, "Not Found");
        return true;
      }
      graphql.remove((String) repo.get("id"));
      ((ObjectNode) rest.store.get("repos")).remove(m.group(1));
      GitHubApiStub.send(ex, 204, "");
    } else if ((m = RestApi.match("/repos/([^/]+/[^/]+)/collaborators/([^/]+)", p)) != null && !method.equals("GET")) {
      // The user becomes a collaborator at once with a 204, unlike GitHub, which answers for a new
      // collaborator with an invitation.
      collaborator(ex, graphql.repository(m.group(1)), graphql.userId(m.group(2)), method.equals("PUT"));
    } else if (method.equals("DELETE") && (m = RestApi.match("/repos/([^/]+/[^/]+)/code-scanning/analyses/(\\d+)", p)) != null) {
      deleteAnalysis(ex, m.group(1), m.group(2), String.valueOf(ex.getRequestURI().getQuery()).contains("confirm_delete"));
    } else if ((m = RestApi.match("/raw/gist/([^/]+)/([^/]+)/raw(?:/([0-9a-f]{40}))?/([^/]+)", p)) != null) {
      raw(ex, gistFile(rest.gist(m.group(2)), m.group(3), m.group(4)));
    } else if ((m = RestApi.match("/raw/([^/]+/[^/]+)/(.+)", p)) != null) {
      JsonNode repo = rest.store.get("repos").get(m.group(1));
      raw(ex, repo == null ? null : repo.path("files").path(m.group(2)).asText(null));
    } else {
      return false;
    }
    return true;
  }

  private void collaborator(HttpExchange ex, Map<String, Object> repo, String user, boolean add) throws IOException {
    if (repo == null || user == null) {
      RestApi.error(ex, 404, "Not Found");
      return;
    }
    @SuppressWarnings("unchecked")
    List<Object> collaborators = (List<Object>) repo.computeIfAbsent("collaborators", k -> new ArrayList<>());
    collaborators.remove(user);
    if (add) {
      collaborators.add(user);
    }
    GitHubApiStub.send(ex, 204, "");
  }

  /** Deletes the analysis when it is deletable, and only the last of its set with confirm_delete; the set's next one becomes deletable. */
  private void deleteAnalysis(HttpExchange ex, String repoName, String id, boolean confirm) throws IOException {
    JsonNode repo = rest.store.get("repos").get(repoName);
    ArrayNode all = repo == null ? JsonStore.JSON.createArrayNode() : (ArrayNode) repo.path("code-scanning/analyses");
    int at = indexOf(all, id);
    if (at < 0) {
      RestApi.error(ex, 404, "Not Found");
      return;
    }
    JsonNode a = all.get(at);
    ObjectNode next = null;
    for (JsonNode o : all) {
      if (o != a && o.path("ref").equals(a.path("ref")) && o.path("tool").path("name").equals(a.path("tool").path("name"))
          && o.path("category").equals(a.path("category")) && (next == null || o.path("created_at").asText().compareTo(next.path("created_at").asText()) > 0)) {
        next = (ObjectNode) o;
      }
    }
    if (!a.path("deletable").asBoolean()) {
      RestApi.error(ex, 400, "Analysis specified is not deletable.");
    } else if (next == null && !confirm) {
      RestApi.error(ex, 400, "Analysis is last of its type and deletion may result in the loss of historical alert data. Please specify confirm_delete.");
    } else {
      all.remove(at);
      ObjectNode out = JsonStore.JSON.createObjectNode();
      String url = next == null ? null : next.path("url").asText();
      if (next != null) {
        next.put("deletable", true);
      }
      out.put("next_analysis_url", url);
      out.put("confirm_delete_url", url == null ? null : url + "?confirm_delete");
      GitHubApiStub.send(ex, 200, out.toString());
    }
  }

  /** The file's text in the gist (at the version, when given), or null. */
  private static String gistFile(JsonNode gist, String sha, String name) {
    for (JsonNode h : gist == null || sha == null ? JsonStore.JSON.createArrayNode() : gist.path("history")) {
      if (h.path("version").asText().equals(sha)) {
        return h.path("files").path(name).asText(null);
      }
    }
    return gist == null || sha != null ? null : gist.path("files").path(name).path("content").asText(null);
  }

  private static void raw(HttpExchange ex, String text) throws IOException {
    if (text == null) {
      RestApi.error(ex, 404, "Not Found");
      return;
    }
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  /** The sign-in service: authorize redirects to the callback with a new code; access_token trades an issued code or refresh token. */
  public void signIn(HttpExchange ex, String path) throws IOException {
    Map<String, String> form = RestApi.query(path.endsWith("/access_token") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
        : ex.getRequestURI().getRawQuery());
    // Redirects at once without asking anyone to sign in, unlike GitHub, which shows an
    // authorization page first.
    if (path.equals("/login/oauth/authorize") && form.get("client_id") != null) {
      String code = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
      codes.add(code);
      // A missing redirect_uri falls back to a fixed local callback here, not to the app's
      // registered callback URL as on GitHub.
      String callback = form.getOrDefault("redirect_uri", "http://127.0.0.1/callback");
      ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "code=" + code
          + (form.get("state") == null ? "" : "&state=" + form.get("state")));
      GitHubApiStub.send(ex, 302, "");
      return;
    }
    if (!path.equals("/login/oauth/access_token")) {
      RestApi.error(ex, 404, "Not Found");
      return;
    }
    ObjectNode out = JsonStore.JSON.createObjectNode();
    boolean refresh = "refresh_token".equals(form.get("grant_type"));
    // Only the presence of client_id and client_secret is checked, unlike GitHub, which checks
    // them against the app.
    if (form.get("client_id") == null || form.get("client_secret") == null) {
      out.put("error", "incorrect_client_credentials").put("error_description", "The client_id and/or client_secret passed are incorrect.");
    } else if (refresh ? !refreshTokens.remove(String.valueOf(form.get("refresh_token"))) : !codes.remove(String.valueOf(form.get("code")))) {
      out.put("error", refresh ? "bad_refresh_token" : "bad_verification_code")
          .put("error_description", refresh ? "The refresh token passed is incorrect or expired." : "The code passed is incorrect or expired.");
    } else {
      String token = "ghu_" + UUID.randomUUID().toString().replace("-", "");
      String refreshToken = "ghr_" + UUID.randomUUID().toString().replace("-", "");
      // The token stays valid for issued() for good, whatever expires_in says.
      accessTokens.add(token);
      refreshTokens.add(refreshToken);
      out.put("access_token", token).put("expires_in", 28800).put("refresh_token", refreshToken)
          .put("refresh_token_expires_in", 15811200).put("token_type", "bearer").put("scope", "");
    }
    if (out.has("error")) {
      out.put("error_uri", OAUTH_DOCS + "#" + out.path("error").asText().replace('_', '-'));
    }
    GitHubApiStub.send(ex, 200, out.toString());
  }

  private static int indexOf(ArrayNode list, String key) {
    for (int i = 0; i < list.size(); i++) {
      JsonNode e = list.get(i);
      if ((e.isObject() ? e.path("id") : e).asText().equals(key)) {
        return i;
      }
    }
    return -1;
  }
}
