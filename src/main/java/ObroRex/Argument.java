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

  @Override
  default boolean isPartitionList() {
    return false;
  }
}
