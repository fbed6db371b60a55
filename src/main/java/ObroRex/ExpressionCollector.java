package ObroRex;

/**
 * Gathers the column references and function calls a condition reads, outside its subqueries.
 */
public final class ExpressionCollector {
  private ExpressionCollector() {
  }

  /** Adds each column reference and each outermost function call of the node to the list. */
  public static void collect(FilterNode node, ParameterList found) {
    // The search stops at a call, so the columns among a call's arguments are not added on their
    // own.
    if (node instanceof ColumnReference || node instanceof FunctionCallExpression) {
      found.add(node);
      return;
    }
    for (FilterNode child : QueryBinder.children(node)) {
      collect(child, found);
    }
  }
}
