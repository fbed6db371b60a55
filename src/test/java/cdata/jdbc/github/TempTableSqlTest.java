/*
 * Runs GROUP BY with HAVING, a query whose WHERE is always false, and a prepared query with a
 * typed parameter over a small #TEMP table. Before each test a new connection creates Notes#TEMP
 * and inserts three rows, and after the test that connection is closed.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.GitHubApiStub;

/** Grouping, schema-only queries and parameters over a #TEMP table. */
class TempTableSqlTest {
  static GitHubApiStub stub;
  /**
   * Each test gets a new connection, so Notes#TEMP can be created again without the already-exists
   * error that a repeated CREATE TABLE gives on one connection.
   */
  Connection connection;
  Statement statement;

  @BeforeAll
  static void start() throws Exception {
    stub = GitHubApiStub.start();
  }

  @AfterAll
  static void stop() {
    stub.close();
  }

  @BeforeEach
  void notes() throws SQLException {
    connection = DriverManager.getConnection(stub.jdbcUrl());
    statement = connection.createStatement();
    statement.execute("CREATE TABLE Notes#TEMP (Id INT, Title VARCHAR(20))");
    // A multi-row VALUES counts each row, so the update count is 3.
    assertEquals(3, statement.executeUpdate("INSERT INTO Notes#TEMP (Id, Title) VALUES (1, 'one'), (2, 'two'), (3, 'two')"));
  }

  @AfterEach
  void close() throws SQLException {
    connection.close();
  }

  @Test
  void groupByWithHaving() throws SQLException {
    // HAVING is tried with the aggregate and with its alias n; both keep only Title two, which has
    // 2 rows.
    for (String having : new String[] {"COUNT(*) > 1", "n > 1"}) {
      try (ResultSet rs = statement.executeQuery("SELECT Title, COUNT(*) AS n FROM Notes#TEMP GROUP BY Title HAVING " + having)) {
        assertTrue(rs.next());
        assertEquals("two", rs.getString(1));
        assertEquals(2, rs.getInt("n"));
        assertFalse(rs.next());
      }
    }
  }

  @Test
  void schemaOnlyQueryGivesColumnsAndNoRow() throws SQLException {
    // 0 = 1 keeps no row, yet the result still carries both columns of the table.
    try (ResultSet rs = statement.executeQuery("SELECT * FROM Notes#TEMP WHERE 0 = 1")) {
      assertEquals(2, rs.getMetaData().getColumnCount());
      assertEquals("Title", rs.getMetaData().getColumnName(2));
      assertFalse(rs.next());
    }
  }

  @Test
  void preparedStatementWithParameter() throws SQLException {
    try (PreparedStatement ps = connection.prepareStatement("SELECT Id, Title FROM Notes#TEMP WHERE Id = ?")) {
      // The parameter's type is inferred from the Id INT column it is compared with.
      assertEquals(Types.INTEGER, ps.getParameterMetaData().getParameterType(1));
      ps.setInt(1, 2);
      try (ResultSet rs = ps.executeQuery()) {
        ResultSetMetaData md = rs.getMetaData();
        assertEquals("Id", md.getColumnName(1));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        assertEquals("Title", md.getColumnName(2));
        assertEquals(Types.VARCHAR, md.getColumnType(2));
        assertTrue(rs.next());
        assertEquals("two", rs.getString(2));
        assertFalse(rs.next());
      }
    }
  }
}
