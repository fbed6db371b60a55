package ObroRex;

/**
 * Runs a stored procedure: it reads the call's inputs from the connection's writer, sends its
 * request and writes the output rows.
 */
public interface OperationExecutor {
  /**
   * Receives the session, the call's location and the connection; failures come out as
   * DataException.
   */
  void initialize(ConnectionContext session, SourceLocation location, ServiceConnection connection) throws DataException;
}
