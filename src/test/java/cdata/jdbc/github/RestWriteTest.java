/*
 * Runs INSERT, UPSERT, UPDATE and DELETE through the JDBC driver against a stub server started
 * once for the class, then reads each table back with SELECT to see the change. The helper prepare
 * binds positional arguments, rows flattens a result into strings, and update returns the update
 * count. newGist reads back the row the driver returns after an INSERT. All tests share one
 * connection and the stub's data, so each works on its own gist, tag or row, and one test's writes
 * stay visible to the others. Two tests drive batches from #TEMP tables and read each row's
 * outcome from LastResultInfo#TEMP.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.GitHubApiStub;

/** INSERT, UPSERT, UPDATE and DELETE on tables with a REST endpoint for them, against the stand-in. */
class RestWriteTest {
  static GitHubApiStub stub;
  static Connection c;

  @BeforeAll
  static void start() throws Exception {
    stub = GitHubApiStub.start();
    // Properties in the jdbc:github URL are separated by ';', so this adds OwnerLogin=octocat
    // after the URL and token that jdbcUrl gives.
    c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat");
  }

  @AfterAll
  static void stop() throws SQLException {
    c.close();
    stub.close();
  }

  /** The rows of the query, each as its values joined by '|'. */
  private static List<String> rows(String sql, Object... args) throws SQLException {
    List<String> rows = new ArrayList<String>();
    try (PreparedStatement p = prepare(sql, args); ResultSet rs = p.executeQuery()) {
      while (rs.next()) {
        // String.valueOf turns a null first column into "null", as append does for the later
        // columns, so a row of true and null reads "true|null".
        StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
        for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append('|').append(rs.getString(i));
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }

  private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
    PreparedStatement p = c.prepareStatement(sql);
    for (int i = 0; i < args.length; i++) {
      // JDBC parameters count from 1, so args[0] fills the first ?.
      p.setObject(i + 1, args[i]);
    }
    return p;
  }

  private static int update(String sql, Object... args) throws SQLException {
    try (PreparedStatement p = prepare(sql, args)) {
      return p.executeUpdate();
    }
  }

  /** Inserts a gist with the description; its Name, as the INSERT's result gives it. */
  private static String newGist(String description) throws SQLException {
    try (PreparedStatement p = prepare("INSERT INTO Gist.Gists (Description, Public) VALUES (?, true)", description)) {
      // After executeUpdate the driver must expose the inserted row through getResultSet; the
      // assertion fails if there is no row, and the Name read from it is the one the stub
      // assigned.
      p.executeUpdate();
      try (ResultSet rs = p.getResultSet()) {
        assertTrue(rs.next());
        return rs.getString("Name");
      }
    }
  }

  @Test
  void insertsGist() throws SQLException {
    String name = newGist("new gist");
    // The filter on Description works only while no other test makes a gist with this text, since
    // the stub's data outlives each test.
    assertEquals(List.of(name + "|true"), rows("SELECT Name, Public FROM Gist.Gists WHERE Description = 'new gist'"));
  }

  @Test
  void writesGistFiles() throws SQLException {
    String gist = newGist("with files");
    String files = "SELECT Name, Content FROM Gist.Files WHERE GistName = ?";
    // UPSERT adds a.txt, UPDATE changes its content from one to two, and DELETE leaves the gist
    // with no files, each step checked with the same query.
    update("UPSERT INTO Gist.Files (GistName, Name, Content) VALUES (?, 'a.txt', 'one')", gist);
    assertEquals(List.of("a.txt|one"), rows(files, gist));
    update("UPDATE Gist.Files SET Content = 'two' WHERE GistName = ? AND Name = 'a.txt'", gist);
    assertEquals(List.of("a.txt|two"), rows(files, gist));
    update("DELETE FROM Gist.Files WHERE GistName = ? AND Name = 'a.txt'", gist);
    assertEquals(List.of(), rows(files, gist));
  }

  @Test
  void updatesGistDescription() throws SQLException {
    // The gist name must already exist in the stub's data; an update count of 1 means exactly one
    // row matched.
    assertEquals(1, update("UPDATE Gist.Gists SET Description = 'Jotted' WHERE Name = 'b7c1e2f3a4d5c6b7a8e9'"));
    assertEquals(List.of("Jotted"), rows("SELECT Description FROM Gist.Gists WHERE Name = 'b7c1e2f3a4d5c6b7a8e9'"));
  }

  @Test
  void deletesGist() throws SQLException {
    assertEquals(1, update("DELETE FROM Gist.Gists WHERE Name = 'aa5a315d61ae9438b18d'"));
    assertTrue(rows("SELECT Name FROM Gist.Gists").stream().noneMatch("aa5a315d61ae9438b18d"::equals));
  }

  @Test
  void dismissesCodeScanningAlert() throws SQLException {
    update("UPDATE Repository_demo.CodeScanningAlerts SET State = 'dismissed', DismissedReason = 'false positive' WHERE Number = 3");
    assertEquals(List.of("dismissed|false positive"),
        rows("SELECT State, DismissedReason FROM Repository_demo.CodeScanningAlerts WHERE Number = 3"));
  }

  @Test
  void insertsUpdatesAndDeletesRelease() throws SQLException {
    String release = "SELECT Name FROM Repository_demo.Releases WHERE TagName = 'v1.0'";
    assertEquals(1, update("INSERT INTO Repository_demo.Releases (TagName, Name) VALUES ('v1.0', 'One')"));
    assertEquals(List.of("One"), rows(release));
    assertEquals(1, update("UPDATE Repository_demo.Releases SET Name = 'First' WHERE TagName = 'v1.0'"));
    assertEquals(List.of("First"), rows(release));
    assertEquals(1, update("DELETE FROM Repository_demo.Releases WHERE TagName = 'v1.0'"));
    assertEquals(List.of(), rows(release));
  }

  @Test
  void deletesInvitation() throws SQLException {
    // The empty result afterwards holds only if 601 was the table's one invitation.
    assertEquals(1, update("DELETE FROM Repository_demo.Invitations WHERE DatabaseId = 601"));
    assertEquals(List.of(), rows("SELECT DatabaseId FROM Repository_demo.Invitations"));
  }

  @Test
  void upsertsCustomPropertyValue() throws SQLException {
    update("UPSERT INTO Repository_demo.CustomProperties (Name, Value) VALUES ('team', 'web')");
    assertEquals(List.of("web"), rows("SELECT Value FROM Repository_demo.CustomProperties WHERE Name = 'team'"));
  }

  /** An UPSERT of a property's description resends its stored arrays as they are: a multi_select DefaultValue, the AllowedValues. */
  @Test
  void upsertOfPropertySchemaKeepsStoredArrays() throws Exception {
    String upsert = "UPSERT INTO Information.RepositoryCustomPropertySchemas (OrganizationLogin, Name, Description) VALUES ('octo-org', ?, 'Changed')";
    // The first UPSERT creates langs as multi_select from the text go,java, which the read below
    // expects back as the JSON array ["go","java"]; the two later UPSERTs give only a Description,
    // for langs and then for environment.
    update("UPSERT INTO Information.RepositoryCustomPropertySchemas (OrganizationLogin, Name, ValueType, DefaultValue) VALUES ('octo-org', 'langs', 'multi_select', 'go,java')");
    update(upsert, "langs");
    update(upsert, "environment");
    assertEquals(List.of("[\"go\",\"java\"]"),
        rows("SELECT DefaultValue FROM Information.RepositoryCustomPropertySchemas WHERE OrganizationLogin = 'octo-org' AND Name = 'langs'"));
    // environment's allowed_values are read straight from the stub's REST endpoint with the stub's
    // token, so the check sees what the UPSERT sent rather than what the driver reports.
    String stored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(stub.getUrl() + "/api/v3/orgs/octo-org/properties/schema"))
        .header("Authorization", "Bearer " + GitHubApiStub.TOKEN).build(), HttpResponse.BodyHandlers.ofString()).body();
    assertTrue(stored.contains("\"allowed_values\":[\"production\",\"development\"]"), stored);
  }

  /** One request per #TEMP row: the refused one (its tag exists) is reported in LastResultInfo, the later one still runs. */
  @Test
  void insertsReleasesFromTemp() throws SQLException {
    update("INSERT INTO Releases#TEMP (TagName, Name) VALUES ('v2.0', 'Two')");
    update("INSERT INTO Releases#TEMP (TagName, Name) VALUES ('v0.9', 'Again')");
    update("INSERT INTO Releases#TEMP (TagName, Name) VALUES ('v3.0', 'Three')");
    update("INSERT INTO Repository_demo.Releases (TagName, Name) SELECT TagName, Name FROM Releases#TEMP");
    // The rows follow the #TEMP rows in insert order: true|null, then the 422 shown as
    // [already_exists] Validation Failed, then true|null for v3.0 even though the row before it
    // failed.
    assertEquals(List.of("true|null", "false|[already_exists] Validation Failed", "true|null"),
        rows("SELECT Success, ErrorMessage FROM LastResultInfo#TEMP"));
    assertTrue(rows("SELECT TagName FROM Repository_demo.Releases").containsAll(List.of("v2.0", "v3.0")));
  }

  /** A DELETE whose WHERE is EXISTS over a #TEMP table deletes each of its rows, each outcome in LastResultInfo. */
  @Test
  void deletesReleasesFromTemp() throws SQLException {
    update("INSERT INTO Repository_demo.Releases (TagName, Name) VALUES ('v7.0', 'Seven')");
    // Gone#TEMP gets v7.0's DatabaseId, copied from the table, and 999, which no release has.
    update("INSERT INTO Gone#TEMP (DatabaseId) SELECT DatabaseId FROM Repository_demo.Releases WHERE TagName = 'v7.0'");
    update("INSERT INTO Gone#TEMP (DatabaseId) VALUES (999)");
    update("DELETE FROM Repository_demo.Releases WHERE EXISTS (SELECT DatabaseId FROM Gone#TEMP)");
    // The outcomes come in Gone#TEMP's order: the real release is deleted with a null message, and
    // 999 gives the stub's Not Found.
    assertEquals(List.of("null", "Not Found"), rows("SELECT ErrorMessage FROM LastResultInfo#TEMP"));
    assertEquals(List.of(), rows("SELECT Name FROM Repository_demo.Releases WHERE TagName = 'v7.0'"));
  }

  @Test
  void updateWithoutEndpointKeyFails() {
    // The WHERE names Id, but the table's write endpoint is keyed by DatabaseId, so the statement
    // fails and the message names the missing {DatabaseId} placeholder.
    SQLException e = assertThrows(SQLException.class, () -> update("UPDATE Gist.Comments SET Body = 'x' WHERE Id = 'GC_1'"));
    assertTrue(e.getMessage().contains("{DatabaseId}"), e.getMessage());
  }
}
