/*
 * Checks the driver's helper classes, each against a small input built inside its own test: a
 * connector that sends a request to a local stub server when it is closed, a settings tree model
 * with flat row indexes and collapsible sections, a wildcard file-name filter, HTML escaping of
 * cell values, the text of an RSS item, and a copy of account grants. No test shares objects or
 * state with another, so they can run in any order.
 */
package ObroRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.GitHubApiStub;

/**
 * The driver's parts outside its jobs: the URL connector, the settings tree, the file-name filter,
 * the HTML and RSS writers, the account grants.
 */
class DriverPartsTest {
  @Test
  void urlConnectorSendsOneGetOnCloseAndNoneOnASecondClose() throws Exception {
    try (GitHubApiStub stub = GitHubApiStub.start()) {
      UrlConnector connector = new UrlConnector();
      // Closing before any onEvent must send nothing, because the stub ends up holding exactly one
      // request.
      connector.close();
      connector.onEvent("127.0.0.1", stub.getPort(), "/ping", false);
      // The first close after onEvent sends the pending GET, and the second close must add
      // nothing, so the received list stays at one entry.
      connector.close();
      connector.close();
      assertEquals(List.of("GET /ping"), stub.received);
    }
  }

  @Test
  void settingsTreeFlatIndexSkipsCollapsedSections() {
    SettingsTreeModel model = new SettingsTreeModel();
    model.addSetting("Authentication", "User", "user", "string", "me", null, false, false, false);
    model.addSetting("Authentication", "Token", "token", "string", "abc", null, false, true, false);
    model.addSetting("Logging", "Verbosity", "verbosity", "string", "1", null, false, false, false);
    // Flat rows count section headers too: Authentication 0, User 1, Token 2, Logging 3, Verbosity
    // 4. Token, the only setting added with its eighth argument true, reads back as ***.
    assertEquals(2, model.indexOfSetting("token"));
    assertEquals("***", model.getValueAt(2));
    assertEquals(4, model.indexOfSetting("verbosity"));
    Object root = model.getRoot();
    Object logging = model.getChild(root, 1);
    assertEquals(1, model.getIndexOfChild(root, logging));
    assertEquals(0, model.getIndexOfChild(logging, model.getChild(logging, 0)));
    // A setting is a child of its section and not of the root, so the root lookup gives -1.
    assertEquals(-1, model.getIndexOfChild(root, model.getChild(logging, 0)));

    // Collapsing section 0 hides User and Token, so the rows become Authentication 0, Logging 1,
    // Verbosity 2.
    model.setCollapsed(0, true);
    assertEquals(-1, model.indexOfSetting("token"));
    assertEquals(1, model.indexOfSetting("Logging"));
    assertEquals("1", model.getValueAt(2));
  }

  @Test
  void settingsTreeStoresAValueChangedInCaseOrOverNull() {
    SettingsTreeModel model = new SettingsTreeModel();
    model.addSetting("Authentication", "User", "user", "string", "me", null, false, false, false);
    model.addSetting("Authentication", "Schema", "schema", "string", null, null, false, false, false);
    // Both edits must be stored: "me" to "Me" changes only case, and the schema value starts as
    // null.
    model.setValueAt(1, "Me");
    model.setValueAt(2, "repos");
    assertEquals("Me", model.getValueAt(1));
    assertEquals("repos", model.getValueAt(2));
  }

  @Test
  void wildcardFilterAcceptsMatchingFilesOnly(@TempDir Path dir) throws Exception {
    Files.createFile(dir.resolve("Repository_Issues.rsd"));
    Files.createFile(dir.resolve("Gist_Gists.rsd"));
    Files.createFile(dir.resolve("index.txt"));
    Files.createDirectory(dir.resolve("Repository_Old.rsd"));
    // The pattern is written in a different case from the file name and still matches, while the
    // directory with a matching name is left out.
    String[] names = dir.toFile().list(new WildcardFilenameFilter("repository_*.RSD"));
    assertArrayEquals(new String[] {"Repository_Issues.rsd"}, names);
    // The filter built with no pattern still leaves out the directory. File.list gives no fixed
    // order, so the names are sorted before they are compared.
    String[] all = dir.toFile().list(new WildcardFilenameFilter());
    Arrays.sort(all);
    assertArrayEquals(new String[] {"Gist_Gists.rsd", "Repository_Issues.rsd", "index.txt"}, all);
  }

  @Test
  void htmlFormatterWritesValuesAsText() throws Exception {
    PropertySet row = new PropertySet();
    row.set("title", "<b>Fix</b> & \"go\"");
    // The characters <, >, & and " in a value are escaped, while the property name and the table
    // markup are written as they are.
    assertEquals("<table><tr><td>title</td><td>&lt;b&gt;Fix&lt;/b&gt; &amp; &quot;go&quot;</td></tr></table>",
        new HtmlFormatter().formatRow(row));
  }

  @Test
  void rssItemWritesItsGuidAsAnElement() {
    RssItem item = new RssItem("Fix", "Closed", "https://github.example.com/octocat/demo/issues/1");
    item.setGuid("I_1");
    // Each element ends with CRLF, and the guid is written as its own element after the link.
    assertEquals("<item>\r\n<title>Fix</title>\r\n<description>Closed</description>\r\n"
        + "<link>https://github.example.com/octocat/demo/issues/1</link>\r\n<guid>I_1</guid>\r\n</item>\r\n",
        item.getText());
  }

  @Test
  void accountGrantsCopyHoldsOneAdminEntry() throws Exception {
    AccountGrants grants = new AccountGrants("octocat", "%", "secret");
    grants.grantPrivilege("demo", Privilege.Select_priv);
    AccountGrants copy = grants.copy();
    // The copy holds one admin entry plus the granted database, in that order, and keeps the
    // grant.
    assertArrayEquals(new String[] {"admin", "demo"}, copy.getEntryNames());
    assertTrue(copy.hasPrivilege("demo", Privilege.Select_priv));
  }
}
