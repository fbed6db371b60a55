package ObroRex;

/**
 * A query the engine runs inside another: the SELECT, and the query level and row it is run
 * for (its enclosing names and values).
 */
class QueryRequest {
  final SelectStatement query;
  /**
   * Correlated references read the enclosing rows through this frame by their depth.
   */
  final QueryEvaluator.Frame frame;
  final LogWriter log;

  QueryRequest(SelectStatement query, QueryEvaluator.Frame frame, LogWriter log) {
    this.query = query;
    this.frame = frame;
    this.log = log;
  }
}
