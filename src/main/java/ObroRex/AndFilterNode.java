package ObroRex;

/**
 * An AND of two conditions, as the engine builds a write's key criteria.
 */
public class AndFilterNode extends BinaryCondition {
  public AndFilterNode(FilterNode left, FilterNode right) {
    // Joins left and right with LogicalOperator.And, left first.
    super(left, LogicalOperator.And, right);
  }
}
