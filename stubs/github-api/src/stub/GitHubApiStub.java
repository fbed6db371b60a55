/*
 * Stand-in for the GitHub API (a server that can't be had here). It answers the requests the driver
 * sends on 127.0.0.1 from its own in-memory data, so that the driver runs and is tested for real.
 * Not GitHub: only what the driver asks for is served.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in server: JDK HttpServer on 127.0.0.1. Requests carry {@code Authorization: Bearer
 * <token>}; a wrong or missing token is refused with 401 as GitHub does (HEAD /api/v3/meta is public).
 */
public class GitHubApiStub implements AutoCloseable {
  /** The token the stand-in accepts unless another is given. */
  public static final String TOKEN = "stub-token";

  private final HttpServer server;
  private final String token;
  /** The REST side (/api/v3) and the test control (/_stub/). */
  public final RestApi rest = new RestApi();
  /** true: Enterprise Server mode (HEAD /api/v3/meta answers 200); false: Enterprise Cloud (404). */
  public volatile boolean serverMode = true;
  /** The GraphQL side, POST /api/graphql. */
  public final GraphQlApi graphql = new GraphQlApi();
  /** Each request received, as "METHOD /path?query". */
  public final List<String> received = new CopyOnWriteArrayList<>();
  /** The procedures' endpoints, raw files and the sign-in service. */
  public final ProcedureApi procedures = new ProcedureApi(rest, graphql);

  public GitHubApiStub(int port, String token) throws IOException {
    this.token = token;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::dispatch);
    server.start();
  }

  /** Starts a stand-in on a free port with the default token. */
  public static GitHubApiStub start() throws IOException {
    return new GitHubApiStub(0, TOKEN);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The base URL that the driver's URL property takes. */
  public String getUrl() {
    return "http://127.0.0.1:" + getPort();
  }

  /** A jdbc:github: URL that connects to this stand-in. */
  public String jdbcUrl() {
    return "jdbc:github:URL=" + getUrl() + ";OAuthAccessToken=" + token;
  }

  private void dispatch(HttpExchange ex) throws IOException {
    received.add(ex.getRequestMethod() + " " + ex.getRequestURI());
    try {
      String path = ex.getRequestURI().getPath().replaceAll("//+", "/");
      if (path.equals("/api/v3/meta")) {
        // public, as on GitHub: the driver probes it without a token
        send(ex, serverMode ? 200 : 404, serverMode ? "{\"verifiable_password_authentication\":true}" : "{\"message\":\"Not Found\"}");
        return;
      }
      if (path.startsWith("/login/oauth/")) {
        procedures.signIn(ex, path);
        return;
      }
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      if (auth == null || !auth.equals("Bearer " + token) && !procedures.issued(auth.substring(auth.indexOf(' ') + 1))) {
        send(ex, 401, "{\"message\":\"Bad credentials\",\"documentation_url\":\"https://docs.github.com/rest\"}");
        return;
      }
      if (path.equals("/_stub/reset")) graphql.reset();
      Matcher write = Pattern.compile("/api/v3/(repos/[^/]+/[^/]+/releases|gists/[^/]+/comments|orgs/[^/]+/teams|orgs)(?:/([^/]+))?").matcher(path);
      if (write.matches() && !"GET".equals(ex.getRequestMethod())) {
        graphql.write(ex, write.group(1), write.group(2));
        return;
      }
      if (procedures.handle(ex, path) || rest.handle(ex, path)) {
        return;
      }
      if (path.equals("/api/graphql") && "POST".equals(ex.getRequestMethod())) { graphql.handle(ex, serverMode); return; }
      send(ex, 404, "{\"message\":\"Not Found\"}");
    } catch (RuntimeException e) {
      send(ex, 500, "{\"message\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}");
    }
  }

  static void send(HttpExchange ex, int status, String json) throws IOException {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(status, head || status == 204 ? -1 : body.length);
    if (!head) {
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    }
    ex.close();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  /**
   * Starts the stand-in (port 0 = a free one) and then sqlline connected to it through the driver.
   * Arguments: [port].
   */
  public static void main(String[] args) throws Exception {
    GitHubApiStub stub = new GitHubApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 0, TOKEN);
    System.out.println("Stand-in GitHub API on " + stub.getUrl() + " (token " + TOKEN + ")");
    try {
      sqlline.SqlLine.main(new String[] {"-u", stub.jdbcUrl(), "-n", "", "-p", ""});
    } finally {
      stub.close();
    }
  }
}
