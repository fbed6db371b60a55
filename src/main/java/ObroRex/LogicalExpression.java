/*
 * Joins two filter nodes with AND or OR; clone also clones both operands instead of sharing them
 * with the original.
 */
package ObroRex;

/**
 * {@code left AND right} or {@code left OR right}.
 */
public class LogicalExpression extends FilterExpression {
  private FilterNode left;
  private LogicalOperator operator;
  private FilterNode right;

  public LogicalExpression(FilterNode left, LogicalOperator operator, FilterNode right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public FilterNode getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public FilterNode getRight() {
    return right;
  }

  @Override
  public Object clone() {
    LogicalExpression c = (LogicalExpression) super.clone();
    c.left = (FilterNode) left.clone();
    c.right = (FilterNode) right.clone();
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    // The parentheses keep the grouping when this expression is nested in another, e.g. (a AND (b
    // OR c)).
    sb.append('(');
    f.append(left, sb);
    // Any operator other than And, including null, prints as OR.
    sb.append(operator == LogicalOperator.And ? " AND " : " OR ");
    f.append(right, sb);
    sb.append(')');
  }
}
