package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A SELECT being rewritten: the query, the connection and engine it runs on, the settings, and
 * the items marked for a clause.
 */
public class QueryState {
  private final SelectQuery query;
  private final ConnectionContext connection;
  private final ExecutionPipeline metadata;
  private final ConnectionSettings settings;
  /**
   * Items for each clause, in the order they were marked; a clause has a list only once an item is
   * marked for it.
   */
  private final Hashtable<ErrorLocation, List<Object>> marked = new Hashtable<ErrorLocation, List<Object>>();

  public QueryState(SelectQuery query, ConnectionContext connection, ExecutionPipeline metadata,
      ConnectionSettings settings) {
    this.query = query;
    this.connection = connection;
    this.metadata = metadata;
    this.settings = settings;
  }

  SelectQuery getQuery() {
    return query;
  }

  public ConnectionContext getConnection() {
    return connection;
  }

  public ExecutionPipeline getMetadata() {
    return metadata;
  }

  public ConnectionSettings getSettings() {
    return settings;
  }

  public void markItem(Object item, ErrorLocation location) {
    // The clause's list is made at its first mark. Hashtable takes no null key, so a null location
    // throws.
    marked.computeIfAbsent(location, l -> new ArrayList<Object>()).add(item);
  }

  /** The items marked for the clause, or null when there are none. */
  public List<Object> getMarkedItems(ErrorLocation location) {
    return marked.get(location);
  }

  /** The WHERE's equality on a column the table sends in the URI path (other:paramtype=URI_PATH), or null. */
  public PathQueryItem getPathItem() throws DataException {
    TableName t = query.getTableName();
    for (RuntimeColumn c : ConnectionUtil.getColumnConfig(connection, t.getCatalog(), t.getSchema(), t.getName()).getColumns()) {
      // Only columns whose other:paramtype is URI_PATH are checked. The first such column with a
      // value in the WHERE wins, in the column config's order.
      String value = StringUtil.areEqual(c.getProperty("other:paramtype"), "URI_PATH") ? ConnectionUtil.readFilter(query.getWhere(), c.getName()) : null;
      if (value != null) {
        // The value is always typed as a string, whatever the column's own type.
        return new PathQueryItem(new ColumnReference(c.getName()), Operator.EQUAL, new TypedValue(ValueType.STRING, value));
      }
    }
    return null;
  }
}
