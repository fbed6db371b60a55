package ObroRex;

/**
 * Runs an operation of a statement (a GraphQL mutation, an OAuth call). The two methods call each
 * other; an implementer overrides one of them.
 */
public interface OperationHandler {
  /**
   * The two defaults call each other, so an implementer that overrides neither recurses until a
   * StackOverflowError.
   */
  default void handle(ConnectionContext connection, SourceLocation location, OperationRequest request)
      throws ProcessingException {
    handleOperation(connection, location, request);
  }

  default void handleOperation(ConnectionContext connection, SourceLocation location, OperationRequest request)
      throws ProcessingException {
    handle(connection, location, request);
  }
}
