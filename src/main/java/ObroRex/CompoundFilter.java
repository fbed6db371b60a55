package ObroRex;

/**
 * Two conditions joined by AND or OR, under the name the query builders use.
 */
public class CompoundFilter extends BinaryCondition {
  public CompoundFilter(FilterExpression left, LogicalOperator operator, FilterExpression right) {
    // This behaves as BinaryCondition does.
    super(left, operator, right);
  }
}
