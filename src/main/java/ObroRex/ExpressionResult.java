package ObroRex;

/**
 * The value a value expression gives for the current row.
 */
public class ExpressionResult extends EvalResult {
  public ExpressionResult(Object value) {
    super(value);
  }

  /** The value with its sign turned; NULL stays NULL. */
  public ExpressionResult negate() throws DataException {
    // Computed as 0 minus the value, so 5 gives -5.
    return new ExpressionResult(QueryEvaluator.arithmetic("-", 0L, getValue()));
  }
}
