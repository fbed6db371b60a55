/*
 * Queries tables through the driver against a GitHubApiStub. It checks the schemas listed per
 * repository and project, how tables and columns are trimmed while the stub's serverMode is on,
 * and the rows read from repository tables. Several tests turn on a verbose log to a temporary
 * file and assert on the request text, showing which filters, sort order, paging and counts went
 * to the stub. serverMode is static state shared by all tests; some switch it off, and it is reset
 * to true after each.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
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

/** GraphQL reads, search and the per-repository schemas against the stand-in. */
class GraphQlReadTest {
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
  void serverMode() {
    // Runs after every test, so a test that turns serverMode off cannot carry that into the next
    // one.
    stub.serverMode = true;
  }

  private static Connection connect() throws SQLException {
    // Each helper opens its own connection with OwnerLogin set to octocat and closes it when done.
    return DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat");
  }

  /** The rows of the query, each as its values joined by "|". */
  private static List<String> rows(String sql, String... params) throws SQLException {
    List<String> rows = new ArrayList<String>();
    try (Connection c = connect(); PreparedStatement s = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        // Parameters are bound as strings, in order, from index 1.
        s.setString(i + 1, params[i]);
      }
      ResultSet rs = s.executeQuery();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }

  private static List<String> schemas() throws SQLException {
    List<String> names = new ArrayList<String>();
    try (Connection c = connect(); ResultSet rs = c.getMetaData().getSchemas()) {
      while (rs.next()) {
        names.add(rs.getString("TABLE_SCHEM"));
      }
    }
    return names;
  }

  @Test
  void listsSchemaPerRepositoryAndProject() throws SQLException {
    List<String> names = schemas();
    // containsAll only requires these names to be among the schemas; others may be listed as well.
    assertTrue(names.containsAll(List.of("Information", "Gist", "Repository_demo", "Repository_tools", "Project_1_Roadmap")), names.toString());
  }

  @Test
  void hidesGistInCloudMode() throws SQLException {
    stub.serverMode = false;
    List<String> names = schemas();
    // With serverMode off, Gist is not listed, while repository schemas still are.
    assertFalse(names.contains("Gist"), names.toString());
    assertTrue(names.contains("Repository_demo"), names.toString());
  }

  /** The given field of the columns of Repository_demo's tables matching the pattern, as DatabaseMetaData lists them. */
  private static List<String> columns(String tables, String field) throws SQLException {
    List<String> values = new ArrayList<String>();
    // Gives one entry per column, so a table name repeats once for each of its columns.
    try (Connection c = connect(); ResultSet rs = c.getMetaData().getColumns(null, "Repository_demo", tables, "%")) {
      while (rs.next()) {
        values.add(rs.getString(field));
      }
    }
    return values;
  }

  /** Enterprise Server: GitHubSchemaFilter (in the connection's pipeline) drops what the server's introspection lacks. */
  @Test
  void trimsTablesToTheServersSchema() throws SQLException {
    List<String> server = columns("%", "TABLE_NAME");
    // In serverMode Labels is kept and IssuesBlockedBy dropped; with it off, that table appears.
    assertTrue(server.contains("Labels") && !server.contains("IssuesBlockedBy"), server.toString());
    stub.serverMode = false;
    assertTrue(columns("%", "TABLE_NAME").contains("IssuesBlockedBy"));
  }

  /** Enterprise Server: a column whose field (Issue.issueType) the server's introspection lacks is left out. */
  @Test
  void trimsColumnsToTheServersSchema() throws SQLException {
    List<String> server = columns("Issues", "COLUMN_NAME");
    // Title stays in serverMode but IssueTypeName is left out; turning serverMode off brings it
    // back.
    assertTrue(server.contains("Title") && !server.contains("IssueTypeName"), server.toString());
    stub.serverMode = false;
    assertTrue(columns("Issues", "COLUMN_NAME").contains("IssueTypeName"));
  }

  @Test
  void readsRepositoriesOverPages() throws SQLException {
    // Every repository must come back, sorted by name.
    assertEquals(List.of("demo", "demo-fork", "old-site", "tools", "website"), rows("SELECT Name FROM Information.Repositories ORDER BY Name"));
  }

  @Test
  void searchesWithNotAndRange() throws Exception {
    Path log = Files.createTempFile("search", ".log");
    List<String> names = new ArrayList<String>();
    // Verbosity=5 with a Logfile writes the requests to the temporary file so the test can inspect
    // them.
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat;Verbosity=5;Logfile=" + log);
        Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Name, StargazerCount FROM Information.Repositories"
            + " WHERE NOT Name = 'demo' AND StargazerCount >= 2 ORDER BY Name")) {
      while (rs.next()) {
        names.add(rs.getString(1) + "|" + rs.getInt(2));
      }
    }
    // demo is removed by the NOT and any others by the star count, which leaves tools and website.
    assertEquals(List.of("tools|3", "website|10"), names);
    String text = Files.readString(log);
    // The log holds the search terms with their quotes escaped by backslashes, showing both
    // conditions were written into the search text.
    assertTrue(text.contains("-repo:\\\"octocat/demo\\\"") && text.contains("stars:>=2"), text);
  }

  @Test
  void readsOpenIssues() throws SQLException {
    assertEquals(List.of("Add dark mode|OPEN", "Crash on start|OPEN", "Ship v1.0|OPEN"),
        rows("SELECT Title, State FROM Repository_demo.Issues WHERE State = 'OPEN' ORDER BY Title"));
  }

  @Test
  void comparesDatesWithText() throws SQLException {
    // issue 1 and the main branch's 2024-02-01 commit sit on the bounds; the text is read as a timestamp, not compared as text
    assertEquals(List.of("1"), rows("SELECT Number FROM Repository_demo.Issues WHERE CreatedAt = ?", "2024-03-05 10:00:00"));
    // The lower bound is inclusive, so issue 1, created at exactly that instant, is counted, while
    // issue 3 falls outside.
    assertEquals(List.of("1", "2", "4"), rows("SELECT Number FROM Repository_demo.Issues WHERE CreatedAt >= ? ORDER BY Number", "2024-03-05T10:00:00Z"));
    // The branch and a lower bound on the commit date; of main's three commits, Initial commit
    // falls before the bound.
    assertEquals(List.of("Add parser", "Release 0.9"), rows("SELECT Message FROM Repository_demo.Commits"
        + " WHERE BranchName = ? AND CommittedDate >= ? ORDER BY Message", "main", "2024-02-01T10:00:00Z"));
  }

  @Test
  void readsLabels() throws SQLException {
    assertEquals(List.of("bug|d73a4a", "documentation|0075ca", "enhancement|a2eeef"), rows("SELECT Name, Color FROM Repository_demo.Labels ORDER BY Name"));
  }

  /** Runs the query with a request log; adds its rows (values joined by "|") and answers the log. */
  private static String logged(String sql, List<String> rows) throws Exception {
    Path log = Files.createTempFile("graphql", ".log");
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat;Verbosity=5;Logfile=" + log);
        Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        // Only the first two columns are read, joined by |.
        rows.add(rs.getString(1) + "|" + rs.getString(2));
      }
    }
    // The log is read after the try has closed the connection.
    return Files.readString(log);
  }

  @Test
  void sortsByOrderByThenCompletes() throws Exception {
    // the stand-in sorts by CREATED_AT only (bug and enhancement share it); the engine sorts those by Name
    List<String> rows = new ArrayList<String>();
    String text = logged("SELECT Name, CreatedAt FROM Repository_demo.Labels ORDER BY CreatedAt DESC, Name", rows);
    // split takes a regular expression, so | is escaped to split on it literally; element 0 is the
    // name.
    assertEquals(List.of("documentation", "bug", "enhancement"), rows.stream().map(r -> r.split("\\|")[0]).toList());
    assertTrue(text.contains("\"orderBy\":{\"field\":\"CREATED_AT\",\"direction\":\"DESC\"}"), text);
  }

  @Test
  void stopsPagingAtLimit() throws Exception {
    // the stand-in's pages hold 2 labels of 3: the second page is never asked for
    List<String> rows = new ArrayList<String>();
    String text = logged("SELECT Name, Color FROM Repository_demo.Labels LIMIT 2", rows);
    assertEquals(2, rows.size());
    // The whole log lacks an after variable, so no request for a second page was sent.
    assertTrue(text.contains("labels(first: $first)") && !text.contains("\"after\":"), text);
  }

  @Test
  void readsLabelByName() throws SQLException {
    assertEquals(List.of("bug|d73a4a"), rows("SELECT Name, Color FROM Repository_demo.Labels WHERE Name = 'bug'"));
  }

  @Test
  void readsPullRequestsByState() throws SQLException {
    assertEquals(List.of("6|Add parser"), rows("SELECT Number, Title FROM Repository_demo.PullRequests WHERE State = 'MERGED'"));
  }

  @Test
  void readsBranches() throws SQLException {
    assertEquals(List.of("dev", "main"), rows("SELECT Name FROM Repository_demo.Branches ORDER BY Name"));
  }

  @Test
  void readsCommitsOfBranch() throws SQLException {
    assertEquals(List.of("Add parser", "Initial commit", "Release 0.9"),
        rows("SELECT Message FROM Repository_demo.Commits WHERE BranchName = 'main' ORDER BY Message"));
  }

  @Test
  void readsIssueCommentsAsChildOfIssues() throws SQLException {
    // Issue 1 has two comments and issue 3 has one; ordering by Body settles the order within
    // issue 1.
    assertEquals(List.of("1|Fix is on the way.", "1|I can reproduce this.", "3|Fixed, thanks."),
        rows("SELECT IssueNumber, Body FROM Repository_demo.IssueComments ORDER BY IssueNumber, Body"));
  }

  @Test
  void countsIssuesFromTotalCount() throws Exception {
    Path log = Files.createTempFile("graphql", ".log");
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat;Verbosity=5;Logfile=" + log);
        Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM Repository_demo.Issues")) {
      assertTrue(rs.next());
      // All four issues are counted, yet the log shows only the count field and no Issue fragment,
      // so no issue rows were fetched.
      assertEquals(4, rs.getInt(1));
    }
    String text = Files.readString(log);
    assertTrue(text.contains("{ issueCount }") && !text.contains("... on Issue"), text);
  }

  @Test
  void readsRestViewOfRepository() throws SQLException {
    List<String> alerts = rows("SELECT Number, State FROM Repository_demo.CodeScanningAlerts ORDER BY Number");
    // Checks only that some rows arrive.
    assertFalse(alerts.isEmpty());
  }
}
