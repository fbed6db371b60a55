/*
 * Reads the tables the driver lists for one Projects V2 project under the schema
 * Project_1_Roadmap, checking their listings, column names and rows against one shared
 * GitHubApiStub server. connect and the two rows helpers open a connection with OwnerLogin for
 * each query. rows without properties hands over to the Properties form, which can also carry
 * logging settings or UserDefinedViews. columnNames reads column metadata for the project schema.
 * Other tests change how the connection is set up, through a copied schema folder in Location,
 * ErrorLevel, or a user-defined view store or JSON file, and check the listings or failures that
 * result.
 */
package cdata.jdbc.github;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.GitHubApiStub;

/** Projects V2 items, their views, the project's views and user-defined views against the stand-in. */
class ProjectViewTest {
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

  /** The rows of the query, each as its values joined by "|". */
  private static List<String> rows(String sql) throws SQLException {
    // Empty properties, so only the settings in the URL apply.
    return rows(new Properties(), sql);
  }

  /** The names of the project table's columns that match the pattern. */
  private static List<String> columnNames(String table, String pattern) throws SQLException {
    List<String> names = new ArrayList<String>();
    // The pattern goes to getColumns as a SQL LIKE pattern, e.g. "%State" for names ending in
    // State.
    try (Connection c = connect(); ResultSet rs = c.getMetaData().getColumns(null, "Project_1_Roadmap", table, pattern)) {
      while (rs.next()) {
        names.add(rs.getString("COLUMN_NAME"));
      }
    }
    return names;
  }

  @Test
  void tablesOfTheProject() throws SQLException {
    List<String> names = new ArrayList<String>();
    try (Connection c = connect(); ResultSet rs = c.getMetaData().getTables(null, "Project_1_Roadmap", "%", null)) {
      while (rs.next()) {
        names.add(rs.getString("TABLE_NAME"));
      }
    }
    // the view named Broken has a filter that FilterParser refuses
    assertEquals(List.of("StatusUpdates", "Board", "Changes", "itemassignees", "itemlabels", "itemlinked pull requests", "itemreviewers", "Items", "ItemsView"), names);
  }

  @Test
  void itemsWithTheirFieldColumns() throws SQLException {
    // Each project field becomes columns named after the field and its kind, such as StatusName
    // and EstimateNumber; an item without a value for a field gives null.
    assertEquals(List.of("PVI_1|ISSUE|Crash on start|In Progress|Iteration 3|3.0|2024-05-01", "PVI_2|DRAFT_ISSUE|Plan v2|Todo|null|1.0|null",
        "PVI_3|PULL_REQUEST|Fix crash on start|In Progress|null|2.0|null", "PVI_4|ISSUE|Add dark mode|Todo|null|5.0|null"),
        rows("SELECT Id, Type, TitleText, StatusName, SprintTitle, EstimateNumber, DueDate FROM Project_1_Roadmap.Items"));
    // Exactly two column names end in State.
    assertEquals(List.of("IssueState", "PullRequestState"), columnNames("Items", "%State"));
  }

  @Test
  void itemsViewNamesAFieldApartFromItsOwnColumn() throws SQLException {
    // the project's field Reason has the name of ItemsView's own column Reason
    assertEquals(List.of("Reason", "Reason1"), columnNames("ItemsView", "Reason%"));
  }

  /** A Location folder that lacks ItemsView's own definition fails its columns rather than leaving them out. */
  @Test
  void itemsViewColumnsFailWithoutTheirDefinition(@TempDir Path dir) throws Exception {
    // Every schema file except Model_ItemsView.rsd is copied into the temporary folder;
    // try-with-resources closes the directory stream.
    try (java.util.stream.Stream<Path> files = Files.list(Path.of("src/main/resources/schema"))) {
      // The cast to Iterable over the stream's iterator method lets the filtered stream drive a
      // for-each loop.
      for (Path file : (Iterable<Path>) files.filter(f -> !f.endsWith("Model_ItemsView.rsd"))::iterator) {
        Files.copy(file, dir.resolve(file.getFileName()));
      }
    }
    // Location points the driver at the copied folder instead of the full schema set.
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat;Location=" + dir)) {
      // Both getColumns and the first next are inside the lambda, so either may raise the error.
      SQLException e = assertThrows(SQLException.class, () -> c.getMetaData().getColumns(null, "Project_1_Roadmap", "ItemsView", "%").next());
      // The message names the missing definition in upper case.
      assertTrue(e.getMessage().contains("MODEL_ITEMSVIEW"), e.getMessage());
    }
  }

  @Test
  void viewWithARefusedFilterFailsAtErrorLevelAll() throws SQLException {
    // ErrorLevel is read by the code but is no listed connection property
    try (Connection c = DriverManager.getConnection("jdbc:github:novalidation:" + stub.jdbcUrl().substring(12) + ";OwnerLogin=octocat;ErrorLevel=All")) {
      // With ErrorLevel=All, the refused filter of the Broken view fails the listing instead of
      // the view being left out as in tablesOfTheProject.
      SQLException e = assertThrows(SQLException.class, () -> c.getMetaData().getTables(null, "Project_1_Roadmap", "%", null).next());
      assertTrue(e.getMessage().contains("Filter ended prematurely"), e.getMessage());
    }
  }

  @Test
  void itemsViewJoinsListFields(@TempDir Path dir) throws SQLException, java.io.IOException {
    // Logfile with Verbosity 5 records the requests, so they can be counted afterwards.
    Path log = dir.resolve("requests.log");
    Properties info = new Properties();
    info.put("Logfile", log.toString());
    info.put("Verbosity", "5");
    // A list field's entries are joined with ", " in one cell, e.g. "bob, octocat"; an item with
    // no entries gives null.
    assertEquals(List.of("PVI_1|In Progress|octocat|bug|null", "PVI_2|Todo|null|null|null", "PVI_3|In Progress|bob, octocat|null|alice",
        "PVI_4|Todo|null|enhancement|null"), rows(info, "SELECT ItemId, Status, Assignees, Labels, Reviewers FROM Project_1_Roadmap.ItemsView"));
    // each item's list is read once per list field (4): the correlated subquery gives its Item table the item's id
    assertEquals(16, Files.readString(log).split("node\\(id").length - 1);
  }

  @Test
  void itemFieldViewGivesOneItemsAssignees() throws SQLException {
    // One row for each assignee of PVI_3.
    assertEquals(List.of("PVI_3|bob", "PVI_3|octocat"), rows("SELECT ItemId, Login FROM Project_1_Roadmap.itemassignees WHERE ItemId = 'PVI_3'"));
  }

  @Test
  void projectViewKeepsWhatItsFilterKeepsInItsOrder() throws SQLException {
    // status:Todo,"In Progress" -label:bug, sorted by Estimate DESC
    assertEquals(List.of("PVI_4|Todo|5.0|enhancement", "PVI_3|In Progress|2.0|null", "PVI_2|Todo|1.0|null"),
        rows("SELECT ItemId, Status, Estimate, Labels FROM Project_1_Roadmap.Board"));
  }

  @Test
  void projectViewOfPullRequestsAndDraftsKeepsThoseTypes() throws SQLException {
    // is:pr,draft: pr stands for PULL_REQUEST, draft for DRAFT_ISSUE
    assertEquals(List.of("PVI_2|DRAFT_ISSUE", "PVI_3|PULL_REQUEST"), rows("SELECT ItemId, Type FROM Project_1_Roadmap.Changes"));
  }

  /** The rows of the query on a connection with the properties, each as its values joined by "|". */
  private static List<String> rows(Properties info, String sql) throws SQLException {
    List<String> rows = new ArrayList<String>();
    // The Properties go alongside the URL, so values that are objects, such as a view store, can
    // reach the driver.
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat", info); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery(sql)) {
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

  @Test
  void userDefinedViewOfAStoreIsListedAndRuns() throws SQLException {
    Properties info = new Properties();
    // The store lists one view, Big, and returns the same query for any name it is asked for.
    info.put("UserDefinedViews", new IUserDefinedViewsStore() {
      public List<String> listViews() {
        return List.of("Big");
      }

      public String getView(String viewName) {
        return "SELECT Id, TitleText FROM Project_1_Roadmap.Items WHERE EstimateNumber > 2";
      }
    });
    try (Connection c = DriverManager.getConnection(stub.jdbcUrl() + ";OwnerLogin=octocat", info);
        ResultSet rs = c.getMetaData().getTables(null, null, "Big", null)) {
      assertTrue(rs.next());
      // The user-defined view is listed with TABLE_TYPE VIEW.
      assertEquals("VIEW", rs.getString("TABLE_TYPE"));
    }
    // SELECT * gives the view's two columns; only the items with estimates 3.0 and 5.0 pass the
    // filter EstimateNumber > 2.
    assertEquals(List.of("PVI_1|Crash on start", "PVI_4|Add dark mode"), rows(info, "SELECT * FROM Big"));
  }

  @Test
  void userDefinedViewOfAJsonFileRuns(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("views.json");
    // The JSON maps each view name to an object whose query field holds the SQL.
    Files.writeString(file, "{\"Drafts\": {\"query\": \"SELECT Id, TitleText FROM Project_1_Roadmap.Items WHERE Type = 'DRAFT_ISSUE'\"}}");
    Properties info = new Properties();
    // Here UserDefinedViews is given as a file path string rather than a store object.
    info.put("UserDefinedViews", file.toString());
    assertEquals(List.of("PVI_2|Plan v2"), rows(info, "SELECT Id, TitleText FROM Drafts"));
    // An unknown view name fails with a message that names it.
    SQLException e = assertThrows(SQLException.class, () -> rows(info, "SELECT * FROM Undefined"));
    assertTrue(e.getMessage().contains("Undefined"), e.getMessage());
  }
}
