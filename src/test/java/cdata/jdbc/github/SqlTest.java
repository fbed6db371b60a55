/*
 * Checks the driver's SQL engine on statements that need no remote table: constant SELECTs, mixed
 * ? and @name parameters, closeOnCompletion, and the errors for bad syntax, an unknown table and
 * an unknown procedure. Each test opens its own connection to a stub server started once for the
 * class.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.GitHubApiStub;

/** SQL the engine runs without tables, its parameters, and its errors. */
class SqlTest {
  static GitHubApiStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = GitHubApiStub.start();
  }

  @AfterAll
  static void stop() {
    stub.close();
  }

  @Test
  void selectWithoutTable() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("SELECT 1 + 2, 'x' AS y")) {
      // 1 + 2 is typed INTEGER from its operands, and the second column takes its alias y as its
      // name.
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
      assertEquals("y", rs.getMetaData().getColumnName(2));
      assertTrue(rs.next());
      assertEquals(3, rs.getInt(1));
      assertEquals("x", rs.getString(2));
      assertFalse(rs.next());
    }
  }

  @Test
  void closingTheResultClosesAStatementThatCloseOnCompletion() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      // With closeOnCompletion set, closing the statement's only open result must close the
      // statement too.
      s.closeOnCompletion();
      ResultSet rs = s.executeQuery("SELECT 1");
      assertSame(s, rs.getStatement());
      rs.close();
      assertTrue(s.isClosed());
    }
  }

  @Test
  void namedAndPositionalParameters() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl());
        PreparedStatement ps = c.prepareStatement("SELECT ? * 2, UPPER(@name)")) {
      // A ? and an @name both count as parameters, numbered in the order they appear, so @name is
      // set as parameter 2: 21 * 2 gives 42 and UPPER('octo') gives OCTO.
      assertEquals(2, ps.getParameterMetaData().getParameterCount());
      ps.setInt(1, 21);
      ps.setString(2, "octo");
      try (ResultSet rs = ps.executeQuery()) {
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        assertEquals("OCTO", rs.getString(2));
      }
    }
  }

  @Test
  void syntaxErrorSaysWhere() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl()); Statement s = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Title FORM Notes#TEMP"));
      // FORM is read as an alias of Title, so the first bad token is Notes#TEMP: "SELECT Title
      // FORM " is 18 characters long, which puts that token at column 19.
      assertTrue(e.getMessage().contains("line 1, column 19"), e.getMessage());
    }
  }

  @Test
  void tableNoStageServesFails() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat"); Statement s = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Information.NoSuchTable"));
      // The message names the unknown table in brackets, schema included.
      assertTrue(e.getMessage().contains("[Information.NoSuchTable]"), e.getMessage());
      assertThrows(SQLException.class, () -> s.execute("EXEC NoSuchProcedure"));
    }
  }
}
