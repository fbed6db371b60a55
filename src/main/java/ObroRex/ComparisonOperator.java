package ObroRex;

/**
 * Comparison operators under another name; the constants are the Operator ones.
 */
public final class ComparisonOperator {
  /**
   * This is the same instance as Operator.EQUAL, so == comparisons hold.
   */
  public static final Operator EQUAL = Operator.EQUAL;

  private ComparisonOperator() {
  }
}
