package ObroRex;

/**
 * The stage of views. A read of a project's ItemsView or of a project-view table runs the query
 * ItemsViewFactory builds over ItemsView (its list fields from their Item tables, the view's
 * filter and sort), through the engine; every other call goes on to the next stage.
 */
public class ViewFilter extends BaseMetadataConnection {
  /** Set while a rewritten query runs on this thread, so that its own read of ItemsView goes on. */
  private static final ThreadLocal<Boolean> REWRITING = new ThreadLocal<Boolean>();

  public ViewFilter(ConnectionInfo info, ConnectionSettings2 next) {
    super(info, next);
  }

  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    QueryStatement statement = (QueryStatement) context;
    TableName table = statement.getParsedQuery().getRoot().getSelect() == null ? null : statement.getTableName();
    Query view = table == null || REWRITING.get() != null ? null : projectView(table);
    if (view == null) {
      return super.execute(context, options, limit);
    }
    REWRITING.set(Boolean.TRUE);
    try {
      return connection.getQueryEngine().execute(new ResultSource(connection, new TableSource(view.getLocation(), 1)), options, 0);
    } finally {
      REWRITING.remove();
    }
  }

  /** The query a project's ItemsView or project-view table stands for, or null for other tables. */
  private Query projectView(TableName table) throws Exception {
    if (!StringUtil.startsWith(table.getSchema(), "Project_", true)) {
      return null;
    }
    TableMetadata definition = ConnectionUtil.getTable(connection, table.getCatalog(), table.getSchema(), table.getName(), true, true);
    if (!StringUtil.equalsIgnoreCase(definition.getName(), "ItemsView") && StringUtil.isEmpty(definition.getProperty("other:projectviewid"))) {
      return null;
    }
    SelectQuery source = new SelectQuery(null);
    ParameterList<Element> columns = new ParameterList<Element>();
    for (ColumnMetadata2 column : ConnectionUtil.getColumnConfig(connection, definition.getCatalog(), definition.getSchema(), definition.getName()).getColumns()) {
      columns.add(new CacheKeyParts(column.getName()));
    }
    source.setColumns(columns);
    source.setFrom(TableReference.of(definition.getCatalog(), definition.getSchema(), definition.getName()).build());
    return new ItemsViewFactory(connection, definition, source).createView();
  }
}
