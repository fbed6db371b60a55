/*
 * Answers the connection's metadata calls from listings that provider classes write, cached for
 * reuse in four hashtables keyed by dot-joined lower-case names: schema lists per catalog, each
 * schema, tables per schema and columns per table. Each listing call passes a fresh ResultWriter
 * holding the connection, then reads the rows the provider wrote and turns them into SchemaInfo,
 * TableDefinition or FieldDefinition objects; fields outside the known ones become attributes. The
 * filter methods build on one another: filterColumns runs filterTables, and filterParameters runs
 * filterProcedures. execute answers a SELECT on a sys_ table by asking the connection's query
 * engine and collecting the answers in SystemRows, whose cursor types its columns by name.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the schemas, tables, columns, procedures and keys of the connection from the definition
 * files, per schema (GitHubSchemaProvider lists the schemas, ProjectItemsExporter a schema's
 * tables, ProjectViewLoader a table's columns, the next stages its procedures), and the system
 * tables that list them: sys_catalogs,
 * sys_schemas, sys_tables, sys_tablecolumns, sys_procedures, sys_procedureparameters and
 * sys_keycolumns. In a table's other:*endpoint attributes, {owner} and {repo} are replaced by the
 * owner login and the schema's repository. The listings are kept for the connection's life.
 */
public class SchemaContextProvider extends BaseMetadataConnection {
  /**
   * Table row fields that become TableDefinition arguments; every other non-null field is kept as
   * a table attribute.
   */
  private static final String[] TABLE_FIELDS = {"BaseCatalogName", "BaseSchemaName", "TableName", "TableType", "Description"};
  /**
   * Column row fields that field() reads itself; any other non-null field becomes a column
   * attribute.
   */
  private static final String[] COLUMN_FIELDS = {"BaseCatalogName", "BaseSchemaName", "TableName", "ColumnName", "DataTypeName",
      "Description", "IsKey", "IsReadOnly", "IsNullable", "IsHidden", "IsPseudoColumn", "ColumnSize", "NumericPrecision",
      "NumericScale", "default"};
  /** The columns of each system table, in the order its rows set them, so an empty listing has them too. */
  private static final Map<String, String> SYSTEM_COLUMNS = Map.of("sys_catalogs", "CatalogName", "sys_schemas", "CatalogName,SchemaName",
      "sys_tables", "CatalogName,SchemaName,TableName,TableType,Description",
      "sys_tablecolumns", "CatalogName,SchemaName,TableName,ColumnName,DataTypeName,DataType,Length,NumericScale,IsNullable,Description,"
          + "Ordinal,IsKey,IsReadOnly,IsPseudoColumn",
      "sys_keycolumns", "CatalogName,SchemaName,TableName,ColumnName,KeySeq", "sys_procedures", "CatalogName,SchemaName,ProcedureName,Description",
      "sys_procedureparameters", "CatalogName,SchemaName,ProcedureName,ColumnName,Direction,DataTypeName,DataType,Length,IsNullable,"
          + "Description,Ordinal");

  /**
   * Keyed "catalog.schema", lower-case; filled both by the full listing and by single-schema
   * lookups.
   */
  private final Hashtable<String, SchemaInfo> schemas = new Hashtable<String, SchemaInfo>();
  /**
   * Keyed by the lower-case catalog; an empty listing is cached too, so it is not asked for again.
   */
  private final Hashtable<String, SchemaInfo[]> schemaLists = new Hashtable<String, SchemaInfo[]>();
  /**
   * Keyed "catalog.schema"; this cache is filled by tablesOf.
   */
  private final Hashtable<String, TableDefinition[]> tables = new Hashtable<String, TableDefinition[]>();
  /**
   * Keyed "catalog.schema.table"; this cache is filled by columnsOf.
   */
  private final Hashtable<String, FieldDefinition[]> columns = new Hashtable<String, FieldDefinition[]>();

  public SchemaContextProvider(ConnectionInfo info, ExecutionStage next) {
    super(info, next);
  }

  private static String key(String... parts) {
    // key("Main", "Repo") gives "main.repo", so lookups ignore case.
    return String.join(".", parts).toLowerCase(Locale.ROOT);
  }

  private String catalog(String catalog) {
    // When StringUtil.isEmpty holds for the catalog, the connection's own catalog stands in.
    return StringUtil.isEmpty(catalog) ? connection.getCatalog() : catalog;
  }

  private ResultWriter writer() {
    // A new writer is made for each listing, so rows from one provider call never mix with
    // another's.
    ResultWriter w = new ResultWriter();
    w.setObject("connection", connection);
    return w;
  }

  /** The schemas GitHubSchemaProvider lists, all of them or only the one named. */
  private SchemaInfo[] listSchemas(String catalog, String schema) throws DataException {
    ResultWriter w = writer();
    w.getInputs().set("CatalogName", catalog);
    if (!StringUtil.isEmpty(schema)) {
      w.getInputs().set("SchemaName", schema);
    }
    // The provider gets the writer through the supplier and writes its rows into it; they are read
    // only after initialize returns.
    new GitHubSchemaProvider().initialize(connection, null, () -> w);
    List<SchemaInfo> found = new ArrayList<SchemaInfo>();
    for (PropertySet row : w.getRows()) {
      // The catalog and schema names come from the row's Base* fields, not from the arguments.
      found.add(new ProjectContext(row.get("BaseCatalogName"), row.get("BaseSchemaName"), row));
    }
    return found.toArray(new SchemaInfo[0]);
  }

  private synchronized SchemaInfo[] schemas(String catalog) throws DataException {
    SchemaInfo[] all = schemaLists.get(key(catalog));
    // Only the first call for a catalog lists its schemas; later calls reuse the array, empty or
    // not.
    if (all == null) {
      all = listSchemas(catalog, null);
      schemaLists.put(key(catalog), all);
      for (SchemaInfo s : all) {
        // Registering each schema here lets schema() answer without a listing of its own.
        schemas.put(key(catalog, s.getSchemaName()), s);
      }
    }
    return all;
  }

  /** The schema of that name, with the properties of its schema row. */
  public synchronized SchemaInfo schema(String catalog, String name) throws DataException {
    SchemaInfo s = schemas.get(key(catalog, name));
    if (s == null) {
      // The listing is filtered by SchemaName, and the last row whose name equals the name
      // ignoring case wins.
      for (SchemaInfo found : listSchemas(catalog, name)) {
        if (StringUtil.equalsIgnoreCase(found.getSchemaName(), name)) {
          s = found;
        }
      }
      if (s == null) {
        // Nothing is cached on failure, so the next call lists again.
        throw new DataException("The schema name '" + name + "' is invalid.").setCategory(ErrorCategory.METADATA);
      }
      schemas.put(key(catalog, name), s);
    }
    return s;
  }

  private SchemaInfo[] schemas(String catalog, String schema) throws DataException {
    // An empty schema gives every schema of the catalog; a named one gives a single element, and
    // an unknown name throws.
    return StringUtil.isEmpty(schema) ? schemas(catalog) : new SchemaInfo[] {schema(catalog, schema)};
  }

  /** The tables and views of the schema, as ProjectItemsExporter lists them. */
  private TableDefinition[] tablesOf(String catalog, SchemaInfo schema) throws DataException {
    String k = key(catalog, schema.getSchemaName());
    TableDefinition[] list = tables.get(k);
    if (list == null) {
      ResultWriter w = writer();
      // The cast requires the schema to be a ProjectContext, as listSchemas makes them; any other
      // SchemaInfo throws ClassCastException.
      new ProjectItemsExporter().export(w, connection, (ProjectContext) schema);
      List<TableDefinition> found = new ArrayList<TableDefinition>();
      for (PropertySet row : w.getRows()) {
        Hashtable<String, Object> attributes = new Hashtable<String, Object>();
        for (String name : row.getNames()) {
          // Only the extra, non-null fields are kept, and endpoint values are filled in on the
          // way.
          if (!StringUtil.isOneOf(TABLE_FIELDS, name) && row.get(name) != null) {
            attributes.put(name, fillEndpoint(name, row.get(name), schema));
          }
        }
        found.add(new TableDefinition(row.get("BaseCatalogName"), row.get("BaseSchemaName"), row.get("TableName"),
            row.get("TableType"), row.get("Description"), attributes));
      }
      list = found.toArray(new TableDefinition[0]);
      tables.put(k, list);
    }
    return list;
  }

  private String fillEndpoint(String name, String value, SchemaInfo schema) throws DataException {
    // The match ignores case, so "other:itemsEndpoint" qualifies. For example,
    // "/repos/{owner}/{repo}/items" with other:repositoryname "web" becomes "/repos/" plus the
    // owner login plus "/web/items".
    if (name.toLowerCase(Locale.ROOT).endsWith("endpoint")) {
      if (value.contains("{owner}")) {
        value = value.replace("{owner}", GitHubApiUtils.getOwnerLogin(connection));
      }
      if (value.contains("{repo}")) {
        // When the schema has no repository name, StringUtil.ifEmpty leaves "{repo}" in place.
        value = value.replace("{repo}", StringUtil.ifEmpty(schema.getProperty("other:repositoryname"), "{repo}"));
      }
    }
    return value;
  }

  /** The table of that name in the schema, or null. */
  private TableDefinition table(String catalog, String schema, String name) throws DataException {
    // schema() throws for an unknown schema, so only an unknown table gives null.
    for (TableDefinition t : tablesOf(catalog, schema(catalog, schema))) {
      if (t.getName().equalsIgnoreCase(name)) {
        return t;
      }
    }
    return null;
  }

  /** The columns of the table, as ProjectViewLoader lists them. */
  private synchronized FieldDefinition[] columnsOf(String catalog, String schema, String table) throws Exception {
    // The synchronized method lists each table's columns once per connection.
    String k = key(catalog, schema, table);
    FieldDefinition[] list = columns.get(k);
    if (list == null) {
      ResultWriter w = writer();
      w.getInputs().set("CatalogName", catalog);
      w.getInputs().set("SchemaName", schema);
      w.getInputs().set("TableName", table);
      new ProjectViewLoader().load(connection, null, () -> w);
      List<FieldDefinition> found = new ArrayList<FieldDefinition>();
      for (PropertySet row : w.getRows()) {
        // A column's index is the count added before it, so positions run 0, 1, 2 in row order.
        found.add(field(found.size(), row));
      }
      list = found.toArray(new FieldDefinition[0]);
      columns.put(k, list);
    }
    return list;
  }

  private static FieldDefinition field(int index, PropertySet row) {
    int type = SqlHelper.typeCode(row.get("DataTypeName"));
    int size = StringUtil.parseInt(row.get("ColumnSize"), -1);
    if (size <= 0) {
      // ColumnSize missing, unparsable or not positive: VARCHAR gets 2000, TIMESTAMP 23, BOOLEAN 1
      // and every other type 20, used both as length and as display size.
      size = type == Types.VARCHAR ? 2000 : type == Types.TIMESTAMP ? 23 : type == Types.BOOLEAN ? 1 : 20;
    }
    Hashtable<String, Object> attributes = new Hashtable<String, Object>();
    for (String name : row.getNames()) {
      if (!StringUtil.isOneOf(COLUMN_FIELDS, name) && row.get(name) != null) {
        attributes.put(name, row.get(name));
      }
    }
    if (flag(row, "IsPseudoColumn")) {
      // The info:type attribute makes isPseudoColumn true through the property as well as through
      // the flag.
      attributes.put("info:type", "input");
    }
    // IsNullable makes a column non-nullable only when it equals "false" ignoring case; a missing
    // value leaves it nullable. A missing scale becomes 0.
    return new FieldDefinition(new RuntimeColumn(index, row.get("BaseCatalogName"), row.get("BaseSchemaName"),
        row.get("TableName"), row.get("ColumnName"), type, size, size, StringUtil.parseInt(row.get("NumericScale"), 0),
        flag(row, "IsKey"), false, flag(row, "IsReadOnly"), !"false".equalsIgnoreCase(row.get("IsNullable")),
        flag(row, "IsPseudoColumn"), flag(row, "IsHidden"), false, row.get("Description"), row.get("default"), attributes));
  }

  private static boolean flag(PropertySet row, String name) {
    // Only "true" ignoring case counts; null or any other text is false.
    return "true".equalsIgnoreCase(row.get(name));
  }

  @Override
  public SchemaMetadata[] getSchemas(String catalogName) throws Exception {
    List<SchemaMetadata> list = new ArrayList<SchemaMetadata>();
    for (SchemaInfo s : schemas(catalog(catalogName))) {
      list.add(new SchemaMetadata(s.getCatalog(), s.getSchemaName(), s.getProperties()));
    }
    return list.toArray(new SchemaMetadata[0]);
  }

  @Override
  public CatalogMetadata[] getCatalogs() {
    // Only the connection's own catalog is listed.
    return new CatalogMetadata[] {new CatalogMetadata(connection.getCatalog())};
  }

  /** The tables of the schemas, all or the one named, whose names match the LIKE pattern. */
  @Override
  public TableMetadata[] filterTables(String catalog, String schema, String table, String[] types) throws Exception {
    catalog = catalog(catalog);
    List<TableMetadata> list = new ArrayList<TableMetadata>();
    for (SchemaInfo s : schemas(catalog, schema)) {
      for (TableDefinition t : tablesOf(catalog, s)) {
        // A table passes when no name is given, when its name is equal ignoring case or when it
        // matches as a pattern. A null types array lets every kind pass.
        if ((StringUtil.isEmpty(table) || t.getName().equalsIgnoreCase(table) || StringUtil.matchesWildcard(table, t.getName()))
            && (types == null || StringUtil.isOneOf(types, t.getKind()))) {
          list.add(t);
        }
      }
    }
    return list.toArray(new TableMetadata[0]);
  }

  /** The columns of the tables named (a LIKE pattern) whose names match the column pattern. */
  @Override
  public RuntimeColumn[] filterColumns(String catalog, String schema, String table, String column) throws Exception {
    catalog = catalog(catalog);
    List<RuntimeColumn> list = new ArrayList<RuntimeColumn>();
    // Passing null types means columns of every table kind are searched.
    for (TableMetadata t : filterTables(catalog, schema, table, null)) {
      for (FieldDefinition c : columnsOf(catalog, t.getSchema(), t.getName())) {
        // An empty column pattern keeps all of the table's columns.
        if (StringUtil.isEmpty(column) || StringUtil.matchesWildcard(column, c.getName())) {
          list.add(c);
        }
      }
    }
    return list.toArray(new RuntimeColumn[0]);
  }

  @Override
  public PrimaryKeyMetadata[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
    List<PrimaryKeyMetadata> list = new ArrayList<PrimaryKeyMetadata>();
    // Key sequences count from 1 in column order. Columns id (key), name, org (key) give id 1 and
    // org 2.
    for (RuntimeColumn c : getColumns(catalogName, schemaName, tableName, null)) {
      if (c.isKey()) {
        list.add(new PrimaryKeyMetadata(c, list.size() + 1));
      }
    }
    return list.toArray(new PrimaryKeyMetadata[0]);
  }

  /**
   * The procedures of each schema asked for, as the next stages list them (the schema mapper names
   * them for the schema), whose names match the LIKE pattern.
   */
  @Override
  public ProcedureMetadata[] filterProcedures(String catalog, String schema, String procedure) throws Exception {
    catalog = catalog(catalog);
    List<ProcedureMetadata> list = new ArrayList<ProcedureMetadata>();
    for (SchemaInfo s : schemas(catalog, schema)) {
      // The next stages are asked for every procedure of the schema, and the name filter is
      // applied here.
      for (ProcedureMetadata p : next.getProcedures(catalog, s.getSchemaName(), null)) {
        if (StringUtil.isEmpty(procedure) || p.getName().equalsIgnoreCase(procedure) || StringUtil.matchesWildcard(procedure, p.getName())) {
          list.add(p);
        }
      }
    }
    return list.toArray(new ProcedureMetadata[0]);
  }

  /** The inputs and outputs of the procedures named, asked of the next stages one procedure at a time. */
  @Override
  public ParameterMetadata[] filterParameters(String catalog, String schema, String procedure) throws Exception {
    List<ParameterMetadata> list = new ArrayList<ParameterMetadata>();
    for (ProcedureMetadata p : filterProcedures(catalog, schema, procedure)) {
      // Each procedure found costs one getProcedureColumns call.
      list.addAll(java.util.Arrays.asList(next.getProcedureColumns(p.getCatalog(), p.getSchemaName(), p.getName())));
    }
    return list.toArray(new ParameterMetadata[0]);
  }

  /** A SELECT on a sys_ table is served here, restricted by its equality criteria; others go on. */
  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    // The cast requires the context to be a QueryStatement; the parsed statement decides the
    // route.
    QueryStatement statement = (QueryStatement) context;
    SqlStatement s = statement.getParsedQuery().getStatement();
    TableName t = s.getTableName();
    // The prefix test ignores case; a statement without a table, or any other statement, goes to
    // the stages behind.
    if (!(s instanceof SelectStatement) || t == null || !t.getName().toLowerCase(Locale.ROOT).startsWith("sys_")) {
      return super.execute(context, options, limit);
    }
    FilterNode where = ((SelectStatement) s).getWhere();
    // Only equality criteria of the WHERE clause are read, and an absent CatalogName falls back to
    // the connection's catalog.
    String catalog = catalog(ConnectionUtil.readFilter(where, "CatalogName"));
    String schema = ConnectionUtil.readFilter(where, "SchemaName");
    String table = ConnectionUtil.readFilter(where, "TableName");
    // A sys_ name with no entry gets no preset columns, and the default branch then throws.
    SystemRows rows = new SystemRows(SYSTEM_COLUMNS.get(t.getName().toLowerCase(Locale.ROOT)));
    switch (t.getName().toLowerCase(Locale.ROOT)) {
    case "sys_catalogs":
      // There is always exactly one row, for the connection's catalog.
      rows.add("CatalogName", connection.getCatalog());
      break;
    case "sys_schemas":
      // A named schema is looked up directly and throws when unknown; otherwise every schema of
      // the catalog is listed.
      for (SchemaMetadata m : StringUtil.isEmpty(schema) ? getSchemas(catalog)
          : new SchemaMetadata[] {new SchemaMetadata(catalog, schema(catalog, schema).getSchemaName(), schema(catalog, schema).getProperties())}) {
        rows.add("CatalogName", m.getCatalogName(), "SchemaName", m.getSchemaName());
        // Each other:* property of a schema becomes an extra column after SchemaName, added the
        // first time any row sets it.
        for (String k : m.getProperties().getKeysMatching("other:*")) {
          rows.set(k, m.getProperties().get(k));
        }
      }
      break;
    case "sys_tables":
      // This goes through the connection's query engine rather than this object's own lists.
      for (TableMetadata m : connection.getQueryEngine().getTables(catalog, schema, table, null)) {
        // A table counts as hidden only when its IsHidden property is "true" ignoring case.
        if ("true".equalsIgnoreCase(m.getProperty("IsHidden"))) {
          continue;
        }
        rows.add("CatalogName", m.getCatalog(), "SchemaName", m.getSchema(), "TableName", m.getName(), "TableType", m.getKind(),
            "Description", m.getDescription());
      }
      break;
    case "sys_tablecolumns":
      List<RuntimeColumn> listed = new ArrayList<RuntimeColumn>();
      // Each table found gets its own getColumns call, which takes the ColumnName criterion as its
      // pattern.
      for (TableMetadata listedTable : connection.getQueryEngine().getTables(catalog, schema, table, null)) {
        // table by table, as GitHubSchemaFilter trims one table's columns a call
        listed.addAll(Arrays.asList(connection.getQueryEngine().getColumns(catalog, listedTable.getSchema(), listedTable.getName(),
            ConnectionUtil.readFilter(where, "ColumnName"))));
      }
      for (RuntimeColumn c : listed) {
        // isHidden is true for the hidden flag or for other:ishidden set to "true".
        if (c.isHidden()) {
          continue;
        }
        rows.add("CatalogName", c.getCatalogName(), "SchemaName", c.getSchema(), "TableName", c.getTableName(), "ColumnName", c.getName(),
            "DataTypeName", TypeMapper.typeName(c.getType()), "DataType", String.valueOf(c.getType()), "Length", String.valueOf(c.getLength()),
            "NumericScale", String.valueOf(c.getScale()), "IsNullable", String.valueOf(c.isNullable()),
            "Description", c.getDescription() == null ? null : c.getDescription().toString(), "Ordinal", String.valueOf(c.getIndex() + 1),
            "IsKey", String.valueOf(c.isKey()), "IsReadOnly", String.valueOf(c.isReadOnly()), "IsPseudoColumn", String.valueOf(c.isPseudoColumn()));
      }
      break;
    case "sys_keycolumns":
      // KeySeq comes from the key metadata, the 1-based order that getPrimaryKeys gives.
      for (PrimaryKeyMetadata k : connection.getQueryEngine().getPrimaryKeys(catalog, schema, table)) {
        RuntimeColumn c = k.getColumn();
        rows.add("CatalogName", c.getCatalogName(), "SchemaName", c.getSchema(), "TableName", c.getTableName(), "ColumnName", c.getName(),
            "KeySeq", String.valueOf(k.getSequence()));
      }
      break;
    case "sys_procedures":
      // The ProcedureName criterion filters procedures here and parameters in the next branch.
      for (ProcedureMetadata p : connection.getQueryEngine().getProcedures(catalog, schema, ConnectionUtil.readFilter(where, "ProcedureName"))) {
        rows.add("CatalogName", p.getCatalog(), "SchemaName", p.getSchemaName(), "ProcedureName", p.getName(), "Description", p.getRemarks());
      }
      break;
    case "sys_procedureparameters":
      for (ParameterMetadata p : connection.getQueryEngine().getProcedureColumns(catalog, schema, ConnectionUtil.readFilter(where, "ProcedureName"))) {
        rows.add("CatalogName", p.getCatalog(), "SchemaName", p.getSchemaName(), "ProcedureName", p.getProcedureName(),
            "ColumnName", p.getParameterName(), "Direction", String.valueOf(p.getColumnType()), "DataTypeName", TypeMapper.typeName(p.getDataType()),
            "DataType", String.valueOf(p.getDataType()), "Length", String.valueOf(p.getLength()), "IsNullable", String.valueOf(p.isNullable()),
            "Description", p.getRemarks(), "Ordinal", String.valueOf(p.getOrdinal()));
      }
      break;
    default:
      // A name such as sys_foo reaches this branch.
      throw new DataException("The system table [" + t.getName() + "] does not exist.");
    }
    // The cursor holds every row built above.
    return rows.cursor();
  }

  /** The rows of a system table, its columns in the order first set; counts are INTEGER columns. */
  private static final class SystemRows {
    /**
     * Each row is a PropertySet, and set() always writes to the last one.
     */
    private final List<PropertySet> rows = new ArrayList<PropertySet>();
    /**
     * Column names in first-set order, seeded with the table's fixed columns.
     */
    private final List<String> names = new ArrayList<String>();

    SystemRows(String columns) {
      // Null preset columns leave the list to be filled by set().
      if (columns != null) {
        names.addAll(Arrays.asList(columns.split(",")));
      }
    }

    /**
     * Pairs alternate name and value, so their count must be even.
     */
    void add(String... pairs) {
      rows.add(PropertySets.create());
      for (int i = 0; i < pairs.length; i += 2) {
        set(pairs[i], pairs[i + 1]);
      }
    }

    void set(String name, String value) {
      // A name is added only once, so every row shares the same column order.
      if (!names.contains(name)) {
        names.add(name);
      }
      // This needs add() to have run first; with no rows, rows.get(-1) throws.
      rows.get(rows.size() - 1).set(name, value);
    }

    ResultCursor cursor() {
      RuntimeColumn[] columns = new RuntimeColumn[names.size()];
      for (int i = 0; i < columns.length; i++) {
        String n = names.get(i);
        // DataType, Length, NumericScale, Ordinal, KeySeq and Direction are INTEGER. Any other
        // name starting with "Is", such as IsKey, is BOOLEAN, and the rest, such as TableName or
        // an other:* key, are VARCHAR.
        int type = n.equals("DataType") || n.equals("Length") || n.equals("NumericScale") || n.equals("Ordinal") || n.equals("KeySeq")
            || n.equals("Direction") ? Types.INTEGER : n.startsWith("Is") ? Types.BOOLEAN : Types.VARCHAR;
        // Every column is read-only and nullable, with length and display size 2000 and scale 0.
        columns[i] = new RuntimeColumn(i, null, null, null, n, type, 2000, 2000, 0, false, false, true, true, false, false, false,
            null, null, null);
      }
      // Rows lacking a column, such as a schema without an other:* key, leave it unset.
      return new PagingExecutor.RowCursor(columns, rows);
    }
  }
}
