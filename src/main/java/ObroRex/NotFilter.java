package ObroRex;

/**
 * NOT of a condition, under the name the query builders use.
 */
public class NotFilter extends NotCondition {
  /**
   * Takes a FilterExpression, which is narrower than NotCondition's FilterNode.
   */
  public NotFilter(FilterExpression operand) {
    super(operand);
  }
}
