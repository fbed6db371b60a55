/*
 * Checks that INSERT, UPDATE and DELETE on Repository_demo.Labels, and an UPDATE on
 * Information.Repositories, go through the driver and show up on the next read. One GitHubApiStub
 * server is started before all tests and closed after them, and nothing resets it in between, so
 * every test sees the others' writes; each test therefore uses its own label names. connect opens
 * a connection with OwnerLogin set, insert adds one label and reads its generated Id back from the
 * statement, and labels lists every label as "Name|Color" for containment checks.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.GitHubApiStub;

/** INSERT, UPDATE and DELETE on a GraphQL table run as mutations against the stand-in. */
class GraphQlWriteTest {
  /**
   * Set once in start and shared by every test; because its data is never reset here, rows one
   * test adds stay visible to later tests.
   */
  static GitHubApiStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = GitHubApiStub.start();
  }

  @AfterAll
  static void stop() {
    stub.close();
  }

  private static Connection connect() throws SQLException {
    return DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat");
  }

  private static List<String> labels(Connection c) throws SQLException {
    List<String> rows = new ArrayList<String>();
    // Sorting by Name fixes the list order, though the tests only check membership.
    try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Name, Color FROM Repository_demo.Labels ORDER BY Name")) {
      while (rs.next()) {
        // Name and color are joined with '|' so one string check covers both, e.g.
        // "triage|ededed".
        rows.add(rs.getString(1) + "|" + rs.getString(2));
      }
    }
    return rows;
  }

  private static String insert(Connection c, String name, String color) throws SQLException {
    try (PreparedStatement p = c.prepareStatement("INSERT INTO Repository_demo.Labels (Name, Color) VALUES (?, ?)")) {
      p.setString(1, name);
      p.setString(2, color);
      // Exactly one row must be reported as affected.
      assertEquals(1, p.executeUpdate());
      // After executeUpdate the inserted row is read through getResultSet; its Id column is the
      // key the update and delete tests put in WHERE.
      try (ResultSet rs = p.getResultSet()) {
        assertTrue(rs.next());
        return rs.getString("Id");
      }
    }
  }

  @Test
  void insertsLabel() throws SQLException {
    try (Connection c = connect()) {
      String id = insert(c, "triage", "ededed");
      assertTrue(id != null && !id.isEmpty());
      // labels is called a second time only to build the failure message.
      assertTrue(labels(c).contains("triage|ededed"), labels(c).toString());
    }
  }

  @Test
  void updatesLabelById() throws SQLException {
    try (Connection c = connect()) {
      String id = insert(c, "wontfix", "ffffff");
      try (PreparedStatement p = c.prepareStatement("UPDATE Repository_demo.Labels SET Color = ? WHERE Id = ?")) {
        p.setString(1, "000000");
        p.setString(2, id);
        // The update selects the row by the Id that insert returned, so exactly one row changes.
        assertEquals(1, p.executeUpdate());
      }
      assertTrue(labels(c).contains("wontfix|000000"), labels(c).toString());
    }
  }

  @Test
  void deletesLabelById() throws SQLException {
    try (Connection c = connect()) {
      String id = insert(c, "stale", "cccccc");
      try (PreparedStatement p = c.prepareStatement("DELETE FROM Repository_demo.Labels WHERE Id = ?")) {
        p.setString(1, id);
        assertEquals(1, p.executeUpdate());
      }
      // The missing name and color pair shows that the delete removed the label.
      assertTrue(!labels(c).contains("stale|cccccc"), labels(c).toString());
    }
  }

  /** One mutation per #TEMP row; a DELETE without the key in WHERE deletes each row it selects. */
  @Test
  void insertsFromTempAndDeletesByPattern() throws SQLException {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      s.executeUpdate("INSERT INTO Labels#TEMP (Name, Color) VALUES ('tmp1', '111111')");
      s.executeUpdate("INSERT INTO Labels#TEMP (Name, Color) VALUES ('tmp2', '222222')");
      // One INSERT ... SELECT copies both temporary rows, so the count 2 adds up the rows read
      // from Labels#TEMP.
      assertEquals(2, s.executeUpdate("INSERT INTO Repository_demo.Labels (Name, Color) SELECT Name, Color FROM Labels#TEMP"));
      assertTrue(labels(c).containsAll(List.of("tmp1|111111", "tmp2|222222")), labels(c).toString());
      // The pattern matches both tmp1 and tmp2; the count 2 shows that each selected row was
      // deleted.
      assertEquals(2, s.executeUpdate("DELETE FROM Repository_demo.Labels WHERE Name LIKE 'tmp%'"));
      assertTrue(labels(c).stream().noneMatch(l -> l.startsWith("tmp")), labels(c).toString());
    }
  }

  /** Without the key in WHERE the keys are selected first; IsArchived = true maps to archiveRepository. */
  @Test
  void archivesRepositoryByName() throws SQLException {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      // Only the repository named tools matches, so the count is 1.
      assertEquals(1, s.executeUpdate("UPDATE Information.Repositories SET IsArchived = true WHERE Name = 'tools'"));
      try (ResultSet rs = s.executeQuery("SELECT IsArchived FROM Information.Repositories WHERE Name = 'tools'")) {
        // Reading the flag back on the same connection checks that the change reached the server.
        assertTrue(rs.next() && rs.getBoolean(1));
      }
    }
  }
}
