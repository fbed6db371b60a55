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
  /**
   * Group 1 is the text in single quotes after 'path':, so "'path': '/viewer'" gives /viewer.
   */
  private static final RegexPattern PATH = new RegexPattern("'path'\\s*:\\s*'([^']*)'");

  /** Runs the procedure with its arguments (binds give the values of ? markers). */
  public void execute(ConnectionContext connection, QueryStatement statement, ResultWriter writer, QueryOptions binds)
      throws DataException {
    TableName procedure = statement.getParsedQuery().getRoot().getExec().getTableName();
    String name = procedure.getName();
    RemoteReader reader = new RemoteReader(connection, ".rsb");
    List<PropertySet> items;
    try {
      // Any failure to find or read the definition is reported as not found.
      items = reader.readItems(resolve(reader, procedure.getSchema(), name));
    } catch (DataException e) {
      throw new DataException("The stored procedure [" + name + "] does not exist.", e).setNotFound(true);
    }
    // Procedures served by a class end here; only the rest go to GraphQL.
    if (dispatch(connection, statement, writer, binds, items)) {
      return;
    }
    // Item 0 is the procedure's own definition; its inputs and outputs follow it.
    String path = PATH.matcher(items.get(0).get("other:possiblePaths")).group(1);
    if (path == null) {
      throw new DataException("The stored procedure [" + name + "] is not supported by this connection.");
    }
    // Each segment of the path becomes one nesting level of the query.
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
        // Maps a response path to its output column; Hashtable rejects null, so an output without
        // info:name throws here.
        columns.put(rows + "/" + relative, item.get("info:name"));
        outputs.add(item.get("info:name"));
      }
    }
    StringBuilder query = new StringBuilder("query {");
    for (String step : steps) {
      query.append(' ').append(step).append(" {");
    }
    appendFields(query, fields);
    // One more closing brace than steps, for the outer query block: steps [viewer] with field
    // login give "query { viewer { login } }".
    for (int i = 0; i <= steps.length; i++) {
      query.append(" }");
    }
    TestContext request = GitHubApiUtils.newRequest(connection, GitHubApiUtils.ApiType.GRAPHQL);
    // Each row is reordered to the outputs' order before it is written.
    ResponseMapper mapper = new ResponseMapper(writer, w -> {
      order(w.currentRow(), outputs);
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
    // The last part is a leaf stored with null; earlier parts become nested maps, so owner/login
    // and owner/id give owner { login id }.
    if (i == parts.length - 1) {
      fields.put(parts[i], null);
    } else {
      Object sub = fields.get(parts[i]);
      // A name first added as a leaf becomes a map once a longer path goes through it, and is then
      // written only as a block.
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
      // Only maps open a block; a leaf is its bare name. LinkedHashMap keeps first-seen order.
      if (f.getValue() instanceof Map) {
        query.append(" {");
        appendFields(query, (Map<String, Object>) f.getValue());
        query.append(" }");
      }
    }
  }

  private static final String[] OAUTH = {"GetOAuthAuthorizationURL", "GetOAuthAccessToken", "RefreshOAuthAccessToken"};

  /** The definition file of the procedure: the one of the schema's kind (Repository_, Gist_) first, else the plain name. */
  private static String resolve(RemoteReader reader, String schema, String name) throws DataException {
    // No schema, or one naming no kind, goes straight to the plain name.
    ObjectKind kind = StringUtil.isEmpty(schema) ? ObjectKind.NONE : GitHubSchemaProvider.typeFromSchemaName(schema);
    if (kind != ObjectKind.NONE) {
      try {
        return reader.resolve(GitHubSchemaProvider.schemaNameOf(kind) + "_" + name);
      } catch (DataException e) {
        // not one of the schema's own procedures
      }
    }
    // Also reached when the schema's own file is missing; then only this lookup's failure
    // propagates.
    return reader.resolve(name);
  }

  /**
   * Puts the call's arguments (named, or positional in the order of the inputs; an OutputStream
   * bound to a marker as the writer's stream:OutputStream) and the inputs' defaults into the
   * writer's inputs, checks the required ones, and runs the procedure when a
   * class serves it: RepositoryRequest's operations, DownloadFile, the OAuth calls. Each row then
   * has the outputs, in their order. False when no class serves it.
   */
  private static boolean dispatch(ConnectionContext connection, QueryStatement statement, ResultWriter writer, QueryOptions binds,
      List<PropertySet> items) throws DataException {
    SourceLocation location = statement.getParsedQuery();
    List<String> inputs = new ArrayList<String>();
    List<String> outputs = new ArrayList<String>();
    // Item 0 is the procedure itself; any info:type other than "output" counts as an input.
    for (PropertySet item : items.subList(1, items.size())) {
      ("output".equalsIgnoreCase(item.get("info:type")) ? outputs : inputs).add(item.get("info:name"));
    }
    QueryEvaluator evaluator = new QueryEvaluator((ExecutionPipeline) connection.getQueryEngine(), binds);
    // An empty row: arguments are evaluated with no columns in scope.
    QueryEvaluator.Frame none = new QueryEvaluator.Frame(new DataRow(new Object[0]), null, null);
    ParameterList<Element> args = ((QueryCall) location.getStatement()).getArguments();
    for (int i = 0; i < args.size(); i++) {
      // A named argument keeps its name; a positional one takes the input in its place, and one
      // past the inputs gets no name and is dropped unless it is a stream.
      String arg = args.get(i).getName() != null ? args.get(i).getName() : i < inputs.size() ? inputs.get(i) : null;
      Object value;
      try {
        value = evaluator.evaluate(args.get(i).getExpression(), none);
      } catch (Exception e) {
        throw ErrorReport.wrap(e);
      }
      // A stream goes to the writer as an object, whatever its name, never as text input.
      if (value instanceof java.io.OutputStream) {
        writer.setObject("stream:OutputStream", value);
      } else if (arg != null && value != null) {
        // A leading @ is removed, so @Owner and Owner set the same input; null values are not set.
        writer.getInputs().set(arg.replaceFirst("^@", ""), value.toString());
      }
    }
    for (PropertySet item : items.subList(1, items.size())) {
      // Defaults fill only inputs the call left unset.
      if (!"output".equalsIgnoreCase(item.get("info:type")) && writer.getInput(item.get("info:name")) == null
          && item.get("info:default") != null) {
        writer.getInputs().set(item.get("info:name"), item.get("info:default"));
      }
      // Required inputs are checked after defaults are applied, so a default counts as a value.
      if ("true".equalsIgnoreCase(item.get("info:required"))) {
        GitHubApiUtils.getRequiredValue(writer, item.get("info:name"));
      }
    }
    String name = location.getStatement().getTableName().getName();
    writer.getInputs().set("operationName", name);
    // Names are tested ignoring case.
    if (StringUtil.isOneOf(RepositoryRequest.OPERATIONS, name, true) || name.equalsIgnoreCase("DownloadFile")) {
      RepositoryRequest request = name.equalsIgnoreCase("DeleteCodeScanningAnalysis") ? new DeleteCodeScanningAnalysis()
          : name.equalsIgnoreCase("DownloadFile") ? new GithubFileDownloader() : new RepositoryRequest();
      request.initialize(connection, location, new ServiceConnection(writer));
    } else if (StringUtil.isOneOf(OAUTH, name, true)) {
      new GitHubOAuthHandler().handle(connection, location, new OperationRequest(SqlOperation.EXECUTE, writer));
    } else {
      // The inputs stay set on the writer even when no class serves the procedure.
      return false;
    }
    // Reordered only after the handler has written every row.
    for (PropertySet row : writer.getRows()) {
      order(row, outputs);
    }
    return true;
  }

  /** The row with the outputs, in their order, as its values. */
  private static void order(PropertySet row, List<String> outputs) {
    List<String> values = new ArrayList<String>();
    for (String output : outputs) {
      values.add(row.get(output));
    }
    // Values are read first because setItems clears them; names not in outputs are dropped, and a
    // missing output reads as null.
    row.setItems(outputs);
    for (int i = 0; i < outputs.size(); i++) {
      row.set(outputs.get(i), values.get(i));
    }
  }
}
