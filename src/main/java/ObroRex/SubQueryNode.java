package ObroRex;

/**
 * A SELECT used as a value: a scalar subquery, or the right side of IN.
 */
public class SubQueryNode extends Element {
  private SelectStatement query;

  public SubQueryNode(SelectStatement query) {
    this.query = query;
  }

  public SelectStatement getQuery() {
    return query;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    // Parenthesised so the SELECT reads as one value inside the enclosing expression.
    sb.append('(');
    query.format(f, sb);
    sb.append(')');
  }
}
