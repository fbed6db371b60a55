package ObroRex;

/**
 * AND/OR node as the parser builds it.
 */
public class BinaryCondition extends LogicalExpression {
  public BinaryCondition(FilterNode left, LogicalOperator operator, FilterNode right) {
    // Keeps operands and operator exactly as LogicalExpression does.
    super(left, operator, right);
  }
}
