package ObroRex;

/**
 * Another name of Comparison.
 */
public class PathQueryItem extends Comparison {
  public PathQueryItem(FilterNode left, Operator operator, FilterNode right) {
    super(left, operator, right);
  }

  /** The value side. */
  public Element getArgument() {
    return getRight();
  }
}
