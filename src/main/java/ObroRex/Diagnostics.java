package ObroRex;

/**
 * The log an execution writes to.
 */
final class Diagnostics {
  private Diagnostics() {
  }

  static LogWriter loggerFor(ExecutionContext execution) {
    // Comes from the execution's connection, not from the execution itself.
    return execution.getConnection().getLogger();
  }
}
