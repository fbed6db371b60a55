package ObroRex;

/**
 * A comparison of two columns of a joined row.
 */
class ComparisonJoinExpression extends JoinExpression {
  /**
   * One evaluator is shared by every join comparison.
   */
  private static final OperatorEvaluator OPERATORS = new OperatorEvaluator();
  private final Operator operator;
  private CacheKeyArgument left;
  private CacheKeyArgument right;

  /** The columns are set with setLeftArgument and setRightArgument. */
  ComparisonJoinExpression(Comparison comparison, Object leftSource, Object rightSource, boolean negated) {
    super(comparison);
    // The sources and the negated flag are not kept; only the operator is.
    this.operator = comparison.getOperator();
  }

  void setLeftArgument(CacheKeyArgument left) {
    this.left = left;
  }

  void setRightArgument(CacheKeyArgument right) {
    this.right = right;
  }

  /** The context the columns were ordered in; comparing needs nothing more of it. */
  void setContext(ValueContext context) {
  }

  @Override
  ConditionResult evaluate(ArgumentContext row) throws Exception {
    // Both arguments must be set before this runs. There is no unknown result, so any non-match
    // gives FALSE.
    return OPERATORS.evaluate(row.get(left.getPosition()), row.get(right.getPosition()), operator)
        ? ConditionResult.TRUE : ConditionResult.FALSE;
  }
}
