/*
 * Wraps one filter operand as unary plus: getExpression hands out the operand itself, and format
 * writes a plus sign before the operand's text.
 */
package ObroRex;

/**
 * {@code +x}: the operand's value.
 */
public class UnaryExpression extends Element {
  private FilterNode operand;

  public UnaryExpression(FilterNode operand) {
    this.operand = operand;
  }

  public FilterNode getOperand() {
    return operand;
  }

  @Override
  public FilterNode getExpression() {
    return operand;
  }

  @Override
  public Object clone() {
    UnaryExpression c = (UnaryExpression) super.clone();
    // The clone gets its own copy of the operand, so changing one tree leaves the other alone.
    c.operand = (FilterNode) operand.clone();
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append('+');
    f.append(operand, sb);
  }
}
