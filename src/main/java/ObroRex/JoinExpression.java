package ObroRex;

/**
 * A join condition evaluated on joined rows, with the condition it was made from.
 */
abstract class JoinExpression {
  /**
   * Kept so callers can read back the condition this expression was made from.
   */
  private final FilterNode condition;

  JoinExpression(FilterNode condition) {
    this.condition = condition;
  }

  FilterNode getCondition() {
    return condition;
  }

  abstract ConditionResult evaluate(ArgumentContext row) throws Exception;
}
