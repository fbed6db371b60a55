package ObroRex;

import java.util.Comparator;
import java.util.List;

/**
 * What a window call computes: it folds each row's arguments into the state kept in a row slot
 * (argumentAt / getArgument give the state, a new one when the slot has none) and checks its call
 * once prepared (validateArguments / processText, with the first argument, PARTITION BY, ORDER BY
 * and DISTINCT). A subclass overrides one name of each pair; foldRow falls back on apply.
 */
public abstract class WindowFunction {
  /**
   * Two nulls are equal, and a null sorts after every value.
   */
  private static final Comparator<Object> NULLS_LAST = (a, b) -> a == null ? (b == null ? 0 : 1)
      : b == null ? -1 : GroupingOperator.compare(a, b);

  private final WindowContext operator;
  private final EvalContext context;
  /** The values of all the arguments of the row being folded. */
  List<FieldValue> arguments;

  protected WindowFunction(WindowContext operator, RuntimeColumn argument, EvalContext context) {
    this.operator = operator;
    this.context = context;
  }

  public WindowContext getOperator() {
    return operator;
  }

  /** Orders values for MIN and MAX: NULL after every value, so that it is never taken. */
  protected Comparator<Object> getComparer() {
    return NULLS_LAST;
  }

  protected Object argumentAt(ArgumentContext row, int index, boolean unsigned) throws Exception {
    return getArgument(row, index, unsigned);
  }

  protected Object getArgument(ArgumentContext row, int index, boolean unsigned) throws Exception {
    // An absent or null slot gives a fresh AggregateState, which is not put back into the row
    // here.
    return row.size() > index && row.get(index) != null ? row.get(index) : new AggregateState();
  }

  public void validateArguments(String name, ExpressionArgs argument, ExpressionArgs partitionBy,
      ExpressionArgs orderBy, boolean distinct) throws Exception {
    // By default validating is processText; a subclass overrides one of the two.
    processText(name, argument, partitionBy, orderBy, distinct);
  }

  /** Refuses DISTINCT; others refuse what they do not support. */
  public void processText(String name, ExpressionArgs argument, ExpressionArgs partitionBy, ExpressionArgs orderBy,
      boolean distinct) throws Exception {
    // Only DISTINCT is refused here, and a DISTINCT call always throws.
    if (distinct)
      checkDistinct(name);
  }

  protected ScalarValue foldRow(WindowState state, ScalarValue value) throws Exception {
    // The state must be an AggregateState and apply's result a ScalarValue, or the casts fail.
    return (ScalarValue) apply((AggregateState) state, value);
  }

  protected Datum apply(AggregateState state, Datum value) throws Exception {
    // Reached when a subclass overrides neither foldRow nor apply; the message needs the operator
    // to be a FunctionExpression.
    throw new DataException("The function " + ((FunctionExpression) operator).getName() + " folds no values.");
  }

  /** Whether the function's state can be built up row by row in any order. */
  public boolean isAssociative() {
    // False unless a subclass says otherwise.
    return false;
  }

  public int getPrecedence() {
    return 0;
  }

  protected void checkOrderBy(String name) throws DataException {
    // These check helpers always throw; each is called once its rule is found broken.
    throw new DataException("The function '" + name + "' needs an ORDER BY in its OVER clause.");
  }

  protected void checkDistinct(String name) throws DataException {
    throw new DataException("DISTINCT is not allowed in the window function '" + name + "'.");
  }

  protected void checkFrame(String name) throws DataException {
    throw new DataException("A ROWS or RANGE frame is not allowed with the function '" + name + "'.");
  }

  /** Notes in the log that the function runs without ORDER BY: every row is a peer of the others. */
  protected void noteNoOrderBy(String name) {
    note(name + " has no ORDER BY: every row of a partition is a peer of the others.");
  }

  /** Notes in the log that DISTINCT leaves the function's value unchanged. */
  protected void noteDistinct(String name) {
    note(name + " with DISTINCT: its value does not depend on repeated values.");
  }

  /** Notes in the log that the function's value follows the ORDER BY's peer groups. */
  protected void noteOrdering(String name) {
    note(name + " ranks by the peer groups of its ORDER BY.");
  }

  private void note(String text) {
    // Notes are logged only under an ExecutionContext; under any other context they are dropped.
    if (context instanceof ExecutionContext)
      Diagnostics.loggerFor((ExecutionContext) context).log(text, LogLevel.COMMENTS);
  }

  /** Refuses a frame given without ORDER BY. */
  static void validateFrame(String name) throws DataException {
    // Always throws, naming the function in the message.
    throw new DataException("The window frame of '" + name + "' needs an ORDER BY in its OVER clause.");
  }
}
