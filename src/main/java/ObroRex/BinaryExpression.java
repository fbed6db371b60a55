package ObroRex;

/**
 * Arithmetic or concatenation: {@code left op right} with op one of {@code + - * / % ||}.
 */
public class BinaryExpression extends Element {
  private FilterNode left;
  private String operator;
  private FilterNode right;

  /** The operator is kept as its interned text, so operators compare with ==. */
  public BinaryExpression(FilterNode left, String operator, FilterNode right) {
    this.left = left;
    // Interned, so getOperator can be compared with == against literals. A null operator throws
    // NullPointerException here.
    this.operator = operator.intern();
    this.right = right;
  }

  public FilterNode getLeft() {
    return left;
  }

  public String getOperator() {
    return operator;
  }

  public FilterNode getRight() {
    return right;
  }

  @Override
  public Object clone() {
    BinaryExpression c = (BinaryExpression) super.clone();
    // Operands are cloned so the copy's tree can change without touching this one; the operator
    // text is shared.
    c.left = (FilterNode) left.clone();
    c.right = (FilterNode) right.clone();
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    f.append(left, sb);
    // The operator is always written with one space on each side.
    sb.append(' ').append(operator).append(' ');
    f.append(right, sb);
  }
}
