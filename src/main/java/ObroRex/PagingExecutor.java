package ObroRex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Runs a statement's requests and returns their rows as a cursor. The statement gets a writer
 * (with its connection, statement, query, state store and page provider); the next stage writes
 * the rows of one request into it. While the page provider holds a next page, the request is
 * repeated when the cursor has read all rows so far, so reading stops paging early. When the
 * reader pages by number (it set the provider's page size), each later call carries
 * {@code rows@next}, the pages fetched so far times the page size.
 */
public class PagingExecutor extends BaseMetadataConnection {
  /** The scope key of the statement's writer. */
  public static final String WRITER = "writer";

  public PagingExecutor(ConnectionInfo info, ExecutionStage next) {
    super(info, next);
  }

  /** The writer the statement's rows are written to, made on first use. */
  public static ResultWriter writerOf(ConnectionContext connection, QueryStatement statement) {
    // The writer lives in the statement's scope, so every execute of one statement shares it and
    // its rows.
    ResultWriter writer = (ResultWriter) statement.getScope().get(WRITER);
    if (writer == null) {
      writer = new ResultWriter();
      writer.setObject("connection", connection);
      writer.setObject("statement", statement);
      writer.setObject("query", statement.getParsedQuery());
      writer.setObject("statestore", new StateStore());
      // Each statement gets its own provider, with a page size of 0 until a reader sets one.
      writer.setObject("pageprovider", new PageNumberProvider());
      statement.getScope().put(WRITER, writer);
    }
    return writer;
  }

  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    QueryStatement statement = (QueryStatement) context;
    ResultWriter writer = writerOf(connection, statement);
    Pages pages = new Pages(statement, writer, options, limit);
    // The first page is fetched before the cursor exists, so the columns can be taken from its
    // rows.
    pages.fetch();
    // The cursor reads the writer's live row list, so rows of later pages show up in it.
    RowCursor cursor = new RowCursor(columnsOf(statement, writer.getRows()), writer.getRows(), pages);
    FilterNode where = statement.getParsedQuery().getRoot().getWhere();
    for (RuntimeColumn c : cursor.columns) {
      // A URI-path column with no select path, like a pseudo column, gets its value from the WHERE
      // clause when the rows lack it.
      boolean path = StringUtil.areEqual(c.getProperty("other:paramtype"), "URI_PATH") && StringUtil.isEmpty(c.getProperty("other:selectpath"));
      String value = c.isPseudoColumn() || path ? ConnectionUtil.readFilter(where, c.getName()) : null;
      if (value != null) {
        // Keys are lower-cased to match the lookup in getValueAt.
        cursor.inputs.put(c.getName().toLowerCase(), value);
      }
    }
    return cursor;
  }

  /** The table's columns for a SELECT, else the names the rows carry, in order. */
  private RuntimeColumn[] columnsOf(QueryStatement statement, List<PropertySet> rows) throws Exception {
    SourceLocation query = statement.getParsedQuery();
    TableName table = query.getStatement().getTableName();
    SqlStatement s = query.getStatement();
    // A single function call in the select list, such as SELECT COUNT(*), skips the table's
    // columns, since its rows do not follow them.
    boolean computed = s instanceof SelectStatement && ((SelectStatement) s).getSelectList().size() == 1
        && ((SelectStatement) s).getSelectList().get(0) instanceof FunctionCallExpression;
    if (query.getOperation() == SqlOperation.SELECT && table != null && !computed) {
      RuntimeColumn[] columns = ConnectionUtil.getColumnConfig(connection, table.getCatalog(), table.getSchema(), table.getName()).getColumns();
      // An empty column config falls back to the names in the rows.
      if (columns.length > 0) {
        return columns;
      }
    }
    LinkedHashMap<String, RuntimeColumn> names = new LinkedHashMap<String, RuntimeColumn>();
    for (PropertySet row : rows) {
      for (String name : row.getNames()) {
        // Names starting with _ are skipped. The first spelling of a name wins, and later ones
        // that differ only in case are dropped.
        if (!name.startsWith("_") && !names.containsKey(name.toLowerCase())) {
          // Every derived column is a VARCHAR of 2000.
          names.put(name.toLowerCase(), new RuntimeColumn(name, java.sql.Types.VARCHAR, 2000));
        }
      }
    }
    return names.values().toArray(new RuntimeColumn[0]);
  }

  /** The requests of one statement: each call writes one page of rows. */
  private final class Pages {
    private final QueryStatement statement;
    private final ResultWriter writer;
    private final QueryOptions options;
    private final int limit;
    private final PageProvider provider;
    private int calls;
    private int requests;
    private boolean done;
    /** Whether the PagingMode capability claims the statement: a REST reader then pages by number. */
    private final boolean handled;

    Pages(QueryStatement statement, ResultWriter writer, QueryOptions options, int limit) {
      this.statement = statement;
      this.writer = writer;
      this.options = options;
      this.limit = limit;
      this.provider = (PageProvider) writer.getObject("pageprovider");
      StatementHandler mode = (StatementHandler) ConnectorCapabilities.capabilities.get(ConnectorProperty.PagingMode);
      // With no PagingMode capability, the statement counts as handled.
      this.handled = mode == null || mode.execute(connection, statement) == StatementHandler.RESULT_HANDLED;
    }

    /**
     * Makes the next call; false when the last page was read. A reader that pages by number sets
     * the provider's page size on its first call, which only sets paging up when it writes no rows;
     * unless the PagingMode capability claims the statement, it then makes one request.
     */
    boolean fetch() throws Exception {
      if (done) {
        return false;
      }
      // The first call carries no rows@next. With a page size of 50, after two requests it is 100.
      if (calls > 0 && provider.getPageSize() > 0) {
        writer.getInputs().set("rows@next", String.valueOf(requests * provider.getPageSize()));
      }
      int before = writer.getRows().size();
      // Cleared before each call, so a reader that sets no token ends paging.
      provider.setNextPage(null);
      next.execute(statement, options, limit);
      // A first call that only sets the page size and writes no rows is setup, not a request, so
      // the next offset stays 0.
      boolean setup = calls == 0 && provider.getPageSize() > 0 && writer.getRows().size() == before;
      calls++;
      if (!setup) {
        requests++;
      }
      // Number paging that is not handled stops after one request, even when a next token is set.
      done = StringUtil.isEmpty(provider.getNextPage()) || (!handled && provider.getPageSize() > 0 && requests > 0);
      return true;
    }
  }

  /**
   * A cursor over rows written as property sets, read by column name and converted to the
   * columns' types; when it has read them all it asks its pages for more. An input (pseudo)
   * column, or one sent only in the URI path (no select path), that the rows lack reads the
   * value the statement's criteria give it.
   */
  public static class RowCursor implements ResultCursor {
    private static final ValueConverter CONVERTER = new ValueConverter();
    private final RuntimeColumn[] columns;
    private final List<PropertySet> rows;
    private final Pages pages;
    private final java.util.HashMap<String, String> inputs = new java.util.HashMap<String, String>();
    private int position = -1;

    private RowCursor(RuntimeColumn[] columns, List<PropertySet> rows, Pages pages) {
      this.columns = columns;
      this.rows = rows;
      this.pages = pages;
    }

    /** A cursor over the rows as they are. */
    public RowCursor(RuntimeColumn[] columns, List<PropertySet> rows) {
      // Copies the list, so later changes to the caller's list do not show here.
      this(columns, new ArrayList<PropertySet>(rows), null);
    }

    @Override
    public boolean isFirst() {
      // True only before the first call to isLast.
      return position < 0;
    }

    @Override
    public boolean isLast() throws Exception {
      // Advances first, so the first call moves from -1 to row 0.
      position++;
      // Fetches until a page adds rows or paging ends; a page with no rows but a next token just
      // fetches again.
      while (position >= rows.size() && pages != null && pages.fetch()) {
      }
      return position < rows.size();
    }

    @Override
    public boolean isNull(int column) throws Exception {
      return getValue(column) == null;
    }

    @Override
    public void close() {
    }

    @Override
    public RuntimeColumn[] getColumns() {
      return columns;
    }

    @Override
    public Object getValue(int column) throws Exception {
      return getValueAt(column, columns[column].getType());
    }

    @Override
    public Object getValueAt(int column, int sqlType) throws Exception {
      // The row is read by the exact column name; the inputs are checked by the lower-cased name
      // only when the row has no value.
      String value = rows.get(position).get(columns[column].getName());
      if (value == null) {
        value = inputs.get(columns[column].getName().toLowerCase());
      }
      return value == null ? null : CONVERTER.convert(value, sqlType);
    }

    @Override
    public int getColumnCount() {
      return columns.length;
    }

    @Override
    public int getRowCount() {
      // Returns -1 while more pages may add rows; a cursor over a fixed list knows its count.
      return pages == null ? rows.size() : -1;
    }

    @Override
    public void setOptions(ReadOptions options) {
    }
  }
}
