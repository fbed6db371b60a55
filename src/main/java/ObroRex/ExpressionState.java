package ObroRex;

/**
 * What value expressions are evaluated with: the current row of a query level (also as the row
 * its arguments read), the evaluator, the connection, and the converter of values.
 */
public class ExpressionState implements ArgumentContext, SourceData {
  /**
   * One converter is shared by every state.
   */
  private static final ValueConverter CONVERTER = new ValueConverter();

  private final QueryEvaluator evaluator;
  private final QueryEvaluator.Frame frame;
  private final ConnectionInfo connection;

  ExpressionState(QueryEvaluator evaluator, QueryEvaluator.Frame frame, ConnectionInfo connection) {
    this.evaluator = evaluator;
    this.frame = frame;
    this.connection = connection;
  }

  public ValueConverter getConverter() {
    return CONVERTER;
  }

  /** What column sizes are worked out for: the connection. */
  public ConnectionInfo getDialect() {
    return connection;
  }

  public ConnectionInfo getConnectionInfo() {
    return connection;
  }

  /** The value of a node on the current row. */
  Object evaluate(Expression node) throws Exception {
    // The node must be a FilterNode, else the cast throws ClassCastException.
    return evaluator.evaluate((FilterNode) node, frame);
  }

  @Override
  public int typeOf(FilterNode node) {
    return ExecutionPipeline.typeOf(node);
  }

  @Override
  public int size() {
    // size, get, argumentAt and getStateId all read the frame's current row.
    return frame.row.size();
  }

  @Override
  public Object get(int index) {
    return frame.row.get(index);
  }

  @Override
  public Object argumentAt(int index) {
    return frame.row.argumentAt(index);
  }

  @Override
  public int getStateId() {
    return frame.row.getStateId();
  }
}
