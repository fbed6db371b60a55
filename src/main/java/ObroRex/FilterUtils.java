package ObroRex;

/**
 * Lookups of tables and their columns for the request filters and listings.
 */
public class FilterUtils {
  /** The definition of the table, through the connection's stages; a missing table is an error. */
  public static TableMetadata resolveTable(ConnectionInfo connection, TableName table, boolean required) throws DataException {
    // Views are always included; required is passed through.
    return ConnectionUtil.getTableDefinition((ConnectionContext) connection, table.getCatalog(), table.getSchema(), table.getName(),
        required, true);
  }

  public static QueryDefinition findTable(ConnectionContext connection, String catalog, String schema, String table,
      boolean required, boolean views) throws DataException {
    return ConnectionUtil.getTableDefinition(connection, catalog, schema, table, required, views);
  }

  /** The columns of the schema's tables, listed table by table (GitHubSchemaFilter trims one table a call). */
  public static ContextProvider resolveContext(ConnectionInfo connection, String schema) throws DataException {
    try {
      ExecutionStage engine = ((ConnectionContext) connection).getQueryEngine();
      java.util.List<RuntimeColumn> columns = new java.util.ArrayList<RuntimeColumn>();
      // One getColumns call is made per table, and the columns are collected in the order of the
      // tables.
      for (TableMetadata t : engine.getTables(null, schema, null, null)) {
        columns.addAll(java.util.Arrays.asList(engine.getColumns(null, schema, t.getName(), null)));
      }
      return new ContextProvider(columns.toArray(new RuntimeColumn[0]));
    } catch (DataException e) {
      throw e;
    } catch (Exception e) {
      throw new DataException(e.getMessage(), e);
    }
  }

  /**
   * The #TEMP table a write takes its rows from, else null: INSERT INTO T (...) SELECT ... FROM T#TEMP,
   * or an UPDATE or DELETE whose WHERE is EXISTS (SELECT ... FROM T#TEMP).
   */
  public static String getTempTableName(ParentScope scope) {
    SqlStatement s = scope.getSource();
    // Only a Comparison WHERE is looked at, and only its left side.
    Element where = scope.getWhere() instanceof Comparison ? ((Comparison) scope.getWhere()).getLeft() : null;
    // The first argument of EXISTS must be a SubQueryNode, else the cast throws
    // ClassCastException.
    SelectStatement q = s instanceof InsertStatement ? ((InsertStatement) s).getQuery()
        : where instanceof FunctionCallExpression && "EXISTS".equalsIgnoreCase(where.getName()) ? ((SubQueryNode) ((FunctionCallExpression) where).getArguments().get(0)).getQuery() : null;
    TableName t = q == null ? null : q.getTableName();
    // The suffix is matched ignoring case under Locale.ROOT: "Orders#temp" matches and is returned
    // with its own case.
    return t != null && t.getName().toUpperCase(java.util.Locale.ROOT).endsWith("#TEMP") ? t.getName() : null;
  }

  /** The first endpoint template whose {placeholders} the values fill; none filled is an error naming them. */
  public static String buildPath(java.util.ArrayList<NameValuePair> values, String[] templates) throws DataException {
    return ConnectionUtil.resolveEndpoint(values, templates, true, true, true, false, new int[1]);
  }

  /** Appends the rows' outcomes to LastResultInfo, made with the columns given after its own. */
  public static void writeRows(RuntimeColumn[] columns, BulkRowsTableManager tables, java.util.Vector<PropertySet> rows)
      throws ProcessingException {
    try {
      // The table is created before any row is inserted into it.
      tables.createLastResultInfoTable(columns);
      for (PropertySet row : rows)
        tables.insertRecord(BulkRowsTableManager.lastResultInfoTable, row);
    } catch (ProcessingException e) {
      throw e;
    } catch (Exception e) {
      throw new ProcessingException(e.getMessage(), e);
    }
  }
}
