package ObroRex;

/**
 * {@code left OP right}: a comparison, LIKE, IN (list or subquery), IS [NOT] NULL/TRUE/FALSE.
 */
public class Comparison extends FilterExpression {
  private FilterNode left;
  private Operator operator;
  private FilterNode right;

  public Comparison(FilterNode left, Operator operator, FilterNode right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Element getLeft() {
    // This cast assumes every side is an Element.
    return (Element) left;
  }

  public Operator getOperator() {
    return operator;
  }

  public Element getRight() {
    return (Element) right;
  }

  /** The compared column's name, when the left side is a column. */
  public String getColumnName() {
    return left instanceof ColumnReference ? ((Element) left).getName() : null;
  }

  /** The compared column's name (as getColumnName). */
  public String getValue() {
    // This returns the column name, not the value on the right side.
    return getColumnName();
  }

  /** The right side when it is a parameter marker, else null. */
  public Literal getParameterRef() {
    // A constant literal on the right gives null, as does any other node.
    return right instanceof Literal && ((Literal) right).isParameter() ? (Literal) right : null;
  }

  @Override
  public Object clone() {
    // Both sides are cloned so that a rewrite of the copy leaves the original intact. The operator
    // is shared.
    Comparison c = (Comparison) super.clone();
    c.left = (FilterNode) left.clone();
    c.right = (FilterNode) right.clone();
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    f.append(left, sb);
    // The operator is written between single spaces, as in "a = ?".
    sb.append(' ').append(operator.getText()).append(' ');
    f.append(right, sb);
  }
}
