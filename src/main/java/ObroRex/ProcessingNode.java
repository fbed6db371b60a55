package ObroRex;

/**
 * A group of conditions (OR, NOT) a request filter meets as a whole.
 */
public class ProcessingNode extends FilterExpression {
  private final FilterNode node;

  public ProcessingNode(FilterNode node) {
    this.node = node;
  }

  /** {@code left [NOT] IN (query)} (operator IN). */
  public ProcessingNode(Element left, SelectStatement query, boolean negated, Operator operator) {
    // Negation goes into the operator through negate(), so no separate NOT node is made.
    this(new Comparison(left, negated ? operator.negate() : operator, new SubQueryNode(query)));
  }

  public FilterNode getNode() {
    return node;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    // Only the wrapped node is written; the group adds no parentheses of its own.
    f.append(node, sb);
  }
}
