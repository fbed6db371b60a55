package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * User-defined views: their names and SQL texts, read once. This base reads the JSON file that the
 * UserDefinedViews property names, {"ViewName": {"query": "SELECT ..."}, ...}; ViewListLoader
 * reads an application's IUserDefinedViewsStore.
 */
public class ViewProvider {
  protected final ConnectionContext connection;
  /** Whether there are views to read. */
  protected boolean available;
  protected String[] viewNames;
  protected String[] viewDefinitions;

  public ViewProvider(ConnectionContext connection) {
    this.connection = connection;
    // Only the file form is read here: the property must be a String and the path non-empty, or no
    // views are listed.
    available = connection.getSettings().getProperties().get("userdefinedviews") instanceof String
        && !StringUtil.isEmpty(connection.getProperty("UserDefinedViews"));
  }

  /** Reads the views of the JSON file, once. */
  protected void load() throws Exception {
    // Read once; later calls reuse the arrays.
    if (viewNames != null) {
      return;
    }
    // An unreadable file or invalid JSON throws here before viewNames is set, so the next call
    // tries again.
    JsonNode root = new ObjectMapper().readTree(new File(connection.getProperty("UserDefinedViews")));
    viewNames = new String[root.size()];
    viewDefinitions = new String[root.size()];
    Iterator<Map.Entry<String, JsonNode>> views = root.fields();
    // Names and definitions share an index and follow the order of the file's fields.
    for (int i = 0; views.hasNext(); i++) {
      Map.Entry<String, JsonNode> view = views.next();
      viewNames[i] = view.getKey();
      // A view without a query text gets an empty definition rather than null.
      viewDefinitions[i] = view.getValue().path("query").asText("");
    }
    onViewsLoaded();
  }

  /** Called when the views have been read; logs how many. */
  protected void onViewsLoaded() {
    connection.getLogger().log("Views", "User-defined views: " + viewNames.length);
  }

  /** Writes a view back; views are not written here. */
  protected boolean storeView(int index, String view, ViewStore db) throws Exception {
    // Always false: this provider writes nothing back.
    return false;
  }

  /** The names of the views. */
  public String[] getViewNames() throws Exception {
    if (!available) {
      // A new empty array on each call when no file is named.
      return new String[0];
    }
    load();
    return viewNames;
  }

  /** The SQL of the view of that name (any case), or null when there is none. */
  public String getView(String name) throws Exception {
    String[] names = getViewNames();
    for (int i = 0; i < names.length; i++) {
      // Names compare ignoring case; when two names match, the first wins.
      if (names[i].equalsIgnoreCase(name)) {
        return viewDefinitions[i];
      }
    }
    return null;
  }
}
