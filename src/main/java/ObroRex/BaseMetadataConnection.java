/*
 * A stage in a chain of ExecutionStage objects that hands every call on to the stage held in next.
 * Statement execution enters the statement's scope, goes through the overridable RepositoryContext
 * execute hook, and then leaves the scope. Each of the four listings (tables, columns, procedures
 * and procedure columns) passes through its filter hook before reaching next. Every other call is
 * forwarded to next unchanged.
 */
package ObroRex;

/**
 * A stage that hands every call on to the next one. Subclasses override the hooks:
 * {@link #execute(RepositoryContext, QueryOptions, int)} for statements and the filter methods for
 * the listings of tables, columns, procedures and their parameters.
 */
public class BaseMetadataConnection implements ExecutionStage {
  /**
   * The constructor's info cast to ConnectionContext, so a ConnectionInfo of any other type makes
   * the constructor throw ClassCastException.
   */
  protected ConnectionContext connection;
  /**
   * The stage that every call not overridden ends at; it is final, so the chain is fixed at
   * construction, and getDelegate returns it.
   */
  protected final ExecutionStage next;

  public BaseMetadataConnection(ConnectionInfo info, ExecutionStage next) {
    this.connection = (ConnectionContext) info;
    this.next = next;
  }

  /** Runs the statement with its scope active, so statements started from it nest under it. */
  @Override
  public ResultCursor execute(QueryStatement statement, QueryOptions binds, int fetchSize) throws Exception {
    // enter returns the scope that was active before, and the finally block gives it back to
    // leave, so the earlier scope is restored even when execution throws.
    ScopeMap previous = ScopeMap.enter(statement.getScope());
    try {
      // The cast picks the RepositoryContext overload that subclasses override; without it, the
      // call would resolve to this same method and recurse without end. A statement that is not
      // also a RepositoryContext fails here with ClassCastException.
      return execute((RepositoryContext) statement, binds, fetchSize);
    } finally {
      ScopeMap.leave(previous);
    }
  }

  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    // The context is cast back to QueryStatement to reach next, so a subclass calling this hook
    // must pass an object that is both types. limit is passed on as next's fetch size.
    return next.execute((QueryStatement) context, options, limit);
  }

  /**
   * Default hook: the next stage's table list unchanged; an override can drop, add or alter
   * entries.
   */
  public TableMetadata[] filterTables(String catalog, String schema, String table, String[] types) throws Exception {
    return next.getTables(catalog, schema, table, types);
  }

  public RuntimeColumn[] filterColumns(String catalog, String schema, String table, String column) throws Exception {
    return next.getColumns(catalog, schema, table, column);
  }

  public ProcedureMetadata[] filterProcedures(String catalog, String schema, String procedure) throws Exception {
    return next.getProcedures(catalog, schema, procedure);
  }

  public ParameterMetadata[] filterParameters(String catalog, String schema, String procedure) throws Exception {
    return next.getProcedureColumns(catalog, schema, procedure);
  }

  @Override
  public TableMetadata[] getTables(String catalogName, String schemaName, String tableName, String[] typeList) throws Exception {
    // Table listing is routed through filterTables so that an overridden hook applies to every
    // call. The same holds for the column, procedure and parameter listings below.
    return filterTables(catalogName, schemaName, tableName, typeList);
  }

  @Override
  public RuntimeColumn[] getColumns(String catalogName, String schemaName, String tableName, String columnNamePattern) throws Exception {
    return filterColumns(catalogName, schemaName, tableName, columnNamePattern);
  }

  @Override
  public ProcedureMetadata[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
    return filterProcedures(catalogName, schemaName, procedureName);
  }

  @Override
  public ParameterMetadata[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception {
    return filterParameters(catalogName, schemaName, procedureName);
  }

  @Override
  public boolean getAutoCommit() throws Exception {
    return next.getAutoCommit();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    next.setAutoCommit(autoCommit);
  }

  @Override
  public void commit() throws Exception {
    next.commit();
  }

  @Override
  public void rollback() throws Exception {
    next.rollback();
  }

  @Override
  public void cancel() throws Exception {
    next.cancel();
  }

  @Override
  public void setQueryTimeout(int timeout) throws Exception {
    next.setQueryTimeout(timeout);
  }

  @Override
  public void close() throws Exception {
    next.close();
  }

  @Override
  public CatalogMetadata[] getCatalogs() throws Exception {
    return next.getCatalogs();
  }

  @Override
  public SchemaMetadata[] getSchemas(String catalogName) throws Exception {
    return next.getSchemas(catalogName);
  }

  @Override
  public PrimaryKeyMetadata[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
    return next.getPrimaryKeys(catalogName, schemaName, tableName);
  }

  @Override
  public IndexMetadata[] getIndexInfo(String catalogName, String schemaName, String tableName, int unique) throws Exception {
    return next.getIndexInfo(catalogName, schemaName, tableName, unique);
  }

  @Override
  public ForeignKeyMetadata[] getForeignKeys(String catalogName, String schemaName, String tableName) throws Exception {
    return next.getForeignKeys(catalogName, schemaName, tableName);
  }

  @Override
  public ProcedureMetadata[] getFunctions(String catalogName, String schemaName, String procedureName) throws Exception {
    return next.getFunctions(catalogName, schemaName, procedureName);
  }

  @Override
  public ParameterMetadata[] getFunctionColumns(String catalogName, String schemaName, String procedureName) throws Exception {
    return next.getFunctionColumns(catalogName, schemaName, procedureName);
  }

  @Override
  public QueryStatement prepare(TableSource ts) throws Exception {
    return next.prepare(ts);
  }

  @Override
  public StatementDescription describe(QueryStatement statement) throws Exception {
    return next.describe(statement);
  }

  @Override
  public void connect() throws Exception {
    next.connect();
  }

  @Override
  public void disconnect() throws Exception {
    next.disconnect();
  }

  @Override
  public void reset() throws Exception {
    next.reset();
  }

  @Override
  public ExecutionStage getDelegate() throws Exception {
    return next;
  }

  @Override
  public void closeStatement(QueryStatement statement) throws Exception {
    next.closeStatement(statement);
  }
}
