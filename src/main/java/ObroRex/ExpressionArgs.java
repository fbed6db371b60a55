package ObroRex;

/**
 * A list of values evaluated together on a row, such as the keys of an ORDER BY.
 */
public interface ExpressionArgs {
  /** Whether the list is the leading ORDER BY keys the rows already arrive sorted by. */
  boolean isOrderByList();

  /** Whether the list is the keys that order rows within a run of equal leading keys. */
  boolean isPartitionList();

  void bind(EvaluationContext context) throws Exception;

  Object evaluate(ArgumentContext row) throws Exception;

  /** Whether its value depends on nothing of the row it is evaluated on. */
  default boolean isOuterScope() {
    // A list counts as depending on the row unless it overrides this.
    return false;
  }

  default boolean isDeterministic() {
    // Deterministic unless overridden.
    return true;
  }
}
