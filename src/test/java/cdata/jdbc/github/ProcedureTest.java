/*
 * Runs stored procedures, the OAuth procedures and the Gist.Starred and CommitCompare readers
 * through the driver, checking each result row as its values joined by '|'. One GitHubApiStub
 * server serves all tests, and after each test reset posts to its /_stub/reset endpoint. That way
 * stars, collaborators, deleted repositories and deleted analyses do not carry over into the next
 * test. rows opens a new connection for every query, so only the server holds state between calls.
 * code drives the server's authorize endpoint to get an authorization code, which
 * GetOAuthAccessToken then exchanges. Within a test, each assertion depends on the procedure calls
 * made before it.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.GitHubApiStub;

/** Stored procedures, the Gist.Starred and CommitCompare readers and OAuth, against the stand-in. */
class ProcedureTest {
  /**
   * Gist name used by the star tests; after each reset it is unstarred, as the first IsGistStarred
   * check expects.
   */
  static final String GIST = "b7c1e2f3a4d5c6b7a8e9";
  /**
   * Client credentials appended to the URL for the OAuth procedures, which fail when both are
   * missing.
   */
  static final String CLIENT = ";OAuthClientId=app1;OAuthClientSecret=secret1";
  static GitHubApiStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = GitHubApiStub.start();
  }

  @AfterAll
  static void stop() {
    stub.close();
  }

  @AfterEach
  void reset() throws Exception {
    // The control endpoint is called with the server's own token; any answer but 200 fails the
    // test that just ran.
    HttpURLConnection h = (HttpURLConnection) new URL(stub.getUrl() + "/_stub/reset").openConnection();
    h.setRequestMethod("POST");
    h.setRequestProperty("Authorization", "Bearer " + GitHubApiStub.TOKEN);
    assertEquals(200, h.getResponseCode());
  }

  /** Each row's values joined by '|'. */
  static List<String> rows(String url, String sql) throws SQLException {
    // Each call opens and closes its own connection, so nothing is cached between queries.
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      List<String> out = new ArrayList<String>();
      while (rs.next()) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          // getString of a null column is appended as the text "null", which is why expected rows
          // read like "true|null".
          b.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        out.add(b.toString());
      }
      return out;
    }
  }

  static List<String> rows(String sql) throws SQLException {
    // Default form: the server's JDBC URL with OwnerLogin added.
    return rows(stub.jdbcUrl() + ";OwnerLogin=octocat", sql);
  }

  /** A code as the stand-in's sign-in sends it to the callback. */
  static String code() throws Exception {
    HttpURLConnection h = (HttpURLConnection) new URL(stub.getUrl() + "/login/oauth/authorize?client_id=app1&redirect_uri=http://127.0.0.1:33333").openConnection();
    // Redirects are not followed, so the 302 and its Location header can be read directly.
    h.setInstanceFollowRedirects(false);
    assertEquals(302, h.getResponseCode());
    // Everything up to and including "code=" is cut from Location, leaving the code value; this
    // relies on code being the last parameter.
    return h.getHeaderField("Location").replaceFirst(".*code=", "");
  }

  @Test
  void commitCompareGivesItsOutputs() throws Exception {
    // The expected row holds every output of the procedure in column order.
    assertEquals(List.of("diverged|1|1|1|https://github.example.com/octocat/demo/compare/main...dev|2222222222222222222222222222222222222222|true"),
        rows("EXEC Repository_demo.CommitCompare @Base='main', @Head='dev'"));
  }

  @Test
  void starsOfAGist() throws Exception {
    // Before starring, the check gives false in the first column and the server's message in the
    // second.
    assertEquals(List.of("false|Not Found"), rows("EXEC Gist.IsGistStarred @Name='" + GIST + "'"));
    assertEquals(List.of("true"), rows("EXEC Gist.StarGist @Name='" + GIST + "'"));
    // The name can also be passed by position; once the gist is starred, the message column is
    // null.
    assertEquals(List.of("true|null"), rows("EXEC Gist.IsGistStarred '" + GIST + "'"));
    // The JDBC call escape form runs the same kind of procedure as EXEC.
    assertEquals(List.of("true"), rows("{call Gist.UnstarGist('" + GIST + "')}"));
    assertEquals(List.of("false|Not Found"), rows("EXEC Gist.IsGistStarred @Name='" + GIST + "'"));
  }

  @Test
  void collaboratorsAddedAndRemoved() throws Exception {
    String read = "SELECT Login FROM Repository_demo.Collaborators";
    // assertEquals on lists also checks the order in which collaborators are returned.
    assertEquals(List.of("octocat", "alice"), rows(read));
    assertEquals(List.of("true"), rows("EXEC Repository_demo.AddCollaborator @Login='bob', @Permission='push'"));
    assertEquals(List.of("octocat", "alice", "bob"), rows(read));
    assertEquals(List.of("true"), rows("EXEC Repository_demo.RemoveCollaborator @Login='alice'"));
    assertEquals(List.of("octocat", "bob"), rows(read));
  }

  @Test
  void deleteRepository() throws Exception {
    String read = "SELECT Name FROM Information.Repositories WHERE Name = 'old-site'";
    assertEquals(List.of("old-site"), rows(read));
    assertEquals(List.of("true"), rows("EXEC Repository_demo.DeleteRepository @Repository='old-site'"));
    // Once the repository is deleted, the same query returns no rows.
    assertEquals(List.of(), rows(read));
  }

  @Test
  void deleteCodeScanningAnalyses() throws Exception {
    String read = "SELECT Id FROM Repository_demo.CodeScanningAnalyses";
    // Deleting by Id returns 202 and true; the listing afterwards no longer contains 203.
    assertEquals(List.of("202|true"), rows("EXEC Repository_demo.DeleteCodeScanningAnalysis @Id=203"));
    assertEquals(List.of("202", "201", "200"), rows(read));
    // reset is called directly, so the second form starts again from the full set of analyses.
    reset();
    // This form picks the analysis by ref, tool name and category instead of by Id.
    assertEquals(List.of("201|true"),
        rows("EXEC Repository_demo.DeleteCodeScanningAnalysis @Ref='refs/heads/main', @ToolName='CodeQL', @Category='java'"));
    assertEquals(List.of("201", "200"), rows(read));
  }

  @Test
  void downloadFiles(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("README.md");
    // With LocalPath given, the content is written to that file and the first column is null.
    assertEquals(List.of("null|true"), rows("EXEC Repository_demo.DownloadFile @Path='README.md', @LocalPath='" + file + "'"));
    assertEquals("# demo\nA demo project.\n", Files.readString(file));
    // Without LocalPath, the file content comes back in the first column as Base64.
    String data = rows("EXEC Gist.DownloadFile @GistName='aa5a315d61ae9438b18d', @Name='hello_world.rb'").get(0);
    // The trailing "|true" column is removed before the content is decoded.
    assertEquals("puts 'Hello World'\n", new String(Base64.getDecoder().decode(data.replace("|true", ""))));
  }

  @Test
  void authorizationUrl() throws Exception {
    // The expected URL has the callback URL percent-encoded, the space in Scope as %20, and a
    // doubled slash after the server address.
    assertEquals(List.of(stub.getUrl() + "//login/oauth/authorize?client_id=app1&redirect_uri=http%3A%2F%2F127.0.0.1%3A33333&scope=repo%20gist"),
        rows(stub.jdbcUrl() + CLIENT + ";Scope=repo gist", "EXEC GetOAuthAuthorizationURL @CallbackURL='http://127.0.0.1:33333'"));
    // Without OAuthClientId and OAuthClientSecret in the URL, the procedure fails with a message
    // naming both.
    SQLException e = assertThrows(SQLException.class, () -> rows("EXEC GetOAuthAuthorizationURL"));
    assertTrue(e.getMessage().contains("OAuthClientId and OAuthClientSecret"), e.getMessage());
  }

  @Test
  void accessTokenThenRefresh() throws Exception {
    // The row splits into access token, refresh token and expiry in seconds.
    String[] token = rows(stub.jdbcUrl() + CLIENT, "EXEC GetOAuthAccessToken @Verifier='" + code() + "'").get(0).split("\\|");
    assertTrue(token[0].startsWith("ghu_") && token[1].startsWith("ghr_") && token[2].equals("28800"));
    String[] fresh = rows(stub.jdbcUrl() + CLIENT, "EXEC RefreshOAuthAccessToken @OAuthRefreshToken='" + token[1] + "'").get(0).split("\\|");
    assertNotEquals(token[0], fresh[0]);
    // Using the same refresh token a second time fails, so the first refresh used it up.
    SQLException e = assertThrows(SQLException.class, () -> rows(stub.jdbcUrl() + CLIENT, "EXEC RefreshOAuthAccessToken @OAuthRefreshToken='" + token[1] + "'"));
    assertTrue(e.getMessage().contains("bad_refresh_token"), e.getMessage());
  }

  @Test
  void refreshAtConnectIsStored(@TempDir Path dir) throws Exception {
    String refresh = rows(stub.jdbcUrl() + CLIENT, "EXEC GetOAuthAccessToken @Verifier='" + code() + "'").get(0).split("\\|")[1];
    Path settings = dir.resolve("OAuthSettings.txt");
    // The URL is built from the server address rather than jdbcUrl, so the connection's
    // credentials come only from the OAuth properties and the settings file.
    String url = "jdbc:github:URL=" + stub.getUrl() + ";OwnerLogin=octocat;InitiateOAuth=REFRESH;OAuthSettingsLocation=" + settings;
    // An old access token is paired with the refresh token from the exchange; the query returns
    // its two starred gists only if the connection gets a working token.
    assertEquals(2, rows(url + CLIENT + ";OAuthAccessToken=old;OAuthRefreshToken=" + refresh + ";OAuthExpiresIn=3600;OAuthTokenTimestamp=1000",
        "SELECT Name FROM Gist.Starred").size());
    String kept = Files.readString(settings);
    // The settings file keeps the new access token and no longer holds the refresh token that was
    // used.
    assertTrue(kept.contains("ghu_") && !kept.contains(refresh), kept);
    // This connection gives neither tokens nor client credentials, so it must read them from the
    // settings file written before.
    assertEquals(2, rows(url, "SELECT Name FROM Gist.Starred").size());
  }

  @Test
  void starredByName() throws Exception {
    String read = "SELECT Name, OwnerLogin FROM Gist.Starred WHERE Name = '" + GIST + "'";
    // Reading one unstarred gist by Name raises Not Found rather than returning no rows.
    SQLException e = assertThrows(SQLException.class, () -> rows(read));
    assertTrue(e.getMessage().contains("Not Found"), e.getMessage());
    rows("EXEC Gist.StarGist @Name='" + GIST + "'");
    assertEquals(List.of(GIST + "|octocat"), rows(read));
  }

  @Test
  void commitCompareView() throws Exception {
    // One row per commit type of the comparison, each with its sha.
    assertEquals(List.of("Base|3333333333333333333333333333333333333333", "Commit|4444444444444444444444444444444444444444",
        "MergeBase|2222222222222222222222222222222222222222"),
        rows("SELECT Type, Sha FROM Repository_demo.CommitCompare WHERE Base = 'main' AND Head = 'dev'"));
  }

  @Test
  void requiredInputMissing() {
    SQLException e = assertThrows(SQLException.class, () -> rows("EXEC Repository_demo.CommitCompare @Base='main'"));
    // The error names the missing required input, Head, in quotes.
    assertTrue(e.getMessage().contains("'Head'"), e.getMessage());
  }
}
