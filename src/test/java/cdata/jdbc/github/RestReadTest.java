/*
 * Checks the driver's metadata listings and its REST-backed reads against one shared GitHubApiStub
 * server, including how server errors surface, a retry after a rate-limit answer, and what the
 * request log records. control posts JSON to the server's /_stub endpoints, and reset calls it
 * after every test so that a failure set up through /_stub/fail does not reach other tests. column
 * reads a result set to its end, joining the named columns of each row with '|', and serves both
 * DatabaseMetaData results and query results. Tests that check request counts or parameters read
 * the file named by Logfile after the connection has closed.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.GitHubApiStub;

/** Table and column listings and REST reads against the stand-in, with its errors, retries and log. */
class RestReadTest {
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
    control("/_stub/reset", "{}");
  }

  /**
   * The control request carries the server's bearer token; any answer but 200 fails the test.
   */
  private static void control(String path, String json) throws Exception {
    HttpURLConnection h = (HttpURLConnection) new URL(stub.getUrl() + path).openConnection();
    h.setRequestMethod("POST");
    h.setDoOutput(true);
    h.setRequestProperty("Authorization", "Bearer " + GitHubApiStub.TOKEN);
    try (OutputStream out = h.getOutputStream()) {
      out.write(json.getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, h.getResponseCode());
  }

  private static List<String> column(ResultSet rs, String... names) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      StringBuilder sb = new StringBuilder();
      for (String n : names) {
        // Columns are read by label, and a null value is appended as "null", giving strings such
        // as "Name|VARCHAR".
        sb.append(sb.length() == 0 ? "" : "|").append(rs.getString(n));
      }
      values.add(sb.toString());
    }
    return values;
  }

  @Test
  void listsTablesAndColumns() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl())) {
      DatabaseMetaData md = c.getMetaData();
      // Schema, name and type are joined so that one contains check covers all three.
      List<String> tables = column(md.getTables(null, null, "%", null), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE");
      // In the Gist schema, Gists is listed as a TABLE and Commits as a VIEW.
      assertTrue(tables.contains("Gist|Gists|TABLE") && tables.contains("Gist|Commits|VIEW"), tables.toString());
      assertTrue(tables.contains("Information|RepositoryCustomPropertySchemas|TABLE") && tables.contains("Information|Enterprises|VIEW"), tables.toString());
      List<String> columns = column(md.getColumns(null, "Gist", "Gists", "%"), "COLUMN_NAME", "TYPE_NAME");
      assertTrue(columns.contains("Name|VARCHAR") && columns.contains("Comments|INTEGER"), columns.toString());
    }
  }

  @Test
  void listsProceduresAndKeys() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl())) {
      DatabaseMetaData md = c.getMetaData();
      List<String> procedures = column(md.getProcedures(null, "Gist", "%Star%"), "PROCEDURE_NAME");
      // Procedure names are listed without the schema as a prefix.
      assertTrue(procedures.contains("StarGist") && !procedures.contains("Gist_StarGist"), procedures.toString());
      // COLUMN_TYPE uses the DatabaseMetaData codes: Name is procedureColumnIn (1) and Success is
      // procedureColumnOut (4).
      assertEquals(List.of("Name|1", "Success|4"), column(md.getProcedureColumns(null, "Gist", "StarGist", "%"), "COLUMN_NAME", "COLUMN_TYPE"));
      // Unknown procedure or table names give empty results rather than errors.
      assertEquals(List.of(), column(md.getProcedureColumns(null, "Gist", "NoSuchProcedure", "%"), "COLUMN_NAME"));
      assertEquals(List.of(), column(md.getTables(null, "Gist", "NoSuchTable", null), "TABLE_NAME"));
      // Files has a two-column key, with GistName at KEY_SEQ 1.
      assertEquals(List.of("GistName|1", "Name|2"), column(md.getPrimaryKeys(null, "Gist", "Files"), "COLUMN_NAME", "KEY_SEQ"));
    }
  }

  @Test
  void execReturnsTheProcedureRow() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("EXEC GetCurrentlyAuthenticatedUser")) {
      // EXEC returns the driver's own GitHubSPResultSet.
      assertTrue(rs instanceof GitHubSPResultSet);
      assertEquals(List.of("octocat"), column(rs, "login"));
    }
  }

  @Test
  void readsGistsOverPages() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      // With no filter or LIMIT, all three gists must come back.
      List<String> gists = column(s.executeQuery("SELECT Name, Description FROM Gist.Gists"), "Name", "Description");
      assertEquals(3, gists.size(), gists.toString());
      assertTrue(gists.contains("aa5a315d61ae9438b18d|Hello World Examples"), gists.toString());
    }
  }

  @Test
  void readsFilesOfGist() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      List<String> files = column(s.executeQuery("SELECT * FROM Gist.Files WHERE GistName = 'aa5a315d61ae9438b18d'"),
          "GistName", "Name", "Language");
      assertEquals(2, files.size(), files.toString());
      assertTrue(files.contains("aa5a315d61ae9438b18d|hello_world.py|Python"), files.toString());
    }
  }

  @Test
  void readsCommitsOfOneGistThroughItsParent() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      List<String> commits = column(s.executeQuery("SELECT GistName, Sha FROM Gist.Commits WHERE GistName = 'aa5a315d61ae9438b18d'"),
          "GistName", "Sha");
      // The commits of that one gist, in the order the server returns them.
      assertEquals(List.of("aa5a315d61ae9438b18d|57a7f021a713b1c5a6a199b54cc514735d2d462f",
          "aa5a315d61ae9438b18d|2a7b8e1c6f9d4b3a5e0f1c2d3b4a5968778695a4"), commits);
    }
  }

  @Test
  void readsFilesOfCommitByPathColumn() throws SQLException {
    // CommitOid is only sent in the URI path: each row takes it from the filter
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat"); Statement s = c.createStatement()) {
      String sha = "2222222222222222222222222222222222222222";
      assertEquals(List.of(sha + "|src/Parser.java", sha + "|README.md"), column(s.executeQuery(
          "SELECT CommitOid, FileName FROM Repository_demo.CommitFiles WHERE CommitOid = '" + sha + "'"), "CommitOid", "FileName"));
    }
  }

  @Test
  void readsRowsOfSeveralRepeatPaths() throws SQLException {
    // each scan kind is its own array of the answer; a row reads its values under its own array
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat"); Statement s = c.createStatement()) {
      // ORDER BY Type fixes the order; each row pairs its scan type with that type's own start
      // time.
      assertEquals(List.of("backfill_scans|2024-01-01 10:00:00.0", "incremental_scans|2024-04-03 10:00:00.0"), column(s.executeQuery(
          "SELECT Type, StartedAt FROM Repository_demo.SecretScanningHistory ORDER BY Type"), "Type", "StartedAt"));
    }
  }

  @Test
  void sendsFilterAsQueryParameter() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      List<String> rows = column(s.executeQuery("SELECT RepositoryName, Name, Value FROM Information.RepositoryCustomPropertyValues"
          + " WHERE OrganizationLogin = 'octo-org' AND RepositoryQuery = 'props.team:core'"), "RepositoryName", "Name", "Value");
      // At least one row carries the expected property value for Hello-World.
      assertTrue(rows.contains("Hello-World|team|core"), rows.toString());
      // Every row belongs to Hello-World, which shows the RepositoryQuery filter was applied.
      assertTrue(rows.stream().allMatch(r -> r.startsWith("Hello-World|")), rows.toString());
    }
  }

  @Test
  void failsWithGitHubMessage() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      // The error surfaces by the first next at the latest; executeQuery and next are both inside
      // the lambda.
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Gist.Files WHERE GistName = 'none'").next());
      assertTrue(e.getMessage().contains("Not Found"), e.getMessage());
    }
    // Replacing the token in the URL with "wrong" makes the server reject the credentials.
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl().replace(GitHubApiStub.TOKEN, "wrong"));
        Statement s = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class,
          () -> s.executeQuery("SELECT * FROM Gist.Files WHERE GistName = 'aa5a315d61ae9438b18d'").next());
      assertTrue(e.getMessage().contains("Bad credentials"), e.getMessage());
    }
  }

  @Test
  void retriesRateLimitedAnswer() throws Exception {
    // The server answers the first request for that gist with 403, a rate-limit message and
    // retry-after of 1, once ("times":1).
    control("/_stub/fail", "{\"path\":\"/api/v3/gists/aa5a315d61ae9438b18d\",\"status\":403,\"times\":1,"
        + "\"body\":{\"message\":\"API rate limit exceeded for user.\"},\"headers\":{\"retry-after\":\"1\"}}");
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      // Both files still come back, so the driver retried after the 403.
      assertEquals(2, column(s.executeQuery("SELECT Name FROM Gist.Files WHERE GistName = 'aa5a315d61ae9438b18d'"), "Name").size());
    }
  }

  @Test
  void logsRequests() throws Exception {
    Path log = Files.createTempFile("github", ".log");
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";Logfile=" + log + ";Verbosity=3");
        Statement s = c.createStatement()) {
      // The UpdatedAt filter leaves two gists.
      assertEquals(2, column(s.executeQuery("SELECT Name FROM Gist.Gists WHERE UpdatedAt >= '2024-02-25T00:00:00Z'"), "Name").size());
    }
    String text = Files.readString(log);
    // The log at Verbosity 3 shows the filter sent as the since parameter, with its colons
    // percent-encoded.
    assertTrue(text.contains("GET " + stub.getUrl() + "/api/v3/users/octocat/gists?since=2024-02-25T00%3A00%3A00"), text);
  }

  @Test
  void sortsAndStopsAtLimit() throws Exception {
    // the stand-in sorts the alerts (2 a page): the newest comes from the first page, the second is never asked for
    Path log = Files.createTempFile("github", ".log");
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat;Logfile=" + log + ";Verbosity=3");
        Statement s = c.createStatement()) {
      // LIMIT 1 with ORDER BY CreatedAt DESC gives only the newest alert, number 3.
      assertEquals(List.of("3"), column(s.executeQuery(
          "SELECT Number FROM Repository_demo.CodeScanningAlerts ORDER BY CreatedAt DESC LIMIT 1"), "Number"));
    }
    String text = Files.readString(log);
    // Counting "\tGET " pieces shows exactly one request was logged, so the second page was never
    // fetched.
    assertEquals(1, text.split("\tGET ").length - 1, text);
    // The ORDER BY was sent to the server as sort=created and direction=desc.
    assertTrue(text.contains("sort=created") && text.contains("direction=desc"), text);
  }

}
