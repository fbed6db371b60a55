package ObroRex;

/**
 * Makes the trace of a query run inside a statement.
 */
final class QueryTracing {
  private QueryTracing() {
  }

  /**
   * Each call makes a new trace that writes to the request's log.
   */
  static QueryTrace createTrace(QueryRequest request) {
    return new QueryTrace(request.log);
  }
}
