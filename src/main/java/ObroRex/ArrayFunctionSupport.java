package ObroRex;

/**
 * The work of a query-valued function: it is given the cursor of its query's rows, refuses rows it
 * does not accept (when strict), and gives the computed value in the type of its result column.
 */
public abstract class ArrayFunctionSupport extends ArrayFunctionBase {
  private static final ValueConverter CONVERTER = new ValueConverter();

  private final String name;
  private final boolean strict;
  private final ArgumentSpec settings;
  private final EvalContext context;
  /**
   * Set once compute has given a value.
   */
  private boolean evaluated;

  protected ArrayFunctionSupport(TableSource tableSource, String name, ExpressionArgs args, boolean strict,
      boolean single, ArgumentSpec settings, EvalContext context) {
    this.name = name;
    this.strict = strict;
    this.settings = settings;
    this.context = context;
  }

  protected ArgumentSpec getSettings() {
    return settings;
  }

  protected void setEvaluated(boolean evaluated) {
    this.evaluated = evaluated;
  }

  protected ValueRef createRange(int column, RuntimeColumn metadata) {
    return new ValueRef(column, metadata);
  }

  /** Before the rows are known, nothing is known of a column but its position. */
  @Override
  public ValueRef getRange(int column, int row) {
    // Here the metadata is always null, so evaluate gives values unconverted unless a subclass
    // overrides this.
    return new ValueRef(column, null);
  }

  /** The function's value for the rows of its query; NULL when it has none. */
  Object evaluate(ResultCursor cursor) throws Exception {
    // initialize runs before every evaluation, with the context given at construction.
    initialize(context);
    if (!accepts(cursor)) {
      // A strict function refuses rows it does not accept with an error; others give NULL.
      if (strict)
        throw new DataException("The subquery " + name + " must give one column and at most one row where one value is expected.");
      return null;
    }
    Datum value = compute(cursor);
    setEvaluated(true);
    // Column 0, row 0 carries the result column's type; without metadata the value goes
    // unconverted.
    RuntimeColumn column = getRange(0, 0).getMetadata();
    return column == null ? value.getValue() : CONVERTER.convert(value.getValue(), column.getType());
  }
}
