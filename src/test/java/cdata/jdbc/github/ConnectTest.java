/*
 * Opens connections through DriverManager against a GitHubApiStub that is started once for the
 * class and stopped after it. It checks the connection class and metadata, the property
 * descriptions, and how unknown or badly quoted properties are refused. It also checks pooling,
 * both inside the driver and through a pool data source. Each test opens and closes its own
 * connections; only the stub is shared.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.GitHubApiStub;

/** Connecting through DriverManager: the connection, its properties, their validation, pooling. */
class ConnectTest {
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
  void connectReturnsGitHubConnection() throws SQLException {
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl())) {
      assertInstanceOf(GitHubConnection.class, c);
      assertEquals("GitHub", c.getMetaData().getDatabaseProductName());
      assertEquals("\"", c.getMetaData().getIdentifierQuoteString());
    }
  }

  @Test
  void propertyInfoListsDefaultsAndChoices() throws SQLException {
    // The bare prefix and empty Properties are enough for the driver to describe its properties
    // with their defaults and choices.
    DriverPropertyInfo[] infos = DriverManager.getDriver("jdbc:github:").getPropertyInfo("jdbc:github:", new Properties());
    DriverPropertyInfo timeout = find(infos, "Timeout");
    assertEquals("60", timeout.value);
    assertEquals(Arrays.asList("OFF", "REFRESH", "GETANDREFRESH"), Arrays.asList(find(infos, "InitiateOAuth").choices));
    assertTrue(find(infos, "OAuthAccessToken").required);
  }

  private static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
    // orElseThrow raises NoSuchElementException when no property has that name, so a missing
    // property fails the test instead of giving null.
    return Arrays.stream(infos).filter(i -> i.name.equals(name)).findFirst().orElseThrow();
  }

  @Test
  void unknownPropertyIsRefusedByName() throws SQLException {
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(stub.jdbcUrl() + ";Colour=red"));
    // The message holds the name in lower case, colour, though the URL wrote Colour.
    assertTrue(e.getMessage().contains("colour"), e.getMessage());
    // substring(12) drops the twelve characters of jdbc:github:, so the rest of the URL follows
    // the novalidation prefix, and there the unknown property is accepted.
    try (Connection c = DriverManager.getConnection("jdbc:github:novalidation:" + stub.jdbcUrl().substring(12) + ";Colour=red")) {
      assertNotNull(c);
    }
  }

  @Test
  void quotedValuesKeepSemicolonsAndUnclosedQuotesFail() throws SQLException {
    // Inside single quotes a doubled quote stands for one quote and the semicolon is kept. Braces
    // keep a semicolon too, giving the schema a;b.
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin='o''neil;x';Schema={a;b}")) {
      assertEquals("o'neil;x", ((GitHubConnection) c).getContext().getProperty("OwnerLogin"));
      assertEquals("a;b", c.getSchema());
    }
    // A quote that never closes fails, and the message names the property it began.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin='x"));
    assertTrue(e.getMessage().contains("OwnerLogin"), e.getMessage());
  }

  @Test
  void connectionPoolingReusesClosedConnectionsSettings() throws SQLException {
    // With a pool of one connection and PoolWaitTime=1, a second request made while the first is
    // open fails, and the message names PoolWaitTime.
    String url = stub.jdbcUrl() + ";UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1";
    Connection first = DriverManager.getConnection(url);
    Object settings = ((GitHubConnection) first).getContext().getSettings();
    SQLException busy = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
    assertTrue(busy.getMessage().contains("PoolWaitTime"), busy.getMessage());
    first.close();
    try (Connection second = DriverManager.getConnection(url)) {
      // assertSame checks identity: the new connection reuses the very settings object of the
      // closed first one.
      assertSame(settings, ((GitHubConnection) second).getContext().getSettings());
    }
  }

  /** A pooled connection reuses the first one's cached schema and still leaves out what the server lacks (Traffic tables). */
  @Test
  void pooledConnectionTrimsTablesAsTheFirstDid() throws SQLException {
    // Round 0 opens the first pooled connection and round 1 one that reuses its schema; the
    // message says which round found a Traffic table.
    for (int i = 0; i < 2; i++) {
      try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";UseConnectionPooling=true");
          ResultSet rs = c.getMetaData().getTables(null, "Repository_demo", "Traffic%", null)) {
        assertFalse(rs.next(), "connection " + i);
      }
    }
  }

  @Test
  void closingPooledLogicalConnectionTellsListener() throws SQLException {
    GitHubConnectionPoolDataSource ds = new GitHubConnectionPoolDataSource(stub.jdbcUrl());
    PooledConnection pooled = ds.getPooledConnection();
    List<ConnectionEvent> closed = new ArrayList<>();
    pooled.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent event) {
        closed.add(event);
      }

      public void connectionErrorOccurred(ConnectionEvent event) {
      }
    });
    Connection logical = pooled.getConnection();
    logical.close();
    // Closing the logical connection fires one connectionClosed event but leaves isClosed false;
    // only closing the pooled connection makes it report closed.
    assertEquals(1, closed.size());
    assertFalse(logical.isClosed());
    pooled.close();
    assertTrue(logical.isClosed());
  }
}
