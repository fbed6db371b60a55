package cdata.jdbc.github;

import ObroRex.RuntimeColumn;
import ObroRex.DriverConnectionContext;
import ObroRex.DriverSettings;
import ObroRex.DriverUtils;
import ObroRex.PagingExecutor;
import ObroRex.PropertySet;
import ObroRex.PropertySets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the driver and its data source are: product names and versions from DriverSettings, the
 * SQL the driver takes (forward-only, read-only result sets; no transactions; "quoted" names,
 * '#' in temp table names). The listings of schemas, tables, columns, procedures and keys are
 * queries of the system tables (sys_schemas, sys_tables, ...) under the JDBC column names.
 */
public class GitHubDatabaseMetaData implements DatabaseMetaData {
  private final GitHubConnection connection;
  private final DriverConnectionContext context;

  GitHubDatabaseMetaData(GitHubConnection connection, DriverConnectionContext context) {
    this.connection = connection;
    this.context = context;
  }

  /** Part i (0 major, 1 minor) of the version. */
  private static int versionPart(int i) {
    return Integer.parseInt(DriverSettings.getProperty("Version").split("\\.")[i]);
  }

  private static SQLException listing() {
    return new SQLFeatureNotSupportedException("Metadata listings are not available in this build of the driver.");
  }

  /**
   * The condition of a name filter: "=" for a plain name, LIKE for a pattern, none for null or
   * "%". Its value goes to the values.
   */
  private static void match(List<String> where, List<Object> values, String column, String pattern) {
    if (pattern == null || pattern.equals("%")) {
      return;
    }
    boolean like = pattern.contains("%") || pattern.replace("\\_", "").contains("_");
    where.add(column + (like ? " LIKE ?" : " = ?"));
    values.add(like ? pattern : pattern.replace("\\_", "_"));
  }

  /** Runs the query with its conditions and values, then the ORDER BY. */
  private ResultSet query(String select, List<String> where, List<Object> values, String orderBy) throws SQLException {
    PreparedStatement statement = connection.prepareStatement(select + (where.isEmpty() ? "" : " WHERE "
        + String.join(" AND ", where)) + " ORDER BY " + orderBy);
    for (int i = 0; i < values.size(); i++) {
      statement.setObject(i + 1, values.get(i));
    }
    return statement.executeQuery();
  }

  @Override
  public int getDriverMajorVersion() {
    return versionPart(0);
  }

  @Override
  public int getDriverMinorVersion() {
    return versionPart(1);
  }

  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    return true;
  }

  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    return true;
  }

  @Override
  public String getURL() throws SQLException {
    return context.getUrl();
  }

  @Override
  public String getUserName() throws SQLException {
    return context.getProperty("User");
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    return connection.isReadOnly();
  }

  @Override
  public boolean nullsAreSortedHigh() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedLow() throws SQLException {
    return true;
  }

  @Override
  public boolean nullsAreSortedAtStart() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedAtEnd() throws SQLException {
    return false;
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    return DriverSettings.datasourceName;
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return DriverSettings.getProperty("Version");
  }

  @Override
  public String getDriverName() throws SQLException {
    return DriverSettings.getProperty("Product");
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return DriverSettings.getProperty("Version");
  }

  @Override
  public boolean usesLocalFiles() throws SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public String getIdentifierQuoteString() throws SQLException {
    return "\"";
  }

  @Override
  public String getSQLKeywords() throws SQLException {
    return "EXEC,EXECUTE,LIMIT,OFFSET,TOP,UPSERT";
  }

  @Override
  public String getNumericFunctions() throws SQLException {
    return "";
  }

  @Override
  public String getStringFunctions() throws SQLException {
    return "";
  }

  @Override
  public String getSystemFunctions() throws SQLException {
    return "";
  }

  @Override
  public String getTimeDateFunctions() throws SQLException {
    return "";
  }

  @Override
  public String getSearchStringEscape() throws SQLException {
    return "\\";
  }

  @Override
  public String getExtraNameCharacters() throws SQLException {
    return "#";
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsColumnAliasing() throws SQLException {
    return true;
  }

  @Override
  public boolean nullPlusNonNullIsNull() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsConvert() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    return false;
  }

  @Override
  public boolean supportsTableCorrelationNames() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsExpressionsInOrderBy() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOrderByUnrelated() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupBy() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupByUnrelated() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupByBeyondSelect() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsLikeEscapeClause() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleResultSets() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNonNullableColumns() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMinimumSQLGrammar() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCoreSQLGrammar() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92FullSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsFullOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsLimitedOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public String getSchemaTerm() throws SQLException {
    return "schema";
  }

  @Override
  public String getProcedureTerm() throws SQLException {
    return "procedure";
  }

  @Override
  public String getCatalogTerm() throws SQLException {
    return "catalog";
  }

  @Override
  public boolean isCatalogAtStart() throws SQLException {
    return true;
  }

  @Override
  public String getCatalogSeparator() throws SQLException {
    return ".";
  }

  @Override
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedDelete() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSelectForUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStoredProcedures() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInExists() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInIns() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCorrelatedSubqueries() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsUnion() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsUnionAll() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    return false;
  }

  @Override
  public int getMaxBinaryLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCharLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInGroupBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInIndex() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInOrderBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInTable() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxConnections() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCursorNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxIndexLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxSchemaNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxProcedureNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCatalogNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxRowSize() throws SQLException {
    return 0;
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    return false;
  }

  @Override
  public int getMaxStatementLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxStatements() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxTableNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxTablesInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxUserNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    return Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    return level == Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return false;
  }

  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
    List<String> where = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    match(where, values, "CatalogName", catalog);
    match(where, values, "SchemaName", schemaPattern);
    match(where, values, "ProcedureName", procedureNamePattern);
    return query("SELECT CatalogName AS PROCEDURE_CAT, SchemaName AS PROCEDURE_SCHEM, ProcedureName AS PROCEDURE_NAME,"
        + " NULL AS RESERVED1, NULL AS RESERVED2, NULL AS RESERVED3, Description AS REMARKS, " + procedureReturnsResult
        + " AS PROCEDURE_TYPE, ProcedureName AS SPECIFIC_NAME FROM sys_procedures", where, values,
        "CatalogName, SchemaName, ProcedureName");
  }

  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
    List<String> where = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    match(where, values, "CatalogName", catalog);
    match(where, values, "SchemaName", schemaPattern);
    match(where, values, "ProcedureName", procedureNamePattern);
    match(where, values, "ColumnName", columnNamePattern);
    return query("SELECT CatalogName AS PROCEDURE_CAT, SchemaName AS PROCEDURE_SCHEM, ProcedureName AS PROCEDURE_NAME,"
        + " ColumnName AS COLUMN_NAME, Direction AS COLUMN_TYPE, DataType AS DATA_TYPE, DataTypeName AS TYPE_NAME,"
        + " Length AS PRECISION, Length AS LENGTH, 0 AS SCALE, 10 AS RADIX,"
        + " CASE WHEN IsNullable THEN 1 ELSE 0 END AS NULLABLE, Description AS REMARKS, NULL AS COLUMN_DEF,"
        + " NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, Length AS CHAR_OCTET_LENGTH, Ordinal AS ORDINAL_POSITION,"
        + " CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE, ProcedureName AS SPECIFIC_NAME"
        + " FROM sys_procedureparameters", where, values, "CatalogName, SchemaName, ProcedureName, Ordinal");
  }

  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    List<String> where = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    match(where, values, "CatalogName", catalog);
    match(where, values, "SchemaName", schemaPattern);
    match(where, values, "TableName", tableNamePattern);
    if (types != null) {
      where.add("TableType IN (" + String.join(", ", Collections.nCopies(types.length, "?")) + ")");
      values.addAll(Arrays.asList(types));
    }
    return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, TableType AS TABLE_TYPE,"
        + " Description AS REMARKS, NULL AS TYPE_CAT, NULL AS TYPE_SCHEM, NULL AS TYPE_NAME,"
        + " NULL AS SELF_REFERENCING_COL_NAME, NULL AS REF_GENERATION FROM sys_tables", where, values,
        "TableType, CatalogName, SchemaName, TableName");
  }

  @Override
  public ResultSet getSchemas() throws SQLException {
    return getSchemas(null, null);
  }

  @Override
  public ResultSet getCatalogs() throws SQLException {
    return query("SELECT CatalogName AS TABLE_CAT FROM sys_catalogs", new ArrayList<String>(), new ArrayList<Object>(),
        "CatalogName");
  }

  @Override
  public ResultSet getTableTypes() throws SQLException {
    List<PropertySet> rows = new ArrayList<PropertySet>();
    for (String type : new String[] {"TABLE", "VIEW"}) {
      PropertySet row = PropertySets.create();
      row.set("TABLE_TYPE", type);
      rows.add(row);
    }
    RuntimeColumn[] columns = {new RuntimeColumn("TABLE_TYPE", Types.VARCHAR, 5)};
    return GitHubConnection.createResultSet(new PagingExecutor.RowCursor(columns, rows), context);
  }

  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    List<String> where = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    match(where, values, "CatalogName", catalog);
    match(where, values, "SchemaName", schemaPattern);
    match(where, values, "TableName", tableNamePattern);
    match(where, values, "ColumnName", columnNamePattern);
    return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, ColumnName AS COLUMN_NAME,"
        + " DataType AS DATA_TYPE, DataTypeName AS TYPE_NAME, Length AS COLUMN_SIZE, NULL AS BUFFER_LENGTH,"
        + " NumericScale AS DECIMAL_DIGITS, 10 AS NUM_PREC_RADIX, CASE WHEN IsNullable THEN 1 ELSE 0 END AS NULLABLE,"
        + " Description AS REMARKS, NULL AS COLUMN_DEF, NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB,"
        + " Length AS CHAR_OCTET_LENGTH, Ordinal AS ORDINAL_POSITION, CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE,"
        + " NULL AS SCOPE_CATALOG, NULL AS SCOPE_SCHEMA, NULL AS SCOPE_TABLE, NULL AS SOURCE_DATA_TYPE,"
        + " 'NO' AS IS_AUTOINCREMENT, 'NO' AS IS_GENERATEDCOLUMN FROM sys_tablecolumns", where, values,
        "CatalogName, SchemaName, TableName, Ordinal");
  }

  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    List<String> where = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    match(where, values, "CatalogName", catalog);
    match(where, values, "SchemaName", schema);
    match(where, values, "TableName", table);
    return query("SELECT CatalogName AS TABLE_CAT, SchemaName AS TABLE_SCHEM, TableName AS TABLE_NAME, ColumnName AS COLUMN_NAME,"
        + " KeySeq AS KEY_SEQ, NULL AS PK_NAME FROM sys_keycolumns", where, values, "ColumnName");
  }

  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getTypeInfo() throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
    throw listing();
  }

  @Override
  public boolean supportsResultSetType(int type) throws SQLException {
    return type == ResultSet.TYPE_FORWARD_ONLY;
  }

  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean ownDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean ownInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean updatesAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean deletesAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean insertsAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean supportsBatchUpdates() throws SQLException {
    return true;
  }

  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
    throw listing();
  }

  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  @Override
  public boolean supportsSavepoints() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNamedParameters() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    return false;
  }

  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    return versionPart(0);
  }

  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    return versionPart(1);
  }

  @Override
  public int getJDBCMajorVersion() throws SQLException {
    return 4;
  }

  @Override
  public int getJDBCMinorVersion() throws SQLException {
    return 2;
  }

  @Override
  public int getSQLStateType() throws SQLException {
    return sqlStateSQL;
  }

  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStatementPooling() throws SQLException {
    return false;
  }

  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    List<String> where = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    match(where, values, "CatalogName", catalog);
    match(where, values, "SchemaName", schemaPattern);
    return query("SELECT SchemaName AS TABLE_SCHEM, CatalogName AS TABLE_CATALOG FROM sys_schemas", where, values,
        "CatalogName, SchemaName");
  }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    return false;
  }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    return false;
  }

  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    throw listing();
  }

  @Override
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    return false;
  }


  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return DriverUtils.unwrap(this, iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }
}
