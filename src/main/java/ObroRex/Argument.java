package ObroRex;

/**
 * An argument of an engine expression, read on the row with {@link #evaluate(ArgumentContext)}.
 */
public interface Argument extends ExpressionArgs {
  /** An argument is not a list of sort keys. */
  @Override
  default boolean isOrderByList() {
    return false;
  }

  /**
   * An argument is not a PARTITION BY list either.
   */
  @Override
  default boolean isPartitionList() {
    return false;
  }

  /** The config node of the index-th value at the query level (-1: its own); an argument has none unless it says. */
  default ConfigNode getNode(int depth, int index) {
    return null;
  }
}
