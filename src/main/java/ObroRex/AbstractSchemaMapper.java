/*
 * Runs a SELECT against a child table by joining it to parent tables. Each JoinSpec the subclass
 * builds either adds a fixed equality to the WHERE or becomes the single parent join. With no
 * parent join, the possibly extended statement goes straight to the next stage. With one, the
 * parent rows are read first, and a cursor runs the child query once per parent row, filling join
 * columns from the parent. Procedure and parameter listing is routed through two overridable
 * describe methods.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A stage that joins child tables to their parents. For a SELECT it asks {@link #buildJoins} for
 * the table's JoinSpecs: fixed ones add {@code column = value} criteria; a parent one, unless the
 * criteria already give its columns, runs the parent query through the connection (with the
 * pass-through conditions) and then the child once per parent row, with the parent's values as
 * criteria and on the rows. Procedures and their parameters are listed through
 * {@link #describeProcedures} and {@link #describeArguments}.
 */
public abstract class AbstractSchemaMapper extends BaseMetadataConnection {
  /** Whether a join on OwnerLogin takes the connection's owner login. */
  protected boolean useOwnerFilter;
  /** The number of joins built per table (normalised name). */
  protected Map<String, Integer> resultCounts = new Hashtable<String, Integer>();

  public AbstractSchemaMapper(ConnectionInfo info, ExecutionStage next) {
    super(info, next);
  }

  /** The procedures of the schema. */
  public ProcedureMetadata[] describeProcedures(String catalog, String schema, String procedure) throws Exception {
    // Calls the superclass directly, because this class's own filterProcedures override calls back
    // here; a subclass overriding describeProcedures changes both entry points without recursion.
    return super.filterProcedures(catalog, schema, procedure);
  }

  /** The parameters of the procedure. */
  public ParameterMetadata[] describeArguments(String catalog, String schema, String procedure) throws Exception {
    return super.filterParameters(catalog, schema, procedure);
  }

  @Override
  public ProcedureMetadata[] filterProcedures(String catalog, String schema, String procedure) throws Exception {
    return describeProcedures(catalog, schema, procedure);
  }

  @Override
  public ParameterMetadata[] filterParameters(String catalog, String schema, String procedure) throws Exception {
    return describeArguments(catalog, schema, procedure);
  }

  /**
   * The context is cast to QueryStatement, so any other context type fails with
   * ClassCastException.
   */
  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    return process((QueryStatement) context, options, limit);
  }

  /** Sets up the joins of the statement's table before they are built. */
  public void initialize(SchemaContext context, MetadataRequest request) throws DataException {
  }

  /** The joins of the request's table; none by default. */
  public ArrayList<JoinSpec> buildJoins(SchemaContext context, MetadataRequest request) throws DataException {
    return new ArrayList<JoinSpec>();
  }

  /** Whether the condition is left out of the criteria handed to a parent query. */
  protected boolean shouldSkip(Comparison condition, MetadataRequest request) {
    // Default keeps every pass-through condition.
    return false;
  }

  /** Whether the comma-separated filtered columns hold the name. */
  protected boolean hasFilterOn(String columns, String name) {
    // Names are trimmed and compared case-insensitively: " Id,name" holds "id" but not "nam".
    if (columns != null) {
      for (String c : columns.split(",")) {
        if (c.trim().equalsIgnoreCase(name)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Runs the statement, joined to its parents as the table's JoinSpecs say. */
  public ResultCursor process(QueryStatement statement, QueryOptions options, int limit) throws Exception {
    SqlStatement s = statement.getParsedQuery().getStatement();
    TableName table = statement.getTableName();
    // A non-SELECT, a missing table, or a table without a schema skips joining entirely.
    if (!(s instanceof SelectStatement) || table == null || StringUtil.isEmpty(table.getSchema())) {
      return next.execute(statement, options, limit);
    }
    SelectStatement select = (SelectStatement) s;
    List<Comparison> criteria = new ArrayList<Comparison>();
    // Only comparisons reachable through AND are collected; anything under OR or NOT is ignored
    // here but still stays in the WHERE.
    flatten(select.getWhere(), criteria);
    StringBuilder filtered = new StringBuilder();
    for (Comparison c : criteria) {
      // Only "column = literal" marks a column as filtered: "a = 'x' AND b > 3 AND c = 'y'" gives
      // "a,c".
      if (c.getOperator() == Operator.EQUAL && c.getRight() instanceof Literal) {
        filtered.append(filtered.length() == 0 ? "" : ",").append(c.getColumnName());
      }
    }
    MetadataRequest request = new MetadataRequest(table.getCatalog(), table.getSchema(), table.getName(), filtered.toString());
    SchemaContext context = new SchemaContext(select.getWhere());
    initialize(context, request);
    FilterExpression where = select.getWhere();
    JoinSpec parent = null;
    for (JoinSpec join : buildJoins(context, request)) {
      // Only the first join column is checked, so every JoinSpec needs at least one column.
      String column = join.getColumns()[0];
      if (join.getParentTable() == null) {
        // A fixed join on a column the query already pins with an equality adds nothing.
        if (hasFilterOn(request.getColumn(), column)) {
          continue;
        }
        Comparison fixed = join.getFilter();
        if (fixed == null) {
          // Without a fixed filter, the value is read from the existing WHERE for the source
          // column, falling back to the owner login; if none is found, no criterion is added.
          String value = valueOf(where, join.getSourceColumn());
          fixed = value == null ? null : equal(column, value);
        }
        where = and(where, fixed);
      } else if (parent == null && !filtersAll(request, join)) {
        parent = join;
      }
    }
    if (parent == null) {
      QueryStatement q = child(statement, select, where);
      ResultCursor cursor = next.execute(q, options, limit);
      // When child() prepared a new statement, the SortedPrefix mark the next stage sets lands on
      // that copy, so it is copied back for the caller.
      if (q.getOptions().containsKey("SortedPrefix")) {
        statement.getOptions().put("SortedPrefix", q.getOptions().get("SortedPrefix"));
      }
      return cursor;
    }
    FilterExpression parentWhere = parent.getFilter();
    // Each criterion on a pass-through column is re-targeted to the parent's matching column and
    // keeps its operator and right side; e.g. "region = 'EU'" becomes "parent_region = 'EU'" if
    // parentColumnOf maps it that way.
    for (Comparison c : criteria) {
      for (String p : parent.getPassThrough()) {
        if (p.equalsIgnoreCase(c.getColumnName()) && !shouldSkip(c, request)) {
          parentWhere = and(parentWhere, new Comparison(new ColumnReference(parent.parentColumnOf(p)), c.getOperator(), c.getRight()));
        }
      }
    }
    SelectStatement parentQuery = new SelectStatement(null);
    ParameterList<Element> columns = new ParameterList<Element>();
    for (String c : parent.getColumns()) {
      columns.add(new ColumnReference(parent.parentColumnOf(c)));
    }
    parentQuery.setSelectList(columns);
    parentQuery.setFrom(TableReference.of(table.getCatalog(), table.getSchema(), parent.getParentTable()).build());
    parentQuery.setWhere(parentWhere);
    // All parent rows are read up front, before any child row is fetched.
    PropertySet[] parents = MetadataHelper.readRecords(new SourceLocation(parentQuery), connection);
    RuntimeColumn[] own = ConnectionUtil.getColumnConfig(connection, table.getCatalog(), table.getSchema(), table.getName())
        .getColumns();
    // The cursor reports the child table's configured columns, not the statement's select list.
    return new JoinCursor(statement, select, where, parent, parents, own, options, limit);
  }

  /** A statement like the given one with other criteria, carrying its marks. */
  private QueryStatement child(QueryStatement statement, SelectStatement select, FilterExpression where) throws Exception {
    // Identity check: an unchanged WHERE reuses the original statement and skips a new prepare.
    if (where == select.getWhere()) {
      return statement;
    }
    SelectStatement copy = new SelectStatement(null);
    copy.setSelectList(select.getSelectList());
    // The copy keeps only the first FROM table, along with the select list and ORDER BY.
    copy.setFrom(select.getTables().get(0));
    copy.setWhere(where);
    copy.setOrderBy(select.getOrderBy());
    QueryStatement q = next.prepare(new TableSource(new SourceLocation(copy), 1));
    // Copying the options carries the original statement's marks onto the prepared copy.
    q.getOptions().putAll(statement.getOptions());
    return q;
  }

  private static boolean filtersAll(MetadataRequest request, JoinSpec join) {
    for (String c : join.getColumns()) {
      boolean found = false;
      // An empty filtered list splits to nothing, so any join with columns counts as not covered.
      for (String f : StringUtil.isEmpty(request.getColumn()) ? new String[0] : request.getColumn().split(",")) {
        found |= f.equalsIgnoreCase(c);
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  private String valueOf(FilterNode where, String column) throws DataException {
    String value = ConnectionUtil.readFilter(where, column);
    // The owner login fallback applies only when useOwnerFilter is set and the WHERE gives no
    // value; the connection setting is preferred, else the connection property.
    if (value == null && useOwnerFilter && "OwnerLogin".equalsIgnoreCase(column)) {
      value = StringUtil.ifEmpty((String) ConnectionUtil.getSetting(connection.getSettings(), "OwnerLogin"),
          connection.getProperty("OwnerLogin"));
    }
    return value;
  }

  private static Comparison equal(String column, String value) {
    return new Comparison(new ColumnReference(column), Operator.EQUAL, new Literal(ValueType.STRING, value));
  }

  /**
   * Either side may be null: and(null, x) is x and and(w, null) is w, so criteria can be built up
   * starting from null.
   */
  private static FilterExpression and(FilterExpression where, FilterExpression more) {
    if (more == null) {
      return where;
    }
    return where == null ? more : new BinaryCondition(where, LogicalOperator.And, more);
  }

  private static void flatten(FilterNode where, List<Comparison> found) {
    if (where instanceof LogicalExpression && ((LogicalExpression) where).getOperator() == LogicalOperator.And) {
      flatten(((LogicalExpression) where).getLeft(), found);
      flatten(((LogicalExpression) where).getRight(), found);
    } else if (where instanceof Comparison) {
      found.add((Comparison) where);
    }
  }

  /** The child's rows for each parent row in turn, with the parent's values on them. */
  private final class JoinCursor implements ResultCursor {
    /**
     * One child cursor is open at a time; parent is the index of the parent row it was run for.
     */
    private final QueryStatement statement;
    private final SelectStatement select;
    private final FilterExpression where;
    private final JoinSpec join;
    private final PropertySet[] parents;
    private final RuntimeColumn[] columns;
    private final QueryOptions options;
    private final int limit;
    private int parent = -1;
    private ResultCursor current;
    private boolean started;

    JoinCursor(QueryStatement statement, SelectStatement select, FilterExpression where, JoinSpec join, PropertySet[] parents,
        RuntimeColumn[] columns, QueryOptions options, int limit) {
      this.statement = statement;
      this.select = select;
      this.where = where;
      this.join = join;
      this.parents = parents;
      this.columns = columns;
      this.options = options;
      this.limit = limit;
    }

    @Override
    public boolean isFirst() {
      // True until isLast is first called.
      return !started;
    }

    @Override
    public boolean isLast() throws Exception {
      // Works as "advance": it returns true while the current child cursor's own isLast yields a
      // row, and otherwise closes it and runs the child for the next parent row.
      started = true;
      while (current == null || !current.isLast()) {
        if (current != null) {
          current.close();
          current = null;
        }
        // Starting from -1, the first call moves to parent 0; past the last parent it returns
        // false.
        if (++parent >= parents.length) {
          return false;
        }
        FilterExpression criteria = where;
        for (String c : join.getColumns()) {
          String value = parents[parent].get(join.parentColumnOf(c));
          // A parent row with a null value in any join column is skipped without running the
          // child.
          if (value == null) {
            criteria = null;
            break;
          }
          criteria = and(criteria, equal(c, value));
        }
        if (criteria != null) {
          // Each child run gets the full limit, so the limit applies per parent row, not across
          // the whole cursor.
          current = next.execute(child(statement, select, criteria), options, limit);
        }
      }
      return true;
    }

    @Override
    public boolean isNull(int column) throws Exception {
      return getValue(column) == null;
    }

    /**
     * Only the open child cursor is closed; parent rows are plain in-memory records.
     */
    @Override
    public void close() throws Exception {
      if (current != null) {
        current.close();
      }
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
      String name = columns[column].getName();
      // Reads by name from the current child cursor, so this is valid only after isLast has
      // returned true.
      Object value = current.getValue(name);
      for (String c : join.getColumns()) {
        // A join column the child leaves null takes the parent row's value, converted to the
        // requested SQL type.
        if (value == null && c.equalsIgnoreCase(name)) {
          value = new ValueConverter().convert(parents[parent].get(join.parentColumnOf(c)), sqlType);
        }
      }
      return value;
    }

    @Override
    public int getColumnCount() {
      return columns.length;
    }

    @Override
    public int getRowCount() {
      // -1: the row count is not known ahead of time.
      return -1;
    }

    @Override
    public void setOptions(ReadOptions options) {
    }
  }
}
