/*
 * Wraps one parsed statement and answers questions about it whatever its kind. Each accessor
 * checks the statement's class and returns that clause, or null or an empty list when this kind
 * has no such clause. The root is also the statement's own scope, so scope users read the table
 * and items straight from the statement. Nothing is cached; every call reads the statement anew.
 */
package ObroRex;

/**
 * The root of a parsed statement; each getter returns the statement when it is of that kind, else
 * null. As the statement's scope it gives its table and items.
 */
public class SourceTable implements ParentScope {
  private final SqlStatement statement;

  SourceTable(SqlStatement statement) {
    this.statement = statement;
  }

  public SqlStatement getStatement() {
    return statement;
  }

  @Override
  public TableName getTableName() {
    return statement.getTableName();
  }

  /** The select list of a SELECT, the assigned columns of an UPDATE, else none. */
  @Override
  public ParameterList<Element> getElements() {
    if (statement instanceof SelectStatement)
      return ((SelectStatement) statement).getSelectList();
    if (statement instanceof UpdateStatement)
      return ((UpdateStatement) statement).getValues();
    // For an INSERT the items are its first VALUES row; an INSERT with no rows, such as INSERT ...
    // SELECT, gets a new empty list.
    if (statement instanceof InsertStatement && !((InsertStatement) statement).getRows().isEmpty())
      return ((InsertStatement) statement).getRows().get(0);
    return new ParameterList<Element>();
  }

  public String getSchemaName() {
    TableName t = getTableName();
    // Null when the statement has no table name.
    return t == null ? null : t.getSchema();
  }

  public FilterExpression getWhere() {
    if (statement instanceof SelectStatement)
      return ((SelectStatement) statement).getWhere();
    if (statement instanceof UpdateStatement)
      return ((UpdateStatement) statement).getWhere();
    if (statement instanceof DeleteStatement)
      return ((DeleteStatement) statement).getWhere();
    return null;
  }

  public FilterExpression getCriteria() {
    return getWhere();
  }

  public ColumnCollection getColumns() {
    // The method reference calls getElements once, now, and binds to that list; each iteration
    // walks it afresh, so later changes to that list show, but a list from a later call does not.
    return getElements()::iterator;
  }

  public SqlStatement getSource() {
    return statement;
  }

  public TableReference getTarget() {
    return statement.getTarget();
  }

  public java.util.List<SortItem> getOrderBy() {
    // For other kinds this is a new list on each call, so items added to it are not kept.
    return statement instanceof SelectStatement ? ((SelectStatement) statement).getOrderBy() : new ParameterList<SortItem>();
  }

  /** The statement's scope: this root. */
  public ParentScope getScope() {
    return this;
  }

  public SqlOperation getOperation() {
    return statement.getOperation();
  }

  public SelectStatement getSelect() {
    return statement instanceof SelectStatement ? (SelectStatement) statement : null;
  }

  public InsertStatement getInsert() {
    return statement instanceof InsertStatement ? (InsertStatement) statement : null;
  }

  public QueryCall getExec() {
    return statement instanceof QueryCall ? (QueryCall) statement : null;
  }

  public CreateTableStatement getCreateTable() {
    return statement instanceof CreateTableStatement ? (CreateTableStatement) statement : null;
  }

  public DropTableStatement getDropTable() {
    return statement instanceof DropTableStatement ? (DropTableStatement) statement : null;
  }

  public TruncateTableStatement getTruncateTable() {
    return statement instanceof TruncateTableStatement ? (TruncateTableStatement) statement : null;
  }
}
