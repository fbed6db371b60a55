/*
 * Exercises #TEMP tables through plain SQL on one connection shared by the whole class: create,
 * insert, filter and order, count, join, truncate, drop, schema-qualified names and
 * multi-statement batches. rows runs a query and joins each row's values with ':'; run executes
 * statements in turn on one Statement; notes makes a three-row table under a given name. Tables
 * stay on the shared connection from one test to the next, so each test uses its own table name.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.GitHubApiStub;

/** #TEMP tables: the connection's in-memory store, through SQL. */
class TempTableTest {
  static GitHubApiStub api;
  static Connection conn;

  @BeforeAll
  static void open() throws Exception {
    api = GitHubApiStub.start();
    conn = DriverManager.getConnection(api.jdbcUrl());
  }

  @AfterAll
  static void close() throws Exception {
    conn.close();
    api.close();
  }

  /** Each row as its values joined by ':'. */
  static List<String> rows(String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        // String.valueOf and append both render SQL NULL as "null", as in b:null:null.
        StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
        for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
          row.append(':').append(rs.getString(i));
        rows.add(row.toString());
      }
    }
    return rows;
  }

  static void run(String... sql) throws SQLException {
    try (Statement st = conn.createStatement()) {
      for (String s : sql)
        st.execute(s);
    }
  }

  static void notes(String table) throws SQLException {
    run("CREATE TABLE " + table + "#TEMP (Id INT, Title VARCHAR(20))",
        "INSERT INTO " + table + "#TEMP (Id, Title) VALUES (1, 'One')",
        "INSERT INTO " + table + "#TEMP (Id, Title) VALUES (2, 'Two')",
        "INSERT INTO " + table + "#TEMP (Id, Title) VALUES (3, 'Three')");
  }

  @Test
  void selectFiltersAndOrders() throws SQLException {
    notes("Notes");
    assertEquals(List.of("Three", "Two"), rows("SELECT Title FROM Notes#TEMP WHERE Id >= 2 ORDER BY Id DESC"));
  }

  @Test
  void insertCreatesTable() throws SQLException {
    // No CREATE comes first: the first INSERT makes Made#TEMP with Name and Size, and the second
    // adds Kind; every cell not given reads as null, hence a:1:null and b:null:null.
    run("INSERT INTO Made#TEMP (Name, Size) VALUES ('a', 1)", "INSERT INTO Made#TEMP (Name, Kind) VALUES ('b', NULL)");
    assertEquals(List.of("a:1:null", "b:null:null"), rows("SELECT * FROM Made#TEMP"));
  }

  @Test
  void countsRows() throws SQLException {
    notes("Counted");
    assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM Counted#TEMP"));
  }

  @Test
  void joinsTwoTables() throws SQLException {
    notes("Tasks");
    run("CREATE TABLE Tags#TEMP (TaskId INT, Tag VARCHAR(10))",
        "INSERT INTO Tags#TEMP (TaskId, Tag) VALUES (1, 'red')", "INSERT INTO Tags#TEMP (TaskId, Tag) VALUES (3, 'blue')");
    // Task 2 has no tag, so the inner join drops it and the left join keeps it with a null Tag.
    assertEquals(List.of("One:red", "Three:blue"),
        rows("SELECT t.Title, g.Tag FROM Tasks#TEMP t INNER JOIN Tags#TEMP g ON g.TaskId = t.Id ORDER BY t.Id"));
    assertEquals(List.of("One:red", "Two:null", "Three:blue"),
        rows("SELECT t.Title, g.Tag FROM Tasks#TEMP t LEFT JOIN Tags#TEMP g ON g.TaskId = t.Id ORDER BY t.Id"));
  }

  @Test
  void truncateEmptiesTable() throws SQLException {
    notes("Emptied");
    run("TRUNCATE TABLE Emptied#TEMP");
    assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM Emptied#TEMP"));
  }

  @Test
  void droppedTableFails() throws SQLException {
    notes("Dropped");
    run("DROP TABLE Dropped#TEMP");
    assertThrows(SQLException.class, () -> rows("SELECT Title FROM Dropped#TEMP"));
  }

  @Test
  void createIfNotExistsKeepsTable() throws SQLException {
    notes("Kept");
    // IF NOT EXISTS leaves the existing table and its three rows alone, while a plain CREATE of
    // the same name throws.
    run("CREATE TABLE IF NOT EXISTS Kept#TEMP (Id INT)");
    assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM Kept#TEMP"));
    assertThrows(SQLException.class, () -> run("CREATE TABLE Kept#TEMP (Id INT)"));
    run("DROP TABLE Kept#TEMP");
    assertThrows(SQLException.class, () -> rows("SELECT COUNT(*) FROM Kept#TEMP"));
  }

  @Test
  void dropOfOtherSchemaKeepsTable() throws SQLException {
    // a.Shared#TEMP and b.Shared#TEMP are different tables: dropping the b one, which doesn't
    // exist, fails and leaves a's three rows.
    notes("a.Shared");
    assertThrows(SQLException.class, () -> run("DROP TABLE b.Shared#TEMP"));
    assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM a.Shared#TEMP"));
  }

  @Test
  void batchRunsInOrderAndStepsThroughResults() throws SQLException {
    try (Statement st = conn.createStatement()) {
      // One string holds three statements: the ';' inside 'a;b' and the one inside the -- comment
      // don't split it, and the INSERT ends at the ';' after the comment's newline. execute
      // returns false because the first result is the CREATE's update count, 0.
      assertFalse(st.execute("CREATE TABLE Batch#TEMP (Id INT, Title VARCHAR(20));\n"
          + "INSERT INTO Batch#TEMP (Id, Title) VALUES (1, 'a;b'), (2, 'c') -- one; two\n;"
          + "SELECT Title FROM Batch#TEMP ORDER BY Id;"));
      assertEquals(0, st.getUpdateCount());
      assertFalse(st.getMoreResults());
      assertEquals(2, st.getUpdateCount());
      assertTrue(st.getMoreResults());
      ResultSet rs = st.getResultSet();
      assertTrue(rs.next());
      assertEquals("a;b", rs.getString(1));
      // Moving past the SELECT closes its result set, and false with -1 means no results are left.
      assertFalse(st.getMoreResults());
      assertEquals(-1, st.getUpdateCount());
      assertTrue(rs.isClosed());
      SQLException e = assertThrows(SQLException.class,
          () -> st.execute("INSERT INTO Batch#TEMP (Id) VALUES (3);\nSELEC Id FROM Batch#TEMP"));
      assertTrue(e.getMessage().contains("line 2, column 1"), e.getMessage());
      assertEquals(List.of("3"), rows("INSERT INTO Batch#TEMP (Id) VALUES (4); SELECT COUNT(*) FROM Batch#TEMP"));
    }
  }
}
