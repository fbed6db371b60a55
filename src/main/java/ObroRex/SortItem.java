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

  public FilterNode getExpression() {
    return expression;
  }

  public boolean isDescending() {
    return descending;
  }

  void format(ExpressionFormatter f, StringBuilder sb) {
    f.append(expression, sb);
    if (descending)
      sb.append(" DESC");
  }
}
