package ObroRex;

/**
 * An OR of two conditions; its child is the first.
 */
public class OrFilterNode extends BinaryCondition {
  public OrFilterNode(FilterNode left, FilterNode right) {
    super(left, LogicalOperator.Or, right);
  }

  /**
   * Returns only the left operand, not the whole OR.
   */
  public FilterNode getChild() {
    return getLeft();
  }
}
