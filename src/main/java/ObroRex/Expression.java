package ObroRex;

/**
 * An expression of a statement, as the dialects and formatters see it.
 */
public interface Expression {
  /** Whether the expression gives the same value each time for the same row. */
  default boolean isDeterministic() throws Exception {
    // Every expression counts as deterministic unless it overrides this.
    return true;
  }

  /** The value on the state's current row. */
  default Object evaluate(ExpressionState state, ResultCursor cursor) throws Exception {
    // The cursor is not used; the state evaluates the expression.
    return state.evaluate(this);
  }

  /** The value on a row of the window stage. */
  default Object evaluate(DataRow row) throws Exception {
    // Fails unless a window expression overrides it.
    throw new DataException("The expression " + this + " is not evaluated on the rows of a window.");
  }

  /** Whether it is the ORDER BY list of a window. */
  default boolean isOrderBy() {
    return false;
  }

  /** Whether it is the PARTITION BY list of a window. */
  default boolean isPartitionBy() {
    return false;
  }
}
