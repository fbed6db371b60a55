package ObroRex;

/**
 * Writes to the connection's log when a query inside a statement starts and how it ended.
 */
class QueryTrace {
  private final LogWriter log;

  QueryTrace(LogWriter log) {
    this.log = log;
  }

  void begin(QueryRequest request, String message) {
    log.log("QUERY", message + " " + request.query);
  }

  /**
   * When error is null, result must not be null, since its row count is read.
   */
  void end(Exception error, QueryResult result) {
    if (error != null)
      log.log("QUERY", "The query failed: " + error.getMessage());
    else
      log.log("QUERY", "The query returned " + result.getRows().size() + " row(s).");
  }
}
