/*
 * Negates one filter node; clone clones the operand too, and format always wraps it in
 * parentheses, e.g. NOT (a OR b), so grouping survives.
 */
package ObroRex;

/**
 * {@code NOT operand}.
 */
public class NotCondition extends FilterExpression {
  private FilterNode operand;

  public NotCondition(FilterNode operand) {
    this.operand = operand;
  }

  public FilterNode getOperand() {
    return operand;
  }

  @Override
  public Object clone() {
    NotCondition c = (NotCondition) super.clone();
    c.operand = (FilterNode) operand.clone();
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append("NOT (");
    f.append(operand, sb);
    sb.append(')');
  }
}
