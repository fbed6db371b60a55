package ObroRex;

/**
 * Tells statements apart by what they ask for.
 */
final class StatementClassifier {
  private static final OperatorEvaluator OPERATORS = new OperatorEvaluator();

  private StatementClassifier() {
  }

  /**
   * Whether a SELECT asks only for its columns: its WHERE is a comparison of two constants that
   * is false, such as {@code WHERE 0 = 1}.
   */
  static boolean isSchemaOnlyQuery(SelectStatement query) throws Exception {
    // A UNION branch could still return rows, and only a comparison can be a constant false, so
    // either case means the query is not schema-only.
    if (!(query.getWhere() instanceof Comparison) || query.getUnion() != null)
      return false;
    Comparison c = (Comparison) query.getWhere();
    if (!(c.getLeft() instanceof Literal) || !(c.getRight() instanceof Literal))
      return false;
    Literal left = (Literal) c.getLeft();
    Literal right = (Literal) c.getRight();
    // A parameter's value is unknown until execution, so only two fixed constants can prove the
    // WHERE false.
    return !left.isParameter() && !right.isParameter()
        && !OPERATORS.evaluate(left.getLiteralValue(), right.getLiteralValue(), c.getOperator());
  }
}
