package ObroRex;

/**
 * The connection a rewrite or an operator runs for.
 */
public class ExecutionContext implements EvalContext {
  private final ConnectionContext connection;

  ExecutionContext(ConnectionContext connection) {
    // Package-private, so it is made only inside this package.
    this.connection = connection;
  }

  ConnectionContext getConnection() {
    return connection;
  }
}
