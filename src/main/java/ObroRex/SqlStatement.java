package ObroRex;

/**
 * A parsed statement. Its text is the SQL it stands for.
 */
public abstract class SqlStatement extends Query implements Cloneable {
  protected TableName table;

  protected SqlStatement() {
    super(null);
  }

  /** The statement as one to run. */
  @Override
  public SourceLocation getLocation() {
    return new SourceLocation(this);
  }

  public abstract SqlOperation getOperation();

  /** The table the statement reads or changes, or null. */
  public TableName getTableName() {
    return table;
  }

  /** The statement's table as a FROM item, or null. */
  public TableReference getTarget() {
    // A new reference is built on each call; catalog and schema may be null.
    return table == null ? null : TableReference.of(table.getCatalog(), table.getSchema(), table.getName()).build();
  }

  abstract void format(ExpressionFormatter f, StringBuilder sb);

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // The checked exception becomes an unchecked one, so callers of clone() need no try.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return ExpressionFormatter.getInstance().format(this);
  }

  static void formatList(ExpressionFormatter f, StringBuilder sb, Iterable<? extends FilterNode> items) {
    // Items are joined with ", " and nothing comes before the first; an empty list appends
    // nothing.
    String sep = "";
    for (FilterNode n : items) {
      sb.append(sep);
      f.append(n, sb);
      sep = ", ";
    }
  }

  static void formatTable(ExpressionFormatter f, StringBuilder sb, TableName t) {
    // Catalog and schema are written only when set, each quoted by f: a schema s and name t give
    // s.t.
    if (t.getCatalog() != null)
      sb.append(f.identifier(t.getCatalog())).append('.');
    if (t.getSchema() != null)
      sb.append(f.identifier(t.getSchema())).append('.');
    sb.append(f.identifier(t.getName()));
  }
}
