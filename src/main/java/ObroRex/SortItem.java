package ObroRex;

/**
 * An ORDER BY item: a value and its direction.
 */
public class SortItem implements QueryItem {
  private FilterNode expression;
  private boolean descending;

  public SortItem(FilterNode expression, boolean descending) {
    this.expression = expression;
    this.descending = descending;
  }

  /** An item sorted in the direction; the last two flags are not kept. */
  public SortItem(FilterNode expression, SortDirection direction, boolean nullsFirst, boolean explicit) {
    // nullsFirst and explicit are dropped, so formatting never writes NULLS FIRST or ASC.
    this(expression, direction == SortDirection.Desc);
  }

  public FilterNode getExpression() {
    return expression;
  }

  public boolean isDescending() {
    return descending;
  }

  /** The name of the column sorted by, or null when the item is no column. */
  public String getColumn() {
    // Only a column reference yields a name. A function or a literal gives null.
    return expression instanceof ColumnReference ? ((Element) expression).getName() : null;
  }

  public String getColumnName() {
    return getColumn();
  }

  public SortDirection getDirection() {
    return descending ? SortDirection.Desc : SortDirection.Asc;
  }

  void format(ExpressionFormatter f, StringBuilder sb) {
    f.append(expression, sb);
    // Ascending items are written without ASC.
    if (descending)
      sb.append(" DESC");
  }
}
