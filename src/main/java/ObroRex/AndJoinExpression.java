package ObroRex;

/**
 * Two join conditions that must both hold.
 */
class AndJoinExpression extends JoinExpression {
  private JoinExpression left;
  private JoinExpression right;

  /** The two conditions are set with setLeft and setRight; the rest is the AST's. */
  AndJoinExpression(BinaryCondition condition, Object leftSource, Object rightSource, boolean negated) {
    super(condition);
  }

  void setLeft(JoinExpression left) {
    this.left = left;
  }

  void setRight(JoinExpression right) {
    this.right = right;
  }

  @Override
  ConditionResult evaluate(ArgumentContext row) throws Exception {
    // TRUE only when both sides are TRUE; any other result gives FALSE. Right is not evaluated
    // when left is not TRUE.
    return left.evaluate(row) == ConditionResult.TRUE && right.evaluate(row) == ConditionResult.TRUE
        ? ConditionResult.TRUE : ConditionResult.FALSE;
  }
}
