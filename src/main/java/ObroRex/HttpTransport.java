package ObroRex;

/**
 * The innermost stage: it runs a statement's request against GitHub's API, writing the rows of
 * the response into the statement's writer (PagingExecutor builds the cursor from them). A SELECT
 * on a table with a REST endpoint is read by RestDataSource.
 */
public class HttpTransport implements ConnectionSettings2 {
  private final ConnectionContext connection;

  public HttpTransport(ConnectionInfo info, Object options) {
    this.connection = (ConnectionContext) info;
  }

  @Override
  public ResultCursor execute(QueryStatement statement, QueryOptions binds, int fetchSize) throws Exception {
    ResultWriter writer = PagingExecutor.writerOf(connection, statement);
    SourceLocation query = statement.getParsedQuery();
    EndpointType type = GitHubApiUtils.getEndpointType(connection, query);
    if (type == EndpointType.REST && query.getOperation() == SqlOperation.SELECT) {
      new RestDataSource().open(connection, query.getRoot(), new StatementContext(writer, statement));
      return null;
    }
    TableName table = query.getStatement().getTableName();
    throw new DataException("The statement " + query.getOperation() + (table == null ? "" : " on [" + table.getName() + "]")
        + " is not supported by this connection.");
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
  public ColumnMetadata2[] getColumns(String catalogName, String schemaName, String tableName, String columnNamePattern) {
    return new ColumnMetadata2[0];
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

  @Override
  public ProcedureMetadata[] getProcedures(String catalogName, String schemaName, String procedureName) {
    return new ProcedureMetadata[0];
  }

  @Override
  public ParameterMetadata[] getProcedureColumns(String catalogName, String schemaName, String procedureName) {
    return new ParameterMetadata[0];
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
  public ConnectionSettings2 getDelegate() {
    return null;
  }

  @Override
  public void closeStatement(QueryStatement statement) {
  }
}
