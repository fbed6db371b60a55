package ObroRex;

/**
 * What an operation handler is asked to run: the statement's operation and the writer its result
 * rows go to.
 */
public class OperationRequest {
  private final QueryType operation;
  private final ResultWriter writer;

  /**
   * Both values are stored as given, and neither is checked for null.
   */
  public OperationRequest(QueryType operation, ResultWriter writer) {
    this.operation = operation;
    this.writer = writer;
  }

  public QueryType getOperation() {
    return operation;
  }

  public ResultWriter getResultWriter() {
    return writer;
  }
}
