package ObroRex;

/**
 * A value in parentheses, {@code (expr)}.
 */
public class WrappedExpression extends Element {
  private FilterNode expression;

  public WrappedExpression(FilterNode expression) {
    this.expression = expression;
  }

  @Override
  public FilterNode getExpression() {
    return expression;
  }

  @Override
  public Object clone() {
    WrappedExpression c = (WrappedExpression) super.clone();
    // Copies the inner expression too, so changes to the copy leave the original alone.
    c.expression = (FilterNode) expression.clone();
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append('(');
    f.append(expression, sb);
    sb.append(')');
  }
}
