/*
 * Builds one temporary five-row table through a connection shared by every test, then checks
 * window functions, group aggregates, scalar functions and JSON functions by comparing whole
 * result rows as text. The table is created once before all tests, and tests only read it.
 * Afterwards the connection is closed before the stub is stopped.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.GitHubApiStub;

/** Functions, aggregates and window functions the engine evaluates, over five #TEMP rows. */
class FunctionTest {
  static GitHubApiStub stub;
  static Connection connection;

  @BeforeAll
  static void start() throws Exception {
    stub = GitHubApiStub.start();
    connection = DriverManager.getConnection(stub.jdbcUrl());
    try (Statement s = connection.createStatement()) {
      s.execute("CREATE TABLE T#TEMP (Id INT, g VARCHAR(5), x INT, b INT, c INT, doc VARCHAR(50))");
      s.executeUpdate("INSERT INTO T#TEMP (Id, g, x, b, c, doc) VALUES (1, 'a', 5, 10, 3, '{\"a\":{\"b\":[1,2,3]}}'),"
          + " (2, 'a', 3, 1, 7, '{\"a\":7}'), (3, 'b', 4, 2, 2, NULL), (4, 'a', 3, 9, 9, '[1]'), (5, 'b', 8, 0, 1, '{}')");
    }
  }

  @AfterAll
  static void stop() throws SQLException {
    connection.close();
    stub.close();
  }

  private static List<String> rows(String sql) throws SQLException {
    List<String> rows = new ArrayList<String>();
    // $T becomes the table name before execution. Each row's values are joined by |, and an SQL
    // NULL, read as a null String, is appended as null.
    try (Statement s = connection.createStatement(); ResultSet rs = s.executeQuery(sql.replace("$T", "T#TEMP"))) {
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= n; i++)
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        rows.add(row.toString());
      }
    }
    return rows;
  }

  @Test
  void rankingWindows() throws SQLException {
    // NTILE(2) over five rows puts three in the first bucket and two in the second.
    assertEquals(Arrays.asList("1|1", "2|1", "3|1", "4|2", "5|2"), rows("SELECT Id, NTILE(2) OVER (ORDER BY Id) FROM $T"));
    // Group a holds Ids 1, 2, 4 with x 5, 3, 3; group b holds Ids 3, 5 with x 4, 8. Ids 2 and 4
    // tie on x, so both rank 1 and Id 1 ranks 3, and PERCENT_RANK for Id 1 is (3 - 1) / (3 - 1) =
    // 1.0.
    assertEquals(Arrays.asList("1|3|3|null|1.0|2", "2|1|1|5|0.0|1", "3|1|1|null|0.0|1", "4|2|1|3|0.0|1", "5|2|2|4|1.0|2"),
        rows("SELECT Id, ROW_NUMBER() OVER (PARTITION BY g ORDER BY x, Id), RANK() OVER (PARTITION BY g ORDER BY x),"
            + " LAG(x) OVER (PARTITION BY g ORDER BY Id), PERCENT_RANK() OVER (PARTITION BY g ORDER BY x),"
            + " NTILE(2) OVER (PARTITION BY g ORDER BY x) FROM $T ORDER BY Id"));
  }

  @Test
  void aggregateWindows() throws SQLException {
    assertEquals(Arrays.asList("5", "3", "4", "3", "4"),
        rows("SELECT MIN(x) OVER (PARTITION BY g ORDER BY Id ROWS UNBOUNDED PRECEDING) FROM $T ORDER BY Id"));
    // Id 3's frame is the x of Ids 2 to 4, so (3 + 4 + 3) / 3. With ORDER BY g and no frame, rows
    // equal in g share their total, so every a row gets 11 and every b row 23.
    assertEquals(Arrays.asList("4.0|11|11", "4.0|11|11", "3.3333333333333335|12|23", "5.0|11|11", "5.5|12|23"),
        rows("SELECT AVG(x) OVER (ORDER BY Id ROWS BETWEEN 1 PRECEDING AND 1 FOLLOWING), SUM(x) OVER (PARTITION BY g),"
            + " SUM(x) OVER (ORDER BY g) FROM $T ORDER BY Id"));
    // In descending order Id 1 is summed last, so it gets all 15.
    assertEquals(Arrays.asList("1|15", "3|14", "6|12", "10|9", "15|5"),
        rows("SELECT SUM(Id) OVER (ORDER BY Id), SUM(Id) OVER (ORDER BY Id DESC) FROM $T ORDER BY Id"));
  }

  @Test
  void groupAggregates() throws SQLException {
    // For a, the x values 5, 3, 3 give an average of 11 / 3 and two distinct values, and the Ids
    // join as 1;2;4.
    assertEquals(Arrays.asList("a|3.6666666666666665|11|3|5|2|1;2;4", "b|6.0|12|4|8|2|3;5"),
        rows("SELECT g, AVG(x), SUM(x), MIN(x), MAX(x), COUNT(DISTINCT x), STRING_AGG(Id, ';') FROM $T GROUP BY g ORDER BY g"));
  }

  @Test
  void scalarFunctions() throws SQLException {
    // For Id 1, GREATEST(5, 10, 3) is 10 and CAST('12' AS INT) + 1 is 13. The subquery takes
    // MAX(x) over all five rows, which is 8.
    assertEquals(Arrays.asList("10|-5|A|abc|a|7|5|13|8"),
        rows("SELECT GREATEST(x, b, c), -x, UPPER(g), LOWER('AbC'), COALESCE(NULL, g), ISNULL(NULL, 7),"
            + " CAST(x AS VARCHAR(10)), CAST('12' AS INT) + 1, (SELECT MAX(x) FROM $T) FROM $T WHERE Id = 1"));
    assertEquals(Arrays.asList("-5", "-3", "-4", "-3", "-8"), rows("SELECT -x FROM $T ORDER BY Id"));
    // NOT (x = 3) drops Ids 2 and 4.
    assertEquals(Arrays.asList("1", "3", "5"), rows("SELECT Id FROM $T WHERE NOT (x = 3) ORDER BY Id"));
    // A scalar subquery that returns five rows is refused.
    assertThrows(SQLException.class, () -> rows("SELECT (SELECT x FROM $T)"));
  }

  @Test
  void jsonExtract() throws SQLException {
    // Paths index arrays from zero, so $.a.b[1] on Id 1 is 2. A missing path, a NULL document or a
    // top-level array such as [1] gives null, while the constant document yields x on every row.
    assertEquals(Arrays.asList("{\"b\":[1,2,3]}|2|3|x", "7|null|null|x", "null|null|null|x", "null|null|null|x", "null|null|null|x"),
        rows("SELECT JSON_EXTRACT(doc, '$.a'), JSON_EXTRACT(doc, '$.a.b[1]'), JSON_COUNT(doc, '$.a.b'),"
            + " JSON_EXTRACT('{\"k\":[\"x\"]}', '$.k[0]') FROM $T ORDER BY Id"));
  }

  @Test
  void unknownFunctionIsNamed() {
    SQLException e = assertThrows(SQLException.class, () -> rows("SELECT FROBNICATE(x) FROM $T"));
    assertTrue(e.getMessage().contains("[FROBNICATE]"), e.getMessage());
  }
}
