package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds and runs the GraphQL mutation of an INSERT, UPDATE or DELETE on a GraphQL table.
 * {@link #prepare} runs initFetcher (the table, its columns and the statement's values) →
 * buildReadQuery (the arguments that place a new object, sent by an INSERT only) →
 * buildMutationArgs (the call from other:&lt;op&gt;MutationName/Config, each column given a value
 * at its other:&lt;op&gt;path) → buildMutationTail (the fields read back: the payload's object,
 * found by introspection, at the columns' other:relativePath) → the request → checkInsert. The
 * object returned, over the values sent, is the result row. A subclass may define another call
 * and its column paths (defineMutation, mapInput, mapInputOutput).
 */
public abstract class QueryRewriter {
  /** The column attribute roots: the input paths and the paths read from the answer. */
  public enum PathKind {
    PATH, RETURN_PATH
  }

  protected ConnectionContext connection;
  protected TableName table;
  /** The statement's values by column name, and the other arguments' values by their names. */
  protected PropertySet parameters = PropertySets.create();
  protected Target statement;
  protected QueryType queryType;
  /**
   * Rows written by prepare. Each starts from the values sent, overlaid with the fields read back.
   */
  protected List<PropertySet> results = new ArrayList<PropertySet>();
  protected Executor executor = new Executor();
  private ResultWriter writer;
  private ContextConfig columns;
  private String mutationName;
  private String mutationConfig;
  private boolean defined;
  /**
   * Keys are the lower-case column name, "|", and the attribute root.
   */
  private final Hashtable<String, String> mappings = new Hashtable<String, String>();
  private final Hashtable<String, String> changes = new Hashtable<String, String>();
  private QueryEntity fetcher;
  private QueryEntity mutation;

  /** The statement a rewriter runs: its table and the column values it writes. */
  protected static final class Target {
    private final TableName table;
    private final ParameterList<Element> values;

    Target(TableName table, ParameterList<Element> values) {
      this.table = table;
      this.values = values;
    }

    /** The column values the statement writes (its SET or VALUES items). */
    public ParameterList<Element> getValues() {
      return values;
    }

    public TableRef getTable() {
      return table;
    }
  }

  /** Runs the requests of a rewriter and keeps the errors GitHub answered with. */
  protected final class Executor {
    private final ArrayList<ProcessingException> errors = new ArrayList<ProcessingException>();

    public ArrayList<ProcessingException> getErrors() {
      return errors;
    }

    /** Posts the query with the variables and returns the answer's data. */
    JsonNode post(String body) throws DataException {
      // One request per post. The sender is closed even when sending or reading fails.
      RequestSender sender = new RequestSender(GitHubApiUtils.newRequest(connection, GitHubApiUtils.ApiType.GRAPHQL), null);
      try {
        sender.setBody(body);
        sender.send("POST");
        // An answer without data gives a missing node, not null.
        return JsonNavigator.read(sender.getResponse().getBody()).path("data");
      } finally {
        sender.close();
      }
    }
  }

  /** Binds the rewriter to the statement and its writer, then runs handleOperation. */
  public void handle(ConnectionContext connection, SourceLocation location, OperationRequest request)
      throws ProcessingException {
    this.connection = connection;
    this.writer = request.getResultWriter();
    SqlStatement s = location.getStatement();
    this.table = s.getTableName();
    // Only INSERT and UPDATE carry values. Other statements start with none and take their keys
    // from the WHERE.
    ParameterList<Element> values = s instanceof InsertStatement ? ((InsertStatement) s).getValues()
        : s instanceof UpdateStatement ? ((UpdateStatement) s).getValues() : new ParameterList<Element>();
    this.statement = new Target(table, values);
    for (Element e : values) {
      // Values are keyed by column name, so every value must name its column.
      if (e.getName() == null) {
        throw new DataException("Name the columns of the INSERT into [" + table.getName() + "].");
      }
      setValue(e.getName(), e.getLiteral());
    }
    // WHERE keys are read after the values, so a column's WHERE value replaces a value set for it.
    readCriteria(location.getRoot().getWhere());
    handleOperation(connection, location, request);
  }

  public abstract void handleOperation(ConnectionContext connection, SourceLocation location, OperationRequest request)
      throws ProcessingException;

  public abstract EntityBuilder createEntityBuilder();

  /** The WHERE's AND-ed {@code column = value} give their columns' values (the keys). */
  private void readCriteria(FilterNode where) {
    // Only an AND chain of column = literal is read. OR branches and other comparisons add no
    // keys.
    if (where instanceof LogicalExpression && ((LogicalExpression) where).getOperator() == LogicalOperator.And) {
      readCriteria(((LogicalExpression) where).getLeft());
      readCriteria(((LogicalExpression) where).getRight());
    } else if (where instanceof Comparison && ((Comparison) where).getOperator() == Operator.EQUAL
        && ((Comparison) where).getRight() instanceof Literal) {
      setValue(((Comparison) where).getColumnName(), (Literal) ((Comparison) where).getRight());
    }
  }

  private void setValue(String column, Literal value) {
    // A parameter marker gives its bound value. When the text is null nothing is set, so the
    // column is not sent.
    String text = value == null ? null
        : value.isParameter() ? Literal.format(value.getParameterValue(), null, null, null) : value.asString(null);
    if (text != null) {
      parameters.set(column, text);
    }
  }

  /** The attribute under which a column keeps its input path (PATH) or its answer path (RETURN_PATH). */
  public static String pathFor(QueryType operation, PathKind kind) {
    String path = OperationNames.getKey(operation, OperationNames.KeyKind.PATH);
    // The answer path's attribute is the input path's attribute with "path" replaced by
    // "returnpath".
    return kind == PathKind.PATH ? path : path.replace("path", "returnpath");
  }

  /** Runs the operation's mutation and writes the result rows. */
  public void prepare(QueryType operation) throws ProcessingException {
    queryType = operation;
    try {
      // Each step reads fields that earlier steps set, so the order is fixed. buildReadQuery may
      // replace the entity that initFetcher made.
      fetcher = initFetcher();
      fetcher = buildReadQuery();
      mutation = buildMutationArgs();
      QueryEntity call = buildMutationTail();
      run(call);
      checkInsert();
    } catch (ProcessingException e) {
      throw e;
    } catch (Exception e) {
      throw new ProcessingException(e.getMessage(), e);
    }
    // Rows are written only after the whole call has succeeded.
    for (PropertySet row : results) {
      for (String name : row.getNames()) {
        writer.put(name, row.get(name));
      }
      writer.writeRow();
    }
  }

  /** Reads the table's definition and columns; the entity of the table's own call. */
  protected QueryEntity initFetcher() throws Exception {
    TableDefinition definition = ConnectionUtil.getTableDefinition(connection, table.getCatalog(), table.getSchema(),
        table.getName(), true, true);
    columns = ConnectionUtil.getColumnConfig(connection, table.getCatalog(), table.getSchema(), table.getName());
    mutationName = definition.getProperty(OperationNames.getKey(queryType, OperationNames.KeyKind.NAME));
    // The config attribute's name is the name attribute's with "Name" replaced by "Config".
    mutationConfig = definition.getProperty(OperationNames.getKey(queryType, OperationNames.KeyKind.NAME).replace("Name", "Config"));
    return newEntity(mutationName, mutationConfig);
  }

  /** The arguments that place a new object; an INSERT sends them. */
  protected QueryEntity buildReadQuery() throws ProcessingException {
    return fetcher;
  }

  /** The call with each column value the statement gives at the column's input path. */
  protected QueryEntity buildMutationArgs() throws ProcessingException {
    if (StringUtil.isEmpty(mutationName)) {
      throw new DataException("The table [" + table.getName() + "] does not support " + queryType + ".");
    }
    QueryEntity call = newEntity(mutationName, mutationConfig);
    String root = pathFor(queryType, PathKind.PATH);
    for (FieldDefinition column : columns.getColumns()) {
      String path = mappings.get(column.getName().toLowerCase() + "|" + root);
      // A mapped path wins. After defineMutation, an unmapped column has no path, so only mapped
      // columns are sent.
      path = path != null || defined ? path : column.getProperty(root);
      String value = parameters.get(column.getName());
      // A column is sent only when it has both a path and a value. The sent value replaces the
      // stored one and is kept in changes for the result row.
      if (!StringUtil.isEmpty(path) && value != null) {
        parameters.set(column.getName(), rewriteValue(changes, column.getType(), column, value).getValue());
        call.add(createParameter(mutationName, DatabaseMetaData.procedureColumnIn, column.getType(), null, null, null, path, column.getName()));
      }
    }
    if (queryType == SqlOperation.INSERT) {
      // An INSERT also sends the placing arguments: every entry but the first, which is the
      // fetcher's own argument.
      call.getParameters().addAll(fetcher.getParameters().subList(1, fetcher.getParameters().size()));
    }
    return call;
  }

  /** Adds the fields read back: the columns' answer paths, else the payload object's fields. */
  protected QueryEntity buildMutationTail() throws ProcessingException {
    String root = pathFor(queryType, PathKind.RETURN_PATH);
    for (FieldDefinition column : columns.getColumns()) {
      String path = mappings.get(column.getName().toLowerCase() + "|" + root);
      // Only columns with a mapped answer path are read here. The others come from
      // addObjectFields, unless a mutation was defined.
      if (path != null) {
        mutation.add(createParameter(mutationName, DatabaseMetaData.procedureColumnOut, column.getType(), null, null, null, path, column.getName()));
      }
    }
    if (!defined) {
      addObjectFields();
    }
    return mutation;
  }

  /** Fails when GitHub refused the mutation. */
  protected void checkInsert() throws ProcessingException {
    // A refusal is thrown only when no row came back, and the first kept error is the one thrown.
    if (results.isEmpty() && !executor.getErrors().isEmpty()) {
      throw executor.getErrors().get(0);
    }
  }

  /** The value sent for a column; it is kept for the result row. */
  protected ArgumentDescriptor rewriteValue(Hashtable<String, String> changes, int parameterType, ConfigNode param,
      String value) throws ProcessingException {
    changes.put(param.getName(), value);
    return new ArgumentDescriptor(param.getName(), value);
  }

  /** Calls this mutation instead of the table's; only the columns mapped then are sent. */
  protected void defineMutation(String name, String config) {
    mutationName = name;
    mutationConfig = config;
    defined = true;
  }

  protected void mapInput(String column, String parameterRoot, String inputPath) {
    mappings.put(column.toLowerCase() + "|" + parameterRoot, inputPath);
  }

  protected void mapInputOutput(String column, String parameterRoot, String inputPath, String responseRoot,
      String outputPath) {
    mapInput(column, parameterRoot, inputPath);
    mappings.put(column.toLowerCase() + "|" + responseRoot, outputPath);
  }

  /**
   * A parameter of the call at path: an input (procedureColumnIn) of the value of the parameter or
   * column named by column, under the argument when one is named; or an output (procedureColumnOut)
   * read into the column named by column. dataType is its SQL type; a typeName makes a list of it.
   */
  protected ParameterMetadata createParameter(String path, int direction, int dataType, String typeName, String inputType,
      String argumentName, String name, String column) {
    Hashtable<String, Object> attributes = new Hashtable<String, Object>();
    if (argumentName != null) {
      attributes.put("other:argumentName", argumentName);
    }
    if (inputType != null) {
      attributes.put("other:inputType", inputType);
    }
    if (column != null) {
      attributes.put("other:column", column);
    }
    // An input under an argument is addressed inside it: argument input and name title give
    // input/title. The argument's own entry keeps its plain name.
    String full = direction == DatabaseMetaData.procedureColumnIn && argumentName != null && !name.equals(argumentName) ? argumentName + "/" + name : name;
    return new ParameterMetadata(table.getCatalog(), table.getSchema(), path, full, direction, dataType, typeName, 0, true, null, 0,
        attributes);
  }

  /** A call of the mutation whose first parameter is its argument (config {@code input:T!}). */
  private QueryEntity newEntity(String name, String config) {
    // The config splits at its first colon into argument name and input type: input:T! gives input
    // and T!. No config gives input with no type.
    String[] argument = StringUtil.isEmpty(config) ? new String[] {"input", null} : config.split(":", 2);
    QueryEntity entity = new QueryEntity(name);
    entity.add(createParameter(name, DatabaseMetaData.procedureColumnIn, java.sql.Types.OTHER, null, argument[1], argument[0], argument[0], null));
    return entity;
  }

  /** Reads back the payload's object (an edge's node): its id and the columns that are its plain fields. */
  private void addObjectFields() throws DataException {
    String prefix = null;
    String type = null;
    // The payload type's name is the mutation's name with its first letter raised, plus Payload:
    // createThing gives CreateThingPayload.
    for (Map.Entry<String, String[]> f : typeFields(Character.toUpperCase(mutationName.charAt(0)) + mutationName.substring(1) + "Payload").entrySet()) {
      // The first object or interface field, in introspection order, is the object read back.
      if (prefix == null && f.getValue()[0].matches("OBJECT|INTERFACE")) {
        prefix = f.getKey();
        type = f.getValue()[1];
      }
    }
    if (prefix == null) {
      return;
    }
    // An edge is read through its node field.
    if (type.endsWith("Edge")) {
      prefix += "/node";
      type = typeFields(type).get("node")[1];
    }
    Map<String, String[]> fields = typeFields(type);
    for (FieldDefinition column : columns.getColumns()) {
      String relative = column.getProperty("other:relativePath");
      // Columns marked with other:depth, or without a relative path, are not read from the
      // payload. Of the rest, only scalar and enum fields are read.
      String[] field = relative == null || column.getProperty("other:depth") != null ? null : fields.get(relative);
      if (field != null && field[0].matches("SCALAR|ENUM")) {
        mutation.add(createParameter(mutationName, DatabaseMetaData.procedureColumnOut, column.getType(), null, null, null, prefix + "/" + relative, column.getName()));
      }
    }
  }

  /** The fields of a GraphQL type, name to kind and type name (lists and non-nulls unwrapped), asked once per connection. */
  @SuppressWarnings("unchecked")
  private Map<String, String[]> typeFields(String type) throws DataException {
    String key = "GraphQLTypeFields:" + type;
    // Cached per connection by type name, so introspection runs once per type.
    Map<String, String[]> fields = (Map<String, String[]>) connection.getAttributeStore().get(key);
    if (fields == null) {
      fields = new java.util.LinkedHashMap<String, String[]>();
      ObjectNode body = JsonNodeFactory.instance.objectNode();
      body.put("query", "query($n: String!) { __type(name: $n) { fields { name type { kind name ofType { kind name ofType { kind name ofType { kind name } } } } } } }");
      body.putObject("variables").put("n", type);
      for (JsonNode f : executor.post(body.toString()).path("__type").path("fields")) {
        JsonNode t = f.path("type");
        // Unwraps NON_NULL and LIST. The query asks three ofType levels deep, and a missing level
        // ends the loop with an empty kind.
        while (t.path("kind").asText().matches("NON_NULL|LIST")) {
          t = t.path("ofType");
        }
        fields.put(f.path("name").asText(), new String[] {t.path("kind").asText(), t.path("name").asText()});
      }
      connection.getAttributeStore().put(key, fields);
    }
    return fields;
  }

  /** Sends the call; the answer's object over the values sent is a result row, a refusal is kept. */
  private void run(QueryEntity call) throws DataException {
    // When clientMutationId is among the fields read back, a fresh UUID is also sent under the
    // call's argument.
    if (call.getParameters().stream().anyMatch(p -> p.getColumnType() == DatabaseMetaData.procedureColumnOut && p.getParameterName().equals("clientMutationId"))) {
      parameters.set("clientMutationId", UUID.randomUUID().toString());
      call.add(createParameter(call.getPath(), DatabaseMetaData.procedureColumnIn, java.sql.Types.VARCHAR, null, null,
          call.getParameters().get(0).getProperty("other:argumentName"), "clientMutationId", "clientMutationId"));
    }
    JsonNode data;
    try {
      data = executor.post(createEntityBuilder().build(call, parameters)).path(call.getPath());
    } catch (DataException e) {
      executor.getErrors().add(e);
      return;
    }
    // A null or absent answer for the call adds no row.
    if (data.isMissingNode() || data.isNull()) {
      return;
    }
    PropertySet row = PropertySets.create();
    // The values sent come first, so a field read back for the same column overwrites them.
    for (Map.Entry<String, String> c : changes.entrySet()) {
      row.set(c.getKey(), c.getValue());
    }
    for (ParameterMetadata p : call.getParameters()) {
      JsonNode node = p.getColumnType() == DatabaseMetaData.procedureColumnOut ? read(data, p.getParameterName()) : null;
      if (node != null && !node.isNull() && !node.isMissingNode()) {
        // Objects and lists are kept as their JSON text; other values are kept as text.
        row.set(p.getProperty("other:column"), node.isContainerNode() ? node.toString() : node.asText());
      }
    }
    results.add(row);
  }

  /** The value at the path; {@code ... on X} steps are skipped and a list gives its first item. */
  private static JsonNode read(JsonNode node, String path) {
    for (String step : path.split("/")) {
      if (!step.startsWith("...")) {
        // A list step reads its first item: path a/b on {"a":[{"b":1},{"b":2}]} gives 1.
        node = node.isArray() ? node.path(0).path(step) : node.path(step);
      }
    }
    return node;
  }
}
