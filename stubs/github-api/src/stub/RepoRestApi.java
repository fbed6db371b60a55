/*
 * Stand-in for GitHub's repository REST endpoints that the Repository REST views read and write (part
 * of the stand-in GitHub API, not GitHub): /repos/{owner}/{repo}/... answered from data/repos.json, where
 * each repository holds its endpoints' answers by path. Lists are filtered by the query parameters,
 * sorted and paged like GitHub's; PATCH changes an element, DELETE removes one. A commit is answered
 * with its stats summed from its files, which are paged; an alert whose instances the data does not
 * list has its most recent one.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The repository endpoints of the REST side; {@link #handle} answers those it has data for. */
public class RepoRestApi {
  /** Query parameters that filter a list, and where each one looks in an element. */
  private static final Map<String, String> FILTERS = Map.of("state", "/state", "ref", "/most_recent_instance/ref", "severity", "/rule/severity",
      "tool_name", "/tool/name", "tool_guid", "/tool/guid", "secret_type", "/secret_type", "validity", "/validity", "sarif_id", "/sarif_id");

  private final RestApi rest;

  public RepoRestApi(RestApi rest) {
    this.rest = rest;
  }

  /** Answers /repos/{owner}/{repo}/{path} when the data has that path (or its list, for .../{number|id}); else false. */
  public boolean handle(HttpExchange ex, Map<String, String> query, String p) throws IOException {
    Matcher m = Pattern.compile("/repos/([^/]+/[^/]+)/(.+?)(?:/(\\d+))?").matcher(p);
    JsonNode repo = m.matches() ? rest.store.get("repos").get(m.group(1)) : null;
    if (repo == null) {
      return false;
    }
    String method = ex.getRequestMethod();
    String sub = p.substring(p.indexOf('/', 7 + m.group(1).length()) + 1);
    JsonNode answer = repo.get(sub);
    Matcher instances = Pattern.compile("code-scanning/alerts/(\\d+)/instances").matcher(sub);
    if (answer == null && instances.matches()) {
      JsonNode alert = element(repo.get("code-scanning/alerts"), instances.group(1));
      answer = alert == null ? null : JsonStore.JSON.createArrayNode().add(alert.path("most_recent_instance"));
    }
    if (method.equals("GET") && sub.matches("commits/[0-9a-f]{40}")) {
      if (answer == null) {
        RestApi.error(ex, 422, "No commit found for SHA: " + sub.substring(8));
      } else {
        GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(commit(ex, query, answer)));
      }
      return true;
    }
    if (answer != null && method.equals("GET")) {
      if (answer.isArray()) {
        rest.page(ex, query, sorted(filtered((ArrayNode) answer, query), query));
      } else {
        GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(answer));
      }
      return true;
    }
    if (answer != null && method.equals("PATCH") && p.endsWith("/properties/values")) {
      for (JsonNode set : JsonStore.JSON.readTree(ex.getRequestBody()).path("properties")) {
        ArrayNode values = (ArrayNode) answer;
        for (int i = values.size() - 1; i >= 0; i--) {
          if (values.get(i).path("property_name").equals(set.path("property_name"))) values.remove(i);
        }
        if (!set.path("value").isNull()) {
          values.add(set);
        }
      }
      GitHubApiStub.send(ex, 204, "");
      return true;
    }
    JsonNode list = m.group(3) == null ? null : repo.get(m.group(2));
    if (list == null || !list.isArray()) {
      return false;
    }
    for (int i = 0; i < list.size(); i++) {
      JsonNode e = list.get(i);
      if (!e.path(e.has("number") ? "number" : "id").asText().equals(m.group(3))) {
        continue;
      }
      if (method.equals("DELETE")) {
        ((ArrayNode) list).remove(i);
        GitHubApiStub.send(ex, 204, "");
        return true;
      }
      if (method.equals("PATCH")) {
        JsonNode body = JsonStore.JSON.readTree(ex.getRequestBody());
        ((ObjectNode) e).setAll((ObjectNode) body);
        String state = body.path("state").asText();
        String now = Instant.now().toString().replaceAll("\\.\\d+", "");
        if (state.matches("dismissed|resolved")) {
          ((ObjectNode) e).put(state + "_at", now);
          ((ObjectNode) e).putObject(state + "_by").put("login", rest.store.get("user").path("login").asText());
        }
        ((ObjectNode) e).put("updated_at", now);
      }
      GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(e));
      return true;
    }
    RestApi.error(ex, 404, "Not Found");
    return true;
  }

  /** The element of the list with the number (or id), or null. */
  private static JsonNode element(JsonNode list, String key) {
    for (JsonNode e : list == null ? JsonStore.JSON.createArrayNode() : list) {
      if (e.path(e.has("number") ? "number" : "id").asText().equals(key)) {
        return e;
      }
    }
    return null;
  }

  /** The stored commit with stats summed from its files and the page of files asked for. */
  private ObjectNode commit(HttpExchange ex, Map<String, String> query, JsonNode stored) {
    ObjectNode commit = stored.deepCopy();
    int additions = 0;
    int deletions = 0;
    for (JsonNode f : stored.path("files")) {
      additions += f.path("additions").asInt();
      deletions += f.path("deletions").asInt();
    }
    commit.putObject("stats").put("total", additions + deletions).put("additions", additions).put("deletions", deletions);
    commit.set("files", rest.pageOf(ex, query, (ArrayNode) stored.path("files")));
    return commit;
  }

  private static ArrayNode filtered(ArrayNode all, Map<String, String> query) {
    ArrayNode out = JsonStore.JSON.createArrayNode();
    for (JsonNode e : all) {
      boolean keep = true;
      for (Map.Entry<String, String> f : FILTERS.entrySet()) {
        JsonNode v = e.at(f.getValue()).isMissingNode() ? e.path(f.getKey()) : e.at(f.getValue());
        String want = query.get(f.getKey());
        keep &= want == null || v.isMissingNode() || List.of(want.split(",")).contains(v.asText());
      }
      if (keep) {
        out.add(e);
      }
    }
    return out;
  }

  /** sort=created|updated with direction=asc|desc (newest first unless asc), as GitHub's alert lists. */
  private static ArrayNode sorted(ArrayNode items, Map<String, String> query) {
    String key = query.get("sort") == null ? null : query.get("sort") + "_at";
    if (key == null) {
      return items;
    }
    List<JsonNode> list = new ArrayList<>();
    items.forEach(list::add);
    list.sort((a, b) -> a.path(key).asText().compareTo(b.path(key).asText()) * ("asc".equals(query.get("direction")) ? 1 : -1));
    ArrayNode out = JsonStore.JSON.createArrayNode();
    list.forEach(out::add);
    return out;
  }
}
