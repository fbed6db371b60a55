/*
 * Runs a connection's statements as the first stage of a chain of ExecutionStage objects. execute
 * sorts each statement into one of five routes: a schema-only query, a SELECT evaluated here, a
 * write of a served table, a #TEMP statement for the store behind the settings' default
 * connection, or a statement handed to the next stage. select runs each query level: it reads FROM
 * items through from, scan and a join operator, then filters, groups, projects, de-duplicates,
 * sorts and slices in memory; derived tables re-enter select with the enclosing binder and frame.
 * write splits INSERT, UPDATE and DELETE into one statement per row or per key set and merges the
 * answers. The only instance state is the context and the next stage, both fixed at construction;
 * with no next stage, catalogue calls give empty arrays and served statements fail.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The engine, the outermost stage. It runs SELECT itself: one scan per FROM table (a
 * {@code SELECT *} with the table's equality conditions, sent to the next stage, or for
 * {@code X#TEMP} to the connection's temp store with the suffix stripped), then joins, WHERE,
 * GROUP BY with aggregates, HAVING, projection, DISTINCT, UNION, ORDER BY and LIMIT/OFFSET on
 * the client. A one-table scan carries the ORDER BY, which the stage may begin to sort; its rows
 * are read as needed, so a LIMIT stops the reading. INSERT, CREATE, DROP and TRUNCATE of #TEMP
 * tables go to the temp store with their values evaluated; other statements go to the next stage.
 * Catalogue calls are passed on.
 */
public class ExecutionPipeline implements ExecutionStage {
  /**
   * isTemp matches this suffix at the end of a name, ignoring case. strip cuts exactly its length,
   * so "Cache#temp" becomes "Cache".
   */
  private static final String TEMP_SUFFIX = "#TEMP";
  /**
   * Shared by instance and static methods to turn OFFSET and LIMIT values into longs and projected
   * values into their column types.
   */
  private static final ValueConverter CONVERTER = new ValueConverter();
  /**
   * Gives describe the default precision and display size of computed columns.
   */
  private static final LimitProvider LIMITS = new QueryLimits(null);
  /** The operators of the comparisons a served table's scan is given besides its equalities. */
  private static final Set<Operator> PUSHED = new HashSet<Operator>(Arrays.asList(Operator.EQUAL, Operator.NOT_EQUAL,
      Operator.BIGGER, Operator.BIGGER_EQUAL, Operator.SMALLER, Operator.SMALLER_EQUAL));
  /**
   * Upper-case names; isAggregate upper-cases a call's name with the root locale before looking it
   * up, so count(*) matches.
   */
  private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "SUM", "MIN", "MAX",
      "AVG", "STRING_AGG", "VAR"));
  /** The normalisation rules, applied to select items and call arguments before binding. */
  private static final NodeTransformer[] TRANSFORMERS = {new VariableNodeCopier()};

  private final ConnectionContext context;
  /**
   * Null when no stage serves tables. next(s) then throws, and catalogue calls return empty
   * results.
   */
  private final ExecutionStage next;

  public ExecutionPipeline(ConnectionInfo context, ExecutionStage next) {
    // The ConnectionInfo passed in must also be a ConnectionContext, or this cast throws
    // ClassCastException.
    this.context = (ConnectionContext) context;
    this.next = next;
  }

  ConnectionContext getContext() {
    return context;
  }

  LogWriter getLogger() {
    return context.getLogger();
  }

  /**
   * A FunctionCallNode is never counted as an aggregate here, even under a listed name. keepsRows
   * and isConstant therefore test for it separately.
   */
  static boolean isAggregate(FunctionCallExpression call) {
    return !(call instanceof FunctionCallNode) && AGGREGATES.contains(call.getName().toUpperCase(Locale.ROOT));
  }

  /**
   * A null name is never temp, and the test ignores case, so "x#Temp" counts.
   */
  private static boolean isTemp(String name) {
    return name != null && name.toUpperCase(Locale.ROOT).endsWith(TEMP_SUFFIX);
  }

  /**
   * Only for names isTemp accepts; the catalog and schema are kept.
   */
  private static TableName strip(TableName t) {
    String n = t.getName();
    return TableName.builder(t.getCatalog(), t.getSchema(), n.substring(0, n.length() - TEMP_SUFFIX.length())).build();
  }

  /**
   * Looked up on each call from the connection's settings; every #TEMP read and write goes to this
   * stage.
   */
  private ExecutionStage temp() {
    return context.getSettings().getDefaultConnection();
  }

  /**
   * The message names a stored procedure for a QueryCall and a table otherwise, so s must carry a
   * table name; scan(TableName) builds one for reads.
   */
  private ExecutionStage next(SqlStatement s) throws DataException {
    if (next == null)
      throw new DataException((s instanceof QueryCall ? "The stored procedure [" : "The table [")
          + s.getTableName().getName() + "] is not served by this connection.");
    return next;
  }

  @Override
  public ResultCursor execute(QueryStatement statement, QueryOptions binds, int fetchSize) throws Exception {
    // The order of the tests matters. Schema-only SELECTs come first, then any SELECT, then writes
    // of served tables, then statements on no #TEMP table, which are passed on, and last the #TEMP
    // statements.
    SqlStatement s = statement.getParsedQuery().getStatement();
    // getProperty returns the false default it is given here, so this test passes and each
    // schema-only SELECT goes to SchemaQueryExecutor.
    if (s instanceof SelectStatement && StatementClassifier.isSchemaOnlyQuery((SelectStatement) s)
        && !getProperty(ConnectorProperty.SupportSchemaOnlyQuery, false)) {
      SchemaQueryExecutor schema = new SchemaQueryExecutor();
      schema.engine = this;
      schema.statement = statement;
      schema.values = binds;
      schema.fetchSize = fetchSize;
      schema.initialize();
      return schema.executeWithSchema();
    }
    // A top-level SELECT has no outer binder or frame, and gets a fresh evaluator over the bind
    // values.
    if (s instanceof SelectStatement)
      return select((SelectStatement) s, null, new QueryEvaluator(this, binds), null);
    TableName table = s.getTableName();
    // INSERT, UPDATE and DELETE of served tables are rewritten here. Other statements on served
    // tables, such as CREATE, go on unchanged.
    if (table != null && !isTemp(table.getName())
        && (s instanceof InsertStatement || s instanceof UpdateStatement || s instanceof DeleteStatement))
      return write(s, binds);
    // Statements without a table also go to the next stage as they are.
    if (table == null || !isTemp(table.getName()))
      return next(s).execute(statement, binds, fetchSize);
    // From here the statement names a #TEMP table, and the store sees it under the stripped name.
    TableName name = strip(table);
    SqlStatement sent;
    // An INSERT into #TEMP has its values evaluated here first, by insertTemp.
    if (s instanceof InsertStatement)
      return insertTemp((InsertStatement) s, name, binds);
    if (s instanceof CreateTableStatement) {
      CreateTableStatement c = (CreateTableStatement) s;
      // CREATE keeps IF NOT EXISTS and its column definitions, moved to the stripped name.
      sent = new CreateTableStatement(name, c.isIfNotExists(), (ParameterList<ColumnDefinition>) c.getColumnDefinitions());
    } else if (s instanceof DropTableStatement || s instanceof TruncateTableStatement) {
      // DROP and TRUNCATE fail when the store lists no columns for the stripped table.
      requireTemp(name, table);
      sent = s instanceof DropTableStatement ? new DropTableStatement(name) : new TruncateTableStatement(name);
    } else {
      // UPDATE, DELETE and any other operation on a #TEMP table end here, because the write route
      // above excludes temp tables.
      throw new DataException(s.getOperation() + " is not supported on the temporary table [" + table.getName() + "].");
    }
    // The answer is a single count: the rows the store reported for the one sent statement.
    return new CountResultBuilder(context, null).setCount(run(temp(), sent, binds)).build();
  }

  /**
   * Runs one rewritten statement on a stage and returns its row count, closing the cursor and then
   * the prepared statement.
   */
  private int run(ExecutionStage stage, SqlStatement s, QueryOptions binds) throws Exception {
    QueryStatement q = stage.prepare(new TableSource(new SourceLocation(s), 1));
    ResultCursor c = stage.execute(q, binds, 0);
    int count = c.getRowCount();
    c.close();
    q.close();
    return count;
  }

  /**
   * A table exists when the store lists at least one column for it. The error shows the name as
   * written, suffix included.
   */
  private void requireTemp(TableName stripped, TableName table) throws Exception {
    if (temp().getColumns(stripped.getCatalog(), stripped.getSchema(), stripped.getName(), null).length == 0)
      throw new DataException("The table [" + table.getName() + "] does not exist.");
  }

  /** Inserts each row of values (evaluated here, so the store sees literals) as its own INSERT. */
  private ResultCursor insertTemp(InsertStatement insert, TableName name, QueryOptions binds) throws Exception {
    QueryEvaluator evaluator = new QueryEvaluator(this, binds);
    List<String> columns = insert.getColumnNames();
    // Without a column list, the store's columns are used in their listed order. An empty list
    // means the table is unknown, and the message asks for named columns.
    if (columns == null) {
      columns = new ArrayList<String>();
      for (RuntimeColumn c : temp().getColumns(name.getCatalog(), name.getSchema(), name.getName(), null))
        columns.add(c.getName());
      if (columns.isEmpty())
        throw new DataException("The table [" + insert.getTableName().getName()
            + "] does not exist; name the columns to create it with the INSERT.");
    }
    List<List<Object>> rows = new ArrayList<List<Object>>();
    // For INSERT ... SELECT, the query runs at the top level and each row's values are copied by
    // position.
    if (insert.getQuery() != null) {
      for (DataRow r : select(insert.getQuery(), null, evaluator, null).rows) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < r.size(); i++)
          values.add(r.get(i));
        rows.add(values);
      }
    } else {
      // VALUES rows are evaluated against an empty frame with no binder, so they have no row to
      // read from.
      QueryEvaluator.Frame none = new QueryEvaluator.Frame(new DataRow(new Object[0]), null, null);
      for (ParameterList<Element> row : insert.getRows()) {
        List<Object> values = new ArrayList<Object>();
        for (Element e : row)
          values.add(evaluator.evaluate(e.getExpression(), none));
        rows.add(values);
      }
    }
    int count = 0;
    for (List<Object> values : rows) {
      // Each row must give exactly one value per column. For example, 3 values for 2 columns
      // fails, and the rows before it have already been inserted.
      if (values.size() != columns.size())
        throw new DataException("The INSERT gives " + values.size() + " values for " + columns.size() + " columns.");
      ParameterList<Element> assigned = new ParameterList<Element>();
      // Values become typed literals through literal, so the store receives constants, not
      // expressions.
      for (int i = 0; i < values.size(); i++)
        assigned.add(new SpecialElement(columns.get(i), literal(values.get(i))));
      // One INSERT is sent per row, and the count is the sum of the counts the store reports.
      count += run(temp(), new InsertStatement(name, assigned), binds);
    }
    return new CountResultBuilder(context, null).setCount(count).build();
  }

  /**
   * An INSERT, UPDATE or DELETE of a served table, its values evaluated here: each row of values
   * goes to the stage as its own statement; an UPDATE or DELETE whose WHERE is not all
   * {@code column = value} with every key column (info:iskey) first selects the keys and goes
   * once per row, by its keys. The rows the stage answers (the objects written) are the result.
   */
  private ResultCursor write(SqlStatement s, QueryOptions binds) throws Exception {
    // Values are evaluated once here against an empty frame; what the stage receives are literals.
    QueryEvaluator evaluator = new QueryEvaluator(this, binds);
    QueryEvaluator.Frame none = new QueryEvaluator.Frame(new DataRow(new Object[0]), null, null);
    TableName table = s.getTableName();
    List<SqlStatement> sent = new ArrayList<SqlStatement>();
    // Checked before any rewriting. A statement that reads a #TEMP table and goes to a REST
    // endpoint is passed whole, without the engine evaluating its rows.
    if (FilterUtils.getTempTableName(new SourceLocation(s).getRoot()) != null
        && GitHubApiUtils.getEndpointTypeForOperation(context, table, s.getOperation()) == EndpointType.REST) {
      // a REST write reads the #TEMP table's rows itself (ApiQueryExecutor), one request a row
      QueryStatement q = next(s).prepare(new TableSource(new SourceLocation(s), 1));
      return next(s).execute(q, binds, 0);
    }
    if (s instanceof InsertStatement) {
      InsertStatement insert = (InsertStatement) s;
      List<ParameterList<Element>> rows = insert.getRows();
      if (insert.getQuery() != null) {
        // one write per row the SELECT gives (such as a #TEMP table's), by the listed columns
        rows = new ArrayList<ParameterList<Element>>();
        for (DataRow r : select(insert.getQuery(), null, evaluator, null).rows) {
          ParameterList<Element> row = new ParameterList<Element>();
          // Values pair with the INSERT's column names by position. Extra values are dropped, and
          // with no names each row is left empty.
          for (int i = 0; i < r.size() && insert.getColumnNames() != null && i < insert.getColumnNames().size(); i++)
            row.add(new SpecialElement(insert.getColumnNames().get(i), literal(r.get(i))));
          rows.add(row);
        }
      }
      for (ParameterList<Element> row : rows) {
        // Each row becomes its own INSERT, and an UPSERT stays an upsert row by row.
        InsertStatement one = new InsertStatement(table, s.getOperation() == SqlOperation.UPSERT, null);
        one.getRows().add(evaluated(row, evaluator, none));
        sent.add(one);
      }
    } else {
      // To find the rows to change, the key columns come from the next stage's column list, as
      // those marked isKey.
      FilterExpression where = s instanceof UpdateStatement ? ((UpdateStatement) s).getWhere() : ((DeleteStatement) s).getWhere();
      List<String> keys = new ArrayList<String>();
      for (RuntimeColumn c : next(s).getColumns(table.getCatalog(), table.getSchema(), table.getName(), null))
        if (c.isKey())
          keys.add(c.getName());
      List<FilterExpression> conditions = new ArrayList<FilterExpression>();
      // Only top-level AND conjuncts are considered; a WHERE joined by OR stays one conjunct and
      // fails the test below.
      split(where, conditions);
      Set<String> given = new HashSet<String>();
      FilterExpression byKeys = null;
      for (FilterExpression c : conditions) {
        // Any conjunct that is not column = literal drops all equalities gathered so far, so the
        // keys must then be selected first. For example, WHERE id = 5 AND name LIKE 'a%' gives no
        // byKeys.
        if (!(c instanceof Comparison) || ((Comparison) c).getOperator() != Operator.EQUAL
            || !(((Comparison) c).getLeft() instanceof ColumnReference) || !(((Comparison) c).getRight() instanceof Literal)) {
          given.clear();
          byKeys = null;
          break;
        }
        given.add(((Comparison) c).getColumnName().toLowerCase(Locale.ROOT));
        // byKeys rebuilds the equalities with their literals evaluated, joined by AND in WHERE
        // order.
        byKeys = and(byKeys, ((Comparison) c).getColumnName(), evaluator.evaluate(((Comparison) c).getRight(), none));
      }
      List<FilterExpression> targets = new ArrayList<FilterExpression>();
      // keyed holds when the table has keys and WHERE equates every one of them, ignoring case.
      // Equalities on other columns are allowed and stay in byKeys.
      boolean keyed = !keys.isEmpty();
      for (String k : keys)
        keyed &= given.contains(k.toLowerCase(Locale.ROOT));
      // Keyed: a single statement with the evaluated WHERE is sent, with no read first.
      if (keyed) {
        targets.add(byKeys);
      } else {
        // Without key columns no row can be named, so the write fails before anything is sent.
        if (keys.isEmpty())
          throw new DataException("The table [" + table.getName() + "] has no key columns to find the rows to change.");
        // Otherwise the engine runs SELECT of the keys FROM the table WHERE the original condition
        // through its own select. Conditions the stage cannot take are therefore still evaluated
        // here.
        SelectStatement select = new SelectStatement(null);
        for (String k : keys)
          select.getSelectList().add(new ColumnReference(k));
        select.setFrom(TableReference.of(table.getCatalog(), table.getSchema(), table.getName()).build());
        select.setWhere(where);
        // a REST endpoint may need the other columns WHERE equates (a team's organization and slug)
        FilterExpression carried = GitHubApiUtils.getEndpointTypeForOperation(context, table, s.getOperation()) == EndpointType.REST ? byKeys : null;
        // Each selected row gives one target: key = value for each key, read by position since the
        // select list is just the keys. Example: keys [id], WHERE owner = 'a' AND name = 'b',
        // REST. Each target is then owner = 'a' AND name = 'b' AND id = that row's id.
        for (DataRow r : select(select, null, evaluator, null).rows) {
          FilterExpression w = carried;
          for (int i = 0; i < keys.size(); i++)
            if (carried == null || !given.contains(keys.get(i).toLowerCase(Locale.ROOT)))
              w = and(w, keys.get(i), r.get(i));
          targets.add(w);
        }
      }
      // UPDATE values are evaluated once, before the targets, so every target gets the same
      // literals; a DELETE has none.
      ParameterList<Element> values = s instanceof UpdateStatement ? evaluated(((UpdateStatement) s).getValues(), evaluator, none) : null;
      for (FilterExpression w : targets)
        sent.add(values != null ? new UpdateStatement(table, values, w) : new DeleteStatement(table, w));
    }
    // The answers of all sent statements are merged. The result columns are the union of their
    // names, ignoring case, in first-seen order.
    List<RuntimeColumn> columns = new ArrayList<RuntimeColumn>();
    List<java.util.Map<String, Object>> written = new ArrayList<java.util.Map<String, Object>>();
    for (SqlStatement one : sent) {
      QueryStatement q = next(s).prepare(new TableSource(new SourceLocation(one), 1));
      ResultCursor c = next(s).execute(q, binds, 0);
      RuntimeColumn[] own = c.getColumns();
      for (RuntimeColumn col : own)
        if (columns.stream().noneMatch(k -> k.getName().equalsIgnoreCase(col.getName())))
          columns.add(col);
      // isLast() returning true is read as a row being current, the same reading ScanRows.has
      // uses. Each row is kept by column name, ignoring case.
      while (c.isLast()) {
        java.util.Map<String, Object> row = new java.util.TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < own.length; i++)
          row.put(own[i].getName(), c.getValue(i));
        written.add(row);
      }
      c.close();
      q.close();
    }
    // A row lacking a column that another answer had gets null in that position.
    List<DataRow> rows = new ArrayList<DataRow>();
    for (java.util.Map<String, Object> row : written) {
      Object[] values = new Object[columns.size()];
      for (int i = 0; i < values.length; i++)
        values[i] = row.get(columns.get(i).getName());
      rows.add(new DataRow(values));
    }
    // The result is the set of rows the stage answered, not an update count. It has no rows when
    // the stage answered none.
    return new MetadataResultCursor(columns.toArray(new RuntimeColumn[0]), rows);
  }

  /** The items with their values evaluated to literals. */
  private static ParameterList<Element> evaluated(ParameterList<Element> items, QueryEvaluator evaluator,
      QueryEvaluator.Frame none) throws Exception {
    // Names keep their order, and each value is evaluated once into a typed literal.
    ParameterList<Element> assigned = new ParameterList<Element>();
    for (Element e : items)
      assigned.add(new SpecialElement(e.getName(), literal(evaluator.evaluate(e.getExpression(), none))));
    return assigned;
  }

  /**
   * Appends column = literal(value) under AND; with no left side, the comparison stands alone.
   */
  private static FilterExpression and(FilterExpression where, String column, Object value) {
    Comparison c = new PathQueryItem(new ColumnReference(column), Operator.EQUAL, literal(value));
    return where == null ? c : new AndFilterNode(where, c);
  }

  /**
   * null gives the null literal and a Boolean a BOOLEAN literal. Any other Number gives a NUMBER
   * literal and anything else a STRING literal, both holding Literal.format's text of the value.
   */
  private static Literal literal(Object value) {
    if (value == null)
      return Literal.nullLiteral();
    if (value instanceof Boolean)
      return new TypedValue(ValueType.BOOLEAN, value);
    ValueType type = value instanceof Number ? ValueType.NUMBER : ValueType.STRING;
    return new TypedValue(type, Literal.format(value, null, null, null));
  }

  /**
   * Runs a SELECT (with its UNION parts) at one query level; {@code outerBinder} and {@code outer}
   * are the enclosing level's, for correlated subqueries.
   */
  MetadataResultCursor select(SelectStatement head, QueryBinder outerBinder, QueryEvaluator evaluator,
      QueryEvaluator.Frame outer) throws Exception {
    // countOf answers a bare COUNT(*) first and returns null for anything else.
    MetadataResultCursor counted = countOf(head, evaluator, outer);
    if (counted != null)
      return counted;
    // The rewrite replaces head, so the ORDER BY, OFFSET and LIMIT below are read from the
    // rewritten statement.
    SelectStatement expanded = expandConstants(head);
    if (expanded != null)
      head = expanded;
    List<SortItem> order = head.getOrderBy();
    // An empty row with only the outer frame, for values that do not depend on a row of this
    // level.
    QueryEvaluator.Frame none = new QueryEvaluator.Frame(new DataRow(new Object[0]), null, outer);
    // OFFSET defaults to 0 and LIMIT to -1, meaning no limit; 0 is the default passed to toLong.
    int offset = head.getOffset() == null ? 0 : (int) CONVERTER.toLong(evaluator.evaluate(head.getOffset(), none), 0);
    long limit = head.getLimit() == null ? -1 : CONVERTER.toLong(evaluator.evaluate(head.getLimit(), none), 0);
    // one table whose rows keep their order up to the projection: its scan is given the ORDER BY
    // and, with a LIMIT and no DISTINCT, its rows are read only as far as the LIMIT needs
    boolean keepsOrder = head.getUnion() == null && head.getGroupBy().isEmpty() && head.getHaving() == null
        && head.getTables().size() == 1 && !head.getTables().get(0).isJoin();
    // A select item or ORDER BY key holding an aggregate or window call clears keepsOrder, because
    // grouping replaces the scanned rows.
    for (Element e : head.getSelectList())
      keepsOrder &= keepsRows(e);
    for (SortItem item : order)
      keepsOrder &= keepsRows(item.getExpression());
    // limited means reading may stop once enough rows are projected. For example, SELECT * FROM t
    // ORDER BY a LIMIT 10 OFFSET 5, sorted by a at the stage, needs 15 rows.
    boolean limited = keepsOrder && limit >= 0 && !head.isDistinct();
    RuntimeColumn[] columns = null;
    List<DataRow> result = new ArrayList<DataRow>();
    // Set when any part bound a column of an enclosing query; handed to the caller on the cursor.
    boolean correlated = false;
    // True when the previous part ended with a plain UNION, so the running result is de-duplicated
    // after this part is added.
    boolean distinctSoFar = false;
    // How many leading ORDER BY keys the last part's scan came sorted by; sort reads it.
    int sorted = 0;
    // Each UNION part runs with its own binder under the outer one. Only head's ORDER BY, LIMIT
    // and OFFSET apply to the whole.
    for (SelectStatement part = head; part != null; part = part.getUnion()) {
      QueryBinder binder = new QueryBinder(outerBinder);
      // The pushable ORDER BY items go to the scan only when keepsOrder holds; otherwise the scan
      // gets an empty list.
      List<DataRow> scanned = from(part, binder, evaluator, outer, keepsOrder ? pushable(head) : new ParameterList<SortItem>(), limited);
      List<DataRow> rows = scanned;
      sorted = scanned instanceof ScanRows ? ((ScanRows) scanned).sorted : 0;
      // needed is offset + limit, capped at Integer.MAX_VALUE, and is set only when the scan
      // sorted by every ORDER BY key; -1 reads everything. For example, 1 sorted key out of 2
      // gives -1, because later rows may still sort earlier.
      int needed = limited && sorted == order.size() ? (int) Math.min(Integer.MAX_VALUE, Math.max(offset, 0) + limit) : -1;
      if (part.getWhere() != null) {
        // WHERE is bound once the FROM columns are in the binder. It is filtered with needed, so a
        // lazy scan can stop early.
        binder.bind(part.getWhere());
        rows = filter(rows, part.getWhere(), evaluator, binder, outer, needed);
      }
      // Select items are normalized before * is expanded and the items are bound.
      normalize(part.getSelectList());
      ParameterList<Element> items = binder.expand(part.getSelectList());
      binder.bindAll(items);
      // Sort keys are resolved once, for the head part only; later parts resolve them row by row
      // with union true.
      int[] keyColumn = new int[part == head ? order.size() : 0];
      FilterNode[] keyExpression = new FilterNode[keyColumn.length];
      for (int k = 0; k < keyColumn.length; k++) {
        // A key naming a select position or alias reads that output column. Otherwise it is an
        // expression, with aliases replaced, bound and evaluated on the row.
        keyColumn[k] = sortColumn(order.get(k).getExpression(), items, head.getUnion() != null);
        if (keyColumn[k] < 0) {
          keyExpression[k] = replaceAliases(order.get(k).getExpression(), items, binder);
          binder.bind(keyExpression[k]);
        }
      }
      // HAVING may name select aliases; they are replaced by the items they stand for before
      // binding.
      FilterNode having = replaceAliases(part.getHaving(), items, binder);
      binder.bind(having);
      binder.bindAll(part.getGroupBy());
      // Aggregates are gathered from the items, HAVING and the sort expressions, each once by
      // equals. Any aggregate or any GROUP BY turns the rows into groups.
      List<FunctionCallExpression> aggregates = new ArrayList<FunctionCallExpression>();
      for (Element e : items)
        collectAggregates(e, aggregates);
      collectAggregates(having, aggregates);
      for (FilterNode k : keyExpression)
        collectAggregates(k, aggregates);
      if (!aggregates.isEmpty() || !part.getGroupBy().isEmpty())
        rows = GroupingOperator.group(rows, part.getGroupBy(), aggregates, binder.width(), evaluator, binder, outer);
      // HAVING filters the grouped rows with no limit.
      if (having != null)
        rows = filter(rows, having, evaluator, binder, outer, -1);
      rows = FunctionExpression.computeAll(rows, items, keyExpression, evaluator, binder, outer, context);
      // The first part fixes the result columns. Later parts must only match their count, and
      // their values are converted to the first part's types.
      if (columns == null) {
        columns = new RuntimeColumn[items.size()];
        for (int i = 0; i < items.size(); i++)
          columns[i] = describe(items.get(i), i, binder);
      } else if (columns.length != items.size()) {
        throw new DataException("The parts of a UNION must select the same number of columns.");
      }
      List<DataRow> projected = new ArrayList<DataRow>();
      // Projection stops at needed rows when that is set, reading a lazy scan only as far as this.
      // Each output row holds the items, followed by one value per ORDER BY key.
      for (int r = 0; projected.size() != needed && more(rows, r); r++) {
        DataRow row = rows.get(r);
        QueryEvaluator.Frame f = new QueryEvaluator.Frame(row, binder, outer);
        Object[] out = new Object[items.size() + order.size()];
        for (int i = 0; i < items.size(); i++)
          out[i] = CONVERTER.convert(evaluator.evaluate(items.get(i), f), columns[i].getType());
        for (int k = 0; k < order.size(); k++) {
          int c = part == head ? keyColumn[k] : sortColumn(order.get(k).getExpression(), items, true);
          // A key naming an output column copies that value; otherwise its expression is evaluated
          // on the source row.
          out[items.size() + k] = c >= 0 ? out[c] : evaluator.evaluate(keyExpression[k], f);
        }
        projected.add(new DataRow(out));
      }
      // The scan is closed once the part is projected, even when rows were left unread.
      if (scanned instanceof ScanRows)
        ((ScanRows) scanned).close();
      // SELECT DISTINCT compares only the select columns, ignoring the trailing sort keys.
      if (part.isDistinct())
        projected = distinct(projected, items.size());
      result.addAll(projected);
      // After a plain UNION the whole running result is de-duplicated; UNION ALL leaves it as it
      // is.
      if (distinctSoFar)
        result = distinct(result, items.size());
      distinctSoFar = part.getUnion() != null && !part.isUnionAll();
      correlated |= binder.isCorrelated();
    }
    // Sorting uses the trailing key values, and the last part's sorted count tells how many keys
    // are already in order.
    if (!order.isEmpty())
      result = sort(result, columns.length, order, sorted, evaluator);
    int end = result.size();
    // end is the smaller of the size and offset + limit. For example, 30 rows with OFFSET 5 LIMIT
    // 10 keep rows 5 to 14.
    if (head.getLimit() != null)
      end = (int) Math.min(end, (long) offset + limit);
    List<DataRow> rows = new ArrayList<DataRow>();
    for (int i = Math.max(offset, 0); i < end; i++)
      rows.add(new DataRow(Arrays.copyOf(toArray(result.get(i)), columns.length)));
    MetadataResultCursor cursor = new MetadataResultCursor(columns, rows);
    cursor.correlated = correlated;
    return cursor;
  }

  /**
   * A bare {@code SELECT COUNT(*)} of one served table whose conditions are all {@code column =
   * value}: the count the stage gives in a COUNT column (GraphQL's totalCount), asked with those
   * conditions; null for other SELECTs or when the stage gives rows instead.
   */
  private MetadataResultCursor countOf(SelectStatement s, QueryEvaluator evaluator, QueryEvaluator.Frame outer)
      throws Exception {
    // Any clause besides the single COUNT(*) over one table and a WHERE sends the SELECT back to
    // the full path.
    if (next == null || s.getUnion() != null || s.isDistinct() || !s.getGroupBy().isEmpty() || s.getHaving() != null
        || s.getLimit() != null || s.getOffset() != null || s.getSelectList().size() != 1 || s.getTables().size() != 1)
      return null;
    Element item = s.getSelectList().get(0);
    TableReference table = s.getTables().get(0);
    // Only COUNT(*) of a plain base table qualifies: no join, derived table or #TEMP table.
    if (!(item instanceof FunctionCallExpression) || !"COUNT".equalsIgnoreCase(item.getName())
        || ((FunctionCallExpression) item).getArguments().size() != 1 || !(((FunctionCallExpression) item).getArguments().get(0) instanceof WildcardItem)
        || table.isJoin() || !table.isBaseTable() || isTemp(table.getTable()))
      return null;
    List<FilterExpression> conjuncts = new ArrayList<FilterExpression>();
    split(s.getWhere(), conjuncts);
    QueryEvaluator.Frame none = new QueryEvaluator.Frame(new DataRow(new Object[0]), null, outer);
    FilterExpression where = null;
    // Every conjunct must be column = literal. Otherwise the answer is null and the engine counts
    // the rows itself.
    for (FilterExpression c : conjuncts) {
      if (!(c instanceof Comparison) || ((Comparison) c).getOperator() != Operator.EQUAL
          || !(((Comparison) c).getLeft() instanceof ColumnReference) || !(((Comparison) c).getRight() instanceof Literal))
        return null;
      // The pushed equalities use unqualified columns and evaluated literals.
      Comparison pushed = new Comparison(new ColumnReference(((Comparison) c).getColumnName()), Operator.EQUAL,
          literal(evaluator.evaluate(((Comparison) c).getRight(), none)));
      where = where == null ? pushed : new BinaryCondition(where, LogicalOperator.And, pushed);
    }
    SelectStatement scan = new SelectStatement(null);
    ParameterList<FilterNode> star = new ParameterList<FilterNode>();
    star.add(new WildcardItem(null));
    ParameterList<Element> items = new ParameterList<Element>();
    items.add(new FunctionCallExpression("COUNT", "COUNT", star));
    scan.setSelectList(items);
    scan.setFrom(TableReference.of(table.getCatalog(), table.getSchema(), table.getTable()).build());
    scan.setWhere(where);
    QueryStatement q = next.prepare(new TableSource(new SourceLocation(scan), 1));
    // No bind values are passed, because parameters were already evaluated into literals.
    ResultCursor cursor = next.execute(q, null, 0);
    try {
      RuntimeColumn[] columns = cursor.getColumns();
      for (int i = 0; i < columns.length; i++) {
        // Only a COUNT column with a row is taken, and that first row's value is the count.
        if ("COUNT".equalsIgnoreCase(columns[i].getName()) && cursor.isLast()) {
          RuntimeColumn column = describe(item, 0, null);
          List<DataRow> rows = new ArrayList<DataRow>();
          rows.add(new DataRow(new Object[] {CONVERTER.convert(cursor.getValue(i), column.getType())}));
          return new MetadataResultCursor(new RuntimeColumn[] {column}, rows);
        }
      }
      // A stage answering with other columns gives null, so select reads and counts the rows
      // instead.
      return null;
    } finally {
      // Cursor and statement are closed on every way out, including the early returns.
      cursor.close();
      q.close();
    }
  }

  /**
   * A SELECT of constants over tables ({@code SELECT 1 FROM t}) as SelectListExpander writes it:
   * the constants over a derived table of the table's columns, so the scan reads real columns.
   * Null for other SELECTs.
   */
  private SelectStatement expandConstants(SelectStatement s) throws Exception {
    // Only a SELECT with FROM and without UNION, DISTINCT, GROUP BY, HAVING or ORDER BY qualifies;
    // LIMIT and OFFSET may remain.
    if (s.getUnion() != null || s.isDistinct() || !s.getGroupBy().isEmpty() || s.getHaving() != null
        || !s.getOrderBy().isEmpty() || s.getTables().isEmpty())
      return null;
    List<Object> constants = new ArrayList<Object>();
    for (Element e : s.getSelectList()) {
      // Every select item must be constant. For example, SELECT 1, 'a' FROM t qualifies and SELECT
      // 1, id FROM t does not.
      if (!isConstant(e))
        return null;
      constants.add(e);
    }
    return (SelectStatement) new SelectListExpander(new RewriteContext(s, constants, this))
        .rewrite(new ExecutionContext(context));
  }

  /**
   * Columns, *, subqueries, FunctionCallNode calls and aggregates are never constant; any other
   * node is constant when all its children are.
   */
  private static boolean isConstant(FilterNode node) {
    if (node instanceof ColumnReference || node instanceof WildcardItem || node instanceof SubQueryNode
        || node instanceof FunctionCallNode || (node instanceof FunctionCallExpression && isAggregate((FunctionCallExpression) node)))
      return false;
    for (FilterNode child : QueryBinder.children(node))
      if (!isConstant(child))
        return false;
    return true;
  }

  /** Replaces, in place, each element a rule accepts by the rule's copy, keeping its alias. */
  private static void normalize(List<? super Element> nodes) throws Exception {
    for (int i = 0; i < nodes.size(); i++) {
      Object n = nodes.get(i);
      // Call arguments are normalized first, recursively, so a rule sees them already replaced.
      if (n instanceof FunctionCallExpression)
        normalize(((FunctionCallExpression) n).getArguments());
      for (NodeTransformer t : TRANSFORMERS)
        if (n instanceof Element && t.accepts((Element) n)) {
          Element copy = (Element) t.copy((Element) n);
          // The copy keeps the alias, so the output column name does not change.
          copy.setAlias(((Element) n).getAlias());
          ((List<Object>) nodes).set(i, copy);
        }
    }
  }

  private static Object[] toArray(DataRow row) {
    Object[] values = new Object[row.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = row.get(i);
    return values;
  }

  /**
   * The rows of the FROM clause, their values side by side; one empty row without FROM. A single
   * table is read with the ORDER BY items given, lazily when asked.
   */
  private List<DataRow> from(SelectStatement part, QueryBinder binder, QueryEvaluator evaluator,
      QueryEvaluator.Frame outer, ParameterList<SortItem> order, boolean lazy) throws Exception {
    // WHERE is split into its AND conjuncts so each table's scan can take the conditions that name
    // it.
    List<FilterExpression> conjuncts = new ArrayList<FilterExpression>();
    split(part.getWhere(), conjuncts);
    // single means one table without joins. Only then does a scan take unqualified conditions, the
    // ORDER BY items and laziness.
    boolean single = part.getTables().size() == 1 && !part.getTables().get(0).isJoin();
    List<DataRow> rows = null;
    for (TableReference first : part.getTables()) {
      // Each FROM item and its joined sources are read left to right. Each adds its columns to the
      // binder after the previous width.
      for (TableReference item = first; item != null; item = item.getJoinedSource()) {
        // Scans get the outer binder, so a correlated equality can read the enclosing row.
        MetadataResultCursor scanned = scan(item, conjuncts, single, evaluator, binder.outer(), outer,
            single ? order : new ParameterList<SortItem>(), single && lazy);
        if (scanned.correlated)
          binder.markCorrelated();
        // width is the column count before this table, which is the index of its first column in
        // the joined row.
        int width = binder.width();
        binder.add(item.getExposedName(), new ContextConfig(scanned.columns));
        // The first table's rows are the start; each later table is joined into them.
        if (rows == null) {
          rows = scanned.rows;
          continue;
        }
        // A comma-separated table after the first has item == first and joins as CROSS without ON.
        // A JOIN uses its own type and ON condition, bound against all columns so far.
        FilterNode on = item == first ? null : item.getCondition();
        binder.bind(on);
        JoinType type = item == first ? JoinType.CROSS : item.getJoinType();
        JoinContext join = new JoinContext(type, scanned.rows, width, scanned.columns.length, on, evaluator, binder, outer);
        rows = joinOperator(join, on, binder, width, item, scanned.columns).join(rows);
      }
    }
    // Without FROM there is one empty row, so SELECT 1 gives one row.
    if (rows == null)
      rows = new ArrayList<DataRow>(Arrays.asList(new DataRow(new Object[0])));
    return rows;
  }

  /**
   * The operator of a join: a MergeJoinOperator when the ON condition equates every key column of
   * the joined table with a column before it (found by value propagation over its equalities), else
   * a BaseJoinOperator.
   */
  private static BaseJoinOperator joinOperator(JoinContext join, FilterNode on, QueryBinder binder, int width,
      TableReference item, RuntimeColumn[] columns) throws Exception {
    // Keys are the joined table's key columns, each at absolute position width + c in the joined
    // row.
    TableName right = TableName.builder(null, null, item.getExposedName()).build();
    List<CacheKeyArgument> keys = new ArrayList<CacheKeyArgument>();
    for (int c = 0; c < columns.length; c++)
      if (columns[c].isKey())
        keys.add(new CacheKeyArgument(right, columns[c].getName(), c, width + c));
    // With no key columns the general operator is used.
    if (keys.isEmpty())
      return new BaseJoinOperator(join);
    PropagatingValueMap tables = new PropagatingValueMap();
    ValueContext order = new ValueContext();
    PropagationContext state = new PropagationContext();
    List<FilterExpression> conjuncts = new ArrayList<FilterExpression>();
    split(on, conjuncts);
    // Only column = column conjuncts between an earlier column and one of the joined table's
    // count. The pair is swapped so that a is the earlier side.
    for (FilterExpression f : conjuncts) {
      if (!(f instanceof Comparison) || ((Comparison) f).getOperator() != Operator.EQUAL
          || !(((Comparison) f).getLeft() instanceof ColumnReference) || !(((Comparison) f).getRight() instanceof ColumnReference))
        continue;
      ColumnReference a = (ColumnReference) ((Comparison) f).getLeft();
      ColumnReference b = (ColumnReference) ((Comparison) f).getRight();
      if (a.index >= width) {
        ColumnReference t = a;
        a = b;
        b = t;
      }
      // Depth 0 means both columns belong to this level. Unbound (negative) or misplaced indexes
      // are skipped.
      if (a.depth != 0 || b.depth != 0 || a.index < 0 || a.index >= width || b.index < width)
        continue;
      // The earlier table is found by position, and its offset turns a's absolute index into one
      // within that table.
      String table = binder.nameAt(a.index);
      int offset = binder.offsetOf(table);
      Variable v = new Variable(new CacheKeyArgument(TableName.builder(null, null, table).build(), a.getName(),
          a.index - offset, a.index));
      ChildList group = new ChildList();
      CacheKeyArgument key = new CacheKeyArgument(right, b.getName(), b.index - width, b.index);
      group.add(new ChildRef(Operator.EQUAL, new Variable(key)));
      ValueSet values = new ValueSet(v);
      values.add(group);
      // Equalities are merged per earlier table, then each is resolved by value propagation and
      // the resolved maps are combined.
      tables.merge(TableIdentifier.of(null, null, table).build(), new ValueMap(v, values, order), state);
    }
    ValueMap joined = null;
    for (TableIdentifier t : tables.keySet()) {
      ValueMap resolved = tables.resolve(t, binder.offsetOf(t.getName()), PropagationMode.ValuePropagation, state);
      if (resolved != null && joined == null)
        joined = resolved;
      else if (resolved != null)
        joined.putAll(resolved);
    }
    // Any exception from prepareMergeKeys falls back to BaseJoinOperator, so a merge join is
    // returned only when its keys prepare.
    MergeJoinOperator merge = new MergeJoinOperator(keys, join);
    try {
      merge.prepareMergeKeys(joined, 0);
      return merge;
    } catch (Exception e) {
      return new BaseJoinOperator(join);
    }
  }

  /**
   * Flattens nested ANDs in left-to-right order; OR and NOT stay whole, and null adds nothing. For
   * example, a AND (b AND c) gives [a, b, c].
   */
  private static void split(FilterNode where, List<FilterExpression> conjuncts) {
    if (where instanceof LogicalExpression && ((LogicalExpression) where).getOperator() == LogicalOperator.And) {
      split(((LogicalExpression) where).getLeft(), conjuncts);
      split(((LogicalExpression) where).getRight(), conjuncts);
    } else if (where != null) {
      conjuncts.add((FilterExpression) where);
    }
  }

  /**
   * Reads one FROM item: a derived table is run here; a table is read with {@code SELECT *} and
   * its {@code column = value} conditions (ExpressionPairs) from the stage that serves it, a served
   * one with the ORDER BY items given. Its rows are read all at once, or as they are asked for
   * when lazy; they keep how many leading ORDER BY items the stage sorted them by (the statement
   * option SortedPrefix).
   */
  private MetadataResultCursor scan(TableReference item, List<FilterExpression> conjuncts, boolean single,
      QueryEvaluator evaluator, QueryBinder outerBinder, QueryEvaluator.Frame outer, ParameterList<SortItem> order,
      boolean lazy) throws Exception {
    // Derived tables run through select with the outer binder, so they may be correlated.
    if (item.isDerivedTable())
      return select(item.getQuery(), outerBinder, evaluator, outer);
    TableName table = item.getTableName();
    ExecutionStage stage;
    TableName name = table;
    SelectStatement scan = new SelectStatement(null);
    // A #TEMP table must exist in the store. It takes equalities but no other comparisons and no
    // ORDER BY.
    if (isTemp(table.getName())) {
      stage = temp();
      name = strip(table);
      requireTemp(name, table);
    } else {
      // next is called with a scan statement so that its error names this table.
      stage = next(scan(table));
    }
    // The scan is always SELECT * under the item's alias, so its columns come in the stage's order
    // and the binder maps them by index.
    scan.getSelectList().add(new WildcardItem(null));
    scan.setFrom(TableReference.of(name.getCatalog(), name.getSchema(), name.getName()).alias(item.getAlias()).build());
    QueryEvaluator.Frame none = new QueryEvaluator.Frame(new DataRow(new Object[0]), null, outer);
    List<ExpressionPair> pairs = new ArrayList<ExpressionPair>();
    // Only EQUAL conjuncts can become pairs.
    for (FilterExpression c : conjuncts) {
      if (!(c instanceof Comparison) || ((Comparison) c).getOperator() != Operator.EQUAL)
        continue;
      Comparison cmp = (Comparison) c;
      // a correlated subquery's column = outer column gives the outer row's value (its Item table read per item)
      TableReference r = cmp.getRight() instanceof ColumnReference ? cmp.getRight().getTable() : null;
      // This applies only inside a one-table subquery. A right-hand column of another table is
      // bound in the outer scope and its current value is put in. A null value leaves the
      // condition unchanged, so it is skipped below.
      if (r != null && single && outerBinder != null && !r.getExposedName().equalsIgnoreCase(item.getExposedName())) {
        ColumnReference ref = (ColumnReference) cmp.getRight().clone();
        outerBinder.bind(ref);
        Object value = evaluator.evaluate(ref, outer);
        cmp = value == null ? cmp : new Comparison(cmp.getLeft(), Operator.EQUAL, literal(value));
      }
      if (!(cmp.getLeft() instanceof ColumnReference) || !(cmp.getRight() instanceof Literal))
        continue;
      TableReference q = cmp.getLeft().getTable();
      // Unqualified columns count only for a single table, and qualified ones must name this item,
      // ignoring case. For example, in FROM a JOIN b, b.x = 1 goes to b's scan, and x = 1 goes to
      // neither.
      if (q == null ? single : q.getExposedName().equalsIgnoreCase(item.getExposedName()))
        pairs.add(new ExpressionPair((ColumnReference) cmp.getLeft(), (Literal) cmp.getRight()));
    }
    FilterExpression where = null;
    // Each pair becomes column = evaluated literal, AND-ed in WHERE order.
    for (ExpressionPair p : pairs) {
      Comparison pushed = new Comparison(new ColumnReference(p.getLeft().getName()), Operator.EQUAL,
          literal(evaluator.evaluate((Literal) p.getRight(), none)));
      where = where == null ? pushed : new BinaryCondition(where, LogicalOperator.And, pushed);
    }
    for (FilterExpression c : conjuncts) {
      // a served table is also given its other comparisons with a value, negated or not (searches)
      boolean not = c instanceof NotCondition && ((NotCondition) c).getOperand() instanceof Comparison;
      Comparison cmp = not ? (Comparison) ((NotCondition) c).getOperand() : c instanceof Comparison ? (Comparison) c : null;
      // Skipped: temp scans, non-comparisons, plain equalities (already sent), operators outside
      // PUSHED, and comparisons not of a column with a literal. NOT x = 5 is sent as NOT (x = 5).
      if (stage == temp() || cmp == null || (cmp.getOperator() == Operator.EQUAL && !not) || !PUSHED.contains(cmp.getOperator())
          || !(cmp.getLeft() instanceof ColumnReference) || !(cmp.getRight() instanceof Literal))
        continue;
      TableReference q = cmp.getLeft().getTable();
      Object value = evaluator.evaluate(cmp.getRight(), none);
      // A null value is not sent; the engine's WHERE still tests every condition.
      if (value != null && (q == null ? single : q.getExposedName().equalsIgnoreCase(item.getExposedName()))) {
        FilterExpression pushed = new Comparison(new ColumnReference(cmp.getColumnName()), cmp.getOperator(), literal(value));
        pushed = not ? new NotCondition(pushed) : pushed;
        where = where == null ? pushed : new BinaryCondition(where, LogicalOperator.And, pushed);
      }
    }
    // The WHERE sent only narrows the read, because select still filters the returned rows with
    // the full WHERE.
    scan.setWhere(where);
    // ORDER BY goes only to served tables.
    if (stage != temp())
      scan.setOrderBy(order);
    QueryStatement q = stage.prepare(new TableSource(new SourceLocation(scan), 1));
    // ValueMatcher's current table is set only while execute runs, and is cleared even if it
    // throws.
    ValueMatcher.setCurrent(name);
    ResultCursor cursor;
    try {
      cursor = stage.execute(q, null, 0);
    } finally {
      ValueMatcher.setCurrent(null);
    }
    // has(0) reads at most the first row; Integer.MAX_VALUE reads until the cursor ends.
    ScanRows rows = new ScanRows(cursor, q);
    // by its first row the stage has sent its first request (a REST reader's first call only sets paging up)
    rows.has(lazy ? 0 : Integer.MAX_VALUE);
    Object prefix = q.getOptions().get("SortedPrefix");
    // The count is capped at the items sent. It is 0 for temp tables or when the option is not an
    // Integer.
    rows.sorted = stage != temp() && prefix instanceof Integer ? Math.min((Integer) prefix, order.size()) : 0;
    return new MetadataResultCursor(cursor.getColumns(), rows);
  }

  /** The rows of a served table's scan, read from its cursor as the engine asks for them. */
  private static final class ScanRows extends ArrayList<DataRow> {
    private final ResultCursor cursor;
    private final QueryStatement statement;
    /** How many leading ORDER BY items the rows come sorted by. */
    int sorted;
    /**
     * False once the cursor has ended or close has run, so closing happens at most once.
     */
    private boolean open = true;

    ScanRows(ResultCursor cursor, QueryStatement statement) {
      this.cursor = cursor;
      this.statement = statement;
    }

    /** Whether there is a row at the index, reading on until there is one or the cursor ends. */
    boolean has(int index) throws Exception {
      // Reads one row at a time until the index exists; when the cursor reports no further row,
      // the list closes itself. For example, has(2) with one row read reads up to two more.
      while (open && size() <= index) {
        if (!cursor.isLast()) {
          close();
          break;
        }
        // Each row copies getColumnCount values from the current position.
        Object[] values = new Object[cursor.getColumnCount()];
        for (int i = 0; i < values.length; i++)
          values[i] = cursor.getValue(i);
        add(new DataRow(values));
      }
      return index < size();
    }

    /**
     * Closes the cursor before the statement; later calls do nothing.
     */
    void close() throws Exception {
      if (open) {
        open = false;
        cursor.close();
        statement.close();
      }
    }
  }

  /** Whether the list holds a row at the index; a scan's rows are read on to it. */
  private static boolean more(List<DataRow> rows, int index) throws Exception {
    return rows instanceof ScanRows ? ((ScanRows) rows).has(index) : index < rows.size();
  }

  /**
   * The leading ORDER BY items of a one-table SELECT that name a column of the table (not a
   * select alias of another value), as its scan passes them on.
   */
  private static ParameterList<SortItem> pushable(SelectStatement s) {
    // Stops at the first key that cannot be sent, so the list is always a prefix of the ORDER BY,
    // matching how SortedPrefix counts.
    ParameterList<SortItem> pushed = new ParameterList<SortItem>();
    TableReference table = s.getTables().get(0);
    for (SortItem item : s.getOrderBy()) {
      FilterNode key = item.getExpression();
      // Only a plain column of this table qualifies, unqualified or qualified with its exposed
      // name.
      if (!(key instanceof ColumnReference) || ((Element) key).getExpression() != key || (((Element) key).getTable() != null
          && !((Element) key).getTable().getExposedName().equalsIgnoreCase(table.getExposedName())))
        break;
      String name = ((Element) key).getName();
      boolean alias = false;
      // A name that is a select alias for something else stops the list. For example, ORDER BY n
      // with SELECT a AS n stops, while SELECT n AS n does not.
      for (Element e : s.getSelectList())
        alias |= name.equalsIgnoreCase(e.getAlias()) && !(e instanceof ColumnReference && name.equalsIgnoreCase(e.getName()));
      if (alias)
        break;
      // Sent unqualified, keeping its direction.
      pushed.add(new SortItem(new ColumnReference(name), item.isDescending()));
    }
    return pushed;
  }

  /** Whether the rows keep their order through the node: it holds no aggregate or window function. */
  private static boolean keepsRows(FilterNode node) {
    if (node instanceof FunctionCallNode || (node instanceof FunctionCallExpression && isAggregate((FunctionCallExpression) node)))
      return false;
    if (node != null)
      for (FilterNode child : QueryBinder.children(node))
        if (!keepsRows(child))
          return false;
    return true;
  }

  /**
   * A bare SELECT from the table, built so next can name the table in its error.
   */
  private static SqlStatement scan(TableName table) {
    SelectStatement s = new SelectStatement(null);
    s.setFrom(TableReference.of(table.getCatalog(), table.getSchema(), table.getName()).build());
    return s;
  }

  /** The rows the condition keeps, up to {@code needed} of them (-1: all). */
  private static List<DataRow> filter(List<DataRow> rows, FilterNode condition, QueryEvaluator evaluator,
      QueryBinder binder, QueryEvaluator.Frame outer, int needed) throws Exception {
    // Stops as soon as needed rows are kept. With -1 the size never equals it, so every row is
    // tested.
    List<DataRow> kept = new ArrayList<DataRow>();
    for (int i = 0; kept.size() != needed && more(rows, i); i++)
      if (evaluator.test(condition, new QueryEvaluator.Frame(rows.get(i), binder, outer)))
        kept.add(rows.get(i));
    return kept;
  }

  private static void collectAggregates(FilterNode node, List<FunctionCallExpression> found) {
    // The arguments of an aggregate are not searched further, and a duplicate by equals is added
    // only once.
    if (node instanceof FunctionCallExpression && isAggregate((FunctionCallExpression) node)) {
      if (!found.contains(node))
        found.add((FunctionCallExpression) node);
      return;
    }
    if (node != null)
      for (FilterNode child : QueryBinder.children(node))
        collectAggregates(child, found);
  }

  /**
   * A HAVING or ORDER BY expression with the select aliases it names in place of their items
   * (SelectClauseMapper.copyWithReplacements under AND, OR and NOT); a name of a FROM column stays
   * that column.
   */
  private static FilterNode replaceAliases(FilterNode node, List<Element> items, QueryBinder binder) {
    // AND, OR and NOT are rebuilt around replaced operands. Any other node is copied with the
    // aliases found inside it, or returned as it is when there are none.
    if (node instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) node;
      return new BinaryCondition(replaceAliases(l.getLeft(), items, binder), l.getOperator(),
          replaceAliases(l.getRight(), items, binder));
    }
    if (node instanceof NotCondition)
      return new NotCondition(replaceAliases(((NotCondition) node).getOperand(), items, binder));
    Hashtable<Element, Element> aliases = new Hashtable<Element, Element>();
    collectAliases(node, items, binder, aliases);
    return aliases.isEmpty() ? node : SelectClauseMapper.copyWithReplacements(node, aliases);
  }

  private static void collectAliases(FilterNode node, List<Element> items, QueryBinder binder,
      Hashtable<Element, Element> aliases) {
    // Only unqualified names that are not FROM columns are taken as aliases. For example, HAVING
    // total > 5 with SUM(x) AS total uses SUM(x).
    if (node instanceof ColumnReference && ((Element) node).getExpression() == node) {
      String name = ((Element) node).getName();
      if (((Element) node).getTable() == null && !binder.hasColumn(name))
        for (Element item : items)
          if (name.equalsIgnoreCase(item.getAlias()))
            aliases.put((Element) node, item);
      return;
    }
    if (node != null)
      for (FilterNode child : QueryBinder.children(node))
        collectAliases(child, items, binder, aliases);
  }

  /**
   * The select column an ORDER BY item names: by position ({@code ORDER BY 2}), by alias, or,
   * after a UNION, by column name; -1 for an expression evaluated on the row.
   */
  private static int sortColumn(FilterNode key, List<Element> items, boolean union) throws DataException {
    // A number literal is a 1-based position. For example, with three items ORDER BY 2 gives 1 and
    // ORDER BY 4 fails.
    if (key instanceof Literal && ((Literal) key).getType() == ValueType.NUMBER) {
      int n = (int) CONVERTER.toLong(((Literal) key).getLiteralValue(), 0);
      if (n < 1 || n > items.size())
        throw new DataException("ORDER BY " + n + " is not a position in the select list.");
      return n - 1;
    }
    // An unqualified name matches an alias first, and after a UNION also an item's own name.
    if (key instanceof ColumnReference && ((Element) key).getTable() == null) {
      String name = ((Element) key).getName();
      for (int i = 0; i < items.size(); i++)
        if (name.equalsIgnoreCase(items.get(i).getAlias()))
          return i;
      for (int i = 0; union && i < items.size(); i++)
        if (name.equalsIgnoreCase(items.get(i).getName()))
          return i;
    }
    // After a UNION every key must name an output column, or the SELECT fails.
    if (union)
      throw new DataException("ORDER BY " + key + " is not in the select list of the UNION.");
    return -1;
  }

  /**
   * Keeps the first row of each set equal in the first width columns, compared after
   * GroupingOperator.normalize, in input order.
   */
  private static List<DataRow> distinct(List<DataRow> rows, int width) {
    Set<List<Object>> seen = new HashSet<List<Object>>();
    List<DataRow> kept = new ArrayList<DataRow>();
    for (DataRow row : rows) {
      List<Object> key = new ArrayList<Object>();
      for (int i = 0; i < width; i++)
        key.add(GroupingOperator.normalize(row.get(i)));
      if (seen.add(key))
        kept.add(row);
    }
    return kept;
  }

  /**
   * Sorts by the key values after the select columns with OrderByCompleter: the rows come sorted by
   * the first {@code presorted} keys (exOrderBy), so it sorts each run of equal such keys by the others.
   */
  private List<DataRow> sort(List<DataRow> rows, int width, List<SortItem> order, int presorted, QueryEvaluator evaluator)
      throws Exception {
    // The keys are columns key1, key2 and so on at positions width, width + 1, and so on: the
    // trailing values that projection appended.
    FilterNode[] keys = new FilterNode[order.size()];
    boolean[] descending = new boolean[order.size()];
    for (int k = 0; k < keys.length; k++) {
      ColumnReference key = new ColumnReference("key" + (k + 1));
      key.index = width + k;
      keys[k] = key;
      descending[k] = order.get(k).isDescending();
    }
    OrderByCompleter sorter = new OrderByCompleter();
    // The first presorted keys are passed with true and the rest with false. For example, ORDER BY
    // a, b with a presorted sorts each run of equal a by b.
    sorter.configure(Arrays.<ExpressionArgs>asList(ExpressionList.sortKeys(Arrays.copyOf(keys, presorted),
        Arrays.copyOf(descending, presorted), true), ExpressionList.sortKeys(Arrays.copyOfRange(keys, presorted, keys.length),
        Arrays.copyOfRange(descending, presorted, keys.length), false)), new EvaluationContext(context, evaluator, null, null));
    List<DataRow> sorted = new ArrayList<DataRow>();
    for (ArgumentContext row : sorter.process(new ArrayList<ArgumentContext>(rows), true))
      sorted.add((DataRow) row);
    return sorted;
  }

  /** The result column of a select item: a table column keeps its metadata under its alias. */
  private static RuntimeColumn describe(Element item, int index, QueryBinder binder) {
    String alias = item.getAlias();
    // A bound column of this level copies its table metadata under the alias.
    if (item instanceof ColumnReference && ((ColumnReference) item).depth == 0 && ((ColumnReference) item).index >= 0) {
      RuntimeColumn c = binder.columnAt(((ColumnReference) item).index);
      return new RuntimeColumn(index, c.getCatalogName(), c.getSchema(), c.getTableName(),
          alias != null ? alias : c.getName(), c.getType(), c.getLength(), c.getDisplaySize(), c.getScale(), c.isKey(),
          false, c.isReadOnly(), c.isNullable(), false, false, c.isCaseSensitive(), null, null, null);
    }
    int type = typeOf(item);
    // Other items take the alias, else the name of a call or column, else ExprN by position. For
    // example, a third item 1 + 1 is named Expr3.
    String name = alias != null ? alias : item instanceof FunctionCallExpression || item instanceof ColumnReference ? item.getName()
        : "Expr" + (index + 1);
    int size = LIMITS.defaultPrecision(type);
    // DOUBLE gets scale 15 and every other type 0.
    return new RuntimeColumn(index, null, null, null, name, type, size, LIMITS.resolveLimit(type, -1, size, name, false),
        type == Types.DOUBLE ? 15 : 0, false, false, true, true, false, false, false, null, null, null);
  }

  /** The JDBC type of a computed value. */
  static int typeOf(FilterNode node) {
    // Conditions are BOOLEAN. A bound column takes its recorded type, or VARCHAR while that is
    // unknown.
    if (node instanceof Condition)
      return Types.BOOLEAN;
    if (node instanceof ColumnReference && ((Element) node).getExpression() == node)
      return ((Element) node).getDataType() == null ? Types.VARCHAR : ((Element) node).getDataType();
    if (node instanceof Literal) {
      Object v = ((Literal) node).getLiteralValue();
      // A Long that fits an int is INTEGER, otherwise BIGINT. For example, 5 is INTEGER and
      // 3000000000 is BIGINT.
      if (v instanceof Long)
        return (Long) v == ((Long) v).intValue() ? Types.INTEGER : Types.BIGINT;
      return v instanceof Boolean ? Types.BOOLEAN : v instanceof Double ? Types.DOUBLE
          : v instanceof Number ? Types.DECIMAL : Types.VARCHAR;
    }
    if (node instanceof BinaryExpression) {
      BinaryExpression b = (BinaryExpression) node;
      int l = typeOf(b.getLeft());
      int r = typeOf(b.getRight());
      // Concatenation, and + with a VARCHAR side, give VARCHAR. Other operators take
      // TypePromotionTable's result for both sides.
      if (b.getOperator() == "||" || (b.getOperator() == "+" && (l == Types.VARCHAR || r == Types.VARCHAR)))
        return Types.VARCHAR;
      return TypePromotionTable.resultType(l, r);
    }
    if (node instanceof FunctionCallExpression) {
      FunctionCallExpression call = (FunctionCallExpression) node;
      List<FilterNode> args = call.getArguments();
      switch (call.getName().toUpperCase(Locale.ROOT)) {
      // CASE takes the type of its second argument.
      case "CASE": return typeOf(args.get(1));
      case "EXISTS": return Types.BOOLEAN;
      default: return FunctionRegistry.typeOf(call);
      }
    }
    if (node instanceof Element && ((Element) node).getExpression() != node)
      return typeOf(((Element) node).getExpression());
    return Types.VARCHAR;
  }

  /**
   * A capability of the stages behind the engine; none announces one yet, so this is
   * {@code dflt}.
   */
  boolean getProperty(ConnectorProperty property, boolean dflt) {
    return dflt;
  }

  /**
   * The JDBC type of each parameter marker of a statement: that of the column of its table it is
   * compared with (WHERE) or assigned to (INSERT, UPDATE); VARCHAR for others.
   */
  int[] parameterTypes(SourceLocation location) throws Exception {
    // Every marker starts as VARCHAR and changes only when it is paired with a column of the
    // statement's table.
    List<Literal> markers = location.getParameters();
    int[] types = new int[markers.size()];
    Arrays.fill(types, Types.VARCHAR);
    SqlStatement s = location.getStatement();
    TableName table = s.getTableName();
    if (table == null)
      return types;
    ContextConfig columns = new ContextConfig(getColumns(table.getCatalog(), table.getSchema(), table.getName(),
        (ColumnOptions) null));
    List<FilterNode> pairs = new ArrayList<FilterNode>();
    if (s instanceof InsertStatement)
      for (ParameterList<Element> row : ((InsertStatement) s).getRows())
        pairs.addAll(row);
    if (s instanceof UpdateStatement)
      pairs.addAll(((UpdateStatement) s).getValues());
    FilterExpression where = s instanceof SelectStatement ? ((SelectStatement) s).getWhere()
        : s instanceof UpdateStatement ? ((UpdateStatement) s).getWhere()
        : s instanceof DeleteStatement ? ((DeleteStatement) s).getWhere() : null;
    List<FilterExpression> conditions = new ArrayList<FilterExpression>();
    split(where, conditions);
    // conditions grows as nested AND, OR and NOT are split into it, so the loop also visits their
    // parts.
    for (int i = 0; i < conditions.size(); i++) {
      FilterNode c = conditions.get(i);
      if (c instanceof LogicalExpression)
        split(((LogicalExpression) c).getRight(), conditions);
      if (c instanceof LogicalExpression)
        split(((LogicalExpression) c).getLeft(), conditions);
      if (c instanceof NotCondition)
        split(((NotCondition) c).getOperand(), conditions);
      if (c instanceof Comparison) {
        // column = value pairs the column with the right side, and column = column also pairs the
        // right column with the left side.
        pairs.add(new SpecialElement(((Comparison) c).getColumnName(), ((Comparison) c).getRight()));
        if (((Comparison) c).getRight() instanceof ColumnReference)
          pairs.add(new SpecialElement(((Comparison) c).getRight().getName(), ((Comparison) c).getLeft()));
      }
    }
    for (FilterNode p : pairs) {
      Element pair = (Element) p;
      int column = pair.getName() == null ? -1 : columns.indexOf(pair.getName());
      // indexOf finds which marker, if any, the paired value is; -1 leaves the types unchanged.
      int marker = markers.indexOf(pair.getExpression());
      if (column >= 0 && marker >= 0)
        types[marker] = columns.get(column).getType();
    }
    return types;
  }

  /** The columns a statement's scope selects, found without reading rows. */
  RuntimeColumn[] describe(ParentScope scope) throws Exception {
    // No outer binder: the scope is described on its own.
    QueryBinder binder = new QueryBinder(null);
    TableName table = scope.getTableName();
    if (table != null) {
      RuntimeColumn[] columns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), (ColumnOptions) null);
      // An unknown table fails rather than being described with no columns.
      if (columns.length == 0)
        throw new DataException("The table [" + table.getName() + "] does not exist.");
      binder.add(table.getName(), new ContextConfig(columns));
    }
    ParameterList<Element> items = binder.expand(scope.getElements());
    binder.bindAll(items);
    RuntimeColumn[] columns = new RuntimeColumn[items.size()];
    for (int i = 0; i < columns.length; i++)
      columns[i] = describe(items.get(i), i, binder);
    return columns;
  }

  /**
   * The columns of a table; the options leave out procedures, indexes, functions and views, which
   * a table's columns never hold here.
   */
  RuntimeColumn[] getColumns(String catalogName, String schemaName, String tableName, ColumnOptions options)
      throws Exception {
    // The options are not consulted; this always lists every column.
    return getColumns(catalogName, schemaName, tableName, (String) null);
  }

  @Override
  public QueryStatement prepare(TableSource ts) throws Exception {
    return new QueryStatement(context, ts);
  }

  @Override
  public RuntimeColumn[] getColumns(String catalogName, String schemaName, String tableName, String columnNamePattern)
      throws Exception {
    // #TEMP names are looked up in the store under the stripped name.
    if (isTemp(tableName)) {
      TableName name = strip(TableName.builder(catalogName, schemaName, tableName).build());
      return temp().getColumns(name.getCatalog(), name.getSchema(), name.getName(), columnNamePattern);
    }
    return next == null ? new RuntimeColumn[0] : next.getColumns(catalogName, schemaName, tableName, columnNamePattern);
  }

  @Override
  public boolean getAutoCommit() throws Exception {
    // With no next stage, auto-commit reads as on.
    return next == null || next.getAutoCommit();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    if (next != null)
      next.setAutoCommit(autoCommit);
  }

  @Override
  public void commit() throws Exception {
    if (next != null)
      next.commit();
  }

  @Override
  public void rollback() throws Exception {
    if (next != null)
      next.rollback();
  }

  @Override
  public void cancel() throws Exception {
    if (next != null)
      next.cancel();
  }

  @Override
  public void setQueryTimeout(int timeout) throws Exception {
    if (next != null)
      next.setQueryTimeout(timeout);
  }

  @Override
  public void close() throws Exception {
    if (next != null)
      next.close();
  }

  @Override
  public CatalogMetadata[] getCatalogs() throws Exception {
    return next == null ? new CatalogMetadata[0] : next.getCatalogs();
  }

  @Override
  public SchemaMetadata[] getSchemas(String catalogName) throws Exception {
    return next == null ? new SchemaMetadata[0] : next.getSchemas(catalogName);
  }

  @Override
  public TableMetadata[] getTables(String catalogName, String schemaName, String tableName, String[] typeList)
      throws Exception {
    return next == null ? new TableMetadata[0] : next.getTables(catalogName, schemaName, tableName, typeList);
  }

  @Override
  public PrimaryKeyMetadata[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
    return next == null ? new PrimaryKeyMetadata[0] : next.getPrimaryKeys(catalogName, schemaName, tableName);
  }

  @Override
  public IndexMetadata[] getIndexInfo(String catalogName, String schemaName, String tableName, int unique)
      throws Exception {
    return next == null ? new IndexMetadata[0] : next.getIndexInfo(catalogName, schemaName, tableName, unique);
  }

  @Override
  public ForeignKeyMetadata[] getForeignKeys(String catalogName, String schemaName, String tableName) throws Exception {
    return next == null ? new ForeignKeyMetadata[0] : next.getForeignKeys(catalogName, schemaName, tableName);
  }

  @Override
  public ProcedureMetadata[] getProcedures(String catalogName, String schemaName, String procedureName)
      throws Exception {
    return next == null ? new ProcedureMetadata[0] : next.getProcedures(catalogName, schemaName, procedureName);
  }

  @Override
  public ParameterMetadata[] getProcedureColumns(String catalogName, String schemaName, String procedureName)
      throws Exception {
    return next == null ? new ParameterMetadata[0] : next.getProcedureColumns(catalogName, schemaName, procedureName);
  }

  @Override
  public ProcedureMetadata[] getFunctions(String catalogName, String schemaName, String procedureName)
      throws Exception {
    return next == null ? new ProcedureMetadata[0] : next.getFunctions(catalogName, schemaName, procedureName);
  }

  @Override
  public ParameterMetadata[] getFunctionColumns(String catalogName, String schemaName, String procedureName)
      throws Exception {
    return next == null ? new ParameterMetadata[0] : next.getFunctionColumns(catalogName, schemaName, procedureName);
  }

  @Override
  public StatementDescription describe(QueryStatement statement) throws Exception {
    return next == null ? null : next.describe(statement);
  }

  @Override
  public void connect() throws Exception {
    if (next != null)
      next.connect();
  }

  @Override
  public void disconnect() throws Exception {
    if (next != null)
      next.disconnect();
  }

  @Override
  public void reset() throws Exception {
    if (next != null)
      next.reset();
  }

  @Override
  public ExecutionStage getDelegate() {
    return next;
  }

  @Override
  public void closeStatement(QueryStatement statement) throws Exception {
    if (next != null)
      next.closeStatement(statement);
  }
}
