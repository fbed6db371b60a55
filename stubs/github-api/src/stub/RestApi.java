/*
 * Stand-in for GitHub's REST API under /api/v3 (part of the stand-in GitHub API, not GitHub): the
 * endpoints that the shipped REST definitions name, plus GET /user, answered from JsonStore's
 * data with GitHub's JSON shapes, per_page/page paging with Link headers and GitHub's error
 * bodies. Also the test control: POST /_stub/fail arms failures, POST /_stub/reset clears them.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** REST side of the stand-in: {@link #handle} answers the requests that are its own. */
public class RestApi {
  private static final String DOCS = "https://docs.github.com/rest";
  private static final DateTimeFormatter SINCE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]");

  /** The data the stand-in answers from. */
  public final JsonStore store = new JsonStore();
  /** Most items a page holds, whatever per_page asks, so that paging shows with little data. */
  public volatile int pageCap = 2;

  private final List<Failure> failures = new ArrayList<>();
  /** The repository endpoints of the Repository REST views. */
  private final RepoRestApi repos = new RepoRestApi(this);

  /** An armed failure: the next {@code times} requests to {@code path} get this answer. */
  private static final class Failure {
    String path;
    int status;
    String body;
    Map<String, String> headers = new HashMap<>();
    int times;
  }

  /** Answers the request when it is the stand-in's test control, an armed failure or REST; else false. */
  public boolean handle(HttpExchange ex, String path) throws IOException {
    if (path.startsWith("/_stub/")) {
      control(ex, path);
      return true;
    }
    if (fail(ex, path)) {
      return true;
    }
    if (!path.startsWith("/api/v3/")) {
      return false;
    }
    Map<String, String> query = query(ex);
    String p = path.substring("/api/v3".length());
    Matcher m;
    if (p.startsWith("/repos/") && repos.handle(ex, query, p)) {
      return true;
    }
    if (writeGist(ex, p)) {
      return true;
    }
    if (writeProperties(ex, p)) {
      return true;
    }
    if (!"GET".equals(ex.getRequestMethod())) {
      error(ex, 404, "Not Found");
    } else if (p.equals("/user")) {
      GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(store.get("user")));
    } else if ((m = match("/users/([^/]+)/gists", p)) != null) {
      String owner = m.group(1);
      boolean self = owner.equalsIgnoreCase(login());
      listGists(ex, query, g -> g.path("owner").asText().equalsIgnoreCase(owner) && (self || g.path("public").asBoolean()));
    } else if (p.equals("/gists/starred")) {
      List<String> starred = new ArrayList<>();
      store.get("starred").forEach(id -> starred.add(id.asText()));
      listGists(ex, query, g -> starred.contains(g.path("id").asText()));
    } else if ((m = match("/gists/([^/]+)", p)) != null) {
      JsonNode g = gist(m.group(1));
      if (g == null) {
        error(ex, 404, "Not Found");
      } else {
        GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(fullGist(ex, g, null)));
      }
    } else if ((m = match("/gists/([^/]+)/commits", p)) != null) {
      JsonNode g = gist(m.group(1));
      if (g == null) {
        error(ex, 404, "Not Found");
      } else {
        page(ex, query, history(ex, g));
      }
    } else if ((m = match("/gists/([^/]+)/forks", p)) != null) {
      String id = m.group(1);
      if (gist(id) == null) {
        error(ex, 404, "Not Found");
      } else {
        ArrayNode forks = JsonStore.JSON.createArrayNode();
        store.get("gists").forEach(g -> {
          if (id.equals(g.path("fork_of").asText(null))) {
            forks.add(gistSummary(ex, g, null, false));
          }
        });
        page(ex, query, forks);
      }
    } else if ((m = match("/gists/([^/]+)/([0-9a-f]{40})", p)) != null) {
      JsonNode g = gist(m.group(1));
      JsonNode version = null;
      for (JsonNode h : g == null ? JsonStore.JSON.createArrayNode() : g.path("history")) {
        version = h.path("version").asText().equals(m.group(2)) ? h : version;
      }
      if (version == null) {
        error(ex, 404, "Not Found");
      } else {
        GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(fullGist(ex, g, version)));
      }
    } else if ((m = match("/orgs/([^/]+)/properties/(schema|values)", p)) != null) {
      JsonNode org = store.get("orgs").get(m.group(1));
      if (org == null) {
        error(ex, 404, "Not Found");
      } else if (m.group(2).equals("schema")) {
        GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(org.path("properties_schema")));
      } else {
        ArrayNode rows = JsonStore.JSON.createArrayNode();
        String q = query.getOrDefault("repository_query", "");
        org.path("properties_values").forEach(r -> {
          if (matchesRepositoryQuery(r, q)) {
            rows.add(r);
          }
        });
        // Sends every matching row in one answer, with no per_page/page paging or Link header,
        // unlike GitHub, which pages this list.
        GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(rows));
      }
    } else {
      error(ex, 404, "Not Found");
    }
    return true;
  }

  /**
   * Gist writes: POST /gists makes one (its files from "files"), PATCH /gists/{id} changes the
   * description and files (a null file deletes it, "filename" renames it, "content" sets it),
   * DELETE /gists/{id} removes it, POST /gists/{id}/forks makes the user's copy of it. False when the
   * request is none of these.
   */
  private boolean writeGist(HttpExchange ex, String p) throws IOException {
    String method = ex.getRequestMethod();
    Matcher fork = match("/gists/([^/]+)/forks", p);
    if (fork != null && method.equals("POST")) {
      JsonNode parent = gist(fork.group(1));
      if (parent == null) {
        error(ex, 404, "Not Found");
        return true;
      }
      String id = java.util.UUID.randomUUID().toString().replace("-", "");
      ObjectNode g = ((ArrayNode) store.get("gists")).addObject().setAll((ObjectNode) parent.deepCopy());
      g.put("id", id).put("node_id", "G_" + id).put("owner", login()).put("fork_of", fork.group(1)).put("comments", 0);
      g.put("created_at", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_INSTANT)).put("updated_at", g.path("created_at").asText());
      GitHubApiStub.send(ex, 201, JsonStore.JSON.writeValueAsString(gistSummary(ex, g, null, false)));
      return true;
    }
    Matcher m = match("/gists(?:/([^/]+))?", p);
    if (m == null || method.equals("GET")) {
      return false;
    }
    ArrayNode gists = (ArrayNode) store.get("gists");
    JsonNode body = method.equals("DELETE") ? null : JsonStore.JSON.readTree(ex.getRequestBody());
    String now = OffsetDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_INSTANT);
    ObjectNode g = m.group(1) == null ? null : (ObjectNode) gist(m.group(1));
    // Creates the gist even when the body has no files, unlike GitHub, which rejects such a create
    // with 422.
    if (method.equals("POST") && m.group(1) == null) {
      String id = java.util.UUID.randomUUID().toString().replace("-", "");
      g = gists.addObject().put("id", id).put("node_id", "G_" + id).put("owner", login()).put("public", body.path("public").asBoolean())
          .put("created_at", now).put("comments", 0);
      g.putObject("files");
      g.putArray("history").addObject().put("version", id + id.substring(0, 8)).put("committed_at", now).putObject("change_status");
    } else if (g == null) {
      error(ex, 404, "Not Found");
      return true;
    } else if (method.equals("DELETE")) {
      for (int i = 0; i < gists.size(); i++) {
        if (gists.get(i) == g) {
          gists.remove(i);
        }
      }
      GitHubApiStub.send(ex, 204, "");
      return true;
    }
    if (body.has("description")) {
      g.set("description", body.get("description"));
    }
    ObjectNode files = (ObjectNode) g.get("files");
    for (Iterator<Map.Entry<String, JsonNode>> it = body.path("files").fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> f = it.next();
      // A new file always gets type text/plain and language Text, whatever its name; GitHub
      // instead derives both from the filename's extension.
      ObjectNode file = files.has(f.getKey()) ? (ObjectNode) files.remove(f.getKey()) : JsonStore.JSON.createObjectNode().put("type", "text/plain").put("language", "Text");
      if (!f.getValue().isNull()) {
        file.put("content", f.getValue().path("content").asText(file.path("content").asText()));
        files.set(f.getValue().path("filename").asText(f.getKey()), file);
      }
    }
    // Edits change the files in place and add no entry to history, unlike GitHub, where each edit
    // of a gist makes a new revision.
    g.put("updated_at", now);
    GitHubApiStub.send(ex, m.group(1) == null ? 201 : 200, JsonStore.JSON.writeValueAsString(fullGist(ex, g, null)));
    return true;
  }

  /**
   * An organization's custom properties: PATCH .../properties/schema sets the properties given (by
   * property_name), DELETE .../properties/schema/{name} removes one, PATCH .../properties/values sets
   * the values given (null removes one) on the repositories named. False for other requests.
   */
  private boolean writeProperties(HttpExchange ex, String p) throws IOException {
    Matcher m = match("/orgs/([^/]+)/properties/(schema|values)(?:/([^/]+))?", p);
    if (m == null || ex.getRequestMethod().equals("GET")) {
      return false;
    }
    ObjectNode org = (ObjectNode) store.get("orgs").get(m.group(1));
    if (org == null) {
      error(ex, 404, "Not Found");
      return true;
    }
    ArrayNode schema = org.withArray("properties_schema");
    JsonNode body = m.group(3) == null ? JsonStore.JSON.readTree(ex.getRequestBody()) : null;
    if (m.group(3) != null) {
      removeProperty(schema, m.group(3));
    } else if (m.group(2).equals("schema")) {
      for (JsonNode set : body.path("properties")) {
        removeProperty(schema, set.path("property_name").asText());
        schema.add(set);
      }
      GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(schema));
      return true;
    } else {
      for (JsonNode repo : org.withArray("properties_values")) {
        if (!body.path("repository_names").toString().contains("\"" + repo.path("repository_name").asText() + "\"")) {
          continue;
        }
        for (JsonNode set : body.path("properties")) {
          removeProperty((ArrayNode) repo.get("properties"), set.path("property_name").asText());
          if (!set.path("value").isNull()) {
            ((ArrayNode) repo.get("properties")).add(set);
          }
        }
      }
    }
    GitHubApiStub.send(ex, 204, "");
    return true;
  }

  private static void removeProperty(ArrayNode properties, String name) {
    for (int i = properties.size() - 1; i >= 0; i--) {
      if (properties.get(i).path("property_name").asText().equals(name)) {
        properties.remove(i);
      }
    }
  }

  private void control(HttpExchange ex, String path) throws IOException {
    if (path.equals("/_stub/reset")) {
      synchronized (failures) {
        failures.clear();
      }
      store.reset();
      GitHubApiStub.send(ex, 200, "{}");
      return;
    }
    if (!path.equals("/_stub/fail")) {
      error(ex, 404, "Not Found");
      return;
    }
    JsonNode req = JsonStore.JSON.readTree(ex.getRequestBody());
    Failure f = new Failure();
    f.path = req.path("path").asText(null);
    f.status = req.path("status").asInt(500);
    JsonNode body = req.path("body");
    f.body = body.isTextual() ? body.asText() : body.isMissingNode() ? "{\"message\":\"Server Error\"}" : body.toString();
    req.path("headers").fields().forEachRemaining(e -> f.headers.put(e.getKey(), e.getValue().asText()));
    f.times = req.path("times").asInt(1);
    synchronized (failures) {
      failures.add(f);
    }
    GitHubApiStub.send(ex, 200, "{}");
  }

  /** Answers with the first armed failure for this path, if any (any path when the failure names none). */
  private boolean fail(HttpExchange ex, String path) throws IOException {
    Failure hit = null;
    synchronized (failures) {
      for (Iterator<Failure> it = failures.iterator(); it.hasNext() && hit == null; ) {
        Failure f = it.next();
        if (f.path == null || f.path.equals(path)) {
          hit = f;
          if (--f.times <= 0) {
            it.remove();
          }
        }
      }
    }
    if (hit == null) {
      return false;
    }
    hit.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
    GitHubApiStub.send(ex, hit.status, hit.body);
    return true;
  }

  private void listGists(HttpExchange ex, Map<String, String> query, Predicate<JsonNode> filter) throws IOException {
    OffsetDateTime since = null;
    if (query.containsKey("since")) {
      since = parseTime(query.get("since"));
      if (since == null) {
        error(ex, 422, "Validation Failed", "Gist", "since", "invalid");
        return;
      }
    }
    List<JsonNode> found = new ArrayList<>();
    for (JsonNode g : store.get("gists")) {
      if (filter.test(g) && (since == null || !OffsetDateTime.parse(g.path("updated_at").asText()).isBefore(since))) {
        found.add(g);
      }
    }
    found.sort((a, b) -> b.path("updated_at").asText().compareTo(a.path("updated_at").asText()));
    ArrayNode items = JsonStore.JSON.createArrayNode();
    found.forEach(g -> items.add(gistSummary(ex, g, null, false)));
    page(ex, query, items);
  }

  /** Sends one page of the items, with a Link header while more pages remain. */
  void page(HttpExchange ex, Map<String, String> query, ArrayNode items) throws IOException {
    GitHubApiStub.send(ex, 200, JsonStore.JSON.writeValueAsString(pageOf(ex, query, items)));
  }

  /** The items of the page asked for (per_page, page); a Link header names the next and last pages. */
  ArrayNode pageOf(HttpExchange ex, Map<String, String> query, ArrayNode items) {
    // perPage is also capped at pageCap, so while pageCap is 2, per_page=30 yields 2 items a page;
    // GitHub honours per_page up to 100, so per_page=30 gives 30.
    int perPage = Math.max(1, Math.min(Math.min(number(query.get("per_page"), 30), 100), pageCap));
    int page = Math.max(1, number(query.get("page"), 1));
    ArrayNode out = JsonStore.JSON.createArrayNode();
    for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
      out.add(items.get(i));
    }
    int last = Math.max(1, (items.size() + perPage - 1) / perPage);
    // The Link header names only next and last; GitHub also adds prev and first once the page is
    // past the first.
    if (page < last) {
      ex.getResponseHeaders().set("Link", "<" + pageUrl(ex, query, page + 1) + ">; rel=\"next\", <"
          + pageUrl(ex, query, last) + ">; rel=\"last\"");
    }
    return out;
  }

  private static String pageUrl(HttpExchange ex, Map<String, String> query, int page) {
    StringBuilder sb = new StringBuilder("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath());
    Map<String, String> q = new LinkedHashMap<>(query);
    q.put("page", String.valueOf(page));
    char sep = '?';
    for (Map.Entry<String, String> e : q.entrySet()) {
      sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
      sep = '&';
    }
    return sb.toString();
  }

  /** The gist as GitHub lists it; {@code version} picks the files of that revision, {@code content} includes them. */
  private ObjectNode gistSummary(HttpExchange ex, JsonNode g, JsonNode version, boolean content) {
    String base = base(ex);
    String id = g.path("id").asText();
    String sha = (version != null ? version : g.path("history").path(0)).path("version").asText();
    ObjectNode o = JsonStore.JSON.createObjectNode();
    o.put("url", base + "/gists/" + id);
    o.put("forks_url", base + "/gists/" + id + "/forks");
    o.put("commits_url", base + "/gists/" + id + "/commits");
    o.put("id", id);
    o.put("node_id", g.path("node_id").asText());
    o.put("git_pull_url", host(ex) + "/gist/" + id + ".git");
    o.put("git_push_url", host(ex) + "/gist/" + id + ".git");
    o.put("html_url", host(ex) + "/gist/" + id);
    ObjectNode files = o.putObject("files");
    g.path("files").fields().forEachRemaining(e -> {
      String text = version != null && version.has("files") ? version.path("files").path(e.getKey()).asText(null) : e.getValue().path("content").asText();
      if (text == null) {
        return;
      }
      ObjectNode f = files.putObject(e.getKey());
      f.put("filename", e.getKey());
      f.put("type", e.getValue().path("type").asText());
      f.put("language", e.getValue().path("language").asText());
      f.put("raw_url", host(ex) + "/raw/gist/" + g.path("owner").asText() + "/" + id + "/raw/" + sha + "/" + e.getKey());
      f.put("size", text.getBytes(StandardCharsets.UTF_8).length);
      if (content) {
        f.put("truncated", false);
        f.put("content", text);
      }
    });
    o.put("public", g.path("public").asBoolean());
    o.put("created_at", g.path("created_at").asText());
    o.put("updated_at", g.path("updated_at").asText());
    o.put("description", g.path("description").asText(null));
    o.put("comments", g.path("comments").asInt());
    o.putNull("user");
    o.put("comments_url", base + "/gists/" + id + "/comments");
    o.set("owner", owner(ex, g.path("owner").asText()));
    o.put("truncated", false);
    return o;
  }

  /** The gist as GET /gists/{id} answers it: with contents, parent, forks and history. */
  private ObjectNode fullGist(HttpExchange ex, JsonNode g, JsonNode version) {
    ObjectNode o = gistSummary(ex, g, version, true);
    JsonNode parent = gist(g.path("fork_of").asText(""));
    if (parent != null) {
      o.set("fork_of", gistSummary(ex, parent, null, false));
    }
    ArrayNode forks = o.putArray("forks");
    store.get("gists").forEach(f -> {
      if (g.path("id").asText().equals(f.path("fork_of").asText(null))) {
        ObjectNode fork = forks.addObject();
        fork.put("id", f.path("id").asText());
        fork.put("url", base(ex) + "/gists/" + f.path("id").asText());
        fork.set("user", owner(ex, f.path("owner").asText()));
        fork.put("created_at", f.path("created_at").asText());
        fork.put("updated_at", f.path("updated_at").asText());
      }
    });
    o.set("history", history(ex, g));
    return o;
  }

  private ArrayNode history(HttpExchange ex, JsonNode g) {
    ArrayNode out = JsonStore.JSON.createArrayNode();
    for (JsonNode h : g.path("history")) {
      ObjectNode o = out.addObject();
      o.put("url", base(ex) + "/gists/" + g.path("id").asText() + "/" + h.path("version").asText());
      o.put("version", h.path("version").asText());
      o.set("user", owner(ex, g.path("owner").asText()));
      o.set("change_status", h.path("change_status"));
      o.put("committed_at", h.path("committed_at").asText());
    }
    return out;
  }

  private ObjectNode owner(HttpExchange ex, String login) {
    JsonNode user = store.get("user");
    ObjectNode o = JsonStore.JSON.createObjectNode();
    o.put("login", login);
    if (login.equals(login())) {
      o.put("id", user.path("id").asLong());
      o.put("node_id", user.path("node_id").asText());
    }
    o.put("url", base(ex) + "/users/" + login);
    o.put("html_url", host(ex) + "/" + login);
    o.put("type", "User");
    return o;
  }

  JsonNode gist(String id) {
    for (JsonNode g : store.get("gists")) {
      if (g.path("id").asText().equals(id)) {
        return g;
      }
    }
    return null;
  }

  private String login() {
    return store.get("user").path("login").asText();
  }

  /**
   * GitHub's repository search, as far as the stand-in needs it: every term must hold; a term is a
   * keyword (in the name), {@code repo:owner/name} or {@code props.<property>:<value>}; {@code -} negates.
   */
  private static boolean matchesRepositoryQuery(JsonNode repo, String query) {
    Matcher t = Pattern.compile("(-?)([\\w.]+:)?(\"[^\"]*\"|\\S+)").matcher(query);
    while (t.find()) {
      String qualifier = t.group(2) == null ? "" : t.group(2).substring(0, t.group(2).length() - 1);
      String value = t.group(3).replace("\"", "");
      boolean hit;
      if (qualifier.equals("repo")) {
        hit = repo.path("repository_full_name").asText().equalsIgnoreCase(value);
      } else if (qualifier.startsWith("props.")) {
        hit = false;
        for (JsonNode prop : repo.path("properties")) {
          hit |= prop.path("property_name").asText().equals(qualifier.substring(6)) && prop.path("value").asText().equalsIgnoreCase(value);
        }
      } else {
        // Any other qualifier, such as language:x, is matched as a plain substring of the
        // repository name, unlike GitHub's repository search, which applies it as a qualifier.
        String keyword = qualifier.isEmpty() ? value : qualifier + ":" + value;
        hit = repo.path("repository_name").asText().toLowerCase().contains(keyword.toLowerCase());
      }
      if (hit == !t.group(1).isEmpty()) {
        return false;
      }
    }
    return true;
  }

  private static OffsetDateTime parseTime(String text) {
    String s = text.trim().replace(' ', '+');
    try {
      return OffsetDateTime.parse(s, SINCE);
    } catch (DateTimeParseException e) {
      try {
        return LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC);
      } catch (DateTimeParseException e2) {
        return null;
      }
    }
  }

  private static int number(String text, int dflt) {
    try {
      return text == null ? dflt : Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  static Matcher match(String regex, String path) {
    Matcher m = Pattern.compile(regex).matcher(path);
    return m.matches() ? m : null;
  }

  private static Map<String, String> query(HttpExchange ex) {
    return query(ex.getRequestURI().getRawQuery());
  }

  /** The pairs of a query string or a form body, decoded. */
  static Map<String, String> query(String raw) {
    Map<String, String> q = new LinkedHashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (!pair.isEmpty()) {
        q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }

  private static String host(HttpExchange ex) {
    return "http://" + ex.getRequestHeaders().getFirst("Host");
  }

  private static String base(HttpExchange ex) {
    return host(ex) + "/api/v3";
  }

  /** GitHub's error body; {@code detail} = resource, field, code of one validation error. */
  static void error(HttpExchange ex, int status, String message, String... detail) throws IOException {
    ObjectNode o = JsonStore.JSON.createObjectNode();
    o.put("message", message);
    if (detail.length == 3) {
      ObjectNode e = o.putArray("errors").addObject();
      e.put("resource", detail[0]);
      e.put("field", detail[1]);
      e.put("code", detail[2]);
    }
    o.put("documentation_url", DOCS);
    GitHubApiStub.send(ex, status, JsonStore.JSON.writeValueAsString(o));
  }
}
