package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A GraphQL read of one table. {@link #prepare()} builds the query from the definition: the path
 * is the {@code other:possiblePaths} alternative the criteria choose (a column-keyed one when its
 * columns are given by {@code column = value}), its levels numbered from 1 ({@code edges/node}
 * folded into the connection, {@code ... on T} as a level of its own); the criteria become
 * arguments through the translator of {@link #createQuery()}; each column is fetched at its
 * {@code other:depth} by its {@code other:relativePath}; the leading ORDER BY items that
 * {@link #applySort} takes become {@code $orderBy}, their count the statement option
 * {@code SortedPrefix} when the rows come from one connection; connections page by
 * {@code $first}/{@code $after} and {@code pageInfo}.
 * {@link #execute()} posts it and writes one row per node of the table's path into the statement's
 * writer; when the innermost connection has a next page, its cursor is kept on the writer
 * ({@code nextPageToken_<level>}) and set on the page provider, so that the next call reads on.
 */
public class GraphQlQuery {
  /**
   * One shared mapper reads the answers and builds the request nodes.
   */
  private static final ObjectMapper JSON = new ObjectMapper();

  protected QueryDefinition definition;
  protected ParentScope parentScope;
  protected ConnectionContext connection;
  protected ContextConfig columns;
  protected boolean paginated;
  /** The path of the rows (or of the count), such as /repository/issues/edges/node. */
  protected String collectionPath;
  /** Per level (from 1), the path of its objects, such as repository/issues/edges/node. */
  protected HashMap<Integer, String> collectionPaths = new HashMap<Integer, String>();
  /** Per level (from 1), the path of its field, where its arguments go, such as repository/issues. */
  protected HashMap<Integer, String> nodePaths = new HashMap<Integer, String>();
  /** The levels that are connections, outermost first. */
  protected ArrayList<Integer> pageLevels = new ArrayList<Integer>();
  /** The cost of each connection level as a polynomial of the page size. */
  protected ArrayList<PageSize> levelCosts = new ArrayList<PageSize>();
  /** The page size per connection (1 = outermost), kept for the connection. */
  protected Hashtable<Integer, Integer> pageSizes;
  /** Arguments set on the deepest level as they are, by name. */
  protected HashMap<String, String> extraArguments = new HashMap<String, String>();
  /** Response path to column name (or page key). */
  protected LinkedHashMap<String, String> resultMappings = new LinkedHashMap<String, String>();
  protected QueryBuilder queryBuilder = new QueryBuilder();
  protected RequestBody requestBody = new RequestBody();
  /** Aliased copies of collections, by alias. */
  protected HashMap<String, String> pathOptions = new HashMap<String, String>();

  private final ResultWriter writer;
  private final PageProvider pages;
  private final QueryStatement statement;
  private String rowsPath;
  private int pagedLevel;
  private boolean prepared;

  public GraphQlQuery(QueryContext context) throws DataException {
    this.writer = context.getResultWriter();
    this.pages = context.getPageProvider();
    this.statement = context.getStatement();
    this.connection = (ConnectionContext) context.getConnection();
    this.parentScope = context.getQuery().getScope();
    TableName table = parentScope.getTableName();
    this.definition = ConnectionUtil.getTableDefinition(connection, table.getCatalog(), table.getSchema(), table.getName(), true, true);
    this.columns = ConnectionUtil.getColumnConfig(connection, definition.getCatalogName(), definition.getSchemaName(), definition.getName());
  }

  /** Builds the query text and variables. */
  public void prepare() throws DataException {
    // Set first, so execute does not prepare again even if this call throws partway.
    prepared = true;
    QueryPathIndex index;
    try {
      // The chosen path is set as the only possiblePaths entry, so the index is parsed from that
      // one alternative.
      index = QueryPathIndex.parse(TableMetadata.withAttributes((TableMetadata) definition,
          java.util.Collections.singletonMap("other:possiblePaths", "{'path':'" + choosePath() + "'}")));
    } catch (DataException e) {
      // A DataException is passed on as it is; other processing errors are wrapped in one.
      throw e;
    } catch (ProcessingException e) {
      throw new DataException(e.getMessage(), e);
    }
    collectionPaths = index.getFullPaths();
    nodePaths = index.getBasePaths();
    // The deepest level, which has the highest number because levels count from 1, gives the path
    // of the rows.
    rowsPath = normalizePath(collectionPaths.get(collectionPaths.size()));
    // Equal paths mean rows are read. A different collectionPath means execute writes one row from
    // the whole answer.
    collectionPath = rowsPath;
    resolvePagination();
    FilterTranslator translator = createQuery();
    if (translator instanceof AbstractFilterTranslator) {
      AbstractFilterTranslator filters = (AbstractFilterTranslator) translator;
      filters.queryBuilder = queryBuilder;
      if (parentScope.getCriteria() != null) {
        filters.addCondition(parentScope.getCriteria(), false);
      }
      applyGenericArguments(filters.getArguments());
      if (!rowsPath.equals(collectionPath) && !filters.unhandledConditions.isEmpty()) {
        // a count is only right when the API applies every condition
        collectionPath = rowsPath;
        // Drops the count's mappings; the column mappings are added below, now that rows are read.
        resultMappings.clear();
      }
    }
    for (Map.Entry<String, String> e : extraArguments.entrySet()) {
      // Extra arguments always go on the deepest level's field.
      queryBuilder.addArgument(nodePaths.get(nodePaths.size()), e.getKey(), e.getValue());
    }
    boolean rows = rowsPath.equals(collectionPath);
    if (rows) {
      for (FieldDefinition column : columns.getColumns()) {
        // a list field of a project's items is read from its Item table (ItemsViewQueryBuilder)
        if (!column.isPseudoColumn() && StringUtil.isEmpty(column.getProperty("other:projectitemscorrespondingtable"))) {
          applyTablePath(column);
        }
      }
      addIdVariable();
      List<SortItem> order = parentScope.getOrderBy();
      int sorted = 0;
      // Only the leading run of items the API can sort counts: the first item it cannot sort stops
      // the count, even if later items could be sorted.
      while (order != null && sorted < order.size() && applySort(order.get(sorted))) {
        sorted++;
      }
      if (statement != null) {
        // With more than one connection the rows do not come in one sorted order, so the prefix is
        // 0.
        statement.getOptions().put("SortedPrefix", pageLevels.size() <= 1 ? sorted : 0);
      }
    }
    if (paginated && rows && !pageLevels.isEmpty()) {
      Hashtable<Integer, Boolean> pageKeys = new Hashtable<Integer, Boolean>();
      for (int i = 1; i <= pageLevels.size(); i++) {
        addPageKeys(pageKeys, i, pageLevels.size());
      }
      for (int i = 1; i <= pageLevels.size(); i++) {
        // pagedLevel ends as the highest level marked TRUE, or 0 when none is.
        if (Boolean.TRUE.equals(pageKeys.get(i))) {
          pagedLevel = i;
        }
      }
      for (int i = 1; i <= pageLevels.size(); i++) {
        // A level marked FALSE still gets first and pageInfo, but only pagedLevel resumes from a
        // saved cursor.
        if (pageKeys.containsKey(i)) {
          String field = nodePaths.get(pageLevels.get(i - 1));
          // The cursor is the one the previous execute saved on the writer for this level.
          setPageVariables(field, i, i == pagedLevel ? writer.getInputs().get("nextPageToken_" + i) : null, resultKey(field));
        }
      }
    }
  }

  /** Runs one page: posts the query and writes its rows; keeps the next page's cursor. */
  public void execute() throws DataException {
    if (!prepared) {
      prepare();
    }
    ObjectNode body = JSON.createObjectNode();
    body.put("query", queryBuilder.toString());
    body.set("variables", requestBody.variables());
    JsonNode data = post(GitHubApiUtils.newRequest(connection, GitHubApiUtils.ApiType.GRAPHQL), body);
    // A count: the whole data object is the object of the one row, under the empty path.
    if (!rowsPath.equals(collectionPath)) {
      LinkedHashMap<String, JsonNode> root = new LinkedHashMap<String, JsonNode>();
      root.put("", data);
      writeRow(root);
    } else {
      collect(data, StringUtil.split(rowsPath, true, "/", true), 0, "", new LinkedHashMap<String, JsonNode>());
    }
    String next = null;
    for (Map.Entry<String, String> m : resultMappings.entrySet()) {
      // Only the paged level's hasNextPage decides. Its endCursor is read beside it:
      // ".../pageInfo/hasNextPage" gives ".../pageInfo/endCursor".
      if (m.getValue().equals("continuePagination_" + pagedLevel) && read(data, m.getKey()).asBoolean(false)) {
        next = read(data, resultKey(m.getKey().substring(0, m.getKey().lastIndexOf('/')) + "/endCursor")).asText(null);
      }
    }
    // next stays null unless the paged level reports hasNextPage true; it is stored either way.
    writer.getInputs().set("nextPageToken_" + pagedLevel, next);
    if (pages != null) {
      pages.setNextPage(next);
    }
  }

  /** The possiblePaths alternative for the criteria: the one whose columns the most conditions give. */
  private String choosePath() throws DataException {
    PropertySet paths = ArgumentParser.parse(definition.getProperty("other:possiblePaths"));
    HashMap<PathQueryItem, RuntimeColumn> filters = new HashMap<PathQueryItem, RuntimeColumn>();
    collectEqualities(parentScope.getCriteria(), filters);
    // Falls back to the plain "path" alternative.
    String best = "path";
    int found = -1;
    for (String key : paths.getNames()) {
      // Only keys ending in ".path" are keyed alternatives. Because found starts at -1, any
      // non-null set beats the default, and on a tie the earlier key is kept.
      if (!key.equals("path") && key.endsWith(".path")) {
        FilterSet set = FilterSet.create(false, key, key, filters, false);
        if (set != null && set.getFilters().size() > found) {
          found = set.getFilters().size();
          best = key;
        }
      }
    }
    String path = paths.get(best);
    // An empty chosen alternative is an error that names the table.
    if (StringUtil.isEmpty(path)) {
      throw new DataException("The table [" + definition.getName() + "] has no query path for these criteria.");
    }
    return path;
  }

  private void collectEqualities(FilterNode node, HashMap<PathQueryItem, RuntimeColumn> filters) {
    // Only AND is descended; equalities under any other operator are not used to choose a path.
    if (node instanceof LogicalExpression && ((LogicalExpression) node).getOperator() == LogicalOperator.And) {
      collectEqualities(((LogicalExpression) node).getLeft(), filters);
      collectEqualities(((LogicalExpression) node).getRight(), filters);
    } else if (node instanceof Comparison && ((Comparison) node).getOperator() == Operator.EQUAL
        && ((Comparison) node).getRight() instanceof Literal) {
      Comparison c = (Comparison) node;
      FieldDefinition column = c.getColumnName() == null ? null : columns.getField(c.getColumnName());
      if (column != null) {
        filters.put(new PathQueryItem(c.getLeft(), c.getOperator(), c.getRight()), column);
      }
    }
  }

  /** Finds the connection levels, their costs and page sizes. */
  protected void resolvePagination() throws DataException {
    for (int level = 1; level <= collectionPaths.size(); level++) {
      // A level whose path ends in edges/node is a connection.
      if (collectionPaths.get(level).endsWith("edges/node")) {
        pageLevels.add(level);
        levelCosts.add(new PageSize(1, 1));
      }
    }
    ConnectionSettings settings = connection.getSettings();
    // The map lives in the connection settings and is shared by the connection's queries, so it is
    // created and filled under the settings' lock.
    synchronized (settings) {
      pageSizes = (Hashtable<Integer, Integer>) ConnectionUtil.getSetting(settings, "PaginationDepthToPageSizesMap");
      if (pageSizes == null) {
        pageSizes = new Hashtable<Integer, Integer>();
        ConnectionUtil.putSetting(settings, "PaginationDepthToPageSizesMap", pageSizes);
      }
      for (int i = 1; i <= pageLevels.size(); i++) {
        // putIfAbsent keeps a page size already set for this connection index.
        pageSizes.putIfAbsent(i, getPageSize());
      }
    }
  }

  /** Puts the translator's arguments on their levels as variables. */
  protected void applyGenericArguments(PropertySet arguments) throws DataException {
    for (int i = 0; i < arguments.count("name"); i++) {
      String type = arguments.getValueAt("ArgumentType", i);
      // nodePaths.size() is the fallback depth, and depth is capped at the deepest level: depth 5
      // with 3 levels goes on level 3.
      int depth = StringUtil.toInt(arguments.getValueAt("depth", i), nodePaths.size());
      addVariable(nodePaths.get(Math.min(depth, nodePaths.size())), arguments.getValueAt("variable", i),
          DataTypes.ofArgumentType(type), arguments.getValueAt("name", i), type, arguments.getValueAt("value", i));
    }
  }

  /** Marks the connection as paged: its page variables and pageInfo are asked for. */
  protected void addPageKeys(Hashtable<Integer, Boolean> pageKeys, int pageIndex, int totalPages) throws DataException {
    pageKeys.put(pageIndex, Boolean.TRUE);
  }

  /** Fetches the key columns, so that each row keeps its key. */
  protected void addIdVariable() throws DataException {
    for (FieldDefinition column : columns.getColumns()) {
      if (column.isKey() && !resultMappings.containsValue(column.getName()) && !column.isPseudoColumn()) {
        applyTablePath(column);
      }
    }
  }

  /** Fetches the column at its path. */
  protected void applyTablePath(RuntimeColumn column) throws DataException {
    String path = buildColumnPath(collectionPaths, column, pathOptions);
    queryBuilder.addField(path);
    // The key is the normalized path, the form that writeRow and execute look mappings up by.
    resultMappings.put(resultKey(path), column.getName());
  }

  /** Takes COUNT(*) from the count path; the base query has none. */
  public boolean applyCountFilter(Element count) throws DataException {
    return false;
  }

  /** Whether the column is sorted by the API (it has {@code other:orderBy}). */
  public boolean applySort(SortItem sort) throws DataException {
    FieldDefinition column = sort.getColumnName() == null ? null : columns.getField(sort.getColumnName());
    return column != null && !StringUtil.isEmpty(column.getProperty("other:orderBy"));
  }

  /** The translator of the criteria. */
  protected FilterTranslator createQuery() throws DataException {
    return new GitHubFilterTranslator(connection, columns);
  }

  /** The page size of a connection. */
  public int getPageSize() {
    // Used only for a connection index with no page size stored yet.
    return 100;
  }

  /** Adds first (and after, from the second page on) and pageInfo to the connection field. */
  public void setPageVariables(String pathPrefix, int pageIndex, String cursor, String pagePrefix) throws DataException {
    if (!StringUtil.isEmpty(cursor)) {
      // after is sent only with a cursor, so the first page reads from the start.
      addVariable(pathPrefix, "after", DataTypes.STRING, "after", "String", cursor);
    }
    // first is the size stored for this connection index (1 = outermost), not for the level
    // number.
    addVariable(pathPrefix, "first", DataTypes.INTEGER, "first", "Int", String.valueOf(pageSizes.get(pageIndex)));
    queryBuilder.addField(pathPrefix + "/pageInfo/endCursor");
    queryBuilder.addField(pathPrefix + "/pageInfo/hasNextPage");
    // pagePrefix is the response-side key, so these entries match paths read from the answer.
    resultMappings.put(pagePrefix + "/pageInfo/hasNextPage", "continuePagination_" + pageIndex);
    resultMappings.put(pagePrefix + "/pageInfo/endCursor", "nextPageToken_" + pageIndex);
  }

  /** The column's path: its relative path (or name) under the level of its depth (the deepest by default). */
  protected String buildColumnPath(HashMap<Integer, String> paths, RuntimeColumn column, HashMap<String, String> options) {
    // depth is a level number from 1; the deepest level is the fallback.
    int depth = StringUtil.toInt(column.getProperty("other:depth"), paths.size());
    return joinPath(paths.get(depth), aliasFragments(StringUtil.ifEmpty(column.getProperty("other:relativePath"), column.getName())));
  }

  /**
   * The path with the field after each inline fragment asked under an alias named by its type, such
   * as content/... on Issue/Issue_state:state, so that same-named fields of several types do not conflict.
   */
  static String aliasFragments(String path) {
    // "content/... on Issue/state" becomes "content/... on Issue/Issue_state:state"; only the
    // field right after each fragment is aliased.
    return path.replaceAll("(\\.\\.\\. on (\\w+)/)(\\w+)(?=/|$)", "$1$2_$3:$3");
  }

  /** The collection path with its connection field asked under an alias, such as repository/a:issues/edges/node. */
  protected String aliasPath(String collection, String alias) {
    String path = normalizePath(collection);
    int edges = path.lastIndexOf("/edges/node");
    String field = edges < 0 ? path : path.substring(0, edges);
    int slash = field.lastIndexOf('/');
    pathOptions.put(alias, collection);
    // "/repository/issues/edges/node" with alias a gives "/repository/a:issues/edges/node";
    // without edges/node, the last step is aliased. pathOptions keeps the unaliased collection.
    return field.substring(0, slash + 1) + alias + ":" + field.substring(slash + 1) + path.substring(field.length());
  }

  /** The key of a response path in the result mappings. */
  protected String resultKey(String path) {
    // Here only normalization, so "a/b/" and "/a/b" share a key.
    return normalizePath(path);
  }

  public Map<String, String> getColumnMappings() {
    return resultMappings;
  }

  /** Declares $varName of the argument's type, sets it on the field at nodePath and gives its value. */
  protected void addVariable(String nodePath, String varName, int dataType, String argName, String argType, String value)
      throws DataException {
    // The root declares "$name: Type" and the field gets "name: $name"; the same variable added
    // again keeps the last type and value.
    queryBuilder.addArgument("/", "$" + varName, argType);
    queryBuilder.addArgument(nodePath, argName, "$" + varName);
    if (argType != null && argType.startsWith("[")) {
      // A list type gets a JSON array of the comma-separated items.
      requestBody.setList("/json/variables/" + varName, StringUtil.split(value, true, ",", true), DataTypes.ofArgumentType(argType));
    } else {
      requestBody.setValue("/json/variables/" + varName, value, dataType);
    }
  }

  /** The path with one leading slash and none at the end. */
  public static String normalizePath(String path) {
    // Null or empty gives "/", and "a/b//" gives "/a/b"; slashes inside the path are kept.
    String p = StringUtil.isEmpty(path) ? "" : path.trim();
    while (p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return p.startsWith("/") ? p : "/" + p;
  }

  public static String joinPath(String first, String second) {
    // joinPath("a", "b/") gives "/a/b"; a null second gives the normalized first.
    return normalizePath(normalizePath(first) + "/" + (second == null ? "" : second));
  }

  /** The value as a GraphQL literal of the type: numbers and booleans as they are, lists in brackets, names of enums bare. */
  static String literal(String value, String type) {
    // The base type drops the list brackets and non-null marks: "[Int!]!" gives "Int".
    String base = type == null ? "String" : type.replace("[", "").replace("]", "").replace("!", "").trim();
    if (type != null && type.startsWith("[")) {
      StringBuilder sb = new StringBuilder("[");
      for (String v : StringUtil.split(value, true, ",", true)) {
        // List items are joined with ", " inside brackets, each written as a literal of the base
        // type.
        sb.append(sb.length() > 1 ? ", " : "").append(literal(v, base));
      }
      return sb.append(']').toString();
    }
    // A value that is not a string type is written bare; a string is quoted, with backslashes and
    // quotes escaped.
    if (DataTypes.ofArgumentType(base) != DataTypes.STRING || !DataTypes.isTextType(base)) {
      return value;
    }
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  /** Posts the request body and answers its data; RequestSender throws the errors of the answer. */
  static JsonNode post(TestContext request, ObjectNode body) throws DataException {
    RequestSender sender = new RequestSender(request, null);
    sender.setBody(body.toString());
    sender.send("POST");
    try {
      // Only the data member is returned; when it is absent, path gives a missing node rather than
      // null.
      return JSON.readTree(sender.getResponse().getBody()).path("data");
    } catch (Exception e) {
      throw new DataException("The GraphQL response could not be read: " + e.getMessage(), e);
    }
  }

  /** Walks the path's levels down to the row objects, keeping the objects passed by their query path. */
  private void collect(JsonNode node, String[] steps, int i, String path, LinkedHashMap<String, JsonNode> objects) {
    // A null or missing node ends this branch without a row.
    if (node == null || node.isNull() || node.isMissingNode()) {
      return;
    }
    if (node.isArray()) {
      for (JsonNode item : node) {
        // Each list item gets its own copy of the objects seen so far, so sibling items do not see
        // each other's objects.
        collect(item, steps, i, path, new LinkedHashMap<String, JsonNode>(objects));
      }
      return;
    }
    objects.put(path, node);
    if (i == steps.length) {
      // An empty object at the row level writes no row.
      if (node.size() > 0) {
        writeRow(objects);
      }
      return;
    }
    String step = steps[i];
    // A fragment step stays on the same object but still extends the path, so the path matches the
    // query's keys.
    collect(step.startsWith("... on ") ? node : node.get(responseName(step)), steps, i + 1, path + "/" + step, objects);
  }

  /** Writes a row of the mapped columns, each read below the nearest object kept on its path. */
  private void writeRow(LinkedHashMap<String, JsonNode> objects) {
    for (Map.Entry<String, String> m : resultMappings.entrySet()) {
      // Page mappings are not columns.
      if (m.getValue().startsWith("continuePagination_") || m.getValue().startsWith("nextPageToken_")) {
        continue;
      }
      String base = null;
      for (String p : objects.keySet()) {
        // The longest kept path that starts the mapping wins, so each column is read from its
        // nearest object.
        if (m.getKey().startsWith(p + "/") && (base == null || p.length() > base.length())) {
          base = p;
        }
      }
      if (base != null) {
        JsonNode value = readAll(objects.get(base), StringUtil.split(m.getKey().substring(base.length()), true, "/", true), 0);
        if (!value.isMissingNode() && !value.isNull()) {
          // Scalars are written as text and objects or arrays as JSON; null and missing values are
          // not put.
          writer.put(m.getValue(), value.isValueNode() ? value.asText() : value.toString());
        }
      }
    }
    writer.writeRow();
  }

  /** The value at the path below the node (the first item of each list on the way). */
  private static JsonNode read(JsonNode node, String path) {
    JsonNode n = node;
    for (String step : StringUtil.split(path, true, "/", true)) {
      if (n.isArray()) {
        // A list on the way is read at its first item; a missing step gives a missing node instead
        // of failing.
        n = n.path(0);
      }
      if (!step.startsWith("... on ")) {
        n = n.path(responseName(step));
      }
    }
    return n;
  }

  /**
   * The value at the steps below the node; a list on the way gives the values of all its items:
   * comma-separated below a connection's nodes or edges, else as a JSON array.
   */
  private static JsonNode readAll(JsonNode node, String[] steps, int i) {
    JsonNode n = node;
    for (; i < steps.length && !n.isMissingNode(); i++) {
      if (n.isArray()) {
        ArrayNode all = JSON.createArrayNode();
        StringBuilder text = new StringBuilder();
        for (JsonNode item : n) {
          JsonNode v = readAll(item, steps, i);
          // Null and missing items are skipped.
          if (!v.isMissingNode() && !v.isNull()) {
            all.add(v);
            text.append(text.length() > 0 ? "," : "").append(v.isValueNode() ? v.asText() : v.toString());
          }
        }
        // steps[i - 1] is the step that gave the list: a list under nodes or edges is joined with
        // commas, and any other list is kept as an array.
        return steps[i - 1].matches("nodes|edges") ? JSON.getNodeFactory().textNode(text.toString()) : all;
      }
      if (!steps[i].startsWith("... on ")) {
        n = n.path(responseName(steps[i]));
      }
    }
    return n;
  }

  /** The name a field is answered under: its alias when it has one. */
  private static String responseName(String step) {
    int colon = step.indexOf(':');
    // For "a:issues" the answer is under "a"; without a colon, under the field's own name.
    return colon < 0 ? step.trim() : step.substring(0, colon).trim();
  }

  /**
   * The fields of a query as a tree of paths ({@code a/b/... on T/c}, {@code alias:field}), with
   * their arguments and the variables it declares.
   */
  public static class QueryBuilder {
    private final Field root = new Field("");
    private final LinkedHashMap<String, String> variables = new LinkedHashMap<String, String>();

    /** Adds the field at the path, with the fields on its way. */
    public void addField(String path) {
      field(path);
    }

    /** On "/" declares the variable name (with $) of the type; else sets the argument on the field at the path. */
    public void addArgument(String nodePath, String name, String value) {
      // "/" (and "" once normalized) declares a variable; any other path sets an argument.
      if ("/".equals(normalizePath(nodePath))) {
        variables.put(name, value);
      } else {
        field(nodePath).arguments.put(name, value);
      }
    }

    private Field field(String path) {
      Field f = root;
      for (String step : StringUtil.split(path, true, "/", true)) {
        // Steps are kept as written, alias included, so "a:issues" and "issues" are different
        // fields; children keep the order in which they were first added.
        f = f.children.computeIfAbsent(step, Field::new);
      }
      return f;
    }

    public QueryBuilder getOrganizations() {
      return this;
    }

    /** The top-level fields asked under an alias. */
    public Vector<OrganizationEntry> getEntries() {
      Vector<OrganizationEntry> entries = new Vector<OrganizationEntry>();
      for (String step : root.children.keySet()) {
        // indexOf > 0: a step that starts with a colon is not taken as aliased.
        if (step.indexOf(':') > 0) {
          entries.add(new OrganizationEntry(responseName(step), step.substring(step.indexOf(':') + 1).trim()));
        }
      }
      return entries;
    }

    /** Sets the argument on the top-level field named by the target ("alias:field" or "field"). */
    public void bindParameter(String target, String name, String value) {
      // target must match the step exactly as written, alias included; an unknown target is
      // ignored.
      Field f = root.children.get(target);
      if (f != null) {
        f.arguments.put(name, value);
      }
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("query");
      if (!variables.isEmpty()) {
        sb.append('(');
        for (Map.Entry<String, String> v : variables.entrySet()) {
          // No comma right after the opening parenthesis.
          sb.append(sb.charAt(sb.length() - 1) == '(' ? "" : ", ").append(v.getKey()).append(": ").append(v.getValue());
        }
        sb.append(')');
      }
      // The root's step is empty, so the output reads "query($first: Int) { repository { ... } }".
      root.write(sb);
      return sb.toString();
    }

    private static final class Field {
      private final String step;
      private final LinkedHashMap<String, String> arguments = new LinkedHashMap<String, String>();
      private final LinkedHashMap<String, Field> children = new LinkedHashMap<String, Field>();

      Field(String step) {
        this.step = step;
      }

      void write(StringBuilder sb) {
        int colon = step.indexOf(':');
        // "alias:field" is written as "alias: field"; a fragment step is written as it is.
        sb.append(colon > 0 && !step.startsWith("... on ") ? step.substring(0, colon).trim() + ": " + step.substring(colon + 1).trim() : step);
        if (!arguments.isEmpty()) {
          sb.append('(');
          for (Map.Entry<String, String> a : arguments.entrySet()) {
            sb.append(sb.charAt(sb.length() - 1) == '(' ? "" : ", ").append(a.getKey()).append(": ").append(a.getValue());
          }
          sb.append(')');
        }
        if (!children.isEmpty()) {
          sb.append(" {");
          for (Field c : children.values()) {
            sb.append(' ');
            c.write(sb);
          }
          sb.append(" }");
        }
      }
    }
  }

  /** The variables of a request body, set at paths such as /json/variables/orderBy/field. */
  public static class RequestBody {
    private final ObjectNode root = JSON.createObjectNode();

    /** Sets the value as a number (DataTypes.INTEGER), a boolean (DataTypes.BOOLEAN) or text. */
    public void setValue(String jsonPath, String value, int dataType) {
      String[] steps = steps(jsonPath);
      ObjectNode parent = parent(steps);
      String name = steps[steps.length - 1];
      // null is sent as JSON null whatever the type.
      if (value == null) {
        parent.putNull(name);
      } else if (dataType == DataTypes.INTEGER) {
        // Integers are parsed as long after trimming; a non-number throws NumberFormatException.
        parent.put(name, Long.parseLong(value.trim()));
      } else if (dataType == DataTypes.BOOLEAN) {
        parent.put(name, Boolean.parseBoolean(value.trim()));
      } else {
        parent.put(name, value);
      }
    }

    /** Sets the values as a list. */
    public void setList(String jsonPath, String[] values, int dataType) {
      String[] steps = steps(jsonPath);
      ArrayNode list = parent(steps).putArray(steps[steps.length - 1]);
      for (String v : values) {
        if (dataType == DataTypes.INTEGER) {
          list.add(Long.parseLong(v));
        } else if (dataType == DataTypes.BOOLEAN) {
          list.add(Boolean.parseBoolean(v));
        } else {
          list.add(v);
        }
      }
    }

    private static String[] steps(String jsonPath) {
      // The /json/ prefix is dropped, so "/json/variables/first" is stored at variables/first.
      String p = jsonPath.startsWith("/json/") ? jsonPath.substring("/json/".length()) : jsonPath;
      return StringUtil.split(p, true, "/", true);
    }

    private ObjectNode parent(String[] steps) {
      ObjectNode node = root;
      for (int i = 0; i < steps.length - 1; i++) {
        // Objects missing on the way are created.
        node = node.has(steps[i]) ? (ObjectNode) node.get(steps[i]) : node.putObject(steps[i]);
      }
      return node;
    }

    ObjectNode variables() {
      // Only the variables member is sent; when none were set, it is an empty object.
      return root.has("variables") ? (ObjectNode) root.get("variables") : JSON.createObjectNode();
    }
  }
}
