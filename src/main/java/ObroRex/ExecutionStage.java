/*
 * Declares one link in a chain of execution stages. Each stage offers transaction control,
 * catalogue queries that return metadata arrays, and a prepare, describe and execute path for
 * statements. getDelegate exposes the next stage. The two default methods build only on the
 * abstract ones.
 */
package ObroRex;

/**
 * One stage of the execution chain: transactions, catalogue lookups and statements, each handed on
 * to the next stage unless the stage serves it itself.
 */
public interface ExecutionStage {
  boolean getAutoCommit() throws Exception;

  void setAutoCommit(boolean autoCommit) throws Exception;

  void commit() throws Exception;

  void rollback() throws Exception;

  void cancel() throws Exception;

  void setQueryTimeout(int timeout) throws Exception;

  void close() throws Exception;

  CatalogMetadata[] getCatalogs() throws Exception;

  SchemaMetadata[] getSchemas(String catalogName) throws Exception;

  TableMetadata[] getTables(String catalogName, String schemaName, String tableName, String[] typeList) throws Exception;

  RuntimeColumn[] getColumns(String catalogName, String schemaName, String tableName, String columnNamePattern) throws Exception;

  PrimaryKeyMetadata[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception;

  IndexMetadata[] getIndexInfo(String catalogName, String schemaName, String tableName, int unique) throws Exception;

  ForeignKeyMetadata[] getForeignKeys(String catalogName, String schemaName, String tableName) throws Exception;

  ProcedureMetadata[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception;

  ParameterMetadata[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception;

  ProcedureMetadata[] getFunctions(String catalogName, String schemaName, String procedureName) throws Exception;

  ParameterMetadata[] getFunctionColumns(String catalogName, String schemaName, String procedureName) throws Exception;

  /**
   * The QueryStatement returned here has the type that describe, execute and closeStatement take.
   */
  QueryStatement prepare(TableSource ts) throws Exception;

  StatementDescription describe(QueryStatement statement) throws Exception;

  ResultCursor execute(QueryStatement statement, QueryOptions binds, int fetchSize) throws Exception;

  void connect() throws Exception;

  void disconnect() throws Exception;

  void reset() throws Exception;

  /**
   * The stage this one hands calls on to; what it returns at the end of the chain is left to each
   * implementation.
   */
  ExecutionStage getDelegate() throws Exception;

  void closeStatement(QueryStatement statement) throws Exception;

  /** The statement the stage would run for a table source. */
  default QueryStatement buildPlan(TableSource ts) throws Exception {
    // A stage that overrides prepare also changes the plan it reports, unless it overrides
    // buildPlan as well.
    return prepare(ts);
  }

  /** The columns of a table, asked schema first. */
  default RuntimeColumn[] describe(String schemaName, String catalogName, String tableName, Object options) throws Exception {
    // The schema and catalog arrive in the reverse order from getColumns and are swapped back
    // here. The options argument is ignored, and a null column pattern is passed on.
    return getColumns(catalogName, schemaName, tableName, null);
  }
}
