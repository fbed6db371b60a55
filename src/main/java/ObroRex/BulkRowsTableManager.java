/*
 * Manages named "BulkRows" tables that live either in an in-memory table cache or in a database
 * reached through an ExecutionStage. Every public operation first passes its identifier through
 * resolveTable, which picks the stage from a name suffix and strips that suffix. Cache-backed
 * stages (TableCacheDelegate or TableLookup) are handled by direct calls on their ColumnSet
 * objects. Other stages get generated SQL or a serialized create request, which is prepared and
 * executed, with the cursor and statement closed afterwards. A fixed five-column "LastResultInfo"
 * layout, optionally widened with extra columns from the context, describes the results table.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BulkRowsTableManager
{
  /**
   * Identifier of the results table shared by createResultsTable and getResultsCursor;
   * createLastResultInfoTable reaches the same name by parsing the string "LastResultInfo".
   */
  public static TableIdentifier lastResultInfoTable =
          TableIdentifier.parse("LastResultInfo").build();

  /**
   * Lazily filled cache of the results-table layout: getColumns builds it once and returns the
   * same list afterwards, so later changes to the context's extra-column settings are not picked
   * up.
   */
  public List<RuntimeColumn> columns;

  /**
   * Result of resolveTable: the stage that holds the table, the identifier with any "#" suffix
   * removed, and that identifier's full name.
   */
  class TableHandle
  {
    public final ExecutionStage connection;

    public final TableIdentifier table;

    public final String fullName;

    public TableHandle(ExecutionStage connection, TableIdentifier table, String fullName)
    {
      this.connection = connection;
      this.table = table;
      this.fullName = fullName;
    }
  }

  private ConnectionContext context;

  public BulkRowsTableManager(ConnectionContext context)
  {
    this.context = context;
  }

  /**
   * Builds the five LastResultInfo columns at positions 0 to 4 (Success, ErrorStatusCode,
   * ErrorMessage, ErrorDescription, AffectedRows) and appends any extra columns after them,
   * keeping the extras in the order given.
   */
  public List<RuntimeColumn> getColumns()
  {
    if (this.columns == null)
    {
      this.columns = new ArrayList();

      this.columns.add(new RuntimeColumn(0, null, null, "LastResultInfo", "Success", Types.BOOLEAN, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
      this.columns.add(new RuntimeColumn(1, null, null, "LastResultInfo", "ErrorStatusCode", Types.VARCHAR, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
      this.columns.add(new RuntimeColumn(2, null, null, "LastResultInfo", "ErrorMessage", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
      this.columns.add(new RuntimeColumn(3, null, null, "LastResultInfo", "ErrorDescription", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
      this.columns.add(new RuntimeColumn(4, null, null, "LastResultInfo", "AffectedRows", Types.INTEGER, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));

      // Extra columns come from the external bulk info, or else from the context property
      ExternalBulkInfo externalBulkInfo = this.context.getExternalBulkInfo();
      // External info takes priority: when it is present the context property is not consulted at
      // all, even if its getColumns returns null.
      if (externalBulkInfo != null)
      {
        RuntimeColumn[] extraColumns = externalBulkInfo.getColumns();
        if (extraColumns != null)
        {
          for (int i = 0; i < extraColumns.length; i++)
          {
            this.columns.add(extraColumns[i]);
          }
        }
      }
      else {
        Object value = this.context.getProperty(ExternalOption.ExternalBulkInfoColumns);
        // Any other property value, including null, adds no extra columns.
        if ((value instanceof RuntimeColumn[]))
        {
          RuntimeColumn[] extraColumns = (RuntimeColumn[]) value;

          for (int i = 0; i < extraColumns.length; i++)
          {
            this.columns.add(extraColumns[i]);
          }
        }
        else if ((value instanceof String[]))
        {
          String[] columnNames = (String[]) value;

          for (int i = 0; i < columnNames.length; i++)
          {
            // Plain names become VARCHAR columns of length 255.
            this.columns.add(new RuntimeColumn(columnNames[i], Types.VARCHAR, 255));
          }
        }
      }
    }

    return this.columns;
  }

  /**
   * Returns null only if resolveTable returns null, which it never does.
   */
  public ExecutionStage getTable(String tableName) throws Exception
  {
    TableIdentifier table = TableIdentifier.parse(tableName).build();

    return getTable(table);
  }

  /**
   * Returns the stage that resolveTable picks, for example the one from
   * context.getConnection(false) for a name like "Orders#CACHE", otherwise the settings' default
   * connection.
   */
  public ExecutionStage getTable(TableIdentifier table) throws Exception
  {
    TableHandle handle = resolveTable(table);
    if (handle != null)
    {
      return handle.connection;
    }

    return null;
  }

  /**
   * Prepares, without executing, a SELECT of every column from the resolved table; the caller owns
   * the returned statement, and queryRowsAsCursor hands it to CursorRowSource together with its
   * cursor.
   */
  public QueryStatement queryAllRows(TableIdentifier table) throws Exception
  {
    this.context.getLogger().log(3, LogCategory.BULK, "Query data from BulkRows table:" + table.getFullName());
    TableHandle handle = resolveTable(table);

    StringBuilder sbuilder = new StringBuilder();
    sbuilder.append("SELECT * FROM ").append(qualifiedName(handle));
    TableSource source = new TableSource(SourceLocation.parse(sbuilder.toString()), 1);

    return handle.connection.prepare(source);
  }

  public PropertySet[] queryRows(String tableName) throws Exception
  {
    TableIdentifier table = TableIdentifier.parse(tableName).build();

    return queryRows(table);
  }

  /**
   * Requires the resolved stage to be a TableCacheDelegate, since the rows are read from its cache
   * rather than through SQL.
   */
  public PropertySet[] queryRows(TableIdentifier table) throws Exception
  {
    TableHandle handle = resolveTable(table);

    this.context.getLogger().log(3, LogCategory.BULK, "Query data from BulkRows table:" + table.getFullName());

    return ((TableCacheDelegate) handle.connection).getRows(handle.table);
  }

  /**
   * Cache-backed tables are wrapped as an array row source over the cached ColumnSet; any other
   * stage gets a SELECT * statement executed, with its cursor wrapped in CursorRowSource.
   */
  public RowSource queryRowsAsCursor(TableIdentifier table) throws Exception
  {
    TableHandle handle = resolveTable(table);
    if ((handle.connection instanceof TableCacheDelegate))
    {
      this.context.getLogger().log(3, LogCategory.BULK, "Query data from BulkRows table:" + table.getFullName());

      TableCacheDelegate delegate = (TableCacheDelegate) handle.connection;
      return new ArrayRowSource(delegate.lookupTable(handle.table, false));
    }

    QueryStatement statement = queryAllRows(table);
    ResultCursor cursor = null;
    try
    {
      // If execution fails, the statement is closed here before rethrowing, because no row source
      // exists yet to take it over; on success, both statement and cursor pass to the returned
      // CursorRowSource.
      cursor = getTable(table).execute(statement, null, 0);
    } catch (Exception e) {
      statement.close();
      throw e;
    }
    return new CursorRowSource(statement, cursor);
  }

  /**
   * Replaces a cached table's content with the given rows through ColumnSet.initFromVector; only
   * TableLookup stages are supported, and an unknown table raises a BULK error naming the table.
   */
  public void setRows(TableIdentifier tableName, Vector rows)
          throws Exception
  {
    TableHandle handle = resolveTable(tableName);
    if ((handle.connection instanceof TableLookup))
    {
      ColumnSet table = ((TableLookup) handle.connection).findTable(handle.table);

      if (table == null) {
        throw ExceptionFactory.create(ErrorType.BULK, "The table [{0}] does not exist.", new Object[]{
                tableName.getName()});
      }
      table.initFromVector(rows);
    }
    else
    {
      throw ExceptionFactory.create(ErrorType.BULK, "Feature is not supported.");
    }
  }

  public void insertRecord(String tableName, PropertySet record)
          throws Exception
  {
    TableIdentifier table = TableIdentifier.parse(tableName).build();

    insertRecord(table, record);
  }

  public void insertRecord(TableIdentifier table, PropertySet record)
          throws Exception
  {
    this.context.getLogger().log(3, LogCategory.BULK, "Insert data to BulkRows table:" + table.getFullName());
    TableHandle handle = resolveTable(table);

    if ((handle.connection instanceof TableCacheDelegate))
    {
      fillTable(handle, record);
    }
    else {
      RuntimeColumn[] tableColumns = null;
      try
      {
        tableColumns = handle.connection.describe(handle.table.getSchema(), handle.table.getCatalog(), handle.table.getName(), null);
      }
      catch (Exception e) {
        throw ExceptionFactory.create(e, ErrorType.BULK);
      }

      // A describe that returns no columns is reported as an error rather than inserting an empty
      // row.
      if (tableColumns == null || tableColumns.length <= 0) {
        throw ExceptionFactory.create(ErrorType.BULK, "Unable to retrieve columns for table [{0}].", new Object[]{
                handle.table.getFullName()});
      }

      StringBuilder columns = new StringBuilder();
      StringBuilder parameters = new StringBuilder();

      QueryOptions options = new QueryOptions();

      // Every column is bound as a numbered parameter (@0, @1, ...)
      for (RuntimeColumn column : tableColumns) {
        if (columns.length() > 0) {
          columns.append(", ");
          parameters.append(", ");
        }

        String columnName = column.getName();

        columns.append("[" + columnName + "]");

        // options.size() is read before this column's parameter is added, so the keys run 0, 1, 2
        // in column order and match the placeholders appended alongside.
        String bindKey = String.valueOf(options.size());
        parameters.append("@" + bindKey);

        int type = column.getType();
        String val = record.getValue(columnName);
        // A record without a value for a boolean column binds null, as for any other column.
        Object value = convertValue(val, type, 0);
        options.add(new QueryParameter(bindKey, column.getType(), value));
      }

      StringBuilder sql = new StringBuilder();
      sql.append("INSERT INTO ").append(qualifiedName(handle));
      sql.append(" (").append(columns.toString()).append(")");
      sql.append(" VALUES (").append(parameters.toString()).append(")");

      SourceLocation location = SourceLocation.parse(sql.toString());

      QueryStatement statement = null;
      ResultCursor cursor = null;

      try
      {
        // Parameters are bound against the context's connection before the statement is prepared
        // on the table's stage.
        ConnectionUtil.bind(location, options, this.context.getConnection());

        statement = handle.connection.prepare(new TableSource(location, 1));
        cursor = handle.connection.execute(statement, options, -100);
      } catch (Exception e) {
        this.context.getLogger().log(3, LogCategory.BULK, StackTraces.format(e));
        // The error is logged with its stack trace and rethrown; the finally block closes the
        // cursor first and then the statement.
        throw e;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        if (statement != null)
        {
          statement.close();
        }
      }
    }
  }

  /**
   * Empties a table. A cached table has its rows cleared in place, and a missing cached table is
   * ignored; other tables get DELETE FROM with no condition, removing every row.
   */
  public void clearRows(TableIdentifier table) throws Exception
  {
    this.context.getLogger().log(3, LogCategory.BULK, "Clear data from BulkRows table:" + table.getFullName());
    TableHandle handle = resolveTable(table);
    if ((handle.connection instanceof TableCacheDelegate))
    {
      TableCacheDelegate delegate = (TableCacheDelegate) handle.connection;

      ColumnSet columnSet = delegate.lookupTable(handle.table);
      if (columnSet != null) {
        columnSet.clearRows();
      }
    }
    else {
      StringBuilder deleteSql = new StringBuilder();
      deleteSql.append("DELETE FROM ").append(qualifiedName(handle));

      QueryStatement statement = null;
      ResultCursor cursor = null;

      // Failures are only logged here
      try
      {
        SourceLocation deleteLocation = SourceLocation.parse(deleteSql.toString());

        statement = handle.connection.prepare(new TableSource(deleteLocation, 1));
        cursor = handle.connection.execute(statement, null, 0);
      } catch (Exception e) {
        this.context.getLogger().log(3, LogCategory.BULK, StackTraces.format(e));
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        if (statement != null)
        {
          statement.close();
        }
      }
    }
  }

  public void createTable(String tableName, RuntimeColumn[] columns)
          throws Exception
  {
    TableIdentifier table = TableIdentifier.parse(tableName).build();

    createTable(table, columns);
  }

  /**
   * Creates the table only when TableUtils.isCreated reports it absent, so an existing table is
   * left as it is even when its columns differ. Each column becomes a definition whose type comes
   * from TypeMapper and whose precision and scale are its length and scale as text, e.g. a VARCHAR
   * of 2000 gives "2000" and "0". The request is serialized and parsed into the source the stage
   * executes.
   */
  public void createTable(TableIdentifier table, RuntimeColumn[] columns)
          throws Exception
  {
    this.context.getLogger().log(3, LogCategory.BULK, "Create BulkRows table:" + table.getFullName());
    TableHandle handle = resolveTable(table);
    if (!TableUtils.isCreated(handle.connection, handle.table))
    {
      CreateTableRequest ctreq = new CreateTableRequest(null);
      ctreq.setTable(handle.table);

      ParameterList coldefs = new ParameterList();
      for (RuntimeColumn column : columns) {
        ColumnDefinition def = new ColumnDefinition();
        def.name = column.getName();
        def.type = TypeMapper.mapType(column.getType());
        def.precision = String.valueOf(column.getLength());
        def.scale = String.valueOf(column.getScale());

        coldefs.add(def);
      }
      ctreq.setColumns(coldefs);

      String ctxml = SerializerFactory.getInstance().serialize(ctreq);
      SourceLocation ctloc = SourceLocation.parse(ctxml);

      QueryStatement statement = null;
      ResultCursor cursor = null;

      try
      {
        statement = handle.connection.prepare(new TableSource(ctloc, 1));
        cursor = handle.connection.execute(statement, null, 0);
      } catch (Exception e) {
        this.context.getLogger().log(3, LogCategory.BULK, StackTraces.format(e));
        throw e;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        if (statement != null)
        {
          statement.close();
        }
      }
    }
  }

  /**
   * Creates LastResultInfo with the columns from getColumns, that is the fixed five plus any
   * configured extras; nothing happens if the table already exists.
   */
  public void createResultsTable() throws Exception {
    this.context.getLogger().log(3, LogCategory.BULK, "Create BulkRows Results table.");

    List results = getColumns();

    RuntimeColumn[] columns = (RuntimeColumn[]) results.toArray(new RuntimeColumn[results.size()]);

    createTable(lastResultInfoTable, columns);
  }

  /**
   * Returns a new array with the five fixed result columns first and the input columns after them;
   * a null input yields just the five.
   */
  public RuntimeColumn[] appendLastResultColumns(RuntimeColumn[] inputColumns)
          throws Exception
  {
    List results = new ArrayList();

    results.add(new RuntimeColumn(0, null, null, "LastResultInfo", "Success", Types.BOOLEAN, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
    results.add(new RuntimeColumn(1, null, null, "LastResultInfo", "ErrorStatusCode", Types.VARCHAR, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
    results.add(new RuntimeColumn(2, null, null, "LastResultInfo", "ErrorMessage", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
    results.add(new RuntimeColumn(3, null, null, "LastResultInfo", "ErrorDescription", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
    results.add(new RuntimeColumn(4, null, null, "LastResultInfo", "AffectedRows", Types.INTEGER, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));

    if (inputColumns != null)
    {
      for (RuntimeColumn column : inputColumns) {
        results.add(column);
      }
    }

    return (RuntimeColumn[]) results.toArray(new RuntimeColumn[results.size()]);
  }

  public void createLastResultInfoTable(RuntimeColumn[] inputColumns) throws Exception
  {
    String tableName = "LastResultInfo";

    RuntimeColumn[] resultsColumns = appendLastResultColumns(inputColumns);

    createTable(tableName, resultsColumns);
  }

  public boolean tableExists(String tableName) throws Exception
  {
    TableIdentifier table = TableIdentifier.parse(tableName).build();

    return tableExists(table);
  }

  /**
   * Existence is judged by describe returning at least one column; any exception from describe
   * counts as absent, while failures inside resolveTable still propagate.
   */
  public boolean tableExists(TableIdentifier table) throws Exception
  {
    RuntimeColumn[] tableColumns = null;

    TableHandle handle = resolveTable(table);

    boolean tableExists = false;

    try
    {
      tableColumns = handle.connection.describe(handle.table.getSchema(), handle.table.getCatalog(), handle.table.getName(), null);
    }
    catch (Exception e)
    {
      return false;
    }

    if ((tableColumns != null) && (tableColumns.length > 0)) {
      tableExists = true;
    }

    return tableExists;
  }

  public void dropTable(String tableName) throws Exception
  {
    TableIdentifier table = TableIdentifier.parse(tableName).build();

    dropTable(table);
  }

  /**
   * A cached table is removed from its delegate when found and ignored otherwise; other tables get
   * DROP TABLE, whose failures are logged and rethrown.
   */
  public void dropTable(TableIdentifier table) throws Exception
  {
    this.context.getLogger().log(3, LogCategory.BULK, "Drop BulkRows table:" + table.getFullName());
    TableHandle handle = resolveTable(table);
    if ((handle.connection instanceof TableCacheDelegate))
    {
      TableCacheDelegate delegate = (TableCacheDelegate) handle.connection;
      ColumnSet content = delegate.lookupTable(handle.table);
      if (content != null) {
        delegate.removeTable(content);
      }
    }
    else {
      StringBuilder dropSql = new StringBuilder();
      dropSql.append("DROP TABLE ").append(qualifiedName(handle));
      SourceLocation dropLocation = null;
      ResultCursor cursor = null;

      QueryStatement statement = null;
      try {
        dropLocation = SourceLocation.parse(dropSql.toString());
        statement = handle.connection.prepare(new TableSource(dropLocation, 1));
        cursor = handle.connection.execute(statement, null, 0);
      } catch (Exception e) {
        this.context.getLogger().log(3, LogCategory.BULK, StackTraces.format(e));
        throw e;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        if (statement != null)
        {
          statement.close();
        }
      }
    }
  }

  public void noOp()
  {
  }

  /**
   * Gives a view over the cached LastResultInfo table and returns null when the stage is not a
   * TableLookup; any exception along the way is rethrown as a BULK error.
   */
  public ResultSetView getResultsCursor() throws DataException
  {
    try
    {
      TableHandle tableHandle = resolveTable(lastResultInfoTable);

      ColumnSet content = null;
      if ((tableHandle.connection instanceof TableLookup))
      {
        TableCacheDelegate delegate = (TableCacheDelegate) tableHandle.connection;

        content = delegate.lookupTable(lastResultInfoTable, true);

        // A new table gets the configured columns
        if (content.getIndexMap() == null)
        {
          List configColumns = this.context.getContextConfig().getColumns();
          int size = configColumns.size();

          for (int i = 0; i < size; i++)
          {
            content.addColumn((RuntimeColumn) configColumns.get(i));
          }
        }
      }
      else {
        return null;
      }
      return new ResultSetView(content);
    } catch (Exception e) {
      throw ExceptionFactory.create(e, ErrorType.BULK);
    }
  }

  /**
   * Only the text after the last "#" is examined. "Orders#TEMP" resolves to "Orders" on the
   * default connection, and "Orders#CACHE2" resolves to "Orders" on context.getConnection(false),
   * since only a CACHE prefix is required. "Orders#X" keeps its full name on the default
   * connection.
   */
  private TableHandle resolveTable(TableIdentifier table)
          throws Exception
  {
    String tableName = table.getName();

    ExecutionStage connection = null;

    // A "#TEMP" or "#CACHE" suffix is stripped from the table name
    int pos = tableName.lastIndexOf("#");
    if (pos > -1) {
      String suffix = tableName.substring(pos + 1);
      if (StringUtil.equalsIgnoreCase(suffix, "TEMP"))
      {
        tableName = tableName.substring(0, pos);
      }
      else if (StringUtil.startsWithIgnoreCase(suffix, "CACHE"))
      {
        connection = this.context.getConnection(false);

        tableName = tableName.substring(0, pos);
      }
    }

    if (connection == null)
    {
      connection = this.context.getSettings().getDefaultConnection();
    }

    // Schema and catalog are copied unchanged from the input; only the name is rewritten.
    TableIdentifier resolved = TableIdentifier.of(table.getSchema(), table.getCatalog(), tableName).build();

    String fullName = resolved.getFullName();

    return new TableHandle(connection, resolved, fullName);
  }

  /**
   * Writes one record into a cached table. Every name in the record is registered as a column,
   * then a vector with one slot per indexed column is filled at each name's index and handed to
   * initFromVector, so slots the record does not name stay null.
   */
  private void fillTable(TableHandle table, PropertySet record)
          throws Exception
  {
    TableLookup lookup = (TableLookup) table.connection;
    ColumnSet content = lookup.findTable(table.table);

    if (content == null) {
      throw ExceptionFactory.create(ErrorType.BULK, "The table [{0}] does not exist.", new Object[]{
              table.table.getName()});
    }
    else if (record.isNamed()) {
      // For named records the map gives each name's position, and the value is read by that
      // position rather than by name.
      HashMap values = record.getNamedValues();

      Iterator keys = values.keySet().iterator();

      while (keys.hasNext()) {
        content.addColumnName((String) keys.next());
      }

      Vector initData = new Vector(content.indexSize());
      // setSize fills the vector with nulls so that set can place values at any index; capacity
      // alone would make set fail.
      initData.setSize(content.indexSize());
      keys = values.keySet().iterator();
      while (keys.hasNext()) {
        String key = (String) keys.next();

        int index = content.indexOfColumn(key);

        Object value = record.getValue(((Integer) values.get(key)).intValue());

        initData.set(index, value);
      }
      content.initFromVector(initData);
    }
    else {
      String[] keys = record.getNames();
      int len = keys.length;

      for (int i = 0; i < len; i++) {
        content.addColumnName(keys[i]);
      }

      Vector initData = new Vector(content.indexSize());
      initData.setSize(content.indexSize());

      for (int i = 0; i < len; i++) {
        int index = content.indexOfColumn(keys[i]);

        Object value = record.getValue(keys[i]);

        initData.set(index, value);
      }
      content.initFromVector(initData);
    }
  }

  /**
   * Quotes the resolved identifier with square brackets for the generated SELECT, INSERT, DELETE
   * and DROP statements.
   */
  private static String qualifiedName(TableHandle table)
          throws Exception
  {
    return table.table.getQuotedName('[', ']');
  }

  /**
   * Only BOOLEAN columns are converted: "1", or ignoring case "y", "yes", "true" or "T", gives
   * true, and any other text such as "no" or "2" gives false. All other types return the string as
   * is.
   */
  private Object convertValue(String inputValue, int columnType, int convertMode)
          throws DataException
  {
    // A null value passes through unchanged
    if (columnType == Types.BOOLEAN && inputValue != null)
    {
      if ((inputValue.equals("1")) || (inputValue.equalsIgnoreCase("y")) || (inputValue.equalsIgnoreCase("yes")) || (inputValue.equalsIgnoreCase("true")) || (inputValue.equalsIgnoreCase("T")))
      {
        return Boolean.valueOf(true);
      }

      return Boolean.valueOf(false);
    }

    return inputValue;
  }
}
