package ObroRex;

/**
 * What sort keys are evaluated with: the connection (for its log), the evaluator, and the
 * query level the rows belong to.
 */
class EvaluationContext {
  private final ConnectionContext session;
  final QueryEvaluator evaluator;
  final QueryBinder binder;
  /**
   * outer is the enclosing level's frame for correlated subqueries. The engine's sort passes null
   * for both binder and outer.
   */
  final QueryEvaluator.Frame outer;

  EvaluationContext(ConnectionContext session, QueryEvaluator evaluator, QueryBinder binder, QueryEvaluator.Frame outer) {
    this.session = session;
    this.evaluator = evaluator;
    this.binder = binder;
    this.outer = outer;
  }

  ConnectionContext getSession() {
    return session;
  }
}
