package ObroRex;

/**
 * The stage of views. A read of a user-defined view (of the IUserDefinedViewsStore handed in as
 * UserDefinedViews, or of the JSON file it names) runs the view's SQL, and such views are listed as
 * VIEWs of the default schema; a read of a project's ItemsView or of a project-view table runs the
 * query ItemsViewFactory builds over ItemsView (its list fields from their Item tables, the view's
 * filter and sort). Both run through the engine; every other call goes on to the next stage.
 */
public class ViewFilter extends BaseMetadataConnection {
  /** Set while a rewritten query runs on this thread, so that its own read of ItemsView goes on. */
  private static final ThreadLocal<Boolean> REWRITING = new ThreadLocal<Boolean>();

  /**
   * Made on first use and then kept; reached only through the synchronized views().
   */
  private ViewProvider views;

  public ViewFilter(ConnectionInfo info, ExecutionStage next) {
    super(info, next);
  }

  /** The views UserDefinedViews gives: a store object, or a JSON file's path. */
  private synchronized ViewProvider views() {
    if (views == null) {
      Object store = connection.getSettings().getProperties().get("userdefinedviews");
      // A String value is the path of the JSON file that ViewProvider reads; any other object is
      // handed to ViewListLoader as the store.
      views = store instanceof String ? new ViewProvider(connection) : new ViewListLoader(connection, store);
    }
    return views;
  }

  @Override
  public TableMetadata[] filterTables(String catalog, String schema, String table, String[] types) throws Exception {
    // The tables the next stage lists come first; views are appended after them.
    TableMetadata[] tables = super.filterTables(catalog, schema, table, types);
    java.util.List<TableMetadata> all = new java.util.ArrayList<TableMetadata>(java.util.Arrays.asList(tables));
    String own = connection.getDefaultSchema();
    for (String name : views().getViewNames()) {
      // A view is listed only when the schema filter is empty or names the default schema, the
      // name fits the table pattern, and VIEW is among the types (null types means any).
      if ((StringUtil.isEmpty(schema) || schema.equalsIgnoreCase(own)) && (StringUtil.isEmpty(table) || StringUtil.matchesWildcard(table, name))
          && (types == null || StringUtil.isOneOf(types, "VIEW"))) {
        all.add(new TableMetadata(connection.getCatalog(), own, name, "VIEW", "A user-defined view.", new java.util.HashMap<String, Object>()));
      }
    }
    return all.toArray(new TableMetadata[0]);
  }

  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    // Only a QueryStatement context can reach here; any other context fails the cast.
    QueryStatement statement = (QueryStatement) context;
    // A statement with no SELECT at its root gets no table, so it goes on to the next stage.
    TableName table = statement.getParsedQuery().getRoot().getSelect() == null ? null : statement.getTableName();
    // User-defined views are looked up only for an unqualified name or one in the default schema.
    String sql = table == null || !(StringUtil.isEmpty(table.getSchema()) || table.getSchema().equalsIgnoreCase(connection.getDefaultSchema()))
        ? null : views().getView(table.getName());
    if (sql != null) {
      return run(SourceLocation.parse(sql), options);
    }
    // While a rewritten project query runs, its own read of ItemsView must go on to the next
    // stage, or it would be rewritten again without end.
    Query view = table == null || REWRITING.get() != null ? null : projectView(table);
    if (view == null) {
      return super.execute(context, options, limit);
    }
    // Set just before the rewritten query runs and removed in finally, so a failure never leaves
    // the flag set for later reads on this thread.
    REWRITING.set(Boolean.TRUE);
    try {
      return run(view.getLocation(), options);
    } finally {
      REWRITING.remove();
    }
  }

  private ResultCursor run(SourceLocation query, QueryOptions options) throws Exception {
    // The caller's limit is not passed on; the engine is given 0.
    return connection.getQueryEngine().execute(new ResultSource(connection, new TableSource(query, 1)), options, 0);
  }

  /** The query a project's ItemsView or project-view table stands for, or null for other tables. */
  private Query projectView(TableName table) throws Exception {
    // Project views live only in schemas whose names start with Project_.
    if (!StringUtil.startsWith(table.getSchema(), "Project_", true)) {
      return null;
    }
    TableMetadata definition = ConnectionUtil.getTable(connection, table.getCatalog(), table.getSchema(), table.getName(), true, true);
    // A table counts as a project view when it is ItemsView or carries a project-view id.
    if (!StringUtil.equalsIgnoreCase(definition.getName(), "ItemsView") && StringUtil.isEmpty(definition.getProperty("other:projectviewid"))) {
      return null;
    }
    // The source selects every configured column by name from the table itself; ItemsViewFactory
    // builds the view over it.
    SelectQuery source = new SelectQuery(null);
    ParameterList<Element> columns = new ParameterList<Element>();
    for (RuntimeColumn column : ConnectionUtil.getColumnConfig(connection, definition.getCatalog(), definition.getSchema(), definition.getName()).getColumns()) {
      columns.add(new ColumnReference(column.getName()));
    }
    source.setColumns(columns);
    source.setFrom(TableReference.of(definition.getCatalog(), definition.getSchema(), definition.getName()).build());
    return new ItemsViewFactory(connection, definition, source).createView();
  }
}
