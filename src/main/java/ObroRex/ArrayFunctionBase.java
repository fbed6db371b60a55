package ObroRex;

/**
 * A function whose argument is a query: it takes the query's rows if it accepts them and computes
 * its value from them. create makes another function of the same kind.
 */
public abstract class ArrayFunctionBase {
  /**
   * Makes a new function of the same kind with these settings.
   */
  protected abstract ArrayFunctionBase create(TableSource tableSource, String name, ExpressionArgs args, boolean strict,
      ArgumentSpec argumentSpec, EvalContext context);

  /**
   * False refuses the query's rows; compute is then not called.
   */
  protected abstract boolean accepts(ResultCursor cursor) throws Exception;

  protected abstract Datum compute(ResultCursor cursor) throws Exception;

  public abstract void initialize(EvalContext context) throws Exception;

  /** The values of a column of the result (the row is the first, 0, for a single value). */
  public abstract ValueRef getRange(int column, int row);
}
