package ObroRex;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the connector's stored procedures (EXEC), by the name of their definition. A procedure
 * whose definition reads GraphQL (other:possiblePaths, such as GetCurrentlyAuthenticatedUser's
 * /viewer) is a query of that path with its outputs' other:relativePath fields, one row per
 * object read, its values in the order of the outputs.
 */
public class ProviderOperationCaller {
  private static final RegexPattern PATH = new RegexPattern("'path'\\s*:\\s*'([^']*)'");

  public void execute(ConnectionContext connection, QueryStatement statement, ResultWriter writer) throws DataException {
    String name = statement.getParsedQuery().getRoot().getExec().getTableName().getName();
    RemoteReader reader = new RemoteReader(connection, ".rsb");
    List<PropertySet> items;
    try {
      items = reader.readItems(reader.resolve(name));
    } catch (DataException e) {
      throw new DataException("The stored procedure [" + name + "] does not exist.", e).setNotFound(true);
    }
    String path = PATH.matcher(items.get(0).get("other:possiblePaths")).group(1);
    if (path == null) {
      throw new DataException("The stored procedure [" + name + "] is not supported by this connection.");
    }
    readGraphQl(connection, writer, StringUtil.split(path, true, "/", true), items);
  }

  /** Queries the path (its steps) for the outputs' fields and writes one row per object. */
  private static void readGraphQl(ConnectionContext connection, ResultWriter writer, String[] steps, List<PropertySet> items)
      throws DataException {
    Map<String, Object> fields = new LinkedHashMap<String, Object>();
    Hashtable<String, String> columns = new Hashtable<String, String>();
    List<String> outputs = new ArrayList<String>();
    String rows = "/json/data/" + String.join("/", steps);
    for (PropertySet item : items) {
      String relative = item.get("other:relativePath");
      if ("output".equalsIgnoreCase(item.get("info:type")) && !StringUtil.isEmpty(relative)) {
        addField(fields, StringUtil.split(relative, true, "/", true), 0);
        columns.put(rows + "/" + relative, item.get("info:name"));
        outputs.add(item.get("info:name"));
      }
    }
    StringBuilder query = new StringBuilder("query {");
    for (String step : steps) {
      query.append(' ').append(step).append(" {");
    }
    appendFields(query, fields);
    for (int i = 0; i <= steps.length; i++) {
      query.append(" }");
    }
    TestContext request = GitHubApiUtils.newRequest(connection, GitHubApiUtils.ApiType.GRAPHQL);
    ResponseMapper mapper = new ResponseMapper(writer, w -> {
      PropertySet row = w.currentRow();
      List<String> values = new ArrayList<String>();
      for (String output : outputs) {
        values.add(row.get(output));
      }
      row.setItems(outputs);
      for (int i = 0; i < outputs.size(); i++) {
        row.set(outputs.get(i), values.get(i));
      }
      w.writeRow();
    }, new String[] {rows});
    mapper.setColumnPaths(columns);
    RequestRunner runner = new RequestRunner(request, mapper);
    try {
      runner.setBody(JsonNodeFactory.instance.objectNode().put("query", query.toString()).toString());
      runner.execute("POST");
    } finally {
      runner.close();
      mapper.close();
    }
  }

  @SuppressWarnings("unchecked")
  static void addField(Map<String, Object> fields, String[] parts, int i) {
    if (i == parts.length - 1) {
      fields.put(parts[i], null);
    } else {
      Object sub = fields.get(parts[i]);
      if (!(sub instanceof Map)) {
        sub = new LinkedHashMap<String, Object>();
        fields.put(parts[i], sub);
      }
      addField((Map<String, Object>) sub, parts, i + 1);
    }
  }

  @SuppressWarnings("unchecked")
  static void appendFields(StringBuilder query, Map<String, Object> fields) {
    for (Map.Entry<String, Object> f : fields.entrySet()) {
      query.append(' ').append(f.getKey());
      if (f.getValue() instanceof Map) {
        query.append(" {");
        appendFields(query, (Map<String, Object>) f.getValue());
        query.append(" }");
      }
    }
  }
}
