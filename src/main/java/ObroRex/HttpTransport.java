package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The innermost stage: it runs a statement's request against GitHub's API, writing the rows of
 * the response into the statement's writer (PagingExecutor builds the cursor from them). A SELECT
 * on a table with a REST endpoint is read by RestDataSource, one with a GraphQL path by
 * PaginatedQuery; an EXEC is run by ProviderOperationCaller; an INSERT, UPDATE or DELETE on a
 * table with no REST endpoint for it is a GraphQL mutation of MutationQueryRewriter, a write on
 * one (UPSERT too) is sent by ApiQueryExecutor. It lists the
 * procedures of the .rsb definitions under the schema the stages above ask for.
 */
public class HttpTransport implements ExecutionStage {
  private final ConnectionContext connection;

  public HttpTransport(ConnectionInfo info, Object options) {
    // info must be a ConnectionContext, or the cast throws ClassCastException.
    this.connection = (ConnectionContext) info;
  }

  @Override
  public ResultCursor execute(QueryStatement statement, QueryOptions binds, int fetchSize) throws Exception {
    // Every branch writes its rows to this writer and returns null. The rows are read from the
    // writer, not from a cursor.
    ResultWriter writer = PagingExecutor.writerOf(connection, statement);
    SourceLocation query = statement.getParsedQuery();
    // View commands are checked first, so they win over the generic REST and GraphQL readers for
    // the same table.
    RestCommand command = query.getOperation() == SqlOperation.SELECT ? commandOf(statement, writer) : null;
    if (command != null) {
      command.execute();
      return null;
    }
    if (query.getOperation() == SqlOperation.SELECT && GitHubApiUtils.getEndpointType(connection, query) == EndpointType.REST) {
      new RestDataSource().open(connection, query.getRoot(), new StatementContext(writer, statement));
      return null;
    }
    if (query.getOperation() == SqlOperation.SELECT && GitHubApiUtils.getEndpointType(connection, query) == EndpointType.GRAPHQL) {
      new PaginatedQuery(new ServiceConnection(writer)).execute();
      return null;
    }
    if (query.getOperation() == SqlOperation.EXECUTE) {
      new ProviderOperationCaller().execute(connection, statement, writer, binds);
      return null;
    }
    // GraphQL mutations are checked before REST writes. UPSERT is handled only on REST, so an
    // UPSERT on a GraphQL table reaches the exception.
    SqlOperation op = query.getOperation();
    if ((op == SqlOperation.INSERT || op == SqlOperation.UPDATE || op == SqlOperation.DELETE)
        && GitHubApiUtils.getEndpointType(connection, query) == EndpointType.GRAPHQL) {
      new MutationQueryRewriter().handle(connection, query, new OperationRequest(query.getType(), writer));
      return null;
    }
    TableName table = query.getStatement().getTableName();
    if ((op == SqlOperation.INSERT || op == SqlOperation.UPSERT || op == SqlOperation.UPDATE || op == SqlOperation.DELETE)
        && GitHubApiUtils.getEndpointType(connection, query) == EndpointType.REST) {
      writeRest(query, statement, table, writer);
      return null;
    }
    // When the statement names no table, the message leaves the table part out.
    throw new DataException("The statement " + query.getOperation() + (table == null ? "" : " on [" + table.getName() + "]")
        + " is not supported by this connection.");
  }

  /**
   * A REST write: ApiQueryExecutor sends it, once for each row of the #TEMP table the write takes
   * its rows from (LastResultInfo, made anew, gets each row's outcome). The count row it writes
   * first is left out, as the rows are the objects written.
   */
  private void writeRest(SourceLocation query, QueryStatement statement, TableName table, ResultWriter writer) throws Exception {
    // A null temp means the write takes its values from the statement and runs once.
    String temp = FilterUtils.getTempTableName(query.getRoot());
    BulkRowsTableManager tables = connection.getTempTableManager();
    // The old LastResultInfo is dropped only for a temp-table write, so the batch's outcomes start
    // afresh.
    if (temp != null && tables.tableExists(BulkRowsTableManager.lastResultInfoTable))
      tables.dropTable(BulkRowsTableManager.lastResultInfoTable);
    // Definition, column config and scope are looked up once and shared by every row's executor.
    TableDefinition definition = ConnectionUtil.getTableDefinition(connection, table.getCatalog(), table.getSchema(), table.getName(), true, true);
    ContextConfig config = ConnectionUtil.getColumnConfig(connection, table.getCatalog(), table.getSchema(), table.getName());
    ObjectKind scope = GitHubSchemaProvider.typeFromSchemaName(table.getSchema());
    // rows is fixed at loop start. Three temp rows give three runs with temprow 0, 1 and 2; no
    // temp table gives one run with temprow null.
    for (int i = 0, rows = temp == null ? 1 : tables.queryRows(temp).length; i < rows; i++) {
      // A new executor per row, so nothing carries from one row to the next.
      ApiQueryExecutor executor = new ApiQueryExecutor();
      executor.operation = query.getType();
      executor.definition = definition;
      executor.config = config;
      executor.scope = scope;
      executor.context = connection;
      executor.statement = statement;
      executor.parentScope = query.getRoot();
      executor.writer = writer;
      writer.setObject("temprow", temp == null ? null : i);
      executor.execute();
    }
    // Every row with an @affectedrows value is a count row and goes.
    writer.getRows().removeIf(row -> row.get("@affectedrows") != null);
  }

  /** The reader of a REST view that has one of its own (Gist's Starred, a repository's CommitCompare), set up for the SELECT; else null. */
  private RestCommand commandOf(QueryStatement statement, ResultWriter writer) throws DataException {
    TableName table = statement.getParsedQuery().getStatement().getTableName();
    // With no table, or an empty schema, the kind is NONE and no view command applies.
    ObjectKind kind = table == null || StringUtil.isEmpty(table.getSchema()) ? ObjectKind.NONE
        : GitHubSchemaProvider.typeFromSchemaName(table.getSchema());
    // Both view names compare ignoring case.
    RestCommand command = kind == ObjectKind.GIST && "Starred".equalsIgnoreCase(table.getName()) ? new GistStarredCommand()
        : kind == ObjectKind.REPOSITORY && "CommitCompare".equalsIgnoreCase(table.getName()) ? new JsonCommitTypeHandler() : null;
    if (command != null) {
      command.operation = SqlOperation.SELECT;
      command.context = connection;
      command.statement = statement;
      command.writer = writer;
      // The SELECT built here keeps only the FROM table and the statement's WHERE; other clauses
      // are not carried over.
      SelectQuery query = new SelectQuery(null);
      query.setFrom(TableReference.of(table.getCatalog(), table.getSchema(), table.getName()).build());
      // The cast holds because commandOf is only reached for a SELECT.
      query.setWhere(((SelectStatement) statement.getParsedQuery().getStatement()).getWhere());
      command.queryState = new QueryState(query, connection, null, null);
      // Always a REST request, pointed at the table's catalog and schema.
      command.endpoint = GitHubApiUtils.newRequest(connection, GitHubApiUtils.ApiType.REST);
      command.endpoint.setSource(table.getCatalog(), table.getSchema());
    }
    return command;
  }

  @Override
  public QueryStatement prepare(TableSource ts) throws Exception {
    return new QueryStatement(connection, ts);
  }

  @Override
  public StatementDescription describe(QueryStatement statement) throws Exception {
    return null;
  }

  @Override
  public boolean getAutoCommit() {
    // Always reports auto-commit; setAutoCommit, commit and rollback do nothing.
    return true;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
  }

  @Override
  public void commit() {
  }

  @Override
  public void rollback() {
  }

  @Override
  public void cancel() {
  }

  @Override
  public void setQueryTimeout(int timeout) {
  }

  @Override
  public void close() {
  }

  @Override
  public CatalogMetadata[] getCatalogs() {
    // Catalog and table metadata are empty here; only procedures come from the .rsb definitions.
    return new CatalogMetadata[0];
  }

  @Override
  public SchemaMetadata[] getSchemas(String catalogName) {
    return new SchemaMetadata[0];
  }

  @Override
  public TableMetadata[] getTables(String catalogName, String schemaName, String tableName, String[] typeList) {
    return new TableMetadata[0];
  }

  @Override
  public RuntimeColumn[] getColumns(String catalogName, String schemaName, String tableName, String columnNamePattern) {
    return new RuntimeColumn[0];
  }

  @Override
  public PrimaryKeyMetadata[] getPrimaryKeys(String catalogName, String schemaName, String tableName) {
    return new PrimaryKeyMetadata[0];
  }

  @Override
  public IndexMetadata[] getIndexInfo(String catalogName, String schemaName, String tableName, int unique) {
    return new IndexMetadata[0];
  }

  @Override
  public ForeignKeyMetadata[] getForeignKeys(String catalogName, String schemaName, String tableName) {
    return new ForeignKeyMetadata[0];
  }

  /** The procedures of the .rsb definitions, under the schema asked for, whose names match the LIKE pattern. */
  @Override
  public ProcedureMetadata[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
    RemoteReader reader = new RemoteReader(connection, ".rsb");
    List<ProcedureMetadata> list = new ArrayList<ProcedureMetadata>();
    for (PropertySet file : reader.listItems()) {
      // The first item of each file describes the procedure itself.
      PropertySet item = reader.readItems(file.get("rsb:filename")).get(0);
      // Without info:title the file name is used, minus a .rsb ending in any case:
      // "ListIssues.RSB" gives "ListIssues".
      String name = StringUtil.ifEmpty(item.get("info:title"), file.get("rsb:filename").replaceAll("(?i)\\.rsb$", ""));
      // An empty pattern takes every procedure; otherwise a name matches exactly ignoring case, or
      // by wildcard.
      if (StringUtil.isEmpty(procedureName) || name.equalsIgnoreCase(procedureName) || StringUtil.matchesWildcard(procedureName, name)) {
        Hashtable<String, Object> attributes = new Hashtable<String, Object>();
        // The file name is kept so getProcedureColumns can read the file again.
        attributes.put("rsb:filename", file.get("rsb:filename"));
        for (String k : item.getKeysMatching("other:*")) {
          attributes.put(k, item.get(k));
        }
        list.add(new ProcedureMetadata(catalogName, schemaName, name, item.get("info:description"), attributes));
      }
    }
    return list.toArray(new ProcedureMetadata[0]);
  }

  /** The inputs and outputs of the procedures named, in the order their definitions give them. */
  @Override
  public ParameterMetadata[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception {
    RemoteReader reader = new RemoteReader(connection, ".rsb");
    List<ParameterMetadata> list = new ArrayList<ParameterMetadata>();
    // The same pattern is passed on, so this covers every procedure it matches.
    for (ProcedureMetadata p : getProcedures(catalogName, schemaName, procedureName)) {
      List<PropertySet> items = reader.readItems(p.getProperty("rsb:filename"));
      // Index 0 describes the procedure; the items after it are its parameters, and i is their
      // 1-based position.
      for (int i = 1; i < items.size(); i++) {
        PropertySet item = items.get(i);
        Hashtable<String, Object> attributes = new Hashtable<String, Object>();
        for (String k : item.getKeysMatching("other:*")) {
          attributes.put(k, item.get(k));
        }
        // Defaults: type "string", size 2000. A parameter is nullable unless info:required is
        // "true", and is an output only when info:type is "output".
        String dataType = StringUtil.ifEmpty(item.get("info:datatype"), "string");
        list.add(new ParameterMetadata(catalogName, schemaName, p.getName(), item.get("info:name"),
            "output".equalsIgnoreCase(item.get("info:type")) ? java.sql.DatabaseMetaData.procedureColumnOut : java.sql.DatabaseMetaData.procedureColumnIn, SqlHelper.typeCode(dataType), dataType,
            StringUtil.parseInt(item.get("info:columnsize"), 2000), !"true".equalsIgnoreCase(item.get("info:required")),
            item.get("info:description"), i, attributes));
      }
    }
    return list.toArray(new ParameterMetadata[0]);
  }

  @Override
  public ProcedureMetadata[] getFunctions(String catalogName, String schemaName, String procedureName) {
    return new ProcedureMetadata[0];
  }

  @Override
  public ParameterMetadata[] getFunctionColumns(String catalogName, String schemaName, String procedureName) {
    return new ParameterMetadata[0];
  }

  @Override
  public void connect() {
  }

  @Override
  public void disconnect() {
  }

  @Override
  public void reset() {
  }

  @Override
  public ExecutionStage getDelegate() {
    // The innermost stage, so there is no delegate.
    return null;
  }

  @Override
  public void closeStatement(QueryStatement statement) {
  }
}
